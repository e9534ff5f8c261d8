/*
 * Tests IconStickerView in a 1080-pixel square view, using Kit's two-colour icon: dragging, the
 * flip and scale handles at the icon's corners, and drawAtTime export with fading and sliding. h
 * is half the side of the drawn icon, so with the icon centred its corners are at 540 ± h.
 */
package com.lib.stickerview;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IconStickerViewTest {
    private final IconStickerView icon = Kit.icon();
    private float h; // half the side of the drawn icon

    @Before
    public void setUp() {
        h = 100 * icon.getScale();
        // Kit.draw measures the view and lays it out at 1080 square before any touch or pixel
        // check.
        Kit.draw(icon);
    }

    @Test
    public void dragMovesTheIcon() {
        Kit.down(icon, 540, 540);
        Kit.move(icon, 600, 570);
        icon.refreshTransformValues();
        assertEquals(600, icon.getLayoutX(), 0.01);
        assertEquals(570, icon.getLayoutY(), 0.01);
    }

    @Test
    public void flipHandleMirrorsTheIconOnScreenAndInExport() {
        // left/top is the middle of the icon's red top-left quarter; right is the same point
        // mirrored into the blue right half.
        int left = (int) (540 - h / 2), right = (int) (540 + h / 2), top = left;
        assertEquals(Color.RED, Kit.draw(icon).getPixel(left, top));
        // The flip handle sits at the bottom-left corner; after the tap, red is found in the
        // top-right quarter.
        Kit.down(icon, 540 - h, 540 + h); // bottom-left corner
        assertEquals(Color.RED, Kit.draw(icon).getPixel(right, top));
        // A span of 0 to 1000 puts time 500 inside it, and an export at the view's own width of
        // 1080 must show the same mirrored pixel.
        icon.setStickerTiming(1, 0, 1000);
        assertEquals(Color.RED, Kit.export(icon, 500, 1080).getPixel(right, top));
    }

    @Test
    public void scaleHandleTurnsAndScalesAboutTheCentre() {
        float scale = icon.getScale();
        // The touch grabs the scale handle at the bottom-right corner, at a distance of h√2 from
        // the centre.
        Kit.down(icon, 540 + h, 540 + h); // bottom-right corner
        // (540 - h, 540 + h) is at the same distance, turned 90 degrees clockwise on screen, where
        // y grows downwards.
        Kit.move(icon, 540 - h, 540 + h); // a quarter turn
        // Twice as far out at the same angle, so the scale doubles while the turn stays at 90
        // degrees.
        Kit.move(icon, 540 - 2 * h, 540 + 2 * h); // twice as far out
        icon.refreshTransformValues();
        assertEquals(90, icon.getRotate(), 0.01);
        assertEquals(2 * scale, icon.getScale(), 0.01);
        // Because turning and scaling are about the centre, the layout x stays at 540.
        assertEquals(540, icon.getLayoutX(), 0.5);
    }

    @Test
    public void drawAtTimeDrawsAtExportScaleWithinStartToEnd() {
        icon.setStickerTiming(1, 1000, 3000);
        icon.layer = 1; // fade
        // 900 ms is before the 1000 ms start, so the export is empty.
        assertEquals(0, Kit.maxAlpha(Kit.export(icon, 900, 2160)));
        Bitmap half = Kit.export(icon, 1500, 2160); // double size, centred at 1080
        // At 1500 ms, 500 ms after the start, the fade-in is half done, so alpha is about 127 of
        // 255; this pixel lies outside the red quarter.
        assertEquals(127, Color.alpha(half.getPixel((int) (1080 - h), 1080)), 3);
        // At 2000 ms the fade-in is over; x = 1080 + h lies in the doubled icon's right half,
        // which is blue.
        assertEquals(Color.BLUE, Kit.export(icon, 2000, 2160).getPixel((int) (1080 + h), 1080));
        // 3100 ms is after the 3000 ms end, so nothing is drawn.
        assertEquals(0, Kit.maxAlpha(Kit.export(icon, 3100, 2160)));
    }

    @Test
    public void aStickerWithNoEndTimeIsDrawnAtAnyTime() {
        TextStickerView text = Kit.text("Hello");
        icon.layer = text.layer = 1; // fades in, and with no end never out
        // setStickerTiming is never called here, so there is no end time; at 5000 ms the fade-in
        // is long finished and full alpha is drawn.
        assertEquals(255, Kit.maxAlpha(Kit.export(icon, 5000, 1080)));
        assertEquals(255, Kit.maxAlpha(Kit.export(text, 5000, 1080)));
    }

    @Test
    public void slideUpStartsBelowTheBottomOfAViewTallerThanWide() {
        icon.gravity = 1920; // the height given to the constructor
        icon.layer = 5;
        // Out of edit mode, only the sticker is drawn, without its handles.
        icon.setInEdit(false);
        icon.setAnimation(500, 30); // halfway: the centre at 540 + (1920 - 540 + h) / 2
        icon.layout(0, 0, 1080, 1920);
        // The view is drawn at the full 1080x1920 size directly, because Kit.draw only lays views
        // out as squares.
        Bitmap drawn = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        icon.draw(new Canvas(drawn));
        assertEquals(0, Color.alpha(drawn.getPixel(540, (int) (810 + h / 2)))); // halfway from the width, 1080
        // By the formula above the centre is 1230 + h/2, and the pixel there is drawn at about
        // half alpha.
        assertEquals(127, Color.alpha(drawn.getPixel(540, (int) (1230 + h / 2))), 3);
    }
}
