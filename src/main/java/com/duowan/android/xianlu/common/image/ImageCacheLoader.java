/*
 * Process-wide LRU memory cache of bitmaps keyed by url, reached through the synchronized
 * getInstance. It also has a blocking download helper that turns a url into a Drawable. The cache
 * limit and each entry's size are both counted in bytes, so eviction keeps the total bitmap bytes
 * under an eighth of the heap.
 */
package com.duowan.android.xianlu.common.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.duowan.android.xianlu.util.log.Log;

import java.io.InputStream;
import java.net.URL;

/**
 * @Description: 图片内存缓存 (one per process), keyed by url; size in bytes, 1/8 of the heap
 */
public class ImageCacheLoader {

    private static final String tag = ImageCacheLoader.class.getSimpleName();

    private static ImageCacheLoader instance;

    private LruCache<String, Bitmap> memoryCache;

    private ImageCacheLoader() {
        // Byte budget: a maxMemory of 64 MB gives 8388608 bytes.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counts the bytes held by the pixels: a 100x100 ARGB_8888 bitmap has 400-byte
                // rows, so it counts as 40000.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    /**
     * Lazy creation under the class lock, so concurrent first calls still share one cache.
     */
    public static synchronized ImageCacheLoader getInstance() {
        if (instance == null) {
            instance = new ImageCacheLoader();
        }
        return instance;
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // An existing entry is kept and the new bitmap is dropped. A null key or bitmap is
        // skipped, since LruCache rejects nulls.
        if (key != null && bitmap != null && getBitmapFromMemoryCache(key) == null) {
            memoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemoryCache(String key) {
        if (key == null) {
            return null;
        }
        return memoryCache.get(key);
    }

    /**
     * @Description: 从网络读取图片 (blocking; null on failure)
     */
    public static Drawable loadImageDrawableFromNetWork(String url) {
        InputStream is = null;
        try {
            is = new URL(url).openStream();
            // The network read runs on the calling thread, so this belongs off the UI thread. Any
            // exception is logged and yields null, and the stream is closed in every case.
            return Drawable.createFromStream(is, "src");
        } catch (Exception e) {
            Log.e(tag, e.getMessage(), e);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    Log.e(tag, e.getMessage(), e);
                }
            }
        }
    }
}
