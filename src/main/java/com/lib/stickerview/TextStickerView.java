/*
 * Draws a block of text that can be moved, rotated and scaled on a canvas. It draws for on-screen
 * editing and also at given times for rendered output. prepareLayout rebuilds the TextPaint, the
 * StaticLayout and the bounding textRect from the current fields before each draw, so the setters
 * only store values and call invalidate. On ACTION_DOWN, onTouchEvent picks a mode by hit-testing
 * the corner handles and then the rotated textRect. ACTION_MOVE then updates layoutX/layoutY,
 * scale or rotateAngle, which the next prepareLayout and draw pick up. Every draw path rotates and
 * scales about textRect's centre and then translates to the layout's top-left before drawing it.
 */
package com.lib.stickerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.io.File;

public class TextStickerView extends StickerView {
    private static final int MODE_NONE = 2;
    private static final int MODE_MOVE = 3;
    private static final int MODE_ROTATE = 4;
    private static final int MODE_DELETE = 5;
    private static final int MODE_EDIT = 6;
    private static final int MODE_SCALE = 7;

    /**
     * Current gesture. It is set on ACTION_DOWN and reset to MODE_NONE on ACTION_UP or
     * ACTION_CANCEL, and ACTION_MOVE acts only on MODE_MOVE, MODE_ROTATE and MODE_SCALE.
     */
    private int mode = MODE_NONE;
    /**
     * Spacing in pixels that loadIcons sets to handleRadius + 4. prepareLayout uses it to widen
     * the box beyond the text and to narrow the wrapping width.
     */
    public int margin;
    /**
     * A quarter of the delete icon's width, and each handle rect is twice this on a side.
     */
    public int handleRadius;
    private OperationListener operationListener;
    /**
     * Previous touch position used for drag deltas. For rotate and scale gestures it starts at the
     * handle centre rather than at the touch point.
     */
    private float lastX = 0f, lastY = 0f;

    private Bitmap deleteIcon;
    /**
     * Handle rects in view coordinates, which drawControls moves to the box corners. onTouchEvent
     * hit-tests against where the last draw left them, while each icon Rect holds the full bitmap
     * bounds as the draw source.
     */
    private RectF deleteHandleRect = new RectF();
    private final Rect deleteIconRect = new Rect();

    private Bitmap editIcon;
    private RectF editHandleRect = new RectF();
    private final Rect editIconRect = new Rect();

    /**
     * Unrotated box around the text, rebuilt by prepareLayout. Rotation is applied only when
     * drawing and when hit-testing, around its centre.
     */
    private final RectF textRect = new RectF();
    private final Paint borderPaint = new Paint();
    private final Paint backgroundPaint = new Paint();

    private Bitmap rotateIcon;
    private RectF rotateHandleRect = new RectF();
    private final Rect rotateIconRect = new Rect();

    private Bitmap scaleIcon;
    private RectF scaleHandleRect = new RectF();
    private final Rect scaleIconRect = new Rect();

    private Layout.Alignment align = Layout.Alignment.ALIGN_CENTER;
    /**
     * needsInit lets onMeasure call resetTransform only once, and only while editText is false.
     */
    private boolean editText = true, needsInit = true;
    private String text;
    /**
     * Anchor in view pixels: the text bounds are centred horizontally on layoutX, and textRect is
     * centred vertically on layoutY.
     */
    private int layoutX;
    private int layoutY;
    /**
     * Divided by 10 before TextPaint.setLetterSpacing, so 5 gives 0.5 em.
     */
    private float letterSpacing = 0f;
    /**
     * Divided by 10 and passed as StaticLayout's spacing multiplier, so the default 10 gives
     * normal 1.0 line spacing.
     */
    private float lineSpacing = 10f;
    private final Rect textBounds = new Rect();
    private final Path textPath = new Path();
    /**
     * Alpha from 0 to 255 that prepareLayout applies. drawText and drawAnimatedText may override
     * it for the current frame.
     */
    private int opacity = 255;
    private FontProvider fontProvider;
    private int textWidth;
    /**
     * Percentages that prepareLayout turns into the pixel offsets leftOffset and rightOffset.
     */
    private int paddingLeft = 0, paddingRight = 0;
    private int leftOffset, rightOffset;
    private float rotateAngle = 0.0f;

