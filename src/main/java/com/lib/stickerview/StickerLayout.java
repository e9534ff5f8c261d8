/*
 * Holds sticker views as children of a frame layout, tracks which one is current and in edit mode,
 * and drives their timing and drawing. Adding, touching or selecting a sticker clears edit mode on
 * the previous current one and sets it on the new one. updateStickersAt shows or hides each
 * sticker for a timestamp. setAnimationType runs a one-second preview on the current sticker by
 * reposting animationTask every 16 ms. drawStickers paints every sticker onto a given canvas,
 * scaled to a target width.
 */
package com.lib.stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class StickerLayout extends FrameLayout {
    private StickerView currentSticker;
    /**
     * drawStickers paints in this list's order, so stickers added later land on top.
     */
    private List<StickerView> stickers;

    private long elapsedTime = 0; // 累计执行时间
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the layout.
     */
    private final Handler handler = new Handler();
    /**
     * Each run feeds elapsedTime to the current sticker and reposts itself 16 ms later. It runs
     * with elapsedTime 0, 16, ... 992, 63 runs in all. Once the count passes 1000 (992 + 16 =
     * 1008), it restores edit mode and clears animating.
     */
    private final Runnable animationTask = new Runnable() {
        @Override
        public void run() {
            currentSticker.setAnimation(elapsedTime, 60);
            currentSticker.invalidate();
            elapsedTime += 16;
            if (elapsedTime <= 1000) { // 动画执行1秒
                // 重新执行动画
                handler.postDelayed(this, 16);
            }else {
                currentSticker.setInEdit(true);
                currentSticker.animating = false;
            }
        }
    };

    public StickerLayout(@NonNull Context context) {
        super(context);
        initStickers();
    }

    public StickerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initStickers();
    }

    public StickerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStickers();
    }

    private void initStickers() {
        stickers = new ArrayList<>();
    }

    // 更新UI时传递的时间戳
    public void updateStickersAt(long time, int frameRate) {
        for (StickerView sticker : stickers) {
            // A sticker with endTime -1 skips the range test and is always shown. Otherwise the
            // range is inclusive: with start 100 and end 500, a time of 500 shows it and 600 hides
            // it with alpha 0.
            if(sticker.endTime != -1){
                if (sticker.startTime > time || sticker.endTime < time) {
                    sticker.setAlpha(0.0f);
                    continue;
                }
            }
            sticker.setAnimation(time, frameRate);
            sticker.invalidate();
            sticker.setAlpha(1.0f);
        }
    }

    // 添加文字贴纸
    public void addTextSticker(TextStickerView stickerView) {
        stickers.add(stickerView);
        stickerView.setOperationListener(new TextStickerView.OperationListener() {
            @Override
            public void onDelete(TextStickerView view) {
                // Works on currentSticker. The listener, if set, is told only after the sticker
                // has left both the list and the view hierarchy.
                stickers.remove(currentSticker);
                removeView(currentSticker);
                if(onStickerListener != null){
                    onStickerListener.onStickerRemoved(currentSticker);
                }
            }

            @Override
            public void onEdit(TextStickerView view) {

            }

            @Override
            public void onChanged(TextStickerView view) {
                if (currentSticker != null) {
                    // 取消edit状态，不显示边框
                    currentSticker.setInEdit(false);
                }
                currentSticker = view;
                // 置于edit状态，显示边框
                currentSticker.setInEdit(true);
            }

            @Override
            public void onSelected(TextStickerView view) {

            }
        });

        // The new sticker becomes current and editable, and the previous current one loses its
        // edit border.
        addView(stickerView);
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }
        currentSticker = stickerView;
        currentSticker.setInEdit(true);
    }

    public StickerView selectStickerById(long stickerId) {
        for (StickerView sticker : stickers) {
            // Only the first sticker with a matching id is selected and made opaque. With no
            // match, null is returned and currentSticker stays as it was.
            if(sticker.stickerId == stickerId){
                sticker.setAlpha(1.0f);
                if (currentSticker != null) {
                    // 取消edit状态，不显示边框
                    currentSticker.setInEdit(false);
                }
                currentSticker = sticker;
                // 置于edit状态，显示边框
                currentSticker.setInEdit(true);
                return sticker;
            }
        }
        return null;
    }

    // 移除当前贴纸
    public void removeCurrentSticker(){
        if(currentSticker != null) {
            // Cancelling first matters because animationTask reads currentSticker, which is
            // cleared below.
            handler.removeCallbacks(animationTask);
            stickers.remove(currentSticker);
            removeView(currentSticker);
            currentSticker = null;
        }
    }

    public void addIconSticker(IconStickerView stickerView) {
        stickers.add(stickerView);
        stickerView.setOperationListener(new IconStickerView.OperationListener() {
            @Override
            public void onDelete() {
                stickers.remove(currentSticker);
                removeView(currentSticker);
                if(onStickerListener != null){
                    onStickerListener.onStickerRemoved(currentSticker);
                }
            }

            @Override
            public void onChanged(IconStickerView stickerView) {

            }

            @Override
            public void onSelected(IconStickerView stickerView) {

            }

            @Override
            public void onStickerTouched(IconStickerView stickerView) {
                // Touching an icon sticker moves edit mode to it, as onChanged does for text
                // stickers.
                if (currentSticker != null) {
                    // 取消edit状态，不显示边框
                    currentSticker.setInEdit(false);
                }
                currentSticker = stickerView;
                // 置于edit状态，显示边框
                currentSticker.setInEdit(true);
            }
        });

        addView(stickerView);
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }
        currentSticker = stickerView;
        currentSticker.setInEdit(true);
    }

    public void stopAnimation(){
        // Edit mode is left as it is. A sticker with an animation type set stays hidden at alpha 0
        // until something such as updateStickersAt or selectStickerById sets its alpha again.
        handler.removeCallbacks(animationTask);
        currentSticker.animating = false;
        if(currentSticker.animationType != StickerView.ANIM_NONE) currentSticker.setAlpha(0f);
    }

    public StickerView getCurrentSticker() {
        return currentSticker;
    }

    public List<StickerView> getStickerViewList(){
        return this.stickers;
    }

    public void setAnimationType(int type) {
        // 保存动画类型
        currentSticker.animationType = type;
        // 移除前一个
        handler.removeCallbacks(animationTask);
        // The earlier removal keeps only one animationTask chain running. Starting a new chain
        // resets the shared elapsedTime, so each preview runs the full second.
        if(type != StickerView.ANIM_NONE) {
            currentSticker.animating = true;
            currentSticker.setInEdit(false); // 取消边框样式
            elapsedTime = 0; // 重置动画计时
            handler.post(animationTask);
        }else {
            currentSticker.animating = false;
            currentSticker.setInEdit(true);
        }
    }

    /**
     * Notified only by the onDelete callbacks of added stickers, not by removeCurrentSticker.
     */
    private OnStickerListener onStickerListener;

    public interface OnStickerListener{
        void onStickerRemoved(StickerView stickerView);
    }

    public void setOnStickerListener(OnStickerListener onStickerListener) {
        this.onStickerListener = onStickerListener;
    }

    /**
     * width is turned into a fraction of the layout's width; for example, 540 on a layout 1080
     * wide gives 0.5. save and restore stop one sticker's canvas changes from reaching the next.
     */
    public void drawStickers(Canvas canvas, int width){
        for (StickerView sticker : stickers){
            canvas.save();
            // A layout width of 0 makes this ratio Infinity or NaN rather than throwing.
            sticker.drawSticker(canvas, width * 1.0f / getWidth());
            canvas.restore();
        }
    }
}
