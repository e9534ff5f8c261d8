/*
 * Tests StickerLayout holding one text sticker and one icon sticker, added in that order:
 * selection and edit mode, deletion through a handle, visibility by time, the preview animation,
 * and export of every sticker. setUp gives the text a span of 1000 to 2000 ms, while the icon
 * keeps its default timing.
 */
package com.lib.stickerview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerLayoutTest {
    private final StickerLayout layout = new StickerLayout(RuntimeEnvironment.getApplication());
    private final TextStickerView text = Kit.text("Hello");
    private final IconStickerView icon = Kit.icon();

    @Before
    public void setUp() {
        text.setStickerTiming(1, 1000, 2000);
        // The text is added first; the first test selects it again with id 1.
        layout.addTextSticker(text);
        layout.addIconSticker(icon);
    }

    @Test
    public void addingSelectsTheNewStickerAndSelectByIdSwitches() {
        // The sticker added last becomes current and is the only one in edit mode.
        assertSame(icon, layout.getCurrentSticker());
        assertTrue(icon.inEdit);
        assertFalse(text.inEdit);
        layout.selectStickerById(1);
        assertSame(text, layout.getCurrentSticker());
        assertTrue(text.inEdit);
        assertFalse(icon.inEdit);
    }

    @Test
    public void deleteHandleRemovesTheStickerAndTellsTheListener() {
        List<StickerView> removed = new ArrayList<>();
        // Records each sticker that the layout reports as removed.
        layout.setOnStickerListener(removed::add);
        Kit.draw(layout);
        float h = 100 * icon.getScale();
        // (5, 5) lies outside both stickers.
        Kit.down(layout, 5, 5); // outside: edit mode ends and the handles are hidden
        Kit.draw(layout);
        // The first tap on the corner only selects the icon again; its handles were hidden, so
        // nothing is removed yet.
        Kit.down(layout, 540 - h, 540 - h); // the icon's top-left corner, which selects it again
        assertTrue(removed.isEmpty());
        Kit.draw(layout);
        // With the icon selected and redrawn, the same tap now hits the delete handle.
        Kit.down(layout, 540 - h, 540 - h);
        assertEquals(Arrays.asList(icon), removed);
        assertEquals(Arrays.asList(text), layout.getStickerViewList());
        // The removed sticker is also detached from the layout.
        assertNull(icon.getParent());
    }

    @Test
    public void updateStickersAtHidesAStickerOutsideItsTime() {
        // 500 ms is before the text's 1000 to 2000 span, so alpha is 0; 1500 is inside it, so 1;
        // 2500 is after it, so 0.
        layout.updateStickersAt(500, 30);
        assertEquals(0f, text.getAlpha(), 0);
        layout.updateStickersAt(1500, 30);
        assertEquals(1f, text.getAlpha(), 0);
        layout.updateStickersAt(2500, 30);
        assertEquals(0f, text.getAlpha(), 0);
    }

    @Test
    public void previewAnimationEndsInEditModeAfterItsSecond() {
        // Setting an animation type starts a preview on the current sticker, the icon.
        layout.setAnimationType(StickerView.ANIM_LEFT);
        assertTrue(icon.animating);
        assertNotEquals(StickerView.ANIM_RIGHT, StickerView.ANIM_UP);
        // A new type restarts the preview, and edit mode stays off while it plays.
        layout.setAnimationType(StickerView.ANIM_FADE);
        assertTrue(icon.animating);
        assertFalse(icon.inEdit);
        // At 900 ms the preview is still running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertTrue(icon.animating);
        // At 1100 ms in all, the preview has ended and edit mode is back on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(icon.animating);
        assertTrue(icon.inEdit);
    }

    @Test
    public void drawStickersExportsEveryStickerAtTheGivenScale() {
        Kit.draw(layout);
        // 540 is half of the layout's 1080, so every sticker is exported at half size.
        Bitmap export = Bitmap.createBitmap(540, 540, Bitmap.Config.ARGB_8888);
        layout.drawStickers(new Canvas(export), 540); // half size, both centred at 270
        float q = 25 * icon.getScale(); // a quarter of the exported icon's side
        // (270 - q, 270 - q) is the middle of the icon's top-left quarter, which is red; (270 + q,
        // 270) lies in the right half, which is blue.
        assertEquals(Color.RED, export.getPixel((int) (270 - q), (int) (270 - q)));
        assertEquals(Color.BLUE, export.getPixel((int) (270 + q), 270));
        // The single row through the centre must contain white pixels from the text.
        int[] row = Kit.pixels(Bitmap.createBitmap(export, 0, 270, 540, 1));
        assertTrue(Arrays.stream(row).anyMatch(pixel -> pixel == Color.WHITE)); // the text
    }
}
