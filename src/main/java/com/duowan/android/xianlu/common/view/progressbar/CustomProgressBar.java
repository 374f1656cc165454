/*
 * Draws a rounded horizontal bar in up to three layers: a full-width background pill, a progress
 * pill sized by curProgress over maxProgress, and optionally centred text showing the description
 * plus the remaining percentage. Each setter stores its value and invalidates. setCurProgress
 * either jumps straight to the value or runs a ValueAnimator whose updates write curProgress and
 * redraw. It first cancels any running animation so that two animations never fight over the
 * value.
 */
package com.duowan.android.xianlu.common.view.progressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆角的横向进度条。显示说明时，条中间写“说明 + 剩余百分比”，如“剩余20%”。
 */
public class CustomProgressBar extends View {
    private int backgroundColor = 0xffe5e5e5;
    private int progressColor = 0xff79aa6b;
    private int progressDescColor = 0xff333333;
    private String progressDesc = "";
    private boolean isShowDesc = true;
    private int maxProgress = 100;
    private int curProgress;
    private ValueAnimator animator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The text size is 12 scaled pixels converted to pixels, so it follows the user's
        // font-size setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgressDesc(String progressDesc) {
        this.progressDesc = progressDesc;
        invalidate();
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setIsShowDesc(boolean isShowDesc) {
        this.isShowDesc = isShowDesc;
        invalidate();
    }

    /** 进度走到 progress，用 animMs 毫秒的动画（0 为立即） */
    public void setCurProgress(int progress, int animMs) {
        if (animator != null) {
            animator.cancel();
        }
        if (animMs <= 0) {
            curProgress = progress;
            invalidate();
            return;
        }
        // The animation starts from the current value, which may be partway through a cancelled
        // animation, so repeated calls continue smoothly from where the bar is.
        animator = ValueAnimator.ofInt(curProgress, progress);
        animator.setDuration(animMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                curProgress = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Using half the height as the corner radius makes both ends fully round.
        float radius = h / 2;
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
        // The ratio is clamped to 0..1, and a non-positive max gives 0, so the bar never
        // overflows. For example, 30 of 120 gives 0.25.
        float ratio = maxProgress > 0 ? Math.max(0f, Math.min(1f, curProgress * 1f / maxProgress)) : 0f;
        if (ratio > 0) {
            paint.setColor(progressColor);
            // The width is at least the height, so a small ratio still draws a full round cap. At
            // width 200, height 20 and ratio 0.05, the pill is 20 wide rather than 10.
            canvas.drawRoundRect(new RectF(0, 0, Math.max(h, w * ratio), h), radius, radius, paint);
        }
        if (isShowDesc) {
            paint.setColor(progressDescColor);
            // The text shows what remains, not what is done: a ratio of 0.25 gives progressDesc
            // followed by 75%.
            String text = progressDesc + Math.round((1 - ratio) * 100) + "%";
            // The baseline is shifted by half of descent plus ascent so the glyphs sit vertically
            // centred on h/2.
            canvas.drawText(text, w / 2, h / 2 - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
