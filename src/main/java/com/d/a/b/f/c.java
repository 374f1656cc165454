package com.d.a.b.f;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.d.a.b.d_2;

/**
 *  滚动状态监听
 */
public class c implements OnScrollListener {

    /**
     * Loader that is paused and resumed by scroll state; the pause flags are fixed at
     * construction.
     */
    private d_2 a;

    private final boolean b;
    private final boolean c;
    private final OnScrollListener d;

    /**
     * @param pauseOnScroll Whether loading pauses on touch scroll
     * @param pauseOnFling  Whether loading pauses on fling
     */
    public c(d_2 loader, boolean pauseOnScroll, boolean pauseOnFling) {
        this(loader, pauseOnScroll, pauseOnFling, null);
    }

    /**
     * @param pauseOnScroll Whether loading pauses on touch scroll
     * @param pauseOnFling  Whether loading pauses on fling
     * @param customListener Your custom {@link OnScrollListener} for {@link AbsListView} which also will be get scroll events
     */
    public c(d_2 loader, boolean pauseOnScroll, boolean pauseOnFling, OnScrollListener customListener) {
        this.a = loader;
        this.b = pauseOnScroll;
        this.c = pauseOnFling;
        d = customListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 停止滚动
        switch (scrollState) {
            // Idle always resumes loading, whatever the two pause flags are.
            case OnScrollListener.SCROLL_STATE_IDLE:
            	a.e();
            	break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                if (b) {
                    a.d();
                }
                break;
            case OnScrollListener.SCROLL_STATE_FLING:
                if (c) {
                    a.d();
                }
                break;
        }
        // The optional custom listener gets every state after the loader has been paused or
        // resumed; it may be null.
        if (d != null) {
            d.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scroll positions do not affect loading; they are only forwarded.
        if (d != null) {
            d.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
