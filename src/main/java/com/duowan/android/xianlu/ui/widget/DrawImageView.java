/*
 * Shows a photo scaled to the screen width and lets the user draw freehand strokes on it, each
 * ending in an arrowhead. Touches are recorded into the live path and into a list of move points,
 * and on release the stroke and its arrow are painted onto an offscreen overlay bitmap and pushed
 * onto an undo stack. undo and redo move strokes between two stacks and repaint the overlay, and
 * each change reports the button states through the callback. setCallback must be called before
 * initDraw, because initDraw and every stroke call the callback directly. getDrewBitmap merges the
 * overlay onto the full-resolution photo.
 */
package com.duowan.android.xianlu.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.GeneralCallBack;
import com.duowan.android.xianlu.biz.way.utils.ImgUtils;
import com.duowan.android.xianlu.util.collection.ListUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrawImageView extends View {

    /**
     * Offscreen overlay of committed strokes and arrows, sized to the screen and drawn over the
     * background in onDraw.
     */
    private Bitmap      mBitmap;
    private Canvas      mCanvas;
    private Path        mPath;
    private Paint       mBitmapPaint;
    private Paint       mPaint;
    /**
     * Display copy of the photo resized to the screen width; mSaveBgrBitmap keeps the decoded,
     * rotation-corrected original at full size.
     */
    private Bitmap      mBgrBitmap;
    private Bitmap      mSaveBgrBitmap;

    private int         screenWidth;
    private int         screenHeight;
    /**
     * Touches are ignored until setCanDraw(true) is called.
     */
    private boolean     canDraw   = false;
    private static final float TOUCH_TOLERANCE =10;
    private float mX, mY;
    /**
     * Each ACTION_MOVE position stored as a map with Float values under "x" and "y"; findArPoint
     * reads it to place the arrow, and touch_up empties it after each stroke.
     */
    List<Map> tracePoint = new ArrayList<Map>();

    /**
     * savePath holds the committed strokes in drawing order, and redoPath holds the undone ones,
     * with the most recent at the end of each list.
     */
    private List<DrawPath> savePath, redoPath;
    private GeneralCallBack callback;
    private DrawPath dp;

    /**
     * Stays true when the photo fails to load, which blocks touch input and makes getDrewBitmap
     * return null.
     */
    private boolean noPhoto = true;

    public DrawImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void initDraw(Object path, int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

        // 初始化打开背景图
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The path is turned into a local file path, and the decoded bitmap is rotated according
        // to the file's EXIF orientation.
        String localPath = ImgUtils.localPath(path + "");
        try {
            mSaveBgrBitmap = BitmapFactory.decodeFile(localPath, opts);
            mSaveBgrBitmap = ImgUtils.adjustPhotoRotation(mSaveBgrBitmap, ImgUtils.getExifOrientation(localPath));
            noPhoto = false;
        } catch (Exception e) {
            // Any failure while decoding or rotating falls back to a placeholder drawable and
            // marks the view as having no photo.
            mSaveBgrBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.img_loading_bg);
            noPhoto = true;
        }
        // The display copy is scaled to the screen width, with -1 passed for the height.
        mBgrBitmap = ImgUtils.resizeBmp(null, mSaveBgrBitmap, this.screenWidth, -1);

        // 初始化画布
        initCavasPaint();

        // 初始化操作按钮
        invalidate();
        refreshDoBtnStatus();
    }

    // 返回原始的大图
    public Bitmap getSrcBitmap() {
        return mSaveBgrBitmap;
    }

    /**
     * All three bitmaps are recycled, so the view must not be drawn or queried for bitmaps after
     * this call.
     */
    public void releaseBitmapObj() {
        if (mSaveBgrBitmap != null) {
            mSaveBgrBitmap.recycle();
        }
        if (mBgrBitmap != null) {
            mBgrBitmap.recycle();
        }
        if (mBitmap != null) {
            mBitmap.recycle();
        }
    }

    // 返回自己画的大图
    public Bitmap getDrewBitmap() {
        Bitmap displayBitmap = null;
        // Returns null unless at least one stroke is committed and a real photo was loaded.
        if (!ListUtil.isNullOrEmpty(savePath) && !noPhoto) {
            int width = mSaveBgrBitmap.getWidth();
            int height = mSaveBgrBitmap.getHeight();
            // The overlay was drawn at screen size, so it is scaled by the photo width over the
            // screen width, e.g. a 3000 px photo on a 1080 px screen gives about 2.78.
            float scaWidth = (float) width / screenWidth;

            displayBitmap = Bitmap.createBitmap(width, height, mSaveBgrBitmap.getConfig());
            Canvas canvas = new Canvas(displayBitmap);

            canvas.drawBitmap(mSaveBgrBitmap, new Matrix(), null);

            Matrix matrix = new Matrix(); // 创建操作图片用的Matrix对象
            matrix.postScale(scaWidth, scaWidth, screenWidth / 2, screenHeight / 2); // 获取缩放比例
            Bitmap bm = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);

            // 把缩放的图片画上去
            canvas.drawBitmap(bm, 0, 0, null);
        }
        return displayBitmap;
    }

    public void setCanDraw(boolean canDraw) {
        this.canDraw = canDraw;
    }

    public void initCavasPaint() {
        // Recreating the overlay and both stacks here means any earlier strokes and undo history
        // are dropped.
        mBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);

        // 初始化画笔集合参数
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.SQUARE);
        mPaint.setStrokeWidth(8);
        mPaint.setColor(getResources().getColor(R.color.red_ff6c));

        // 初始化画笔那集合
        savePath = new ArrayList<DrawPath>();
        redoPath = new ArrayList<DrawPath>();

    }

    public void setCallback(GeneralCallBack argCallback) {
        this.callback = argCallback;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Layers are painted bottom to top: grey fill, photo, committed overlay, then the stroke
        // still being drawn.
        canvas.drawColor(0xFFAAAAAA);
        canvas.drawBitmap(mBgrBitmap, 0, 0, mBitmapPaint); // 加载图片底图
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        if (mPath != null) {
            // 实时的显示
            canvas.drawPath(mPath, mPaint);
        }
    }

    private void touch_start(float x, float y) {
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    /**
     * Movements under 10 px on both axes are skipped, and each accepted point adds a quadratic
     * curve to the midpoint, e.g. from (0,0) to (12,0) the curve uses control (0,0) and ends at
     * (6,0).
     */
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }

    private void touch_up() {
        mPath.lineTo(mX, mY);
        // commit the path to our offscreen
        TracePointAr ar = findArPoint();
        // A stroke with fewer than two usable move points gets no arrow, and it is neither painted
        // onto the overlay nor saved.
        if (ar != null) {
            Path ph = drawAL(mCanvas, ar.sx, ar.sy, ar.ex, ar.ey);
            mCanvas.drawPath(mPath, mPaint);
            dp.arpath = ph;
            savePath.add(dp);
        }
        // kill this so we don't double draw
        mPath = null;
        tracePoint.clear();
        // Any new stroke clears the redo history.
        redoPath.clear();
        refreshDoBtnStatus();
    }

    /**
     * @param canvas
     * @param sx
     *            : 箭头起点x
     * @param sy
     *            : 起点 y
     * @param ex
     *            : 终点x
     * @param ey
     *            : 终点y
     * @return : 箭头路径
     */
    public Path drawAL(Canvas canvas, float sx, float sy, float ex, float ey) {
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.red_ff6c));
        paint.setStrokeWidth(10);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // With H 8 and L 10 the arrow half-angle is atan(0.8), about 0.675 rad, and each side is
        // sqrt(164), about 12.8 px long.
        double H = 8; // 箭头高度
        double L = 10; // 底边垂直线长度
        double awrad = Math.atan(1.0 * H / L); // 箭头角度
        double arraow_len = Math.sqrt(H * H + L * L); // 箭头的长度
        // The stroke direction is rotated both ways by that angle, scaled to the side length, and
        // subtracted from the tip, e.g. from (0,0) to (100,0) the corners come out at (90,-8) and
        // (90,8).
        double[] arrXY_1 = rotateVec(ex - sx, ey - sy, awrad, true, arraow_len);
        double[] arrXY_2 = rotateVec(ex - sx, ey - sy, -awrad, true, arraow_len);
        double x_3 = ex - arrXY_1[0]; // (x3,y3)是第一端点
        double y_3 = ey - arrXY_1[1];
        double x_4 = ex - arrXY_2[0]; // (x4,y4)是第二端点
        double y_4 = ey - arrXY_2[1];

        Double X3 = Double.valueOf(x_3);
        float x3 = X3.floatValue();
        Double Y3 = Double.valueOf(y_3);
        float y3 = Y3.floatValue();
        Double X4 = Double.valueOf(x_4);
        float x4 = X4.floatValue();
        Double Y4 = Double.valueOf(y_4);
        float y4 = Y4.floatValue();

        Path path = new Path();
        path.moveTo(ex, ey);
        path.lineTo(x3, y3);
        path.lineTo(x4, y4);
        path.close(); // 封闭

        canvas.drawPath(path, paint); // 画箭头
        return path;
    }

    /**
     * Replays a stored arrow outline during undo and redo, stroking it 10 px wide in Color.RED.
     */
    public void drawAL(Canvas canvas, Path arPath) {
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStrokeWidth(10);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(arPath, paint);
    }

    // 计算
    public double[] rotateVec(float px, float py, double ang, boolean isChLen, double newLen) {
        double mathstr[] = new double[2];
        // 矢量旋转函数，参数含义分别是x分量、y分量、旋转角、是否改变长度、新长度
        double vx = px * Math.cos(ang) - py * Math.sin(ang);
        double vy = px * Math.sin(ang) + py * Math.cos(ang);
        // 如果要改变长度
        if (isChLen) {
            double d = Math.sqrt(vx * vx + vy * vy);
            vx = vx / d * newLen;
            vy = vy / d * newLen;
            mathstr[0] = vx;
            mathstr[1] = vy;
        }
        return mathstr;
    }

    /**
     * The last recorded move point is the arrow tip, and the start is the nearest earlier point
     * more than 5 px away on either axis with nonzero x and y. For (100,100), (103,102), (110,100)
     * the tip is (110,100) and the start is (103,102). Returns null if there are under two points
     * or none qualifies.
     */
    private TracePointAr findArPoint() {
        TracePointAr ar = new TracePointAr();
        int size = tracePoint.size();
        if (size >= 2) {
            Map m2 = tracePoint.get(size - 1);
            ar.ex = (Float) m2.get("x");
            ar.ey = (Float) m2.get("y");
            for (int i = size - 2; i >= 0; i--) {
                Map m1 = tracePoint.get(i);
                float x = (Float) m1.get("x");
                float y = (Float) m1.get("y");
                if ((Math.abs(x - ar.ex) > 5 || Math.abs(y - ar.ey) > 5) && x != 0 && y != 0) {
                    ar.sx = x;
                    ar.sy = y;
                    return ar;
                }
            }
        } else {
            return null;
        }
        return null;
    }

    // 撤消
    public void undo() {
        if (!ListUtil.isNullOrEmpty(savePath)) {
            // Undo has to rebuild the overlay: it starts a blank bitmap and replays every
            // remaining stroke and arrow in order.
            mBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
            mCanvas.setBitmap(mBitmap);
            int idx = savePath.size();
            DrawPath p = savePath.get(idx - 1);
            redoPath.add(p);
            savePath.remove(idx - 1);
            for (DrawPath dp : savePath) {
                mCanvas.drawPath(dp.path, dp.paint);
                drawAL(mCanvas, dp.arpath);
            }
            invalidate();
            refreshDoBtnStatus();
        }

    }

    // 刷新撤消重做按钮状态
    private void refreshDoBtnStatus() {
        if (ListUtil.isNullOrEmpty(savePath)) {
            callback.callback(1);
        } else {
            callback.callback(2);
        }
        if (ListUtil.isNullOrEmpty(redoPath)) {
            callback.callback(3);
        } else {
            callback.callback(4);
        }
    }

    // 重做
    public void redo() {
        if (!ListUtil.isNullOrEmpty(redoPath)) {
            int idx = redoPath.size();
            if (idx > 0) {
                DrawPath p = redoPath.get(idx - 1);
                // Redo only adds to the picture, so the restored stroke is painted straight onto
                // the current overlay without a rebuild.
                mCanvas.drawPath(p.path, p.paint);
                drawAL(mCanvas, p.arpath);
                savePath.add(p);
                redoPath.remove(idx - 1);
            }
            invalidate();
            refreshDoBtnStatus();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canDraw || noPhoto) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Each gesture gets a fresh path, and its DrawPath shares the single mPaint instance.
            mPath = new Path();
            dp = new DrawPath();
            dp.path = mPath;
            dp.paint = mPaint;
            touch_start(x, y);
            invalidate();
            break;
        case MotionEvent.ACTION_MOVE:
            touch_move(x, y);

            // Every move point is recorded for the arrow, including those touch_move skips as too
            // small.
            setLastXY(x, y);
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
            touch_up();
            invalidate();
            break;
        }

        return true;
    }

    private void setLastXY(float x, float y) {
        Map m = new HashMap();
        m.put("x", x);
        m.put("y", y);
        tracePoint.add(m);
    }

    /**
     * Start (sx, sy) and tip (ex, ey) of the arrow found for a stroke.
     */
    private class TracePointAr {
        public float sx;
        public float sy;
        public float ex;
        public float ey;
    }

    /**
     * One undoable stroke: its freehand path, the paint it used, and its arrowhead outline.
     */
    private class DrawPath {
        public Path arpath;
        public Path path; // 画笔的路径
        public Paint paint;// 画笔
    }
}
