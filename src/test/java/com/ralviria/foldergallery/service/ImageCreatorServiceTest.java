/*
 * Runs ImageCreatorService as Android would, on small solid-colour JPEGs in a temporary folder,
 * then checks what it leaves in MyApplication: frame paths, the last progress value, failure
 * broadcasts and toasts. setUp fixes the listener, theme, 64x96 frame size and maximum image size
 * that the service reads, because some tests change them. render blocks until the static finished
 * flag is set. Tests that pause, rewind, cancel or switch theme therefore act from a second
 * thread, which waits for frame paths to appear.
 */
package com.ralviria.foldergallery.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.ralviria.foldergallery.MyApplication;
import com.ralviria.foldergallery.data.ImageItem;
import com.ralviria.foldergallery.mask.MaskEffects;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import common.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class ImageCreatorServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MyApplication app;
    private final List<Float> progress = new ArrayList<>();

    @Before
    public void setUp() {
        app = MyApplication.getInstance();
        app.setProgressListener(progress::add);
        app.selectedTheme = MaskEffects.Theme.CLASSIC;
        MyApplication.frameWidth = 64;
        MyApplication.frameHeight = 96;
        AppConfig.maxImageSize = 1080;
    }

    private String image(int color, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getPath();
    }

    /** Starts the service as Android does, with the images in the app, and waits for its worker. */
    private void render(String... paths) throws Exception {
        app.getImages().clear();
        for (String path : paths) app.getImages().add(new ImageItem(path));
        // finished is static and stays true after a previous render, so without clearing it the
        // wait below would end at once.
        ImageCreatorService.finished = false;
        Intent intent = new Intent(app, ImageCreatorService.class).putExtra(ImageCreatorService.SELECTED_THEME_KEY, "CLASSIC");
        ImageCreatorService service = Robolectric.buildIntentService(ImageCreatorService.class, intent).create().get();
        // onStartCommand is called directly with start id 1, as the system would after
        // startService, since create() alone processes no intent.
        service.onStartCommand(intent, 0, 1);
        // Polls every 10 ms, up to 3000 times (about 30 seconds); if the worker never finishes,
        // the assertion below fails.
        for (int i = 0; i < 3000 && !ImageCreatorService.finished; i++) Thread.sleep(10);
        // Runs whatever the worker posted to the main thread before the checks read it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ImageCreatorService.finished);
    }

    /** Which of red, green and blue the frame mostly shows at (x, y). */
    private static int hue(String framePath, int x, int y) {
        int pixel = BitmapFactory.decodeFile(framePath).getPixel(x, y);
        int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
        // Ties go to the later choice: equal red and green reads as GREEN, and equal green and
        // blue reads as BLUE.
        return r > g && r > b ? Color.RED : g > b ? Color.GREEN : Color.BLUE;
    }

    @Test
    public void rendersThirtyFramePathsATransitionAsJpegFramesCyclingTheThemesEffects() throws Exception {
        render(image(Color.RED, 120, 80), image(Color.GREEN, 80, 120), image(Color.BLUE, 100, 100),
                image(Color.RED, 90, 60), image(Color.GREEN, 60, 90));
        // Five images make four transitions of 30 paths each, so 4 * 30 = 120.
        assertEquals(4 * 30, app.framePaths.size());
        assertEquals(100f, progress.get(progress.size() - 1), 0.001f);
        // As a set, the paths count the distinct frame files, which is FRAME_COUNT per transition.
        assertEquals(4 * MaskEffects.FRAME_COUNT, new HashSet<>(app.framePaths).size());
        // Path 45 is frame 15 of transition 1 (paths 30 to 59); it has the app's 64x96 size
        // whatever the input size was.
        Bitmap frame = BitmapFactory.decodeFile(app.framePaths.get(45));
        assertEquals(64, frame.getWidth());
        assertEquals(96, frame.getHeight());
        // halfway through pair 1 (WIPE) the left edge shows the next image; through pair 3 (CIRCLE again) the centre does
        assertEquals(Color.BLUE, hue(app.framePaths.get(30 + 10), 2, 48));
        // Pair 3 runs from the red 90x60 image to the green 60x90 one, so at its frame 10 the edge
        // is still red while the centre is already green.
        assertEquals(Color.RED, hue(app.framePaths.get(90 + 10), 2, 48));
        assertEquals(Color.GREEN, hue(app.framePaths.get(90 + 10), 32, 48));
    }

    @Test
    public void fewerThanThreeImagesOrAnUnreadableOneEndInTheFailureBroadcast() throws Exception {
        render(image(Color.RED, 40, 40), image(Color.GREEN, 40, 40));
        assertEquals("fail_stop_service", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertTrue(app.framePaths.isEmpty());

        File unreadable = folder.newFile("broken.jpg");
        render(image(Color.RED, 40, 40), unreadable.getPath(), image(Color.GREEN, 40, 40));
        assertEquals("Could not create the video", ShadowToast.getTextOfLatestToast());
        // Broadcasts pile up across the renders in this test, one per failure, so the count goes
        // 1, 2, 3.
        assertEquals(2, shadowOf(app).getBroadcastIntents().size());
        assertTrue(app.framePaths.isEmpty());

        // With the broken file first, the render fails the same way, giving the second toast and
        // the third broadcast.
        render(unreadable.getPath(), image(Color.RED, 40, 40), image(Color.GREEN, 40, 40));
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(3, shadowOf(app).getBroadcastIntents().size());
        assertTrue(app.framePaths.isEmpty());
    }

    @Test
    public void rewindingWhilePausedKeepsTheFramesBeforeTheRequestedTransition() throws Exception {
        // Bigger frames take longer to write, which leaves the helper thread time to act before
        // the render ends.
        MyApplication.frameWidth = 720;
        MyApplication.frameHeight = 1280;
        String[] images = new String[4];
        for (int i = 0; i < images.length; i++) images[i] = image(i % 2 == 0 ? Color.RED : Color.GREEN, 400, 400);
        // Waits for 2 * 30 + 2 = 62 paths, which is two frames into transition 2, then pauses,
        // asks for transition 1 and resumes 100 ms later.
        new Thread(() -> {
            while (app.framePaths.size() < 2 * 30 + 2) Thread.yield();
            app.paused = true;
            app.requestedIndex = 1;
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
            app.paused = false;
        }).start();
        render(images);
        // requestedIndex ends at Integer.MAX_VALUE, showing the request was taken up rather than
        // left pending.
        assertEquals(Integer.MAX_VALUE, app.requestedIndex);
        assertTrue(app.framePaths.get(0).endsWith("CLASSIC" + File.separator + "0" + File.separator + "img00.jpg"));
        assertTrue(app.framePaths.get(29).contains("CLASSIC" + File.separator + "0" + File.separator));
        assertTrue(app.framePaths.get(30).contains("CLASSIC" + File.separator + "2" + File.separator));
    }

    @Test
    public void cancelOrAThemeSwitchStopsTheRender() throws Exception {
        String[] images = new String[8];
        for (int i = 0; i < images.length; i++) images[i] = image(i % 2 == 0 ? Color.RED : Color.GREEN, 400, 400);
        MyApplication.frameWidth = 720;
        MyApplication.frameHeight = 1280;
        new Thread(() -> {
            while (app.framePaths.isEmpty()) Thread.yield();
            MyApplication.cancelled = true;
        }).start();
        render(images);
        // Eight images make seven transitions, or 7 * 30 = 210 paths; fewer means that setting
        // cancelled at the first frame stopped the render.
        assertTrue(app.framePaths.size() < 7 * 30);

        new Thread(() -> {
            while (app.framePaths.isEmpty()) Thread.yield();
            app.selectedTheme = MaskEffects.Theme.SOFT;
        }).start();
        render(images);
        assertTrue(app.framePaths.size() < 7 * 30);
    }
}
