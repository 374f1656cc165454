package com.duowan.android.xianlu.util.img;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * @Description: 通过 Universal Image Loader 加载 res/drawable 下的图片 ("drawable://" + id)
 */
public class LoadLocalImageUtil {

    private static LoadLocalImageUtil instance = new LoadLocalImageUtil();

    private LoadLocalImageUtil() {
    }

    public static LoadLocalImageUtil getInstance() {
        return instance;
    }

    public Bitmap loadImageSync(int drawableId, DisplayImageOptions options) {
        // Blocks the calling thread until the bitmap is loaded, so call it off the main thread.
        return ImageLoader.getInstance().loadImageSync("drawable://" + drawableId, options);
    }

    public void displayFromDrawable(int drawableId, ImageView imageView) {
        // Loads asynchronously and sets the bitmap on the view when ready, with the loader's
        // default options.
        ImageLoader.getInstance().displayImage("drawable://" + drawableId, imageView);
    }

    public void displayFromDrawable(int drawableId, ImageView imageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage("drawable://" + drawableId, imageView, options);
    }
}
