/*
 * Base fragment that hooks subclasses into the default EventBus, a shared Volley request queue,
 * Umeng page statistics and a common title bar. onCreate registers the fragment, sticky or plain
 * depending on isStickyAvailable, and onDestroy unregisters it. onResume and onPause bracket page
 * tracking. Once the view exists, initBase finds the title bar views and sends their clicks
 * through a one-second debounce in onClick, then to noDoubleClick. noDoubleClick calls the
 * overridable onTitleClick, onLeftClick or onRightClick hooks.
 */
package com.duowan.android.xianlu.biz.bus;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.NoProguardInterface;
import com.duowan.android.xianlu.common.volley.RequestQueueSingleton;
import de.greenrobot.event.EventBus;
import com.duowan.android.xianlu.util.log.Log;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, NoProguardInterface {
    /**
     * Assigned only inside the registration branch of onCreate, so it stays null if the fragment
     * was already registered or registration threw first.
     */
    protected RequestQueue mQueue;
    TextView leftText, titleTextView, rightText;
    /**
     * Found under R.id.leftImageView but cast to TextView, so the layout view with that id must be
     * a TextView.
     */
    TextView leftImageView;
    ImageView rightImageView;
    View header;

    private static final String tag = BaseFragment.class.getName();
    /**
     * Time of the last accepted click in ms; starting at 0 lets the first click through.
     */
    private long lastClickTime = 0;

    /**
     * A one-argument onEvent is what EventBus looks for when registering. This empty default gives
     * every subclass such a method, and subclasses override it to react to posted events.
     */
    public void onEvent(Object event) {
    }

    /**
     * Subclasses return true to register with registerSticky, which also hands them the latest
     * sticky events at registration time.
     */
    protected boolean isStickyAvailable() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The guard keeps a repeated onCreate from registering the same object twice, which
            // EventBus rejects with an exception.
            if (!EventBus.getDefault().isRegistered(this)) {
                if (isStickyAvailable()) {
                    EventBus.getDefault().registerSticky(this);
                } else {
                    EventBus.getDefault().register(this);
                }

                mQueue = RequestQueueSingleton.getRequestQueue(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View getHeader() {
        return header;
    }

    /**
     * Must run after the fragment's view is created, since getView() is dereferenced for every
     * lookup.
     */
    protected void initBase() {
        titleTextView = (TextView) getView().findViewById(R.id.titleTextView);
        leftText = (TextView) getView().findViewById(R.id.leftText);
        rightText = (TextView) getView().findViewById(R.id.rightText);
        leftImageView = (TextView) getView().findViewById(R.id.leftImageView);
        header = getView().findViewById(R.id.title_bar_layout);
        rightImageView = (ImageView) getView().findViewById(R.id.rightImageView);

        // Only the title view is null-checked, so a layout that has a title must also contain the
        // other five ids. By default the title is shown and the four side controls are hidden
        // until a subclass calls the visibility setters.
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

            // Only rightImageView gets a long-click listener, so the rightText case in onLongClick
            // is reached only if a subclass attaches one.
            rightImageView.setOnLongClickListener(this);

            header.setOnClickListener(this);
        }
    }

    /**
     * These setters assume initBase has run and found the views; otherwise they throw
     * NullPointerException.
     */
    protected void setTitle(String title) {
        titleTextView.setText(title);
    }

    protected void setLeftText(String title) {
        leftText.setText(title);
    }

    protected void setRightText(String title) {
        rightText.setText(title);
    }

    protected void setLeftTextVisible(int visible) {
        leftText.setVisibility(visible);
    }

    protected void setRightTextVisible(int visible) {
        rightText.setVisibility(visible);
    }

    protected void setRightImageViewVisible(int visible) {
        rightImageView.setVisibility(visible);
    }

    protected void setLeftImageViewVisible(int visible) {
        leftImageView.setVisibility(visible);
    }

    protected ImageView getRightImageView() {
        return rightImageView;
    }

    protected TextView getLeftImageView() {
        return leftImageView;
    }

    @Override
    public void onClick(View v) {
        // One timestamp is shared by all views, so the window spans buttons. With a click accepted
        // at 5000 ms, a click at 5600 ms on any view is dropped (600 < 1000) and leaves
        // lastClickTime unchanged. A click at 6000 ms runs.
        long currentClickTime = System.currentTimeMillis();

        if (currentClickTime - lastClickTime >= 1000) {
            lastClickTime = currentClickTime;
            noDoubleClick(v);
        } else {
            Log.d(tag, "please do not click many times in so short time.");
        }
    }

    /**
     * Maps view ids to hooks and ignores unknown ids. It is public, so calling it directly skips
     * the debounce in onClick.
     */
    public void noDoubleClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_layout:
                onTitleClick();
                break;

            case R.id.rightText:
            case R.id.rightImageView:
                onRightClick();
                break;

            case R.id.leftText:
            case R.id.leftImageView:
                onLeftClick();
                break;

            default:
                break;
        }
    }

    protected void onTitleClick() {

    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.rightText:
            case R.id.rightImageView:
                onRightLongClick();
                break;
        }
        // Returning false leaves the long press unconsumed, so Android still delivers the normal
        // click on release, which then goes through the debounce.
        return false;
    }

    protected void onLeftClick() {

    }

    protected void onRightClick() {

    }

    protected void onRightLongClick() {

    }

    @Override
    public void onDestroy() {
        try {
            // Unregistering before super.onDestroy stops events from reaching a destroyed
            // fragment. The isRegistered check skips fragments whose registration never happened.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        android.util.Log.i("ffff", "this.getClass().getSimpleName()" + this.getClass().getSimpleName());
        // The page name is the runtime subclass's simple name, and onPause ends that same name, so
        // each resume/pause pair is logged under the concrete fragment.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

}
