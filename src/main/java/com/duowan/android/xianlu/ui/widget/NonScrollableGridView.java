package com.duowan.android.xianlu.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class NonScrollableGridView extends GridView {

    /**
     * Only the one-argument constructor sets this, so it stays null when the view is inflated from
     * XML.
     */
    Context mCcontext;

    public NonScrollableGridView(Context context) {
        super(context, null);
        mCcontext = context;
    }

    public NonScrollableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Context getmCcontext() {
        return mCcontext;
    }

    public void setmCcontext(Context mCcontext) {
        this.mCcontext = mCcontext;
    }

}
