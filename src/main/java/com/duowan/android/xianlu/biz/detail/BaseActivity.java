/*
 * Shared base for the app's FragmentActivity screens. onCreate hides the window title, reports app
 * start to Umeng push, registers the activity on the default EventBus (sticky when a subclass opts
 * in) and takes the Volley request queue. After setContentView, subclasses call initBase to bind
 * the custom title bar. Title-bar clicks pass a one-second debounce in onClick, and noDoubleClick
 * then routes left and right clicks to overridable hooks. onDestroy unregisters from EventBus, and
 * onResume/onPause report sessions to Umeng.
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
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.NoProguardInterface;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.common.volley.RequestQueueSingleton;
import de.greenrobot.event.EventBus;
import com.duowan.android.xianlu.util.log.Log;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class BaseActivity extends FragmentActivity implements View.OnClickListener, NoProguardInterface {
    private static final String tag = BaseActivity.class.getName();
    /**
     * Declared as a TextView despite its name; initBase casts the view with id leftImageView to
     * TextView, so the layout must use a TextView there.
     */
    protected TextView leftImageView;
    protected ImageView rightImageView;
    protected TextView titleTextView, leftText, rightText;
    /**
     * Time in milliseconds of the last click that passed the debounce; starting at 0 lets the
     * first click through.
     */
    private long lastClickTime = 0;
    /**
     * Taken from RequestQueueSingleton in onCreate and left running in onDestroy.
     */
    protected RequestQueue mQueue;
    protected View header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before any content is set, so it runs ahead of
        // super.onCreate and of setContentView in subclasses.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消抬头
        PushAgent.getInstance(this).onAppStart();

        try {
            if (EventBus.getDefault().isRegistered(this)) {

                return;
            }

            // Subclasses returning true from isStickyAvailable use registerSticky, which also
            // delivers the latest sticky event of each handled type at registration.
            if (isStickyAvailable()) {
                EventBus.getDefault().registerSticky(this);
            } else {
                EventBus.getDefault().register(this);
            }
            mQueue = RequestQueueSingleton.getRequestQueue(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Call after setContentView. Binding happens only when the layout has titleTextView, and the
     * other four header views are then expected too. All five get this activity as click listener,
     * but only the title starts visible, so subclasses show the side buttons they need.
     */
    protected void initBase() {
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        leftText = (TextView) findViewById(R.id.leftText);
        rightText = (TextView) findViewById(R.id.rightText);
        leftImageView = (TextView) findViewById(R.id.leftImageView);
        rightImageView = (ImageView) findViewById(R.id.rightImageView);
        header = findViewById(R.id.title_bar_layout);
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
     * Overload taking a String, so calls with a String argument land here and write to the custom
     * title bar, not the window title; initBase must have found the view first.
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
        long currentClickTime = System.currentTimeMillis();
        // Example: clicks at 5000 ms and 5600 ms differ by 600, which is under 1000, so the second
        // is dropped and lastClickTime stays 5000. A click at 6100 passes and becomes the new
        // mark.
        if (currentClickTime - lastClickTime < 1 * 1000) {
            Log.d(tag, "please do not click many times in so short time.");
            return;
        }
        lastClickTime = currentClickTime;
        noDoubleClick(v);
    }

    /**
     * Left text and left image share onLeftClick, and the right ones share onRightClick; other
     * ids, such as the title, are ignored.
     */
    public void noDoubleClick(View view) {
        switch (view.getId()) {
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

    /**
     * The default left action closes the screen through UiSwitchUtil; override it to change that.
     */
    protected void onLeftClick() {
        UiSwitchUtil.finish(this);
    }

    protected void onRightClick() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Only an exit animation is given (enter is 0), sliding the closing screen out to the
        // right.
        overridePendingTransition(0, R.anim.base_slide_right_out);
    }

    /**
     * EventBus finds handlers named onEvent. With its default event inheritance, this Object
     * handler matches every posted event and does nothing unless overridden.
     */
    public void onEvent(Object event) {

    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    /**
     * Default false means onCreate uses plain register.
     */
    protected boolean isStickyAvailable() {
        return false;
    }

    @Override
    protected void onDestroy() {
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取头部部分
     */
    public View getHeader() {
        return header;
    }

    /**
     * 设置头部
     */
    public void setHeader(View header) {
        this.header = header;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause reported in pairs for each activity.
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

}
