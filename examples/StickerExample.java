/*
 * Builds a StickerLayout with a timed text sticker and an icon sticker on a 540 by 540 screen. It
 * then draws every sticker of the layout at one moment onto a 1080 by 1080 grey frame and saves it
 * as a PNG. The time and output path come from system properties.
 */
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.lib.stickerview.IconStickerView;
import com.lib.stickerview.R;
import com.lib.stickerview.StickerLayout;
import com.lib.stickerview.StickerView;
import com.lib.stickerview.TextStickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Lays out a text and an icon sticker on a 540x540 screen and exports them, as a video frame
 * would be, at twice that size into a PNG.
 * mvn -q test -Dtest=StickerExample -Dtime=1500 -Dout=target/stickers.png
 */
@RunWith(RobolectricTestRunner.class)
public class StickerExample {
    @Test
    public void exportOneFrame() throws Exception {
        // Long.getLong falls back to 500 when the property is missing or not a number.
        long time = Long.getLong("time", 500); // ms into the video
        // Made absolute so that getParentFile below is not null for a bare file name.
        File out = new File(System.getProperty("out", "target/stickers.png")).getAbsoluteFile();
        Context context = RuntimeEnvironment.getApplication();
        StickerLayout layout = new StickerLayout(context);

        TextStickerView text = new TextStickerView(context, "Hello, stickers!", 540, 540);
        text.setLayoutY(180);
        text.setStickerTiming(1, 0, 4000); // id, then start and end in ms
        text.layer = 1; // fades in over its first second and out over its last
        layout.addTextSticker(text);

        IconStickerView icon = new IconStickerView(context, "cp_icon_flip.png", 540, 540);
        icon.setLayout(270, 360); // its centre; set before the bitmap
        icon.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.cp_icon_flip));
        icon.setStickerTiming(2, 0, 4000);
        icon.layer = 5; // slides up from the bottom edge
        layout.addIconSticker(icon);

        // Twice the 540 screen; its width goes to each sticker's drawAtTime.
        Bitmap frame = Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        // A new bitmap is transparent, so it is filled first.
        canvas.drawColor(Color.GRAY);
        // Stickers are drawn in the list's order, each later one over the ones before.
        for (StickerView sticker : layout.getStickerViewList()) {
            sticker.drawAtTime(canvas, time, 30, frame.getWidth()); // effects last 30 frames
        }
        // Needed because FileOutputStream fails when the folder is missing.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Stickers at " + time + " ms written to " + out);
    }
}
