/*
 * Shows one image or animated GIF as a sticker that the user can drag, pinch, rotate, resize,
 * mirror or delete, and redraws that sticker at export time. One Matrix maps bitmap pixels to view
 * coordinates: touch handling edits it, and onDraw reads it to place the dashed border and the
 * corner handles that the next touch is tested against. setBitmap, setImageResource or
 * setGifInputStream must run before drawing, because they load the handle icons, set the size
 * limits and build the starting matrix from rotation, currentScale and the layout centre. For
 * export, refreshTransformValues reads angle, scale and centre back out of the matrix, and
 * drawAtTime or drawSticker build a fresh matrix from them, scaled to the output width.
 */
package com.lib.stickerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.io.InputStream;

/**
 * Edit state, timing and the layer and animation fields come from StickerView; totalFrames and
 * gravity hold the width and height given to the second constructor and serve as drag bounds and
 * export reference.
 */
public class IconStickerView extends StickerView {

    private static final String TAG = "StickerView";

    /**
     * Handle icons are scaled to 75%, and each handle's touch square spans two thirds of that
     * scaled size.
     */
    private static final float MIN_SIZE_RATIO = 0.75f;
    private static final int ANIMATION_DURATION = 1000;  // Animation duration

    private InputStream gifStream;
    private boolean isGif;
    private Movie gifMovie;
    /**
     * Zero means playback has not started; updateGifTime sets it on the first GIF frame.
     */
    private long gifStartTime;
    private int gifTime;
    private Bitmap rotateIcon, deleteIcon, scaleIcon, flipIcon;
    private int rotateIconWidth, rotateIconHeight, deleteIconWidth, deleteIconHeight, scaleIconWidth, scaleIconHeight, flipIconWidth, flipIconHeight;
    /**
     * Rebuilt by each onDraw around the current corners, so touches are tested against where the
     * handles were last drawn.
     */
    private Rect deleteBounds, scaleBounds, flipBounds;
    /**
     * Pivot for rotation and scaling, set by updateMidPoint when a handle drag or pinch starts and
     * kept until the next one.
     */
    private PointF midPoint;
    /**
     * minSpan is the smallest two-finger distance that counts as a pinch; startSpan is the span
     * when the second finger landed; lastSpan is the last accepted distance from touch to
     * midPoint.
     */
    private float minSpan, startSpan, lastSpan;
    private float minScale;
    private boolean isZooming;
    /**
     * Share of the pinch ratio's change applied per move event, which keeps pinch resizing slow.
     */
    private float scaleDamping;
    private boolean isScaling, isDragging;

    private Paint borderPaint, bitmapPaint;
    /**
     * matrix is the sticker's whole on-screen placement; tempMatrix is scratch space for the
     * animated copy.
     */
    private Matrix matrix, tempMatrix;

    /**
     * Unscaled bitmap width, used by the pinch limit to turn the handle distance into a scale.
     */
    private float originalWidth;
    private float lastAngle;
    private float lastY;
    private float lastX;
    /**
     * A touch on a corner lies about halfDiagonal times the scale from the centre, so dividing by
     * it estimates the scale.
     */
    private double halfDiagonal;

    private float maxScale;

    private Rect touchBounds;

    /**
     * Toggled by each flip tap; the export draws read it to re-mirror the sticker (see
     * refreshTransformValues).
     */
    private boolean isFlipped;

    /**
     * Shared by onDraw and drawWithAnimation; each fills it just before reading it.
     */
    private final float[] matrixValues = new float[9]; // Cache matrix values
    private int screenWidth; // Cache screen width

    private String fileName;
    /**
     * Export values: scale, rotation in degrees and centre in view coordinates, refreshed from
     * matrix by refreshTransformValues.
     */
    private float currentScale;
    private float rotation;
    private float layoutX;
    private float layoutY;
    private Bitmap bitmap;
    private int bitmapWidth, bitmapHeight;

    private OperationListener operationListener;

    /**
     * Called from onTouchEvent: onDelete on a delete-handle tap in edit mode, and onStickerTouched
     * after each event the view handles, that tap included.
     */
    public interface OperationListener {
        void onDelete();

        void onStickerTouched(IconStickerView sticker);

        void onChanged(IconStickerView sticker);

        void onSelected(IconStickerView sticker);
    }

