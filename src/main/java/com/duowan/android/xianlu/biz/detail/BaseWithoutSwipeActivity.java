/*
 * Standalone base activity, parallel to BaseActivity but not extending it. onCreate hides the
 * title, reports app start to Umeng push, registers on the default EventBus and builds its own
 * Volley request queue. initBase binds the same custom title bar, whose left and right clicks go
 * straight to onLeftClick and onRightClick with no debounce. onDestroy unregisters from EventBus
 * and stops the queue it created, and onResume/onPause report Umeng sessions.
 */
package com.duowan.android.xianlu.biz.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.NoProguardInterface;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import de.greenrobot.event.EventBus;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 描述信息：无缝换页面的基类
 */

public class BaseWithoutSwipeActivity extends FragmentActivity implements View.OnClickListener, NoProguardInterface {
    /**
     * Declared as a TextView despite its name; initBase casts the view with id leftImageView to
     * TextView.
     */
    TextView leftImageView;
    ImageView rightImageView;
    TextView titleTextView, leftText, rightText;
    /**
     * A new queue per activity, created in onCreate by Volley.newRequestQueue and stopped in
     * onDestroy, so its dispatcher threads end with the screen.
     */
    protected RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Has to come before setContentView, so it runs ahead of super.onCreate and any subclass
        // layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消抬头
        PushAgent.getInstance(this).onAppStart();

        try {
            if (EventBus.getDefault().isRegistered(this)) {

                return;
            }

            // Subclasses returning true from isStickyAvailable get the most recent sticky event of
            // each handled type at registration.
            if (isStickyAvailable()) {
                EventBus.getDefault().registerSticky(this);
            } else {
                EventBus.getDefault().register(this);
            }
            mQueue = Volley.newRequestQueue(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Call after setContentView. Wiring happens only when titleTextView exists, and the other four
     * header views are expected alongside it. Only the title starts visible.
     */
    protected void initBase() {
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        leftText = (TextView) findViewById(R.id.leftText);
        rightText = (TextView) findViewById(R.id.rightText);
        leftImageView = (TextView) findViewById(R.id.leftImageView);
        rightImageView = (ImageView) findViewById(R.id.rightImageView);
        if (titleTextView != null) {
            titleTextView.setOnClickListener(this);
            titleTextView.setVisibility(View.VISIBLE);
            leftText.setOnClickListener(this);
            leftText.setVisibility(View.GONE);
            rightText.setOnClickListener(this);
            rightText.setVisibility(View.GONE);
            leftImageView.setOnClickListener(this);
            leftImageView.setVisibility(View.GONE);
            rightImageView.setOnClickListener(this);
            rightImageView.setVisibility(View.GONE);

        }
    }

    /**
     * String overload, so String arguments set the custom title text rather than the window title.
     */
    protected void setTitle(String title) {
        this.titleTextView.setText(title);
    }

    protected void setLeftText(String text) {
        this.leftText.setText(text);
    }

    protected void setRightText(String text) {
        this.rightText.setText(text);
    }

    protected void setLeftTextVisible(int v) {
        this.leftText.setVisibility(v);
    }

    protected void setRightTextVisible(int v) {
        this.rightText.setVisibility(v);
    }

    protected void setRightImageViewVisible(int v) {
        this.rightImageView.setVisibility(v);
    }

    protected void setLeftImageViewVisible(int v) {
        this.leftImageView.setVisibility(v);
    }

    protected ImageView getRightImageView() {
        return rightImageView;
    }

    protected TextView getLeftImageView() {
        return leftImageView;
    }

    @Override
    public void onClick(View v) {
        // There is no time check here: each click is dispatched at once, with left views going to
        // onLeftClick and right views to onRightClick.
        switch (v.getId()) {
            case R.id.leftText:
            case R.id.leftImageView:
                onLeftClick();
                break;
            case R.id.rightText:
            case R.id.rightImageView:
                onRightClick();
                break;
            default:
                break;
        }
    }

    protected void onLeftClick() {
        UiSwitchUtil.finish(this);
    }

    protected void onRightClick() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Exit-only animation that slides the screen out to the right.
        overridePendingTransition(0, R.anim.base_slide_right_out);
    }

    /**
     * Catch-all EventBus handler. EventBus looks up methods named onEvent, and under default event
     * inheritance this no-op one matches any posted event.
     */
    public void onEvent(Object event) {

    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    protected boolean isStickyAvailable() {
        return false;
    }

    @Override
    protected void onDestroy() {
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            // The queue is null when its creation in onCreate failed or was skipped by the early
            // return, hence the guard.
            if (mQueue != null) {
                mQueue.stop();
            }
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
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
