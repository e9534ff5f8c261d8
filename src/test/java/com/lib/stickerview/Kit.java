/*
 * Helpers shared by the sticker tests: factories for text and icon stickers sized to a 1080
 * square, on-screen drawing through measure and layout, export through drawAtTime, synthetic
 * touches, and pixel readers.
 */
package com.lib.stickerview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Shared steps: stickers in a 1080x1080 view, touches, drawn pixels. */
class Kit {
    /**
     * Both sides of the view, so its centre is 540, the point the tests measure positions from.
     */
    static final int SIZE = 1080;

    static TextStickerView text(String words) {
        return new TextStickerView(RuntimeEnvironment.getApplication(), words, SIZE, SIZE);
    }

    /** A 200x200 blue icon with a red top-left quarter, centred in the view. */
    static IconStickerView icon() {
        IconStickerView icon = new IconStickerView(RuntimeEnvironment.getApplication(), "icon.png", SIZE, SIZE);
        // The coloured quarters make orientation visible: a flip or a turn moves the red corner.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        // Clipping to the top-left 100x100 limits the second fill to that quarter.
        canvas.clipRect(0, 0, 100, 100);
        canvas.drawColor(Color.RED);
        icon.setBitmap(bitmap);
        return icon;
    }

    static Bitmap draw(View view) {
        // EXACTLY forces the 1080 size whatever size the view would ask for.
        int spec = View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, SIZE, SIZE);
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static Bitmap export(StickerView sticker, long time, int width) {
        // The bitmap is width by width; in the tests, a width of 2160 draws stickers at twice the
        // view's size.
        Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        sticker.drawAtTime(new Canvas(bitmap), time, 30, width);
        return bitmap;
    }

    static void down(View view, float x, float y) {
        // Down and move events share an event time and down time of 0 and meta state 0; only the
        // action and the point differ.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    static void move(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
    }

    static int[] pixels(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }

    /** The highest alpha in the bitmap: 0 when nothing was drawn. */
    static int maxAlpha(Bitmap bitmap) {
        // getAsInt cannot fail, because a created bitmap always has at least one pixel.
        return Arrays.stream(pixels(bitmap)).map(Color::alpha).max().getAsInt();
    }
}
