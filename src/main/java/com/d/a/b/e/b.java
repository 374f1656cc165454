/*
 * Adapts an ImageView to the inherited size, display and h hooks. Width and height start from the
 * inherited value and fall back to the view's private mMaxWidth or mMaxHeight, read by reflection,
 * only when that value is zero or negative and the view is still reachable. Drawables and bitmaps
 * are set straight on the view, and animation drawables are started so their frames play.
 */
package com.d.a.b.e;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.d.a.b.a.h;

import java.lang.reflect.Field;

/**
 * 增加动画功能载体
 */
public class b extends d {

    public b(ImageView imageView) {
        super(imageView);
    }

    @Override
    public int a() {
        int width = super.a();
        // A non-positive inherited width counts as no usable size, so the max width set on the
        // view is tried next; if that is unset too, the result is 0.
        if (width <= 0) {
            ImageView imageView = (ImageView) a.get();
            if (imageView != null) {
                width = a(imageView, "mMaxWidth"); // Check maxWidth parameter
            }
        }
        return width;
    }

    @Override
    public int b() {
        int height = super.b();
        if (height <= 0) {
            ImageView imageView = (ImageView) a.get();
            if (imageView != null) {
                height = a(imageView, "mMaxHeight"); // Check maxHeight parameter
            }
        }
        return height;
    }

    @Override
    public h c() {
        ImageView imageView = (ImageView) a.get();
        if (imageView != null) {
            return h.fromImageView(imageView);
        }
        return super.c();
    }

    @Override
    public View d() {
        return g();
    }

    public ImageView g() {
        return (ImageView) super.d();
    }

    @Override
    protected void a(Drawable drawable, View wrappedView) {
        ((ImageView) wrappedView).setImageDrawable(drawable);
        // Animation drawables are started here so they run once they are shown.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    @Override
    protected void a(Bitmap bitmap, View wrappedView) {
        ((ImageView) wrappedView).setImageBitmap(bitmap);
    }

    // 通过反射读取ImageView的私有int字段，取值无效时返回0
    private static int a(Object object, String fieldName) {
        // Only values strictly between 0 and Integer.MAX_VALUE count. An unset maximum, which
        // ImageView holds as Integer.MAX_VALUE, gives 0, and so does any reflection failure such
        // as a missing field.
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = ((Integer) field.get(object)).intValue();
            return fieldValue > 0 && fieldValue < Integer.MAX_VALUE ? fieldValue : 0;
        } catch (Exception e) {
            com.d.a.c.c.a(e);
            return 0;
        }
    }
}
