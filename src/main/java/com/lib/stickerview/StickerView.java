package com.lib.stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Base sticker whose drawSticker draws nothing; subclasses supply the drawing.
 */
public class StickerView extends View {
    public static final int ANIM_NONE = 0;
    public static final int ANIM_LEFT = 9;
    public static final int ANIM_RIGHT = 1;
    public static final int ANIM_DOWN = 2;
    public static final int ANIM_UP = 10;
    public static final int ANIM_SCALE = 3;
    public static final int ANIM_ROTATE = 4;
    public static final int ANIM_FADE = 5;
    public static final int ANIM_BLINK = 6;
    public static final int ANIM_BOUNCE = 7;
    public static final int ANIM_SHAKE = 8;

    /**
     * An endTime of -1 means no end time, in StickerLayout.updateStickersAt and in drawAtTime.
     */
    public int startTime = 0,endTime = -1;
    public long stickerId; // 贴纸id
    public int totalFrames; // 总帧
    protected long animationStart;// 动画起始时间
    protected int frameInterval;  // 帧间隔
    protected boolean inEdit; // 是否处于编辑状态，此模式下显示懂的边框
    public boolean editable = true; // 是否可编辑，可前进后退
    public boolean animating = false;
    public int animationType = ANIM_NONE;
    public int layer = 0;
    public int gravity; // 对齐方式
    protected Context context;

    public StickerView(Context context) {
        super(context);
    }

    public StickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 给子view实现
    public void drawSticker(Canvas canvas, float ratio){

    }

    public void drawAtTime(Canvas canvas, long timeStamp, int frameRate, int width){
        // Float division: a width of 540 over a totalFrames of 1080 gives 0.5. A totalFrames of 0
        // yields Infinity or NaN rather than an exception.
        float ratio = width * 1.0f / totalFrames;
        // 该贴纸的开始帧和结束帧不与目标帧重合
        if (!isShownAt(timeStamp)) return;
        drawSticker(canvas, ratio);
    }

    /**
     * Whether timeStamp lies within startTime..endTime, where an endTime of -1 has no end.
     */
    protected boolean isShownAt(long timeStamp) {
        return startTime <= timeStamp && (endTime == -1 || endTime >= timeStamp);
    }

    public void setStickerTiming(long stickerId, int startTime, int endTime){
        this.stickerId = stickerId;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * editable always ends up equal to inEdit after this call.
     */
    public void setInEdit(boolean inEdit) {
        this.editable = inEdit;
        this.inEdit = inEdit;
        invalidate();
    }

    public void setAnimation(long start, int frameRate){
        this.animationStart = start;
        frameInterval = frameRate;
    }
}
