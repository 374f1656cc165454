/*
 * Drawable that paints a bitmap as a circle through a BitmapShader. The shader and paint are made
 * once, in the constructor. onBoundsChange recomputes the circle and the shader matrix whenever
 * the bounds change, and draw only paints that circle, so nothing sensible shows until bounds have
 * been set. Alpha and colour filter act on the shared paint.
 */
package com.duowan.android.xianlu.common.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * @Description: 圆形图片: draws the centre square of the bitmap as a circle that fills the bounds,
 *               inset by margin (px)
 */
public class CircleDrawable extends Drawable {

    protected final int margin;
    protected final Bitmap bitmap;
    protected final BitmapShader bitmapShader;
    protected final Paint paint;
    protected final RectF mRect = new RectF();
    protected float radius;

    public CircleDrawable(Bitmap bitmap, int margin) {
        this.margin = margin;
        this.bitmap = bitmap;
        // CLAMP would repeat edge pixels beyond the bitmap, but the circle stays inside the mapped
        // square, so those pixels are never seen.
        bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(bitmapShader);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The margin comes off every side: bounds 0,0,100,100 with margin 5 give 5,5,95,95.
        mRect.set(bounds.left + margin, bounds.top + margin, bounds.right - margin, bounds.bottom - margin);
        // The radius fits the shorter side, so a non-square area gets a circle centred in it.
        radius = Math.min(mRect.width(), mRect.height()) / 2;

        // 取图片中间的正方形, 缩放到圆的外接正方形
        float side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Worked example: a 200x100 bitmap in 80x60 bounds with margin 0 gives radius 30 and side
        // 100. The source square is then 50,0,150,100 and the target is 10,0,70,60. The shader
        // scales by 0.6, and the middle of the picture fills the circle.
        RectF src = new RectF((bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2,
                (bitmap.getWidth() + side) / 2, (bitmap.getHeight() + side) / 2);
        RectF dst = new RectF(mRect.centerX() - radius, mRect.centerY() - radius,
                mRect.centerX() + radius, mRect.centerY() + radius);
        Matrix shaderMatrix = new Matrix();
        shaderMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
        bitmapShader.setLocalMatrix(shaderMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawCircle(mRect.centerX(), mRect.centerY(), radius, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size is the whole bitmap, not the cropped square.
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getOpacity() {
        // Corners outside the circle are left transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }
}
