/*
 * A zoomable, draggable image view driven by one Matrix. enable creates the matrix and scale
 * detector and switches to matrix scaling; before that, touches go to ImageView. fit resets the
 * matrix so the image fits and centres in getFitArea, and it reruns whenever the drawable or size
 * changes. Touches feed the scale detector, then pan by the pointer centroid, and every change is
 * followed by keepInside so no empty edge shows. Subclasses can change the area and the fit rule
 * through the two protected hooks.
 */
package com.duowan.android.xianlu.lib.imgviewer;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：enable() 后双指缩放、手指拖动。图片起始时整张放进视图居中，
 * 最多放大 MAX_ZOOM 倍；放大后的拖动不交给外层（如 ViewPager）。
 */
public class ImgViewer extends ImageView {
	private static final float MAX_ZOOM = 4f;

	private Matrix mMatrix;
	private float mBaseScale = 1f;
	private ScaleGestureDetector mScaleDetector;
	private float mLastX, mLastY;
	private int mLastPointerCount;

	public ImgViewer(Context context) {
		this(context, null);
	}

	public ImgViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 打开缩放和拖动 */
	public void enable() {
		mMatrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				// The factor is clamped so the resulting scale stays between mBaseScale and
				// mBaseScale times MAX_ZOOM. With base 0.5, current 1.8 and a request for 1.2, the
				// factor becomes min(1.2, 2.0/1.8 ≈ 1.11).
				float factor = Math.max(mBaseScale / scale,
						Math.min(detector.getScaleFactor(), mBaseScale * MAX_ZOOM / scale));
				// Scaling about the pinch focus keeps the point between the fingers fixed on
				// screen.
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepInside();
				return true;
			}
		});
		fit();
	}

	/** 图片要放进（并保持盖住）的区域：整个视图 */
	protected RectF getFitArea() {
		return new RectF(0, 0, getWidth(), getHeight());
	}

	/** 起始缩放：整张图放得下 */
	protected float getFitScale(float scaleX, float scaleY) {
		// The smaller ratio makes both sides fit. A 1080x1920 area with a 2000x1000 image gives
		// min(0.54, 1.92) = 0.54.
		return Math.min(scaleX, scaleY);
	}

	/** 图片回到起始大小，在区域里居中 */
	protected void fit() {
		Drawable d = getDrawable();
		// fit does nothing before enable, without a drawable, before layout gives a width, or for
		// drawables with no intrinsic size. onSizeChanged and setImageDrawable try again later.
		if (mMatrix == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		RectF area = getFitArea();
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		mBaseScale = getFitScale(area.width() / dw, area.height() / dh);
		mMatrix.setScale(mBaseScale, mBaseScale);
		// In that example, the 1080x540 scaled image moves to x = 540 - 540 = 0 and y = 960 - 270
		// = 690.
		mMatrix.postTranslate(area.centerX() - dw * mBaseScale / 2, area.centerY() - dh * mBaseScale / 2);
		setImageMatrix(mMatrix);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Refitting here resets any zoom and pan whenever a new image is set.
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mMatrix == null || getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		mScaleDetector.onTouchEvent(event);
		// 跟着各手指的中点拖动；手指数变了就重新记起点
		int count = event.getPointerCount();
		float x = 0, y = 0;
		for (int i = 0; i < count; i++) {
			x += event.getX(i) / count;
			y += event.getY(i) / count;
		}
		// Adding or lifting a finger makes the centroid jump; resetting the start point here stops
		// that jump from moving the image.
		if (count != mLastPointerCount) {
			mLastPointerCount = count;
			mLastX = x;
			mLastY = y;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE) {
			mMatrix.postTranslate(x - mLastX, y - mLastY);
			keepInside();
			mLastX = x;
			mLastY = y;
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Zero forces the first event of the next gesture to record a new start point.
			mLastPointerCount = 0;
		}
		setImageMatrix(mMatrix);
		if (getParent() != null) {
			// The parent may intercept only at base scale, with 1% slack for float error, so an
			// outer pager swipes normally until the image is zoomed in.
			getParent().requestDisallowInterceptTouchEvent(getScale() > mBaseScale * 1.01f);
		}
		// Once enabled, every event is consumed so the rest of the gesture keeps arriving here.
		return true;
	}

	private float getScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		// Scaling is always uniform and never rotated, so MSCALE_X alone gives the current zoom.
		return values[Matrix.MSCALE_X];
	}

	/** 图片比区域大的方向上不露出空边，比区域小的方向上居中 */
	private void keepInside() {
		Drawable d = getDrawable();
		RectF img = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// Maps the drawable's bounds through the matrix to find where the image currently sits in
		// the view.
		mMatrix.mapRect(img);
		RectF area = getFitArea();
		mMatrix.postTranslate(offset(img.left, img.right, area.left, area.right),
				offset(img.top, img.bottom, area.top, area.bottom));
	}

	private static float offset(float start, float end, float areaStart, float areaEnd) {
		// An image no larger than the area is centred: an image at 0..200 in an area of 0..300
		// shifts by (0+300-0-200)/2 = 50.
		if (end - start <= areaEnd - areaStart) {
			return (areaStart + areaEnd - start - end) / 2;
		}
		// A larger image showing a gap at the start is pulled back to the edge, so a left edge at
		// 30 shifts by -30; a gap at the end is closed the same way.
		if (start > areaStart) {
			return areaStart - start;
		}
		if (end < areaEnd) {
			return areaEnd - end;
		}
		return 0;
	}
}