    /**
     * Maps the four bitmap corners through matrix (x' = v0*x + v1*y + v2, y' = v3*x + v4*y + v5)
     * and lists them in perimeter order, top-left, top-right, bottom-right, bottom-left, so
     * neighbouring entries share an edge. Only the first pointer is tested.
     */
    private boolean isTouchInBitmap(MotionEvent event) {
        float[] v = new float[9];
        matrix.getValues(v);

        float p1x = v[2];
        float p1y = v[5];

        float p2x = v[0] * bitmapWidth + v[2];
        float p2y = v[3] * bitmapWidth + v[5];

        float p3x = v[1] * bitmapHeight + v[2];
        float p3y = v[4] * bitmapHeight + v[5];

        float p4x = v[0] * bitmapWidth + v[1] * bitmapHeight + v[2];
        float p4y = v[3] * bitmapWidth + v[4] * bitmapHeight + v[5];

        float[] xCoords = {p1x, p2x, p4x, p3x};
        float[] yCoords = {p1y, p2y, p4y, p3y};

        float touchX = event.getX(0);
        float touchY = event.getY(0);

        return isPointInQuad(xCoords, yCoords, touchX, touchY);
    }

    /**
     * Splits the quad into four triangles, each joining the point to one edge, and sums their
     * areas with Heron's formula. Inside, the sum equals the quad's area; outside, it is larger.
     * The area is taken as a1*b1, which holds because rotation and uniform scale keep the sticker
     * a rectangle. Example: for a 100x50 sticker the area is 5000, and a sum that differs from it
     * by 0.5 or more counts as outside.
     */
    private boolean isPointInQuad(float[] xCoords, float[] yCoords, float x, float y) {
        double a1 = Math.hypot(xCoords[0] - xCoords[1], yCoords[0] - yCoords[1]);
        double b1 = Math.hypot(xCoords[1] - xCoords[2], yCoords[1] - yCoords[2]);
        double c1 = Math.hypot(xCoords[3] - xCoords[2], yCoords[3] - yCoords[2]);
        double d1 = Math.hypot(xCoords[0] - xCoords[3], yCoords[0] - yCoords[3]);

        double a2 = Math.hypot(x - xCoords[0], y - yCoords[0]);
        double b2 = Math.hypot(x - xCoords[1], y - yCoords[1]);
        double c2 = Math.hypot(x - xCoords[2], y - yCoords[2]);
        double d2 = Math.hypot(x - xCoords[3], y - yCoords[3]);

        double p1 = (a1 + b2 + a2) / 2;
        double p2 = (b1 + b2 + c2) / 2;
        double p3 = (c1 + c2 + d2) / 2;
        double p4 = (d1 + d2 + a2) / 2;

        // If rounding makes a factor slightly negative, sqrt gives NaN, the sum becomes NaN and
        // the test below reports outside.
        double surface1 = Math.sqrt((p1 - a1) * p1 * (p1 - b2) * (p1 - a2));
        double surface2 = Math.sqrt((p2 - b1) * p2 * (p2 - b2) * (p2 - c2));
        double surface3 = Math.sqrt((p3 - c1) * p3 * (p3 - c2) * (p3 - d2));
        double surface4 = Math.sqrt((p4 - d1) * p4 * (p4 - d2) * (p4 - a2));

        double surface = surface1 + surface2 + surface3 + surface4;
        return Math.abs(a1 * b1 - surface) < 0.5;
    }

