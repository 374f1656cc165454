/*
 * Full-page loading indicator, found on the activity and hidden at first; callers show and hide it
 * through PageLayout around their loading work.
 */
package com.duowan.android.xianlu.common.page;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.util.string.StringUtil;

/**
 * @Description: 加载中页面 (layout page_loading). Like BlankContentPage its views are found on the
 *               activity, so the activity layout must include page_loading.
 */
public class LoadingPage extends PageLayout {

    private TextView pLoadingTv;

    /**
     * @param msg 提示文字; null or empty keeps the layout's text
     */
    public LoadingPage(Activity activity, String msg) {
        super();
        // Both lookups return null unless page_loading is in the activity's current content, and
        // the setVisibility call below would then throw.
        pageLayout = activity.findViewById(R.id.p_loading_ll);
        pLoadingTv = (TextView) activity.findViewById(R.id.p_loading_tv);
        if (StringUtil.isNotEmpty(msg)) {
            pLoadingTv.setText(msg);
        }
        // 默认进入页隐藏
        pageLayout.setVisibility(View.GONE);
    }
}
