/*
 * Adapter that lets Volley's ImageLoader use the process-wide memory cache of ImageCacheLoader.
 */
package com.duowan.android.xianlu.common.image;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

/**
 * @Description: Volley ImageLoader 的缓存, kept in the memory cache of ImageCacheLoader
 */
public class ImageBitmapCache implements ImageLoader.ImageCache {

    @Override
    public Bitmap getBitmap(String url) {
        return ImageCacheLoader.getInstance().getBitmapFromMemoryCache(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        // The bitmap is added only when the url is not cached yet; a null url or bitmap is
        // ignored.
        ImageCacheLoader.getInstance().addBitmapToMemoryCache(url, bitmap);
    }
}
