package com.duowan.android.xianlu.common.page;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.util.string.StringUtil;

/**
 * @Description: 加载中页面 (layout page_loading). Like BlankContentPage its views are found on the
 *               activity, so the activity layout must include page_loading.
 */
public class LoadingPage {

    private LinearLayout pLoadingLl;
    private TextView pLoadingTv;

    /**
     * @param msg 提示文字; null or empty keeps the layout's text
     */
    public LoadingPage(Activity activity, String msg) {
        super();
        pLoadingLl = (LinearLayout) activity.findViewById(R.id.p_loading_ll);
        pLoadingTv = (TextView) activity.findViewById(R.id.p_loading_tv);
        if (StringUtil.isNotEmpty(msg)) {
            pLoadingTv.setText(msg);
        }
        // 默认进入页隐藏
        pLoadingLl.setVisibility(View.GONE);
    }

    public void show() {
        pLoadingLl.setVisibility(View.VISIBLE);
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
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    view.setVisibility(View.GONE);
                }
            }
        }
        show();
    }

    public void hide() {
        pLoadingLl.setVisibility(View.GONE);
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
