/*
 * Draws each frame of a transition by copying the previous image, then filling a growing mask
 * shape with the next image through a bitmap shader. An effect's paint holds the shader that
 * prepare sets, so prepare must run with the next image before renderFrame. Each theme lists the
 * effects it uses in turn.
 */
package com.ralviria.foldergallery.mask;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import java.util.Arrays;
import java.util.List;

/**
 * Mask transitions: each frame shows the next image through a mask over the previous one, and the
 * mask grows with the frame index until it covers the whole frame.
 */
public class MaskEffects {
    public static final int FRAME_COUNT = 22;

    public abstract static class MaskEffect {
        /**
         * One paint per effect, and the effects are shared constants, so two renders using one
         * effect at the same time share its shader.
         */
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public void prepare(Bitmap from, Bitmap to) {
            paint.setShader(new BitmapShader(to, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }

        /**
         * Frame index of FRAME_COUNT: `from` with `to` drawn through the mask at (index + 1) /
         * FRAME_COUNT, so the last frame is all `to`.
         */
        public Bitmap renderFrame(Bitmap from, Bitmap to, int index) {
            // A mutable copy, so from stays unchanged.
            Bitmap frame = from.copy(Bitmap.Config.ARGB_8888, true);
            // Index 0 gives 1/22, about 0.045; index 21 gives 1.0.
            float progress = (index + 1f) / FRAME_COUNT;
            new Canvas(frame).drawPath(mask(frame.getWidth(), frame.getHeight(), progress), paint);
            return frame;
        }

        protected abstract Path mask(int width, int height, float progress);
    }

    /** A circle growing from the centre. */
    public static final MaskEffect CIRCLE = new MaskEffect() {
        @Override
        protected Path mask(int width, int height, float progress) {
            Path path = new Path();
            // At full progress the radius is half the diagonal and reaches the corners: about 734
            // for 720 by 1280.
            path.addCircle(width / 2f, height / 2f, progress * (float) Math.hypot(width, height) / 2, Path.Direction.CW);
            return path;
        }
    };

    /** A band sweeping from the left edge. */
    public static final MaskEffect WIPE = new MaskEffect() {
        @Override
        protected Path mask(int width, int height, float progress) {
            Path path = new Path();
            path.addRect(0, 0, progress * width, height, Path.Direction.CW);
            return path;
        }
    };

    /** A diamond growing from the centre. */
    public static final MaskEffect DIAMOND = new MaskEffect() {
        @Override
        protected Path mask(int width, int height, float progress) {
            // At full progress r is (width + height) / 2; for 720 by 1280 that is 1000 = 360 +
            // 640, so the diamond's edges pass through the corners.
            float cx = width / 2f, cy = height / 2f, r = progress * (width + height) / 2f;
            Path path = new Path();
            path.moveTo(cx, cy - r);
            path.lineTo(cx + r, cy);
            path.lineTo(cx, cy + r);
            path.lineTo(cx - r, cy);
            path.close();
            return path;
        }
    };

    /**
     * A theme: its name is the folder of its frames, and its transitions are used in turn.
     */
    public enum Theme {
        CLASSIC(CIRCLE, WIPE, DIAMOND),
        SOFT(DIAMOND, CIRCLE);

        private final List<MaskEffect> transitions;

        Theme(MaskEffect... transitions) {
            // Arrays.asList gives a fixed-size list, so adding a transition throws.
            this.transitions = Arrays.asList(transitions);
        }

        public List<MaskEffect> getTransitions() {
            return transitions;
        }
    }
}
