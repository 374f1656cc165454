/*
 * Pairs with ClipView through the shared ClipView.getFrame: that frame is the fit area, and taking
 * the larger scale makes the image cover it. clip() maps the frame back through the inverted image
 * matrix into bitmap pixels.
 */
package com.duowan.android.xianlu.ui.widget.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.duowan.android.xianlu.lib.imgviewer.ImgViewer;

/**
 * 裁剪用的图片：可拖动、缩放，但总是盖满 ClipView 画的裁剪框；clip() 取出框里的那部分原图。
 */
public class ClipImageView extends ImgViewer {
    private int whRatio = 12;

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        enable();
    }

    /**
     * Must match the ClipView's ratio, or the area cut differs from the frame drawn.
     */
    public void setWHRatio(int whRatio) {
        this.whRatio = whRatio;
        fit();
    }

    @Override
    protected RectF getFitArea() {
        return ClipView.getFrame(getWidth(), getHeight(), whRatio);
    }

    @Override
    protected float getFitScale(float scaleX, float scaleY) {
        // Scales of 0.5 and 0.6 give 0.6, so the image covers the frame in both directions.
        return Math.max(scaleX, scaleY);
    }

    /** 裁剪框里的原图部分（原图的分辨率） */
    public Bitmap clip() {
        // Works only when the drawable is a BitmapDrawable.
        Bitmap src = ((BitmapDrawable) getDrawable()).getBitmap();
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        RectF rect = getFitArea();
        // Maps the frame from view coordinates into the bitmap's own pixels.
        inverse.mapRect(rect);
        // Rounded and clamped to the bitmap's bounds before cutting.
        int left = Math.max(0, Math.round(rect.left));
        int top = Math.max(0, Math.round(rect.top));
        int right = Math.min(src.getWidth(), Math.round(rect.right));
        int bottom = Math.min(src.getHeight(), Math.round(rect.bottom));
        return Bitmap.createBitmap(src, left, top, right - left, bottom - top);
    }
}
