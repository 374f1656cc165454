/*
 * Universal Image Loader displayer that wraps each loaded bitmap in a CircleDrawable with no
 * margin and puts it on the view.
 */
package com.duowan.android.xianlu.common.universalimageloader.core.display;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * @Description: 圆形图片显示 (圆形头像): shows the loaded bitmap as a CircleDrawable. Only for ImageViews.
 */
public class CircleBitmapDisplayer implements BitmapDisplayer {

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // Targets that are not ImageViews are rejected with IllegalArgumentException instead of
        // being drawn.
        if (!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }
        imageAware.setImageDrawable(new CircleDrawable(bitmap, 0));
    }
}
