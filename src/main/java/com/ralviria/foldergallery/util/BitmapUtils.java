/*
 * Loads images capped at AppConfig.maxImageSize by power-of-two sampling and then scaling. It also
 * scales a bitmap to fit a box, and composes a frame from a cover-scaled background under a
 * centred picture.
 */
package com.ralviria.foldergallery.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import common.AppConfig;

public class BitmapUtils {
    /**
     * Decodes the image file with no side longer than AppConfig.maxImageSize. An unreadable file
     * throws NullPointerException.
     */
    public static Bitmap loadBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size into outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longest = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (longest / (options.inSampleSize * 2) >= AppConfig.maxImageSize) options.inSampleSize *= 2;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A side can still exceed the cap, as 1500 does with a cap of 1000, and is then scaled.
        if (Math.max(bitmap.getWidth(), bitmap.getHeight()) <= AppConfig.maxImageSize) return bitmap;
        Bitmap scaled = scaleBitmap(bitmap, AppConfig.maxImageSize, AppConfig.maxImageSize);
        bitmap.recycle();
        return scaled;
    }

    /**
     * A copy of the bitmap that fits inside width x height and keeps its aspect.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Fitting 2000 by 1000 into 1000 by 1000 scales by 0.5 to 1000 by 500; smaller images are
        // enlarged, and no side drops below 1 px.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * A width x height picture: the original scaled to fill it, with the resized image centred
     * over it.
     */
    public static Bitmap blendBitmaps(Bitmap original, Bitmap resized, int width, int height) {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // The larger ratio covers the frame: 1000 by 500 into 720 by 1280 scales by 2.56 to 2560
        // by 1280, with the sides cropped.
        float fill = Math.max((float) width / original.getWidth(), (float) height / original.getHeight());
        int fillWidth = Math.round(original.getWidth() * fill), fillHeight = Math.round(original.getHeight() * fill);
        canvas.drawBitmap(original, null, centred(fillWidth, fillHeight, width, height), paint);
        canvas.drawBitmap(resized, null, centred(resized.getWidth(), resized.getHeight(), width, height), paint);
        return frame;
    }

    private static Rect centred(int w, int h, int width, int height) {
        // A picture larger than the frame gets a negative offset: 2560 wide in 720 starts at -920.
        int left = (width - w) / 2, top = (height - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }
}
