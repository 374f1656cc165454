/*
 * Lays out the text and the left drawable at the left content edge. onDraw then shifts the canvas
 * right by half the unused width, so the pair appears centered.
 */
package com.duowan.android.xianlu.ui.widget.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 左边图标和文字作为一个整体在控件里水平居中。
 */
public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 先靠左画，onDraw 再整体移到中间
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable left = getCompoundDrawables()[0];
        float bodyWidth = getPaint().measureText(getText().toString());
        if (left != null) {
            bodyWidth += left.getIntrinsicWidth() + getCompoundDrawablePadding();
        }
        canvas.save();
        // For width 300, no padding and text plus icon 100 wide, the shift is 100, leaving 100 on
        // each side. Only the left drawable is counted.
        canvas.translate((getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth) / 2, 0);
        super.onDraw(canvas);
        canvas.restore();
    }
}