    /**
     * leftOffset + rightOffset, possibly reduced by prepareLayout; it is subtracted from the
     * layout's wrapping width.
     */
    private int totalPadding;
    /**
     * User scale factor. It is applied to textRect and to the canvas when drawing, and
     * scaleAndRotate and scaleOrRotate multiply it during drags.
     */
    private float scale = 1.0f;
    private boolean strikethrough = false;
    private ShaderStyle style;
    private boolean underline = false;
    private int padding;
    private final int baseOffset = 0;
    private StaticLayout layout;
    private final TextPaint textPaint = new TextPaint();
    /**
     * Reused by containsPoint for each hit test.
     */
    private final Point touchPoint = new Point(0, 0);

    /**
     * Text stays null, so onDraw and drawAtTime draw nothing until setText supplies text.
     */
    public TextStickerView(Context context) {
        super(context);
        fontProvider = new FontProvider(context);
        style = new ShaderStyle();
        loadIcons(context);
    }

    public TextStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fontProvider = new FontProvider(context);
        style = new ShaderStyle();
        loadIcons(context);
    }

    public TextStickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        fontProvider = new FontProvider(context);
        style = new ShaderStyle();
        loadIcons(context);

    }

    /**
     * Stores the canvas width and height in totalFrames and gravity and places the anchor at their
     * centre. The size 0.075 is a fraction of totalFrames, so a 1080-pixel-wide canvas gives
     * 81-pixel text.
     */
    public TextStickerView(Context context, String text, int width, int height) {
        super(context);
        this.text = text;
        this.totalFrames = width;
        this.gravity = height;
        this.layoutX = totalFrames / 2;
        this.layoutY = gravity / 2;
        fontProvider = new FontProvider(context);
        style = new ShaderStyle();
        style.setColor(Color.WHITE);
        style.setSize(0.075f);
        loadIcons(context);
    }

    /**
     * Rebuilds the paints, layout and textRect from the current fields. It runs before every draw
     * and in getTextCenterY and getTextHeight. text must be non-null and non-empty, because its
     * length is used for measuring and as a divisor.
     */
    private void prepareLayout() {
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);

        textPaint.setTextSize(style.getSize() * totalFrames);
        textPaint.setColor(style.getColor());
        textPaint.setTypeface(fontProvider.getTypeface(style.getFontName()));

        textPaint.setLetterSpacing(letterSpacing / 10);
        textPaint.setUnderlineText(underline);
        textPaint.setAlpha(opacity);
        textPaint.setStrikeThruText(strikethrough);

        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(2.0f);

        backgroundPaint.setColor(Color.GREEN);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);


        // Bounds are measured with the baseline at the origin, then shifted so they are centred on
        // layoutX.
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        textPaint.getTextPath(text, 0, text.length(), 0, 0, textPath);
        textBounds.offset(layoutX - (textBounds.width() >> 1), layoutY);

        textWidth = textBounds.width();
        // Room for two margins on each side of the text.
        int contentWidth = margin * 4;
        int btnLeft, btnRight;
        // When the text plus four margins is wider than totalFrames, the box edges are pulled in
        // to about margin inside the canvas edges around layoutX. For example, with totalFrames
        // 1080, margin 20, text width 1200 and layoutX 540, left = -60 + 20 + 60 = 20 and right =
        // 1140 - 20 - 60 = 1060.
        if (contentWidth + textBounds.width() > totalFrames) {
            // Evaluated left to right in int arithmetic: (1080 - 80) / 2 * 10 / 100 gives 50 for
            // paddingLeft 10.
            leftOffset = (totalFrames - contentWidth) / 2 * paddingLeft / 100;
            rightOffset = (totalFrames - contentWidth) / 2 * paddingRight / 100;
            btnLeft = textBounds.left + margin + (textWidth - totalFrames) / 2;
            btnRight = textBounds.right - margin - (textWidth - totalFrames) / 2;
        } else {
            // Narrow text: offsets are a percentage of half the text width, so width 400 and
            // paddingLeft 10 give 20, and the box extends one margin past each side of the text.
            leftOffset = (textBounds.width() / 2) * paddingLeft / 100;
            rightOffset = (textBounds.width() / 2) * paddingRight / 100;
            btnLeft = textBounds.left - margin;
            btnRight = textBounds.right + margin;
        }
        totalPadding = leftOffset + rightOffset;
        int width = btnRight - btnLeft;
        // If the margins and padding would fill the box, totalPadding shrinks by the average
        // character width minus margin. For example, 400 pixels over 10 characters gives 40, so
        // with margin 20 it shrinks by 20.
        if (margin * 2 + totalPadding >= width) {
            int pad = textWidth / text.length();
            totalPadding = totalPadding - (pad - margin);
        }

        width = btnRight - btnLeft;
        // Wraps at the box width minus the padding and one margin, with no added line spacing and
        // with font padding included.
        layout = new StaticLayout(text, textPaint, width - totalPadding - margin, align, lineSpacing / 10, 1f, true);

        // Shaders are chosen after the layout exists because gradient coordinates use its width
        // and height. The image shader is set second, so it replaces a gradient when both are
        // present; with neither, the text has no shader.
        textPaint.setShader(null);
        if (style.getColors() != null) {
            textPaint.setShader(createGradientShader());
        }
        if (style.getImagePath() != null) {
            textPaint.setShader(createImageShader());
        }

        // Horizontally the box spans the edges chosen above; vertically it is the layout height
        // centred on layoutY, and both directions grow by half a margin and padding. For example,
        // height 100, layoutY 500, margin 20 and padding 0 give top 440 and bottom 560.
        textRect.set(btnLeft - padding,
                layoutY - (layout.getHeight() / 2) - margin / 2 - padding,
                btnRight + padding,
                layoutY + (layout.getHeight() / 2) + margin / 2 + padding);
        GeometryUtils.scaleRect(textRect, scale);



    }

    /**
     * Hit test that ACTION_DOWN uses when no handle was touched; the touch coordinates are
     * truncated to int.
     */
    private boolean containsPoint(float x, float y) {
        // Translate the touch coordinates to a rotated coordinate system where
        // the rectangle is not rotated to unrotate and hence simplify the calculation
        // Otherwise, you'd have to find nearest vertex and find point of intersection
        // on polygon edge to determine if the touch or point is inside/outside of polygon

        touchPoint.set((int) x, (int) y);
        GeometryUtils.rotatePoint(touchPoint, textRect.centerX(), textRect.centerY(), -rotateAngle);

        return textRect.contains(touchPoint.x, touchPoint.y);
    }

    /**
     * Plays the entry effect for a preview, where currentTime is measured from the preview start.
     * Progress is frame/frameRate, which equals currentTime/1000 apart from int truncation. For
     * example, frameRate 300 and currentTime 250 give frame 75 and progress 0.25. frameRate must
     * be non-zero.
     */
    private void drawAnimatedText(Canvas canvas, int frameRate,long currentTime) {
        float centerX = textRect.centerX();
        float centerY = textRect.centerY();
        float scaleX = scale;
        float scaleY = scale;
        // Places the layout's left edge so the layout is centred in the box, shifted by half the
        // difference of the offsets. For example, centerX 540, layout width 300 and leftOffset 20
        // give 540 - 150 + 10 = 400.
        float tX = centerX - layout.getWidth() / 2.0f + leftOffset / 2.0f - rightOffset / 2.0f;
        float tY = centerY - layout.getHeight() / 2.0f;

        canvas.save();

        // Past the first second no effect applies, and the text is drawn at rest.
        if (currentTime <= 1000) {
            int frame = (int) (frameRate * (1F*currentTime / 1000));
            // 1 fades in, 2 grows horizontally, 3 grows vertically, 4 fades in while shrinking,
            // and 5 fades in while sliding up. Any other value draws unchanged.
            switch (animationType) {
                case 1:
                    textPaint.setAlpha((int) (255 * (1F*frame / frameRate)));
                    break;
                case 2:
                    scaleX = scaleX * (1F*frame / frameRate);
                    break;
                case 3:
                    scaleY = scaleY * (1F*frame / frameRate);
                    break;
                case 4:
                    textPaint.setAlpha((int) (255 * (1F*frame / frameRate)));
                    // Shrinks from scale + 0.5 to scale: with scale 1 it goes 1.5, then 1.25 at
                    // progress 0.5, then 1.0.
                    scaleX = scaleX + 0.5F - (0.5F * (1F*frame / frameRate)) ;
                    scaleY = scaleX;
                    break;
                case 5:
                    textPaint.setAlpha((int) (255 * (1F*frame / frameRate)));
                    // Slide-in: tY starts at the bottom edge, gravity, and reaches its resting value
                    // at progress 1.
                    tY =  gravity - (gravity-tY)*(1F*frame / frameRate);
                    break;
            }
        }
        // Canvas operations apply to the content in reverse order, so the layout is first
        // translated into place, then scaled, then rotated, each about the box centre.
        canvas.rotate(rotateAngle, centerX, centerY);
        canvas.scale(scaleX, scaleY, centerX, centerY);
        canvas.translate(tX, tY);
        layout.draw(canvas);

        // The paint alpha set above outlasts restore, until the next prepareLayout resets it.
        canvas.restore();
    }

    /**
     * Decodes the four handle bitmaps and derives handleRadius, margin and the handle sizes from
     * the delete icon. For example, an 80-pixel-wide icon gives radius 20, margin 24 and 40x40
     * handle rects.
     */
    private void loadIcons(Context context) {
        this.context = context;
        deleteIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_delete);
        editIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_edit);
        rotateIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_rotate);
        scaleIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_scale);

        handleRadius = deleteIcon.getWidth() / 4;
        margin = handleRadius + 4;
        deleteIconRect.set(0, 0, deleteIcon.getWidth(), deleteIcon.getHeight());
        editIconRect.set(0, 0, editIcon.getWidth(), editIcon.getHeight());
        rotateIconRect.set(0, 0, rotateIcon.getWidth(), rotateIcon.getHeight());
        scaleIconRect.set(0, 0, scaleIcon.getWidth(), scaleIcon.getHeight());

        deleteHandleRect = new RectF(0, 0, handleRadius << 1, handleRadius << 1);
        editHandleRect = new RectF(0, 0, handleRadius << 1, handleRadius << 1);
        rotateHandleRect = new RectF(0, 0, handleRadius << 1, handleRadius << 1);
        scaleHandleRect = new RectF(0, 0, handleRadius << 1, handleRadius << 1);
    }

    /**
     * scale is the ratio of output size to view size. Only the box centre and the canvas scale use
     * it, so the layout built in view pixels is enlarged rather than laid out again.
     */
    private void drawText(Canvas canvas, float scale, int frameRate,long currentTime,boolean canvasDraw) {
        // For example, ratio 2 turns a centre at 540 into 1080.
        float centerX = textRect.centerX() * scale;
        float centerY = textRect.centerY() * scale;
        // Elapsed time since startTime drives the entry effect in the first second. After that,
        // period becomes the time left until endTime, if there is one, so the same effect plays in
        // reverse during the last second. For example, with startTime 0, endTime 5000 and
        // currentTime 4600, period is 400 and progress is 0.4. Between those windows period
        // exceeds 1000, so only the opacity set in prepareLayout applies.
        long period = currentTime - startTime;
        if(period > 1000 && endTime != -1)
            period = endTime - currentTime;
        float scaleX = this.scale * scale;
        float scaleY = this.scale * scale;
        float tX = centerX - layout.getWidth() / 2.0f + leftOffset / 2.0f - rightOffset / 2.0f;
        float tY = centerY - layout.getHeight() / 2.0f;

        canvas.save();

        // While editing on screen, an editable sticker is drawn fully opaque with no effect,
        // ignoring opacity.
        if (!canvasDraw && editable) {
            textPaint.setAlpha(255);
        } else {
            if (period <= 1000){
                int frame = (int) (frameRate * (1F*period / 1000));
                // layer picks the effect, with the same numbering as animationType in
                // drawAnimatedText.
                switch (layer) {
                    case 1:
                        textPaint.setAlpha((int) (255 * (1F*frame / frameRate)));
                        break;
                    case 2:
                        scaleX = scaleX * (1F*frame / frameRate);
                        break;
                    case 3:
                        scaleY = scaleY * (1F*frame / frameRate);
                        break;
                    case 4:
                        textPaint.setAlpha((int) (255 * (1F*frame / frameRate)));
                        scaleX = scaleX + 0.5F - (0.5F * (1F*frame / frameRate)) ;
                        scaleY = scaleX;
                        break;
                    case 5:
                        textPaint.setAlpha((int) (255 * (1F*frame / frameRate)));
                        // Slides from the scaled bottom edge. For example, with gravity 1920,
                        // scale 1, tY 900 and progress 0.5, tY = 1920 - 1020 * 0.5 = 1410.
                        tY =  gravity * scale - (gravity*scale-tY)*(1F*frame / frameRate);
                        break;
                }
            }
        }
        canvas.rotate(rotateAngle, centerX, centerY);
        canvas.scale(scaleX, scaleY, centerX, centerY);
        canvas.translate(tX, tY);
        layout.draw(canvas);

        canvas.restore();
    }

    /**
     * Colour strings go through Color.parseColor, which throws on a string it cannot parse.
     * Coordinates are in the layout's local space because drawing translates the canvas to the
     * layout's top-left. A null positions array spaces the colours evenly. An unrecognised type or
     * direction returns null, which leaves the text without a shader.
     */
    private Shader createGradientShader() {
        Shader shader = null;
        String[] colors = style.getColors();

        Shader.TileMode tileMode = Shader.TileMode.MIRROR;
        int[] colorArray = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            colorArray[i] = Color.parseColor(colors[i]);
        }

        if (style.getGradientType().equals("Linear")) {
            if (style.getGradientDirection().equals("Horizontal")) {
                shader = new LinearGradient(0, 0, layout.getWidth(), 0, colorArray, null, tileMode);
            } else if (style.getGradientDirection().equals("Vertical")) {
                shader = new LinearGradient(0, 0, 0, layout.getHeight(), colorArray, null, tileMode);
            }
        } else if (style.getGradientType().equals("Radial")) {
            // Centred in the layout, with a radius equal to the layout width: a 400x100 layout
            // gives centre (200, 50) and radius 400.
            shader = new RadialGradient(layout.getWidth() / 2, layout.getHeight() / 2, layout.getWidth(), colorArray, null, tileMode);
        } else if (style.getGradientType().equals("Sweep")) {
            shader = new SweepGradient(layout.getWidth() / 2, layout.getHeight() / 2, colorArray, null);
        }

        return shader;
    }

    /**
     * Moves each handle to a corner of textRect: delete top-left, edit bottom-left, rotate
     * top-right and scale bottom-right. Each handle is then passed through
     * GeometryUtils.rotateRect with the box centre and rotateAngle. This runs even when the
     * handles aren't drawn, so the hit areas onTouchEvent uses stay current.
     */
    private void drawControls(Canvas canvas) {
        // Half the handle width, which equals handleRadius, so each handle is centred on its
        // corner.
        final int radius = (int) deleteHandleRect.width() >> 1;
        final float centerX = textRect.centerX();
        final float centerY = textRect.centerY();

        deleteHandleRect.offsetTo(textRect.left - radius, textRect.top - radius);
        editHandleRect.offsetTo(textRect.left - radius, textRect.bottom - radius);
        rotateHandleRect.offsetTo(textRect.right - radius, textRect.top - radius);
        scaleHandleRect.offsetTo(textRect.right - radius, textRect.bottom - radius);

        GeometryUtils.rotateRect(deleteHandleRect, centerX, centerY, rotateAngle);
        GeometryUtils.rotateRect(editHandleRect, centerX, centerY, rotateAngle);
        GeometryUtils.rotateRect(rotateHandleRect, centerX, centerY, rotateAngle);
        GeometryUtils.rotateRect(scaleHandleRect, centerX, centerY, rotateAngle);

        if (inEdit){
            canvas.save();
            canvas.rotate(rotateAngle, centerX, centerY);
            // Drawn on the rotated canvas so the border lines up with the rotated text.
            canvas.drawRoundRect(textRect, 0, 0, borderPaint);
            canvas.restore();

            // Only the delete and scale handles are drawn
            canvas.drawBitmap(deleteIcon, deleteIconRect, deleteHandleRect, null);
            canvas.drawBitmap(scaleIcon, scaleIconRect, scaleHandleRect, null);
        }
    }

    /**
     * The bitmap is scaled so its longer side equals totalFrames / getImageTileCount(), keeping the
     * aspect ratio. For example, 1080 / 4 = 270 turns an 800x400 image into 270x135.
     * getImageTileCount must be non-zero. A file that can't be read gives no shader.
     */
    private Shader createImageShader() {
        String imagePath = style.getImagePath();
        if (imagePath == null || imagePath.isEmpty())
            return null;

        int size = totalFrames / style.getImageTileCount();

        Bitmap backgroundBitmap = BitmapFactory.decodeFile(new File(imagePath).getAbsolutePath());
        if (backgroundBitmap == null)
            return null;

        if (backgroundBitmap.getWidth() > backgroundBitmap.getHeight()) {
            int scaleHeight = backgroundBitmap.getHeight() * size / backgroundBitmap.getWidth();
            backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, size, scaleHeight, false);
        } else if (backgroundBitmap.getWidth() < backgroundBitmap.getHeight()) {
            int scaleWidth = backgroundBitmap.getWidth() * size / backgroundBitmap.getHeight();
            backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, scaleWidth, size, false);
        } else if (backgroundBitmap.getWidth() == backgroundBitmap.getHeight()) {
            backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, size, size, false);
        }

        // Tiles horizontally in the style's mode and vertically always mirrored, starting at the
        // layout's top-left.
        return new BitmapShader(backgroundBitmap, style.getTileMode(), Shader.TileMode.MIRROR);
    }

    private void drawBackground(Canvas canvas, float centerX, float centerY) {
        canvas.save();
        canvas.rotate(rotateAngle, centerX, centerY);
        canvas.drawRoundRect(textRect, 10, 10, backgroundPaint);
        canvas.restore();
    }

    /**
     * The drag moves the scale handle's centre by dx/dy relative to the box centre. The ratio of
     * the new distance to the old scales the text, and the angle between the two vectors rotates
     * it. For example, an offset of (100, 0) dragged by (0, 100) gives length 141.4, so scale is
     * multiplied by 1.414 and rotated +45°.
     */
    public void scaleAndRotate(float dx, float dy, float x, float y) {
        float cX = textRect.centerX();
        float cY = textRect.centerY();

        final float x1 = scaleHandleRect.centerX();
        final float y1 = scaleHandleRect.centerY();
        final float x2 = x1 + dx;
        final float y2 = y1 + dy;


        float sx1 = x1 - cX;
        float sy1 = y1 - cY;

        float sx2 = x2 - cX;
        float sy2 = y2 - cY;

        float l1 = (float) Math.sqrt(sx1 * sx1 + sy1 * sy1);
        float l2 = (float) Math.sqrt(sx2 * sx2 + sy2 * sy2);

        float deltaL = l2 / l1;
        scale *= deltaL;

        float width = textRect.width();
        // Undoes this step's scale change if width times the new scale falls below 10% of
        // totalFrames, which is 108 pixels for 1080.
        if (width*scale < totalFrames*10/100){
            scale = scale / deltaL;
        }

        double cosV = (sx1 * sx2 + sy1 * sy2) / (l1 * l2);

        // Guards acos against rounding just outside [-1, 1]; the scale change above has already
        // been kept.
        if (cosV > 1 || cosV < -1) {
            return;
        }

        double value = Math.acos(cosV);
        float newAngle = (float) Math.toDegrees(value);
        final float crossProduct = sx1 * sy2 - sx2 * sy1;
        // With y pointing down, a positive cross product is a clockwise turn on screen, which
        // matches positive canvas rotation.
        if (crossProduct <= 0) {
            newAngle = -newAngle;
        }
        rotateAngle += newAngle;
    }

    /**
     * Puts the anchor at the horizontal centre and one third down the measured size, and clears
     * rotation and scale. Before measurement the measured sizes are 0.
     */
    public void resetTransform(){
        layoutX = getMeasuredWidth()/2;
        layoutY = getMeasuredHeight()/3;
        rotateAngle = 0.0f;
        scale = 1.0f;
    }

    /**
     * Uses the same handle-vector maths as scaleAndRotate but applies only scale or only rotation.
     * A scale step is undone if width times scale would leave 10% to 110% of totalFrames, which is
     * 100 to 1100 for 1000.
     */
    public void scaleOrRotate(float dx, float dy,boolean isScale) {
        float cX = textRect.centerX();
        float cY = textRect.centerY();

        final float x1 = scaleHandleRect.centerX();
        final float y1 = scaleHandleRect.centerY();
        final float x2 = x1 + dx;
        final float y2 = y1 + dy;

        float sx1 = x1 - cX;
        float sy1 = y1 - cY;

        float sx2 = x2 - cX;
        float sy2 = y2 - cY;

        float l1 = (float) Math.sqrt(sx1 * sx1 + sy1 * sy1);
        float l2 = (float) Math.sqrt(sx2 * sx2 + sy2 * sy2);

        if (isScale){
            float deltaL = l2 / l1;
            scale *= deltaL;
            float width = textRect.width();
            if (width*scale < totalFrames*10/100 || width*scale > totalFrames+totalFrames*10/100){
                scale = scale / deltaL;
            }
        } else {
            double cosV = (sx1 * sx2 + sy1 * sy2) / (l1 * l2);

            if (cosV > 1 || cosV < -1) {
                return;
            }

            double value = Math.acos(cosV);
            float newAngle = (float) Math.toDegrees(value);
            final float crossProduct = sx1 * sy2 - sx2 * sy1;
            if (crossProduct <= 0) {
                newAngle = -newAngle;
            }
            rotateAngle += newAngle;
        }
    }

    public boolean isEditText() {
        return editText;
    }

    @Override
    public void drawAtTime(Canvas canvas, long currentTime, int frameRate, int width) {
        // Ratio of output width to view width, for example 1920 / 1080 ≈ 1.78. Drawing happens
        // only while currentTime is within startTime..endTime (an endTime of -1 has no end), and
        // only with text, as in onDraw.
        float scale =  width * 1.0f / totalFrames;
        if (isShownAt(currentTime) && !TextUtils.isEmpty(text)){
            // The layout is rebuilt in view pixels, and drawText then scales the canvas to the
            // output width.
            prepareLayout();
            drawText(canvas, scale, frameRate,currentTime,true);
        }
    }

    public boolean isUnderLine() {
        return underline;
    }

    public Layout.Alignment getAlign() {
        return align;
    }

    public ShaderStyle getFont() {
        return style;
    }

    public int getLayoutX() {
        return layoutX;
    }

    public int getLayoutY() {
        return layoutY;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public int getOpacity() {
        return opacity;
    }

    @Override
    public int getPaddingLeft() {
        return paddingLeft;
    }

    @Override
    public int getPaddingRight() {
        return paddingRight;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public float getScale() {
        return scale;
    }

    public String getText() {
        return text;
    }

    /**
     * Rebuilds the layout to report the current box centre, so text must be non-empty.
     */
    public float getTextCenterY() {
        prepareLayout();
        return textRect.centerY();
    }

    /**
     * Layout height plus one margin above and below, for example 100 + 2 * 24 = 148, not counting
     * padding or scale.
     */
    public int getTextHeight() {
        prepareLayout();
        return layout.getHeight() + (margin << 1);
    }

    /**
     * While animating, it previews the effect using frameInterval and animationStart and skips the
     * handles. Otherwise it draws the static text, then the superclass content, then the handles
     * on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (!TextUtils.isEmpty(text)) {
            prepareLayout();

            if (animating){
                drawAnimatedText(canvas,frameInterval,animationStart);
                super.onDraw(canvas);
            } else {
                drawText(canvas, 1.0F, frameInterval,animationStart,false);
                super.onDraw(canvas);
                drawControls(canvas);
            }
    }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measurement comes first so resetTransform sees the measured size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (needsInit && !editText) {
            needsInit = false;
            resetTransform();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (!editable){
            return handled;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The handles act only if they were drawn, in edit mode, before this touch.
                final boolean handlesShown = inEdit;
                inEdit = true;
                final float x = event.getX();
                final float y = event.getY();

                // Handles are tested before the text body, so a handle wins where the two overlap.
                // Rotate, scale and move return true from ACTION_DOWN, so the view keeps getting
                // the gesture's later events.
                if (handlesShown && deleteHandleRect.contains(x, y)) {
                    mode = MODE_DELETE;
                    if (operationListener != null) {
                        operationListener.onDelete(this);
                    }
                } else if (handlesShown && rotateHandleRect.contains(x, y)) {
                    mode = MODE_ROTATE;
                    lastX = rotateHandleRect.centerX();
                    lastY = rotateHandleRect.centerY();
                    handled = true;
                } else if (handlesShown && scaleHandleRect.contains(x, y)) {
                    mode = MODE_SCALE;
                    lastX = scaleHandleRect.centerX();
                    lastY = scaleHandleRect.centerY();
                    handled = true;
                } else if (handlesShown && editHandleRect.contains(x, y)) {
                    mode = MODE_EDIT;
                    if (operationListener != null) {
                        operationListener.onEdit(this);
                    }
                } else if (containsPoint(x, y)) {
                    mode = MODE_MOVE;
                    lastX = x;
                    lastY = y;
                    handled = true;
                } else {
                    // A touch outside the box and its handles turns the handles off.
                    inEdit = false;
                }
                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP:
                mode = MODE_NONE;
                handled = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                handled = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                if (mode == MODE_MOVE) {
                    final float x = event.getX();
                    final float y = event.getY();

                    // Moves outside the view area are consumed without moving the sticker and
                    // without updating lastX/lastY. The next in-range move therefore applies the
                    // whole distance from the last accepted point.
                    if (x <= 0 || x >= totalFrames || y <= 0 || y >= gravity){
                        return true;
                    }

                    final float dx = x - lastX;
                    final float dy = y - lastY;

                    // The new anchor takes effect at the next prepareLayout.
                    layoutX = (int) (layoutX + dx);
                    layoutY = (int) (layoutY + dy);

                    lastX = x;
                    lastY = y;

                    invalidate();
                } else if (mode == MODE_ROTATE) {
                    final float x = event.getX();
                    final float y = event.getY();

                    final float dx = x - lastX;
                    final float dy = y - lastY;

                    scaleOrRotate(dx, dy,false);

                    lastX = x;
                    lastY = y;
                    invalidate();
                } else if (mode == MODE_SCALE) {
                    final float dx = event.getX() - lastX;
                    final float dy = event.getY() - lastY;
                    final float x = event.getX();
                    final float y = event.getY();

                    // The scale handle both scales and rotates.
                    scaleAndRotate(dx, dy,x,y);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                // Called for every move event that passes the bounds check, whatever the mode.
                if(operationListener!=null)
                    operationListener.onChanged(this);
                return true;
            }
        }
        return handled;
    }

    public boolean isStrikethrough() {
        return strikethrough;
    }

    /**
     * Each setter stores its value and calls invalidate, so the next onDraw rebuilds the layout
     * with it.
     */
    public void setAlign(Layout.Alignment align) {
        this.align = align;
        invalidate();
    }

    public void setEditText(boolean editText) {
        this.editText = editText;
        invalidate();
    }

    /**
     * Doesn't call invalidate, so the new style shows at the next redraw.
     */
    public void setFont(ShaderStyle font) {
        this.style = font;
    }

    public void setLayoutX(int layoutX) {
        this.layoutX = layoutX;
        invalidate();
    }

    public void setLayoutY(int layoutY) {
        this.layoutY = layoutY;
        invalidate();
    }

    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
        invalidate();
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
        invalidate();
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setPadding(int padding) {
        this.padding = padding;
        invalidate();
    }

    /**
     * A percentage, which prepareLayout turns into leftOffset.
     */
    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
        invalidate();
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
        invalidate();
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
        invalidate();
    }

    public void setScale(float scale) {
        this.scale = scale;
        invalidate();
    }

    public void setStrikethrough(boolean strikethrough) {
        this.strikethrough = strikethrough;
        invalidate();
    }

    public void setText(String string) {
        this.text = string;
        invalidate();
    }

    public void setUnderLine(boolean underline) {
        this.underline = underline;
        invalidate();
    }

    /**
     * onDelete and onEdit are called on ACTION_DOWN over their handles, and onChanged after move
     * events.
     */
    public interface OperationListener {
        void onDelete(TextStickerView sticker);
        void onEdit(TextStickerView sticker);
        void onChanged(TextStickerView sticker);
        void onSelected(TextStickerView sticker);
    }

    @Override
    public  void drawSticker(Canvas canvas, float ratio){
        if (!TextUtils.isEmpty(text)) {
        float centerX = textRect.centerX() * ratio;
        float centerY = textRect.centerY() * ratio;
        canvas.save();
        // Scale is uniform about the same point as the rotation, so the two calls give the same
        // result in either order.
        canvas.scale(scale * ratio, scale * ratio, centerX, centerY);
        canvas.rotate(rotateAngle, centerX, centerY);
        float tX = centerX - layout.getWidth() / 2.0f + leftOffset / 2.0f - rightOffset / 2.0f;
        float tY = centerY - layout.getHeight() / 2.0f;
        canvas.translate(tX, tY);
        layout.draw(canvas);
        canvas.restore();
        }
    }
}
