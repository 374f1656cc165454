/*
 * Draws a filled bar behind a centred text label, with the bar's width following a progress value
 * clamped to 0..100, and passes taps to an optional listener. setProgress may run off the UI
 * thread because it only writes the volatile field and calls postInvalidate. onDraw reads that
 * field on the next frame.
 */
package com.duowan.android.xianlu.common.view.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 带进度的按钮：文字下面从左往右画出进度（0～100）。setProgress 可在任何线程调用。
 */
public class ProgressButton extends TextView {
    private static final int MAX = 100;

    private volatile int progress;
    private OnProgressButtonClickListener listener;
    private final Paint paint = new Paint();

    public interface OnProgressButtonClickListener {
        void onClickListener();
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xffe5e5e5);
        paint.setColor(0xff79aa6b);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickListener();
                }
            }
        });
    }

    public void setOnProgressButtonClickListener(OnProgressButtonClickListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        // Input outside the range is clamped, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bar is drawn before super.onDraw so that the text lands on top. The math is integer:
        // width 300 at progress 33 gives 300*33/100 = 99 pixels.
        canvas.drawRect(0, 0, getWidth() * progress / MAX, getHeight(), paint);
        super.onDraw(canvas);
    }
}
