/*
 * Checks XRender under Robolectric: PNG frames handed to onPngDataReceived come back from
 * nextBitmap as mutable ARGB_8888 bitmaps in a repeating cycle, the audio writers truncate to
 * whole seconds and kilohertz, and the MOV playback thread logs nothing until it is started. The
 * frame test clears the static bitmaps list first, since leftover frames would shift the cycle.
 */
package com.mivitro.jninative;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XRenderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Pure red, green, blue and black survive RGB_565 and lossless PNG exactly, so the pixels read
     * back can be compared with equals.
     */
    private static void receive(int color, int frameNum) {
        Bitmap frame = Bitmap.createBitmap(4, 2, Bitmap.Config.RGB_565);
        frame.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.PNG, 100, png);
        new XRender().onPngDataReceived(png.toByteArray(), png.size(), frameNum);
    }

    @Test
    public void framesFromTheRendererCycleAndANewFrameResetsTheCursor() {
        XRender.bitmaps.clear();
        receive(Color.RED, 0);
        receive(Color.GREEN, 1);
        receive(Color.BLUE, 2);
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            Bitmap bitmap = XRender.nextBitmap();
            assertTrue(bitmap.isMutable());
            assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
            colors.add(bitmap.getPixel(1, 1));
        }
        assertEquals(Arrays.asList(Color.RED, Color.GREEN, Color.BLUE, Color.RED), colors);
        // After four reads the cursor sits on green; a newly received frame resets it, so the next
        // read is red.
        receive(Color.BLACK, 3);
        assertEquals(Color.RED, XRender.nextBitmap().getPixel(1, 1));
    }

    @Test
    public void audioWritesHandWholeSecondsAndKilohertzToTheRenderer() throws Exception {
        File audio = folder.newFile("audio.txt");
        // 2500 and 7999 ms truncate to 2 and 7 s, and 44100 Hz to 44 kHz, so the result is (7 - 2)
        // * 44 = 220.
        assertEquals((7 - 2) * 44, XRender.writeAudioFrameMs(audio.getPath(), 2500, 7999, 44100, 16, 2));
        // 999 ms gives 0 s and 1000 ms gives 1 s, so the result is 1 * 48 = 48.
        assertEquals((1 - 0) * 48, XRender.writeAudioFrameWithOptions(audio.getPath(), 999, 1000, 48000, 8, 1, 3, "Song", "Live"));
        assertEquals(Arrays.asList(
                "start=2 end=7 khz=44 size=16 channels=2 flags=0 title=null desc=null",
                "start=0 end=1 khz=48 size=8 channels=1 flags=3 title=Song desc=Live"), Files.readAllLines(audio.toPath()));
    }

    @Test
    public void playbackThreadReadsTheMovOnlyOnceStarted() throws Exception {
        XRender.initMOVContainer(folder.newFile("clip.mov").getPath(), 640, 360);
        Thread playback = XRender.newMovPlaybackThread(true, 5);
        assertEquals(Thread.State.NEW, playback.getState());
        // Creating the thread must not read the container, so nothing is logged before start.
        assertTrue(ShadowLog.getLogsForTag("tttt").isEmpty());
        playback.start();
        playback.join();
        assertEquals("mov width: 640", ShadowLog.getLogsForTag("tttt").get(0).msg);
        assertEquals("mov height: 360", ShadowLog.getLogsForTag("tttt").get(1).msg);
    }
}
