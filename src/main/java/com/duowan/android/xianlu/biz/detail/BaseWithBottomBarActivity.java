/*
 * Extends BaseActivity with a four-tab bottom bar of radio buttons. initBase binds the tabs on top
 * of the title bar and routes their clicks to this onClick. onClick first lets the base handle
 * title-bar clicks, then highlights the tapped tab with setButtonStyle. Only the discover tab
 * starts another screen, and the settings tab shows a toast.
 */
package com.duowan.android.xianlu.biz.detail;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.way.WayDiscover;
import com.duowan.android.xianlu.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class BaseWithBottomBarActivity extends BaseActivity {
    private String tag = BaseWithBottomBarActivity.class.getSimpleName();
    /**
     * Package-private so classes in this package can reach them. All four must exist in the
     * layout, since initBase sets their listeners without null checks.
     */
    RadioButton rbMhDiscover, rbMhRoads, rbMhMe, rbMhSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initBase() {
        // The base binds the title bar first; the tab ids are then looked up in the same layout,
        // so this runs after setContentView.
        super.initBase();

        rbMhDiscover = (RadioButton) findViewById(R.id.rb_mh_discover);
        rbMhRoads = (RadioButton) findViewById(R.id.rb_mh_roads);
        rbMhMe = (RadioButton) findViewById(R.id.rb_mh_me);
        rbMhSet = (RadioButton) findViewById(R.id.rb_mh_set);

        rbMhDiscover.setOnClickListener(this);
        rbMhRoads.setOnClickListener(this);
        rbMhMe.setOnClickListener(this);
        rbMhSet.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The base's one-second debounce only gates its own left/right dispatch; the switch below
        // runs for every click, debounced or not.
        super.onClick(v);
        Log.w(tag, "onClick v.getId()=" + v.getId());

        switch (v.getId()) {
            case R.id.rb_mh_discover:
                setButtonStyle(R.id.rb_mh_discover);
                // 去发现页面
                startActivity(new Intent(this, WayDiscover.class));
                break;

            case R.id.rb_mh_roads:
                // This tab and the me tab only change the highlight.
                setButtonStyle(R.id.rb_mh_roads);

                break;

            case R.id.rb_mh_me:
                setButtonStyle(R.id.rb_mh_me);

                break;

            case R.id.rb_mh_set:
                setButtonStyle(R.id.rb_mh_set);
                ToastUtil.show(this, "设置功能正在开发中，敬请期待...");
                break;

            // Title-bar ids fall in with default because super.onClick has already handled them.
            case R.id.titleTextView:
            case R.id.leftText:
            case R.id.rightText:
            case R.id.leftImageView:
            case R.id.rightImageView:
            default:
                Log.i(tag, "无按钮点击事件");
                break;
        }


    }

    /**
     * Colors the given tab light_blue and the other three black, so exactly one tab looks
     * selected; an unknown id is only logged and leaves the colors as they were. Example:
     * setButtonStyle(R.id.rb_mh_me) turns the me tab blue and discover, roads and set black.
     */
    protected void setButtonStyle(int id) {
        switch (id) {
            case R.id.rb_mh_discover:
                rbMhDiscover.setTextColor(getResources().getColor(R.color.light_blue));
                rbMhRoads.setTextColor(getResources().getColor(R.color.black));
                rbMhMe.setTextColor(getResources().getColor(R.color.black));
                rbMhSet.setTextColor(getResources().getColor(R.color.black));
                break;

            case R.id.rb_mh_roads:
                rbMhDiscover.setTextColor(getResources().getColor(R.color.black));
                rbMhRoads.setTextColor(getResources().getColor(R.color.light_blue));
                rbMhMe.setTextColor(getResources().getColor(R.color.black));
                rbMhSet.setTextColor(getResources().getColor(R.color.black));
                break;

            case R.id.rb_mh_me:
                rbMhDiscover.setTextColor(getResources().getColor(R.color.black));
                rbMhRoads.setTextColor(getResources().getColor(R.color.black));
                rbMhMe.setTextColor(getResources().getColor(R.color.light_blue));
                rbMhSet.setTextColor(getResources().getColor(R.color.black));
                break;

            case R.id.rb_mh_set:
                rbMhDiscover.setTextColor(getResources().getColor(R.color.black));
                rbMhRoads.setTextColor(getResources().getColor(R.color.black));
                rbMhMe.setTextColor(getResources().getColor(R.color.black));
                rbMhSet.setTextColor(getResources().getColor(R.color.light_blue));
                break;

            default:
                Log.i(tag, "无效按钮");
                break;
        }


    }


    // 友盟统计
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
