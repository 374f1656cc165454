/*
 * Shows a drawn circular progress ring on the download button of the way screen. The constructor
 * measures a hidden image view to learn the ring's inner size. Clicking that view runs a test: a
 * CircleProgressBar is built with that size and the screen's handler, and a background thread
 * feeds it rising progress. Each setProgress call draws a fresh bitmap and posts it to the
 * handler, and setDownloadProgress places such a bitmap in the download button image.
 */
package com.duowan.android.xianlu.biz.way.progress;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.util.log.Log;

public class WayDownloadSyncCircleProgress implements View.OnClickListener {
    private static final String tag = WayDownloadSyncCircleProgress.class.getName();
    
    private CircleProgressBar cpb;
    private int downloadImagWidth;
    private float progressRoundWidth;
    private ImageView aWayShowIvHideGetWidth;
    private Activity activity;
    private Handler showWayHandler;
    protected ImageView saveButtonIv;
    protected TextView saveButtonTv;
    /**
     * Counter for the test thread, reset to 0 on each testProgress call.
     */
    private int downloadProgress = 0;
    
    public WayDownloadSyncCircleProgress(Activity activity, Handler showWayHandler) {
        this.activity = activity;
        this.showWayHandler = showWayHandler;

        aWayShowIvHideGetWidth = (ImageView) activity.findViewById(R.id.a_way_show_iv_hide_get_width);
        
        saveButtonIv = (ImageView) activity.findViewById(R.id.a_way_show_download_iv);
        saveButtonTv = (TextView) activity.findViewById(R.id.a_way_show_download_tv);
        
        aWayShowIvHideGetWidth.setOnClickListener(this);
        
        getDownloadImagWidth();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_way_show_iv_hide_get_width:
                testProgress();
                break;
        }
    }
    
    public void setDownloadProgress(Bitmap perProgressBitmap) {
        // change bitmap to drawable
        Drawable currentDrawable = new BitmapDrawable(activity.getResources(), perProgressBitmap);
        // use full size of aWayShowDownloadIv as progress
        
        int drawableImageViewWidthPx = downloadImagWidth + (int) (progressRoundWidth * 2);
        
        // The side matches the bitmap CircleProgressBar draws, the inner width plus the ring width
        // on both sides: 80 px with a 4 px ring gives 88 px.
        currentDrawable.setBounds(0, 0, drawableImageViewWidthPx, drawableImageViewWidthPx);
        saveButtonIv.setImageBitmap(perProgressBitmap);
    }
    
    public void setImageViewDrawable(Bitmap perProgressBitmap) {
        aWayShowIvHideGetWidth.setImageBitmap(perProgressBitmap);
    }
    
    /**
     * get downloadImageView's width which is hide
     */
    protected void getDownloadImagWidth() {

        // UNSPECIFIED lets the view report its natural size even though it is not laid out on
        // screen.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        aWayShowIvHideGetWidth.measure(widthSpec, heightSpec);
        
        Log.i(tag, String.format("getDownloadImagWidth width=%s px, height=%s px",
                Integer.valueOf(aWayShowIvHideGetWidth.getMeasuredWidth()),
                Integer.valueOf(aWayShowIvHideGetWidth.getMeasuredHeight())));

        // The ring is drawn in a square, so the measured height serves as its side; this runs in
        // the constructor, so the value is set before testProgress uses it.
        downloadImagWidth = aWayShowIvHideGetWidth.getMeasuredHeight();
        // This is the same dimension CircleProgressBar reads for its ring width, so the size
        // computed in setDownloadProgress matches its bitmap.
        progressRoundWidth = activity.getResources().getDimension(R.dimen.way_show_progress_round_width);
    }
    
    public void testProgress() {
        // A new bar is built on each click, so each test starts from an empty ring.
        cpb = new CircleProgressBar(activity, downloadImagWidth, R.drawable.download_update_ico,
                showWayHandler);
        downloadProgress = 0;
        
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends 3, 6, ..., 102; setProgress caps 102 at the default max of 100, so the
                // final bitmap shows a full ring.
                while (downloadProgress <= 100) {
                    downloadProgress += 3;
                    cpb.setProgress(downloadProgress);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
