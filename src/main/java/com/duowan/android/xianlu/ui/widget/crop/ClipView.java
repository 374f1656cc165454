/*
 * Draws the crop frame that ClipImageView cuts; both compute it with the same static getFrame.
 * onDraw darkens the four bands around the frame and outlines it in white.
 */
package com.duowan.android.xianlu.ui.widget.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 裁剪框：居中，宽:高 = whRatio:10（12 即 1.2:1），框外盖一层半透明黑色。
 * 与 ClipImageView 叠放、同样大小，两者用同一个 whRatio。
 */
public class ClipView extends View {
    private int whRatio = 12;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWHRatio(int whRatio) {
        this.whRatio = whRatio;
        invalidate();
    }

    /** 宽 w、高 h 的视图中的裁剪框：最多占宽、高的 8/10 */
    static RectF getFrame(int w, int h, int whRatio) {
        // Width is set to 80% first; if that makes the height exceed 80% of h, the height is
        // capped and the width follows. For 1000x500 at ratio 12, a width of 800 gives a height of
        // 666.7, which is over 400, so the frame becomes 480x400.
        float frameW = w * 0.8f;
        float frameH = frameW * 10 / whRatio;
        if (frameH > h * 0.8f) {
            frameH = h * 0.8f;
            frameW = frameH * whRatio / 10;
        }
        return new RectF((w - frameW) / 2, (h - frameH) / 2, (w + frameW) / 2, (h + frameH) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        RectF frame = getFrame(w, h, whRatio);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        // The four bands do not overlap, so no area gets the translucent black twice.
        canvas.drawRect(0, 0, w, frame.top, paint);
        canvas.drawRect(0, frame.bottom, w, h, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        canvas.drawRect(frame, paint);
    }
}
