/*
 * Tests TextStickerView: dragging, its scale handle, fading in drawAtTime, when its handles act
 * inside a StickerLayout, building it from a layout, and ShaderStyle fills and sizing. Most tests
 * use Kit's 1080-square Hello sticker. Two use a line wider than the view, whose box spans the
 * width less text.margin on each side; that fixes where the handles are.
 */
package com.lib.stickerview;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.util.AttributeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TextStickerViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final TextStickerView text = Kit.text("Hello");

    @Test
    public void dragMovesTheText() {
        // Drawing first lays the view out before any touch.
        Kit.draw(text);
        Kit.down(text, 540, 540);
        Kit.move(text, 600, 580);
        // The down was at the centre, so the text's layout position follows the finger to the move
        // point.
        assertEquals(600, text.getLayoutX());
        assertEquals(580, text.getLayoutY());
    }

    @Test
    public void scaleHandleScalesAndTurnsTheText() {
        // A text wider than the view gets a box as wide as the view less a margin on each side,
        // so the scale handle (the box's bottom-right corner) is at x = 1080 - margin.
        TextStickerView text = Kit.text("A line of text that is much wider than the view");
        text.setInEdit(true);
        Kit.draw(text);
        // y is half the text height below the centre, less half a margin.
        float x = Kit.SIZE - text.margin, y = 540 + text.getTextHeight() / 2f - text.margin / 2f;
        Kit.down(text, x, y);
        Kit.move(text, 1100, 900); // out and clockwise about the box centre (540, 540)
        // The scale is the ratio of distances from the centre: the move point is (560, 360) from
        // it, and the handle is at (x - 540, y - 540).
        assertEquals(Math.hypot(560, 360) / Math.hypot(x - 540, y - 540), text.getScale(), 0.01);
        // The turn is the difference between the two angles about the centre, compared in degrees.
        double turn = Math.atan2(360, 560) - Math.atan2(y - 540, x - 540);
        assertEquals(Math.toDegrees(turn), text.getRotateAngle(), 0.5);
    }

    @Test
    public void drawAtTimeFadesInAndOutWithinStartToEnd() {
        text.setStickerTiming(1, 1000, 3000);
        text.layer = 1; // fade
        assertEquals(0, Kit.maxAlpha(Kit.export(text, 900, 1080)));
        // At 1500 ms, 500 ms into a one-second fade-in, alpha is about half of 255.
        assertEquals(127, Kit.maxAlpha(Kit.export(text, 1500, 1080)), 3);
        // At 2000 ms the text is fully faded in.
        assertEquals(255, Kit.maxAlpha(Kit.export(text, 2000, 1080)));
        // At 2600 ms, 400 ms before the end, 0.4 × 255 = 102, so the fade-out also takes a second.
        assertEquals(102, Kit.maxAlpha(Kit.export(text, 2600, 1080)), 3);
        assertEquals(0, Kit.maxAlpha(Kit.export(text, 3100, 1080)));
        // An empty text draws nothing, even inside its span.
        assertEquals(0, Kit.maxAlpha(Kit.export(Kit.text(""), 1500, 1080)));
    }

    @Test
    public void handlesActOnlyWhileShown() {
        StickerLayout layout = new StickerLayout(RuntimeEnvironment.getApplication());
        TextStickerView text = Kit.text("A line of text that is much wider than the view");
        text.setStickerTiming(1, 0, 1000);
        layout.addTextSticker(text); // selected, in edit mode
        Kit.draw(layout);
        float x = text.margin, y = 540 - text.getTextHeight() / 2f + text.margin / 2f; // the delete handle
        Kit.down(layout, x, 5); // outside the box: edit mode ends and the handles are hidden
        Kit.draw(layout);
        // The handles are hidden, so a tap on the delete handle removes nothing.
        Kit.down(layout, x, y);
        assertEquals(Collections.singletonList(text), layout.getStickerViewList());
        // Selecting the text again brings its handles back; after a draw, the same tap deletes it.
        layout.selectStickerById(1);
        Kit.draw(layout);
        Kit.down(layout, x, y);
        assertTrue(layout.getStickerViewList().isEmpty());
    }

    @Test
    public void aTextStickerFromALayoutDrawsOnceSized() {
        TextStickerView inflated = new TextStickerView(RuntimeEnvironment.getApplication(), (AttributeSet) null);
        // The AttributeSet constructor gets no view size, so these fields are set to 1080 and a
        // font size is set by hand before the text.
        inflated.totalFrames = inflated.gravity = Kit.SIZE;
        inflated.getFont().setSize(0.075f);
        inflated.setText("Hello");
        // A fully opaque pixel shows that the text is drawn on the first draw.
        assertEquals(255, Kit.maxAlpha(Kit.draw(inflated)));
    }

    @Test
    public void gradientFillColoursTheTextFromLeftToRight() {
        text.setStickerTiming(1, 0, 1000);
        ShaderStyle style = text.getFont();
        // Two colour stops, red then blue, laid out from left to right.
        style.setColors(new String[]{"#FF0000", "#0000FF"});
        style.setGradientType("Linear");
        style.setGradientDirection("Horizontal");
        int[] pixels = Kit.pixels(Kit.export(text, 500, 1080));
        int opaque = 0;
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i], x = i % Kit.SIZE;
            // Skips partly transparent edge pixels and a 40-pixel band around the centre, where
            // red and blue are nearly equal.
            if (Color.alpha(pixel) < 255 || Math.abs(x - 540) < 20) continue;
            // Left of centre, red must outweigh blue; right of centre, the reverse.
            assertEquals(x < 540, Color.red(pixel) > Color.blue(pixel)); // red left, blue right
            opaque++;
        }
        // Makes sure the loop checked a real number of opaque text pixels.
        assertTrue(opaque > 100);
    }

    @Test
    public void aPlainStyleAfterAGradientOrWithAMissingImageDrawsPlainText() {
        ShaderStyle style = text.getFont();
        style.setColors(new String[]{"#FF0000", "#0000FF"});
        style.setGradientType("Linear");
        style.setGradientDirection("Horizontal");
        // Exporting once with the gradient checks that it does not carry over into later plain
        // drawing.
        Kit.export(text, 500, 1080);
        style.setColors(null);
        // Both a null image and the path of a file that was never created must fall back to plain
        // drawing.
        for (String image : new String[]{null, new File(folder.getRoot(), "missing.png").getPath()}) {
            style.setImagePath(image);
            int[] pixels = Kit.pixels(Kit.export(text, 500, 1080));
            assertTrue(Arrays.stream(pixels).anyMatch(pixel -> pixel == Color.WHITE));
            // Red equals blue in every pixel, which rules out any of the red-blue gradient.
            assertTrue(Arrays.stream(pixels).allMatch(pixel -> Color.red(pixel) == Color.blue(pixel)));
        }
    }

    @Test
    public void shrinkSizeSkipsAShrinkBelowMinSize() {
        ShaderStyle style = new ShaderStyle();
        style.setSize(0.05f);
        // Shrinking 0.05 by 0.05 would reach 0, below the minimum, so the size stays at 0.05.
        style.shrinkSize(0.05f);
        assertEquals(0.05f, style.getSize(), 1e-6);
        // Shrinking by 0.03 leaves 0.02, which the shrink allows.
        style.shrinkSize(0.03f);
        assertEquals(0.02f, style.getSize(), 1e-6);
    }
}
