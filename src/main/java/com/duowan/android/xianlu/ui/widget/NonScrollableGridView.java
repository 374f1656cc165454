/*
 * A GridView that measures itself at its full content height, so a surrounding scroll view shows
 * every row instead of the grid scrolling on its own.
 */
package com.duowan.android.xianlu.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class NonScrollableGridView extends GridView {

    /**
     * Set only by the one-argument constructor or the setter, so it stays null after XML
     * inflation.
     */
    Context mCcontext;

    public NonScrollableGridView(Context context) {
        super(context, null);
        mCcontext = context;
    }

    public NonScrollableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Measures with an unbounded height, so inside a scroll view the grid shows all its rows.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The top two bits of a measure spec hold the mode, so MAX_VALUE >> 2 is the largest size
        // the spec can carry.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public Context getmCcontext() {
        return mCcontext;
    }

    public void setmCcontext(Context mCcontext) {
        this.mCcontext = mCcontext;
    }

}
