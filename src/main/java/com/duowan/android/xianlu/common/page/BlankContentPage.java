/*
 * Drives a placeholder layout in the host Activity that stands in for normal content, showing a
 * notice text, an optional image and a button. The constructor looks up the views by id in the
 * Activity's current layout, starts the placeholder hidden, and applies a parameter map keyed by
 * the PARAM_MAP_KEY constants. The show and hide overloads swap the placeholder with the caller's
 * content views. A button click opens the Activity named in the map by class name, or the main
 * Activity when no name is given.
 */
package com.duowan.android.xianlu.common.page;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.util.collection.MapUtil;
import com.duowan.android.xianlu.util.string.StringUtil;
import com.umeng.common.message.Log;

import java.util.Map;

/**
 * @Description: 空内容页面
 */
public class BlankContentPage implements View.OnClickListener {

    private static final String tag = BlankContentPage.class.getName();

    /**
     * Keys read by setComponentValue and buttonClickJump; PageUtil builds maps with these same
     * keys.
     */
    public static final class PARAM_MAP_KEY {
        public static final String NOTICE_MSG = "NOTICE_MSG";
        public static final String IS_HIDE_IMAGE = "IS_HIDE_IMAGE";
        public static final String IMAGE_RES_ID = "IMAGE_RES_ID";
        public static final String IS_HIDE_BUTTON = "IS_HIDE_BUTTON";
        public static final String BUTTON_TEXT = "BUTTON_TEXT";
        public static final String BUTTON_GO_ACTIVITY = "BUTTON_GO_ACTIVITY";
    }

    private Activity activity;

    private Button fBlankContentBtn;
    private ImageView fBlankContentIvImage;
    private LinearLayout fBlankContentLl;
    private TextView fBlankContentTvComment;

    // 参数集
    private Map<String, Object> paramMap;

    /**
     * The Activity must already have a content view containing the f_blank_content views, or
     * findViewById returns null and initView fails on the first use.
     */
    public BlankContentPage(Activity activity, Map<String, Object> paramMap) {
        super();
        this.activity = activity;
        // The button target is always read from this constructor map, because a later
        // setComponentValue call with another map does not replace this field.
        this.paramMap = paramMap;
        initView();
    }

    private void initView() {
        fBlankContentLl = (LinearLayout) activity
                .findViewById(R.id.f_blank_content_ll);
        fBlankContentIvImage = (ImageView) activity
                .findViewById(R.id.f_blank_content_iv_image);
        fBlankContentTvComment = (TextView) activity
                .findViewById(R.id.f_blank_content_tv_comment);
        fBlankContentBtn = (Button) activity
                .findViewById(R.id.f_blank_content_btn);
        // This instance handles clicks on the button, and onClick dispatches them by view id.
        fBlankContentBtn.setOnClickListener(this);

        // 默认进入页隐藏
        fBlankContentLl.setVisibility(View.GONE);

        setComponentValue(paramMap);
    }

    /**
     * @Description: 设置组件的值
     * @param paramMap
     */
    public void setComponentValue(Map<String, Object> paramMap) {

        Log.d(tag, "paramMap=" + JSON.toJSONString(paramMap));

        String noticeMsg = MapUtil.getString(paramMap,
                PARAM_MAP_KEY.NOTICE_MSG, "");
        boolean isHideImage = MapUtil.getBooleanValue(paramMap,
                PARAM_MAP_KEY.IS_HIDE_IMAGE, false);
        int imageResId = MapUtil.getIntValue(paramMap,
                PARAM_MAP_KEY.IMAGE_RES_ID, -1);
        boolean isHideButton = MapUtil.getBooleanValue(paramMap,
                PARAM_MAP_KEY.IS_HIDE_BUTTON, false);
        String buttonText = MapUtil.getString(paramMap,
                PARAM_MAP_KEY.BUTTON_TEXT, "");

        // 提示信息图片
        if (isHideImage) {
            // Views are only ever hidden here and never made visible again, so a later call with
            // false leaves an earlier hide in place.
            fBlankContentIvImage.setVisibility(View.GONE);
        }
        // A value of -1 keeps the image that is set in the layout.
        if (imageResId != -1) {
            Drawable imageDrawable = activity.getResources().getDrawable(
                    imageResId);
            fBlankContentIvImage.setImageDrawable(imageDrawable);
        }

        // 提示信息文本
        if (StringUtil.isNotEmpty(noticeMsg)) {
            // An empty message keeps the layout's own text.
            fBlankContentTvComment.setText(noticeMsg);
        }

        // 按钮
        if (isHideButton) {
            // As with the image, a hidden button stays hidden across later calls.
            fBlankContentBtn.setVisibility(View.GONE);
        }
        if (StringUtil.isNotEmpty(buttonText)) {
            fBlankContentBtn.setText(buttonText);
        }
    }

    public void show() {
        // 显示当前布局
        fBlankContentLl.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the caller's content view first, so the placeholder takes its place.
     */
    public void show(View view) {
        // 隐藏正常显示的布局
        if (view != null) {
            view.setVisibility(View.GONE);
        }

        show();
    }

    public void show(View[] viewArray) {
        // 隐藏正常显示的布局
        if (viewArray != null && viewArray.length > 0) {
            for (int i = 0; i < viewArray.length; i++) {
                View view = viewArray[i];
                // Only views that are currently visible are changed; null entries are skipped.
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    view.setVisibility(View.GONE);
                }
            }
        }

        show();
    }

    public void hide() {
        fBlankContentLl.setVisibility(View.GONE);
    }

    public void hide(View view) {
        // 开启正常显示的布局
        if (view != null) {
            // The reverse of show(View): restores the content view, then hides the placeholder.
            view.setVisibility(View.VISIBLE);
        }

        hide();
    }

    public void hide(View[] viewArray) {
        // 开启正常显示的布局
        if (viewArray != null && viewArray.length > 0) {
            for (int i = 0; i < viewArray.length; i++) {
                View view = viewArray[i];
                if (view != null) {
                    // Unlike show(View[]), this sets every non-null view visible, so views that
                    // were already hidden before show also become visible.
                    view.setVisibility(View.VISIBLE);
                }
            }
        }

        hide();
    }

    @Override
    public void onClick(View view) {
        // Only the placeholder button triggers navigation; any other id is ignored.
        switch (view.getId()) {
        case R.id.f_blank_content_btn:
            buttonClickJump();
            break;
        default:
            break;
        }
    }

    private void buttonClickJump() {

        // Read from the constructor map, not from a map passed to setComponentValue later.
        String buttonGoActivity = MapUtil.getString(paramMap,
                PARAM_MAP_KEY.BUTTON_GO_ACTIVITY, "");
        if (StringUtil.isNotEmpty(buttonGoActivity)) {
            Class activityClass = null;
            try {
                // Needs a fully qualified class name; an unknown name is logged and no navigation
                // happens.
                activityClass = Class.forName(buttonGoActivity);
                UiSwitchUtil.toSpecifyActivity(activity, activityClass);
            } catch (ClassNotFoundException e) {
                Log.e(tag, e.getMessage(), e);
            }
        } else {
            // A missing or empty target falls back to the main Activity.
            UiSwitchUtil.toMainActivity(activity);
        }
    }
}
