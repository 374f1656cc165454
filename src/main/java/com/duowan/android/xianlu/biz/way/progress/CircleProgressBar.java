package com.duowan.android.xianlu.biz.way.progress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.way.WayShowAty;

/**
 * Renders progress off screen: each update draws a fresh square bitmap and posts it to the handler
 * as a SHOW_PROGRESS message. It never touches a view, so the receiving handler decides where the
 * bitmap is shown.
 */
public class CircleProgressBar {
    private static final String tag = CircleProgressBar.class.getName();
    
    private Context context;
    private int width;
    private int drawableResId;
    private Handler handler;
    private Canvas canvas;
    private Paint paint;
    private int roundColor;
    private int roundProgressColor;
    private float roundWidth;
    private int style;
    private int max;
    private int progress;
    
    /**
     * percent ring
     */
    public static final int STROKE = 0;
    /**
     * percent pie
     */
    public static final int FILL = 1;
    
    /**
     * width is the size of the centre image in px; the bitmap adds roundWidth on each side. Starts
     * as STROKE with max 100 and progress 0.
     */
    public CircleProgressBar (Context context, int width, int drawableResId, Handler handler) {
        this.context = context;
        this.width = width;
        this.drawableResId = drawableResId;
        this.handler = handler;
        canvas = new Canvas();
        paint = new Paint();
        roundColor = context.getResources().getColor(R.color.way_show_download_round_color);
        roundProgressColor = context.getResources()
                                   .getColor(R.color.way_show_download_round_progress_color);
        // circle's width
        roundWidth = context.getResources().getDimension(R.dimen.way_show_progress_round_width);
        
        // default stroke 
        style = STROKE;
        // default 100
        max = 100;
    }
    
    /**
     * get circle color
     * 
     * @return
     */
    public int getRoundColor() {
        return roundColor;
    }
    
    /**
     * set circle color
     * 
     * @param roundColor
     */
    public void setRoundColor(int roundColor) {
        this.roundColor = roundColor;
    }
    
    /**
     * get circle progress color
     * 
     * @return
     */
    
    public int getRoundProgressColor() {
        return roundProgressColor;
    }
    
    /**
     * set circle progress color
     * 
     * @param roundProgressColor
     */
    
    public void setRoundProgressColor(int roundProgressColor) {
        this.roundProgressColor = roundProgressColor;
    }
    
    /**
     * get circle width
     * 
     * @return
     */
    
    public float getRoundWidth() {
        return roundWidth;
    }
    
    /**
     * set circle width
     * 
     * @param roundWidth
     */
    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }
    
    /**
     * get style
     * 
     * @return
     */
    
    public int getStyle() {
        return style;
    }
    
    /**
     * set style
     * 
     * @param style
     */
    public void setStyle(int style) {
        this.style = style;
    }
    
    /**
     * get circle's(or pie's) width
     * 
     * @return
     */
    public int getWidth() {
        return width;
    }
    
    /**
     * set circle's(or pie'es) width
     * 
     * @param width
     */
    public void setWidth(int width) {
        this.width = width;
    }
    
    /**
     * get circle's(or pie's) center image resourceID
     * 
     * @return
     */
    
    public int getDrawableResId() {
        return drawableResId;
    }
    
    /**
     * set circle center drawable
     * 
     * @param src drawable
     */
    public void setDrawableResId(int src) {
        drawableResId = src;
    }
    
    /**
     * get percent max
     * 
     * @return
     */
    public synchronized int getMax() {
        return max;
    }
    
    /**
     * set percent max
     * 
     * @param max
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }
    
    /**
     * get percent progress
     * 
     * @return
     */
    public synchronized int getProgress() {
        return progress;
    }
    
    /**
     * set percent progress
     * 
     * @param progress
     */
    public synchronized void setProgress(int progress) {
        // A negative value throws. A value above max is clamped, so with max 100, setProgress(120)
        // stores 100.
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
        }
        // Redraws and posts a new bitmap on every call, even if the value did not change. This
        // runs under the lock, which keeps the shared canvas and paint from being used by two
        // threads at once.
        drawProgress();
    }
    
    protected void drawProgress() {
        // must considerate roundWidth on both sides(left&right, top&bottom)
        int dipWidth = width;
        // The ring sits on both sides. For example, width 100 and roundWidth 6 give a 112 x 112
        // bitmap.
        int bimapWidth = dipWidth + (int) (roundWidth * 2);
        
        Log.i(tag, String.format("drawProgress width=%s, dipWidth=%s, bimapWidth=%s",
                Integer.valueOf(width), Integer.valueOf(dipWidth), Integer.valueOf(bimapWidth)));
        
        // must use image width to determine bitmap width
        Bitmap perProgressBitmap = Bitmap.createBitmap(bimapWidth, bimapWidth, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(perProgressBitmap);
        
        // With a 112 px bitmap the centre is 56. The radius becomes 56 - 6 = 50, so the 6 px
        // stroke spans 47..53 and stays inside the bitmap.
        int centerX = bimapWidth / 2;
        int centerY = centerX;
        
        // keep the circle inside the bitmap by subtracting the round width
        int radius = (int) (centerX - roundWidth);
        // draw circle
        paint.setColor(roundColor); // circle's color
        paint.setStyle(Paint.Style.STROKE); // empty cycle
        paint.setStrokeWidth(roundWidth); // circle's width
        paint.setAntiAlias(true); // not sawtooth
        canvas.drawCircle(centerX, centerY, radius, paint); // draw cycle
            Log.e("log", centerX + "");
        // Inset by roundWidth (6..106 in the example), so this oval has the same radius as the
        // ring. The progress arc therefore lies exactly on top of it.
        RectF oval = new RectF(roundWidth, roundWidth, bimapWidth - roundWidth, bimapWidth
                - roundWidth); // defined progress's rectangle
            
        // draw center image
        Bitmap earthBitmap = BitmapFactory.decodeResource(context.getResources(), drawableResId);
            
        // The image is scaled into the oval. It is drawn before the arc so the arc stays on top.
        canvas.drawBitmap(earthBitmap, null, oval, paint);
            
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundProgressColor);
            
        // which style to draw
        switch (style) {
            // Integer angle, starting at 3 o'clock and going clockwise. Multiplying before
            // dividing keeps precision: 50 * 360 / 100 = 180 degrees.
            case STROKE: {
                paint.setStyle(Paint.Style.STROKE);
                // arc angle is progress relative to max
                canvas.drawArc(oval, 0, progress * 360 / max, false, paint); // arc
                break;
            }
            case FILL: {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // At zero progress nothing is drawn, so the pie shows only the ring and the image.
                if (progress != 0) {
                    // arc angle is progress relative to max
                    canvas.drawArc(oval, 0, progress * 360 / max, true, paint); // arc
                }
                break;
            }
            // An unknown style leaves only the ring and the centre image.
            default:
            break;
        }
            
        Message msg = new Message();
        msg.what = WayShowAty.MSG_TYPE.SHOW_PROGRESS;
        msg.obj = perProgressBitmap;
        handler.sendMessage(msg);
    }
}
