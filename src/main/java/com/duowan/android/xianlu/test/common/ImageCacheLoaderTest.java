/*
 * Fetches one image through ImageCacheLoader's network loader and prints the resulting Drawable;
 * nothing is asserted, so the test fails only if the call throws.
 */
package com.duowan.android.xianlu.test.common;

import android.graphics.drawable.Drawable;
import android.test.AndroidTestCase;

import com.duowan.android.xianlu.common.image.ImageCacheLoader;

public class ImageCacheLoaderTest extends AndroidTestCase {
    public void testLoadImage() {
        String imgFile = "http://images.example/avatar/sample-image";

        Drawable loadImageDrawableFromNetWork = ImageCacheLoader.loadImageDrawableFromNetWork(imgFile);

        System.out.println("drawable=" + loadImageDrawableFromNetWork);
    }
}
