/*
 * No-network page that lives inside the activity's own layout. The constructor finds its views on
 * the activity, hides the page, and fills the image, message and button from a parameter map keyed
 * like BlankContentPage's. show and hide come from PageLayout. The activity's layout must already
 * contain these views before construction, because each findViewById result is used without a null
 * check.
 */
package com.duowan.android.xianlu.common.page;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.util.collection.MapUtil;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.util.Map;

/**
 * @Description: 网络错误"无网络"页面 (layout fragment_error_network). Its views are found on the
 *               activity like BlankContentPage's; the caller wires the retry button
 *               f_error_network_btn itself.
 */
public class ErrorNetworkPage extends PageLayout {

    private Activity activity;

    private Button fErrorNetworkBtn;
    private ImageView fErrorNetworkIvImage;
    private TextView fErrorNetworkTvComment;

    // 参数集 (keys of PageUtil.getErrorNetworkPageParamMap)
    private Map<String, Object> paramMap;

    public ErrorNetworkPage(Activity activity, Map<String, Object> paramMap) {
        super();
        this.activity = activity;
        this.paramMap = paramMap;
        initView();
    }

    private void initView() {
        pageLayout = activity
                .findViewById(R.id.f_error_network_ll);
        fErrorNetworkIvImage = (ImageView) activity
                .findViewById(R.id.f_error_network_iv_image);
        fErrorNetworkTvComment = (TextView) activity
                .findViewById(R.id.f_error_network_tv_comment);
        fErrorNetworkBtn = (Button) activity
                .findViewById(R.id.f_error_network_btn);

        // 默认进入页隐藏
        pageLayout.setVisibility(View.GONE);

        // Applied once here; callers may call setComponentValue again later with a new map.
        setComponentValue(paramMap);
    }

    /**
     * @Description: 设置组件的值
     * @param paramMap
     */
    public void setComponentValue(Map<String, Object> paramMap) {
        // Each value has a default that means "leave the layout as it is": empty text, a resource
        // id of -1, and false for the hide flags.
        String noticeMsg = MapUtil.getString(paramMap,
                BlankContentPage.PARAM_MAP_KEY.NOTICE_MSG, "");
        boolean isHideImage = MapUtil.getBooleanValue(paramMap,
                BlankContentPage.PARAM_MAP_KEY.IS_HIDE_IMAGE, false);
        int imageResId = MapUtil.getIntValue(paramMap,
                BlankContentPage.PARAM_MAP_KEY.IMAGE_RES_ID, -1);
        boolean isHideButton = MapUtil.getBooleanValue(paramMap,
                BlankContentPage.PARAM_MAP_KEY.IS_HIDE_BUTTON, false);
        String buttonText = MapUtil.getString(paramMap,
                BlankContentPage.PARAM_MAP_KEY.BUTTON_TEXT, "");

        // The flags only ever hide: a later call with false does not show the image or the button
        // again.
        if (isHideImage) {
            fErrorNetworkIvImage.setVisibility(View.GONE);
        }
        // The image resource is applied even when the image has just been hidden.
        if (imageResId != -1) {
            fErrorNetworkIvImage.setImageResource(imageResId);
        }
        if (StringUtil.isNotEmpty(noticeMsg)) {
            fErrorNetworkTvComment.setText(noticeMsg);
        }
        if (isHideButton) {
            fErrorNetworkBtn.setVisibility(View.GONE);
        }
        if (StringUtil.isNotEmpty(buttonText)) {
            fErrorNetworkBtn.setText(buttonText);
        }
    }
}