    /**
     * Defaults shared by every constructor; the sticker starts in edit mode with its handles
     * shown.
     */
    private void init() {
        midPoint = new PointF();
        isZooming = false;
        minSpan = 20;
        scaleDamping = 0.09f;
        matrix = new Matrix();
        tempMatrix = new Matrix();
        inEdit = true;
        minScale = 0.5f;
        maxScale = 1.2f;
        originalWidth = 0;
        // Placeholder until loadIconsAndScale sizes the sticker from the screen width.
        currentScale = 0.3f;
        rotation = 0;
        gifStartTime = 0;
        gifTime = 0;

        deleteBounds = new Rect();
        scaleBounds = new Rect();
        flipBounds = new Rect();
        touchBounds = new Rect();

        borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        // Dashed outline, 20 units drawn and 20 skipped.
        borderPaint.setPathEffect(new DashPathEffect(new float[]{20, 20}, 0));

        screenWidth = getResources().getDisplayMetrics().widthPixels; // Cache screen width

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);
    }

    public IconStickerView(Context context) {
        super(context);
        init();
    }

    /**
     * The sticker starts centred in the given width and height, which also bound dragging and set
     * the export scale.
     */
    public IconStickerView(Context context, String fileName, int width, int height) {
        super(context);
        init();
        this.fileName = fileName;
        this.totalFrames = width;
        this.gravity = height;
        this.layoutX = width / 2.0f;
        this.layoutY = height / 2.0f;
    }

    public IconStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IconStickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inclusive bounds test on the first pointer.
     */
    private boolean isTouchInRect(MotionEvent event, Rect rect) {
        int left = rect.left;
        int right = rect.right;
        int top = rect.top;
        int bottom = rect.bottom;
        return !(event.getX(0) < left || event.getX(0) > right || event.getY(0) < top || event.getY(0) > bottom);
    }

    /**
     * Pivot halfway between the mapped top-left corner (the matrix translation) and the first
     * pointer. With the touch on the bottom-right handle this is about the sticker's centre; a
     * pinch also uses the first finger this way.
     */
    private void updateMidPoint(MotionEvent event) {
        float[] v = new float[9];
        matrix.getValues(v);

        float planeX1 = v[2];
        float planeY1 = v[5];

        midPoint.set(((planeX1 + event.getX(0)) / 2), (planeY1 + event.getY(0)) / 2);
    }

    /**
     * Direction in degrees, from -180 to 180, from the mapped top-left corner to the first
     * pointer.
     */
    private float getAngle(MotionEvent event) {
        float[] v = new float[9];
        matrix.getValues(v);

        float planeX1 = v[2];
        float planeY1 = v[5];

        double radians = Math.atan2(event.getY(0) - planeY1, event.getX(0) - planeX1);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Tests scaleBounds widened by 20 px on every side, so the small handle is easier to hit and
     * to stay on.
     */
    private boolean isTouchInScaleHandle(MotionEvent event) {
        int scaleTouchMargin = 20;
        int top = scaleBounds.top - scaleTouchMargin;
        int right = scaleBounds.right + scaleTouchMargin;
        int bottom = scaleBounds.bottom + scaleTouchMargin;
        return !(event.getX(0) < scaleBounds.left - scaleTouchMargin || event.getX(0) > right || event.getY(0) < top || event.getY(0) > bottom);
    }

    /**
     * Midpoint of the mapped top-left and bottom-right corners, which are opposite corners of the
     * mapped shape, so it stays the sticker's centre under rotation, scale and mirroring.
     */
    private void computeMidPoint(PointF midPoint, Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);

        float planeX1 = v[2];
        float planeY1 = v[5];
        float planeX2 = v[0] * bitmapWidth + v[1] * bitmapHeight + v[2];
        float planeY2 = v[3] * bitmapWidth + v[4] * bitmapHeight + v[5];

        midPoint.set((planeX1 + planeX2) / 2, (planeY1 + planeY2) / 2);
    }

    /**
     * Depends only on the bitmap size, so it must be recomputed whenever the image changes.
     * Example: 300x400 gives 250.
     */
    private void updateHalfDiagonal() {
        halfDiagonal = Math.hypot(bitmapWidth, bitmapHeight) / 2;
    }

    /**
     * Elapsed time beyond ANIMATION_DURATION is replaced by the time left until endTime, if there
     * is one, so the same effect plays in reverse during the final second. frameRate is the frame
     * count. For example, 30 frames at 500 ms gives frame 15, and layer 1 then gives alpha 127.
     * Layer 5 slides the sticker up from below the bottom edge, at y = height, to its place.
     * That offset is applied with canvas.translate, so callers must save and restore the canvas
     * around this call.
     */
    private void drawWithAnimation(Canvas canvas, Matrix matrix, long now, int frameRate, int height, boolean canvasDraw) {
        long diff = now - startTime;
        diff = (diff > ANIMATION_DURATION && endTime != -1) ? endTime - now : diff;
        int alpha = 255;
        float normal = 1;
        float normalY = 1;
        float anim = 0;

        // Animate only while inside the animation window, and on screen only when not editable
        if ((canvasDraw || !editable) && diff <= ANIMATION_DURATION) {
            float frames = frameRate;
            // Example at 30 frames: diff 250 gives 7.5, truncated to frame 7.
            int frame = (int) (diff * 1.0f / ANIMATION_DURATION * frames);
            switch (layer) {
                case 1:
                    alpha = (int) (frame * 255.0f / frames);
                    break;
                // Widens from nothing to full width about the centre; layer 3 does the same for
                // height.
                case 2:
                    normal = frame * 1.0f / frames;
                    break;
                case 3:
                    normalY = frame * 1.0f / frames;
                    break;
                // Fades in while shrinking from 1.5 times to full size; frame 15 of 30 gives 1.25.
                case 4:
                    alpha = (int) (255.0f * frame / frames);
                    normal = 1.5f - frame * 0.5f / frames;
                    normalY = normal;
                    break;
                case 5:
                    alpha = (int) (255.0f * frame / frames);
                    matrix.getValues(matrixValues);
                    float scaleX = matrixValues[0];
                    float skewY = matrixValues[3];
                    // Length of the matrix's first column, the uniform scale at any rotation.
                    // Example: height 1000, centre y 400, bitmapHeight 200 and scale 0.5 give
                    // offset 650, so the sticker starts 650 lower and is 325 lower halfway.
                    float scale = (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
                    PointF mid = new PointF();
                    computeMidPoint(mid, matrix);
                    float offset = height - mid.y + bitmapHeight * scale / 2.0f;
                    anim = offset - offset * frame / frames;
                    break;
            }
        }
        // The alpha stays set on the shared bitmapPaint until the next animated draw sets it
        // again.
        bitmapPaint.setAlpha(alpha);
        tempMatrix.set(matrix);
        // preScale works in bitmap coordinates, so pivoting on the bitmap's own centre keeps the
        // sticker centred as it grows.
        tempMatrix.preScale(normal, normalY, bitmapWidth / 2.0f, bitmapHeight / 2.0f);
        canvas.translate(0, anim);
        drawImage(canvas, tempMatrix, bitmapPaint);
    }

    /**
     * Draws the bitmap, or for a GIF sticker, which has no bitmap, its movie.
     */
    private void drawImage(Canvas canvas, Matrix matrix, Paint paint) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, paint);
        } else {
            // concat changes the canvas for every later draw, so callers must save and restore
            // around it.
            canvas.concat(matrix);
            gifMovie.draw(canvas, 0, 0, paint);
        }
    }

    /**
     * Derives the limits from the longer side and the screen width: it may shrink to 10% of the
     * width and grow to the full width, but a side already under 10% cannot shrink and one already
     * wider than the screen cannot grow. Example on a 1080 px screen with a 540x300 image:
     * screenRatio 108, minScale 0.2, maxScale 2.0, currentScale 0.5.
     */
    private void loadIconsAndScale() {
        int screenRatio = (screenWidth * 10) / 100;

        if (bitmapWidth >= bitmapHeight) {
            if (bitmapWidth < screenRatio) {
                minScale = 1.0f;
            } else {
                minScale = ((1.0f * screenRatio) / bitmapWidth);
            }

            if (bitmapWidth > screenWidth) {
                maxScale = 1.0f;
            } else {
                maxScale = ((1.0f * screenWidth) / bitmapWidth);
            }
        } else {
            if (bitmapHeight < screenRatio) {
                minScale = 1.0f;
            } else {
                minScale = ((1.0f * screenRatio) / bitmapHeight);
            }

            if (bitmapHeight > screenWidth) {
                maxScale = 1.0f;
            } else {
                maxScale = ((1.0f * screenWidth) / bitmapHeight);
            }
        }

        // Starts at a quarter of the screen width, measured on the width even when the height is
        // longer.
        currentScale = screenWidth / 4.0f / bitmapWidth;

        rotateIcon = BitmapFactory.decodeResource(getResources(), R.drawable.cp_exo_crop_rotate);
        deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.cp_icon_delete);
        flipIcon = BitmapFactory.decodeResource(getResources(), R.drawable.cp_icon_flip);
        scaleIcon = BitmapFactory.decodeResource(getResources(), R.drawable.cp_icon_scale);

        deleteIconWidth = (int) (MIN_SIZE_RATIO * deleteIcon.getWidth());
        deleteIconHeight = (int) (MIN_SIZE_RATIO * deleteIcon.getHeight());

        scaleIconWidth = (int) (MIN_SIZE_RATIO * scaleIcon.getWidth());
        scaleIconHeight = (int) (MIN_SIZE_RATIO * scaleIcon.getHeight());

        flipIconWidth = (int) (MIN_SIZE_RATIO * flipIcon.getWidth());
        flipIconHeight = (int) (MIN_SIZE_RATIO * flipIcon.getHeight());

        rotateIconWidth = (int) (MIN_SIZE_RATIO * rotateIcon.getWidth());
        rotateIconHeight = (int) (MIN_SIZE_RATIO * rotateIcon.getHeight());
    }

    /**
     * Loops playback on the uptime clock. Example: started at 5000 ms, now 7300 ms, a 1000 ms GIF
     * gives time 300.
     */
    private void updateGifTime() {
        long now = SystemClock.uptimeMillis();
        if (gifStartTime == 0) {
            gifStartTime = now;
        }
        int duration = gifMovie.duration();
        // Some movies report no duration; one second is used instead so the modulo never divides
        // by zero.
        if (duration == 0) {
            duration = ANIMATION_DURATION;
        }
        gifTime = (int) ((now - gifStartTime) % duration);
    }

    /**
     * Returns 0 unless exactly two pointers are down; since minSpan is larger, callers read 0 as
     * no pinch.
     */
    private float getPointerSpan(MotionEvent event) {
        if (event.getPointerCount() != 2) {
            return 0;
        }
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void getMidPoint(PointF point) {
        computeMidPoint(point, matrix);
    }

    /**
     * Same effects as drawWithAnimation, but chosen by animationType, with now used as the elapsed
     * time itself, no reversal before endTime, gravity as the bottom edge, and the bitmap drawn
     * directly. Its canvas translate is undone by onDraw's restore.
     */
    private void drawWithAnimationAlt(Canvas canvas, Matrix matrix, long now, int frameRate) {
        int alpha = 255;
        float normal = 1;
        float normalY = 1;
        float anim = 0;

        if (now <= ANIMATION_DURATION) {
            float frames = frameRate;
            int frame = (int) (now * 1.0f / ANIMATION_DURATION * frames);
            switch (animationType) {
                case 1:
                    alpha = (int) (frame * 255.0f / frames);
                    break;
                case 2:
                    normal = frame * 1.0f / frames;
                    break;
                case 3:
                    normalY = frame * 1.0f / frames;
                    break;
                case 4:
                    alpha = (int) (255.0f * frame / frames);
                    normal = 1.5f - frame * 0.5f / frames;
                    normalY = normal;
                    break;
                case 5:
                    alpha = (int) (255.0f * frame / frames);
                    matrix.getValues(matrixValues);
                    float scaleX = matrixValues[0];
                    float skewY = matrixValues[3];
                    float scale = (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
                    PointF mid = new PointF();
                    computeMidPoint(mid, matrix);
                    float offset = gravity - mid.y + bitmapHeight * scale / 2.0f;
                    anim = offset - offset * frame / frames;
                    break;
            }
        }
        bitmapPaint.setAlpha(alpha);
        tempMatrix.set(matrix);
        tempMatrix.preScale(normal, normalY, bitmapWidth / 2.0f, bitmapHeight / 2.0f);
        canvas.translate(0, anim);
        canvas.drawBitmap(bitmap, tempMatrix, bitmapPaint);
    }

    private float getDistanceToMid(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - midPoint.x, event.getY(0) - midPoint.y);
    }

    /**
     * For rotation θ and scale s, MSCALE_X is s·cosθ and MSKEW_X is -s·sinθ, so atan2 gives -θ,
     * negated and rounded here to whole degrees. Example: 30° at 0.5 gives 0.433 and -0.25, so
     * rotation 30 and scale 0.5. After a horizontal flip the first row is negated and θ-180 is
     * read; that half turn plus the export's vertical mirror equals the horizontal mirror.
     */
    public void refreshTransformValues() {
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);

        float rScale = (float) Math.sqrt(matrixValues[Matrix.MSCALE_X] * matrixValues[Matrix.MSCALE_X] + matrixValues[Matrix.MSKEW_Y] * matrixValues[Matrix.MSKEW_Y]);
        float rAngle = Math.round(Math.atan2(matrixValues[Matrix.MSKEW_X], matrixValues[Matrix.MSCALE_X]) * (180 / Math.PI));
        PointF midPoint = new PointF();
        getMidPoint(midPoint);

        rotation = (-1) * rAngle;
        currentScale = rScale;
        layoutX = midPoint.x;
        layoutY = midPoint.y;
    }

    /**
     * Draws only while isShownAt holds. scale converts view coordinates to output ones; example: a
     * 1080 px view drawn 1920 wide gives about 1.78. Rotating and scaling about the bitmap centre
     * leaves it at (w/2, h/2), and the translate moves it to the scaled layout point.
     */
    @Override
    public void drawAtTime(Canvas canvas, long presentationTimeMs, int frameRate, int width) {
        float scale = (1.0f * width) / totalFrames;
        if (isShownAt(presentationTimeMs)) {
            refreshTransformValues();
            canvas.save();
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            Matrix stickerMatrix = new Matrix();
            stickerMatrix.setRotate(rotation, bitmapWidth / 2.0f, bitmapHeight / 2.0f);
            stickerMatrix.postScale(scale * currentScale, scale * currentScale, bitmapWidth / 2.0f, bitmapHeight / 2.0f);
            stickerMatrix.postTranslate(((scale * layoutX) - (bitmapWidth / 2.0f)), ((scale * layoutY) - (bitmapHeight / 2.0f)));
            if (isFlipped) {
                PointF pMid = new PointF();
                computeMidPoint(pMid, stickerMatrix);
                stickerMatrix.postScale(1, -1, pMid.x, pMid.y);
            }
            // Here the animation runs regardless of editable; the save and restore undo the
            // slide's translate.
            drawWithAnimation(canvas, stickerMatrix, presentationTimeMs, frameRate, (int) (gravity * scale), true);
            canvas.restore();
        }
    }

    /**
     * Only stores the centre: matrix is built from it on the next setBitmap or setGifInputStream,
     * and refreshTransformValues overwrites it before each export draw.
     */
    public void setLayout(float layoutX, float layoutY) {
        this.layoutX = layoutX;
        this.layoutY = layoutY;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * @return x coordinate of center
     */
    public float getLayoutX() {
        return layoutX;
    }

    /**
     * @return y coordinate of center
     */
    public float getLayoutY() {
        return layoutY;
    }

    /**
     * Values from the last refreshTransformValues; before that, rotation is 0 and the scale is the
     * one set when the image was loaded.
     */
    public float getRotate() {
        return rotation;
    }

    public float getScale() {
        return currentScale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until an image or movie is set, which is also when the handle icons are
        // loaded.
        if (bitmap != null || gifMovie != null) {
            matrix.getValues(matrixValues);

            float x1 = matrixValues[2];
            float y1 = matrixValues[5];
            float x2 = matrixValues[2] + matrixValues[0] * bitmapWidth;
            float y2 = matrixValues[5] + matrixValues[3] * bitmapWidth;
            float x3 = matrixValues[1] * bitmapHeight + matrixValues[2];
            float y3 = matrixValues[4] * bitmapHeight + matrixValues[5];
            float x4 = matrixValues[0] * bitmapWidth + matrixValues[1] * bitmapHeight + matrixValues[2];
            float y4 = matrixValues[3] * bitmapWidth + matrixValues[4] * bitmapHeight + matrixValues[5];

            canvas.save();

            // Each handle is a square centred on its corner with half-size a third of its scaled
            // icon: scale at bottom-right, flip at bottom-left, delete at top-left. Example: a 96
            // px icon scales to 72 and gives a 48 px square.
            scaleBounds.left = (int) (x4 - scaleIconWidth / 3);
            scaleBounds.right = (int) (x4 + scaleIconWidth / 3);
            scaleBounds.top = (int) (y4 - scaleIconHeight / 3);
            scaleBounds.bottom = (int) (y4 + scaleIconHeight / 3);
            flipBounds.left = (int) (x3 - flipIconWidth / 3);
            flipBounds.right = (int) (x3 + flipIconWidth / 3);
            flipBounds.top = (int) (y3 - flipIconHeight / 3);
            flipBounds.bottom = (int) (y3 + flipIconHeight / 3);
            deleteBounds.left = (int) (x1 - deleteIconWidth / 3);
            deleteBounds.right = (int) (x1 + deleteIconWidth / 3);
            deleteBounds.top = (int) (y1 - deleteIconHeight / 3);
            deleteBounds.bottom = (int) (y1 + deleteIconHeight / 3);

            if (inEdit) {
                canvas.drawLine(x1, y1, x2, y2, borderPaint);
                canvas.drawLine(x2, y2, x4, y4, borderPaint);
                canvas.drawLine(x3, y3, x4, y4, borderPaint);
                canvas.drawLine(x3, y3, x1, y1, borderPaint);
                canvas.drawBitmap(deleteIcon, null, deleteBounds, null);
                canvas.drawBitmap(scaleIcon, null, scaleBounds, null);
                canvas.drawBitmap(flipIcon, null, flipBounds, null);
            }

            if (isGif) {
                // setMatrix replaces the canvas transform rather than adding to it; the restore
                // below brings the old one back.
                canvas.setMatrix(matrix);
                updateGifTime();
                gifMovie.setTime(gifTime);
                gifMovie.draw(canvas, 0, 0);
                // Requests another frame at once, so a GIF keeps redrawing while shown.
                invalidate();
            } else if (animating) {
                // The frame count passed is frameInterval, and the time is animationStart.
                drawWithAnimationAlt(canvas, matrix, animationStart, frameInterval);
            } else {
                drawWithAnimation(canvas, matrix, animationStart, frameInterval, gravity, false);
            }
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A sticker that is not editable leaves the event to default handling.
        if (!editable) {
            return super.onTouchEvent(event);
        }

        boolean handled = true;
        float scale = 1;

        // Order matters: delete, then the scale handle with its margin, then flip, then the body.
        // The handles act only while drawn, in edit mode. A touch on none of them leaves edit mode
        // and returns false, so the event passes on.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (inEdit && isTouchInRect(event, deleteBounds)) {
                    if (operationListener != null) {
                        operationListener.onDelete();
                    }
                } else if (inEdit && isTouchInScaleHandle(event)) {
                    isScaling = true;
                    lastAngle = getAngle(event);
                    updateMidPoint(event);
                    lastSpan = getDistanceToMid(event);
                } else if (inEdit && isTouchInRect(event, flipBounds)) {
                    // Mirrors left to right about the sticker centre; later rotation and scaling
                    // apply to the mirrored image.
                    PointF midPoint = new PointF();
                    getMidPoint(midPoint);
                    matrix.postScale(-1, 1, midPoint.x, midPoint.y);

                    isFlipped = !isFlipped;

                    invalidate();
                } else if (isTouchInBitmap(event)) {
                    isDragging = true;
                    lastX = event.getX(0);
                    lastY = event.getY(0);
                } else {
                    // Returning false on ACTION_DOWN also means this view receives no further
                    // events of that gesture.
                    inEdit = false;
                    handled = false;
                }
                break;
            // A second finger ends any drag or handle drag; a pinch starts only if the fingers are
            // more than minSpan apart.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (getPointerSpan(event) > minSpan) {
                    startSpan = getPointerSpan(event);
                    isZooming = true;
                    updateMidPoint(event);
                } else {
                    isZooming = false;
                }
                isDragging = false;
                isScaling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isZooming) {
                    float currentSpan = getPointerSpan(event);
                    if ((currentSpan != 0) && (currentSpan >= minSpan)) {
                        // startSpan stays fixed from the second finger down, so this factor
                        // compares against that span and is applied on each move event. Example:
                        // fingers 200 px apart moving to 300 give (1.5 - 1) * 0.09 + 1 = 1.045.
                        scale = ((currentSpan / startSpan) - 1) * scaleDamping + 1;
                    }

                    // The gap between the flip and scale handles from the last draw, over the
                    // unscaled width, estimates the scale, exactly while unrotated; example: 270
                    // px on a 540 px image gives 0.5. At a limit only the move back is allowed.
                    float newWidth = (scale * Math.abs(flipBounds.left - scaleBounds.left)) / originalWidth;
                    boolean isScalingDown = (newWidth <= minScale) && (scale < 1);
                    boolean isScalingUp = (newWidth >= maxScale) && (scale > 1);

                    if (isScalingDown || isScalingUp) {
                        scale = 1;
                    } else {
                        lastSpan = getDistanceToMid(event);
                    }

                    matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    invalidate();
                } else if (isScaling) {
                    // The angle is measured from the top-left corner, opposite the touch across
                    // midPoint; seen from that point on the circle, the finger's turn about
                    // midPoint is about halved, so the change is doubled. The angle is re-read
                    // because the corner has moved.
                    matrix.postRotate((getAngle(event) - lastAngle) * 2, midPoint.x, midPoint.y);
                    lastAngle = getAngle(event);
                    scale = getDistanceToMid(event) / lastSpan;

                    // Example: halfDiagonal 250 and a distance of 50 give 0.2, so with minScale
                    // 0.2 further shrinking is refused, and moving off the handle then ends the
                    // gesture.
                    boolean isScalingDown = (getDistanceToMid(event) / halfDiagonal <= minScale) && (scale < 1);
                    boolean isScalingUp = (getDistanceToMid(event) / halfDiagonal >= maxScale) && (scale > 1);
                    if (isScalingDown || isScalingUp) {
                        scale = 1;
                        if (!isTouchInScaleHandle(event)) {
                            isScaling = false;
                        }
                    } else {
                        lastSpan = getDistanceToMid(event);
                    }

                    matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    invalidate();
                } else if (isDragging) {
                    float x = event.getX(0);
                    float y = event.getY(0);

                    // Moves count only inside the parent's width and height. Outside, lastX and
                    // lastY are kept, so on return the whole distance since the last inside point
                    // is applied at once.
                    boolean isOutOfBounds = (x <= 0) || (x >= totalFrames) || (y <= 0) || (y >= gravity);

                    if (isOutOfBounds) {
                        isScaling = false;
                    } else {
                        matrix.postTranslate(x - lastX, y - lastY);
                        lastX = x;
                        lastY = y;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isScaling = false;
                isDragging = false;
                isZooming = false;
                break;
        }

        // Fires for each handled event, moves and the delete tap included.
        if (handled) {
            if (operationListener != null) {
                operationListener.onStickerTouched(this);
            }
        }

        // Redraws to hide the border and handles after leaving edit mode.
        if (!inEdit) {
            invalidate();
        }

        return handled;
    }

    /**
     * Rebuilds matrix from scratch, so set the layout first. bitmap must not be null, as its size
     * is read at once.
     */
    public void setBitmap(Bitmap bitmap) {
        matrix.reset();
        this.bitmap = bitmap;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();

        updateHalfDiagonal();
        loadIconsAndScale();

        originalWidth = bitmapWidth;
        matrix.setRotate(rotation, bitmapWidth / 2, bitmapHeight / 2);
        matrix.postScale(currentScale, currentScale, bitmapWidth / 2, bitmapHeight / 2);
        matrix.postTranslate(layoutX - bitmapWidth / 2, layoutY - bitmapHeight / 2);

        invalidate();
    }

    /**
     * Only selects the playing path in onDraw; without it a movie's time is never advanced.
     */
    public void setGif(boolean gif) {
        isGif = gif;
    }

    public void setGifInputStream(InputStream is) {
        matrix.reset();
        gifStream = is;
        // drawImage draws this movie only while bitmap is null; a null result here fails at the
        // width call.
        gifMovie = Movie.decodeStream(gifStream);
        bitmapWidth = gifMovie.width();
        bitmapHeight = gifMovie.height();

        updateHalfDiagonal();
        loadIconsAndScale();

        originalWidth = bitmapWidth;
        matrix.setRotate(rotation, bitmapWidth / 2, bitmapHeight / 2);
        matrix.postScale(currentScale, currentScale, bitmapWidth / 2, bitmapHeight / 2);
        matrix.postTranslate(layoutX - bitmapWidth / 2, layoutY - bitmapHeight / 2);

        invalidate();
    }

    public void setImageResource(int resourceId) {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), resourceId);
        setBitmap(bmp);
    }

    public void setLayoutX(float layoutX) {
        this.layoutX = layoutX;
    }

    public void setLayoutY(float layoutY) {
        this.layoutY = layoutY;
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public boolean isGif() {
        return isGif;
    }

    /**
     * Like drawAtTime but with no time check and no animation: full opacity, and a GIF shows its
     * current frame.
     */
    @Override
    public void drawSticker(Canvas canvas, float scale) {
        refreshTransformValues();
        canvas.save();

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        Matrix stickerMat = new Matrix();
        stickerMat.setRotate(rotation, bitmapWidth / 2.0f, bitmapHeight / 2.0f);
        stickerMat.postScale(scale * currentScale, scale * currentScale, bitmapWidth / 2.0f, bitmapHeight / 2.0f);
        stickerMat.postTranslate((scale * layoutX - bitmapWidth / 2.0f), (scale * layoutY - bitmapHeight / 2.0f));

        // A vertical mirror here restores the horizontal flip; see refreshTransformValues.
        if (isFlipped) {
            PointF stickerMidPoint = new PointF();
            computeMidPoint(stickerMidPoint, stickerMat);
            stickerMat.postScale(1, -1, stickerMidPoint.x, stickerMidPoint.y);
        }
        drawImage(canvas, stickerMat, paint);
        canvas.restore();
    }

}
