/*
 * Base class for overlay pages. Subclasses set pageLayout, and the show and hide overloads swap
 * between it and the screen's normal views.
 */
package com.duowan.android.xianlu.common.page;

import android.view.View;

/**
 * A page laid over the screen's normal views (loading, no network): show hides the given normal
 * views, hide shows them again.
 */
public class PageLayout {

    /**
     * Root view of the page; subclasses must set it before any show or hide, because those use it
     * without a null check.
     */
    protected View pageLayout;

    public void show() {
        pageLayout.setVisibility(View.VISIBLE);
    }

    public void show(View view) {
        // 隐藏正常显示的布局
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        show();
    }

    public void show(View[] viewArray) {
        if (viewArray != null) {
            for (View view : viewArray) {
                // Only views that are visible now get hidden here, yet hide(View[]) makes every
                // given view visible. So a view that was GONE before show comes back VISIBLE after
                // hide with the same array.
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    view.setVisibility(View.GONE);
                }
            }
        }
        show();
    }

    public void hide() {
        pageLayout.setVisibility(View.GONE);
    }

    public void hide(View view) {
        // 开启正常显示的布局
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        hide();
    }

    public void hide(View[] viewArray) {
        if (viewArray != null) {
            for (View view : viewArray) {
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
        hide();
    }
}
