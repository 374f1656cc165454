/*
 * Shows one category of the user's routes, chosen by the "wayType" intent extra (1 to 4), as a
 * pager of three fragments with swiping disabled: the route list, a blank page and the download
 * history. Each fragment receives the pager so it can switch pages itself. initTitle recomputes
 * the title and the right icon from wayType and the page index on every pager scroll callback and
 * after left-button navigation. The left button closes the activity from the first two pages and
 * goes back to the list from the others, while the right button acts per wayType.
 */
package com.duowan.android.xianlu.biz.my;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.biz.detail.BaseActivity;
import com.duowan.android.xianlu.biz.my.fragment.MyWayBlankFragment;
import com.duowan.android.xianlu.biz.my.fragment.MyWayDownloadHisFragment;
import com.duowan.android.xianlu.biz.my.fragment.MyWayListFragment;
import com.duowan.android.xianlu.common.view.viewpager.NoScrollViewPager;
import com.duowan.android.xianlu.util.ToastUtil;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.log.Log;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 我的相关线路列表，【我的-&gt;xx线路】
 *
 */
public class MyWayListActivity extends BaseActivity {

    private static final String tag = MyWayListActivity.class.getName();

    private String loginUid;

    private List<Fragment> fragmentList;

    /**
     * Page indices; the first three equal the positions of the fragments added in initView.
     */
    public static int MY_WAY_LIST = 0;
    public static int MY_WAY_BLANK = 1;
    public static int MY_WAY_DOWNLOAD_HIS = 2;
    public static int MY_WAY_DO_IMPORT = 3;

    /**
     * Route category from the intent, -1 when absent; with -1 getTitleName yields an empty title
     * and initTitle changes only the title and the left icon.
     */
    private int wayType;

    NoScrollViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(tag, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_way_list_activity);
        initBase();
        initView();
        // Runs after initView because the title depends on wayType, which initView reads.
        initTitle(MY_WAY_LIST);
    }

    private void initView() {
        loginUid = UserUtil.getLoginUid();
        wayType = getIntent().getIntExtra("wayType", -1);
        Log.i(tag, String.format("initView loginUid=%s, wayType=%s", loginUid, wayType));
        mViewPager = (NoScrollViewPager) findViewById(R.id.a_myway_list_ViewPager);
        mViewPager.setNoScroll(true);
        fragmentList = new ArrayList<Fragment>();
        MyWayListFragment wayListFragment = new MyWayListFragment();
        wayListFragment.setViewPager(mViewPager);
        fragmentList.add(wayListFragment);
        MyWayBlankFragment blankFragment = new MyWayBlankFragment();
        blankFragment.setViewPager(mViewPager);
        fragmentList.add(blankFragment);
        MyWayDownloadHisFragment downloadHis = new MyWayDownloadHisFragment();
        downloadHis.setViewPager(mViewPager);
        fragmentList.add(downloadHis);
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), fragmentList));
        // Registered before the first setCurrentItem so scroll callbacks from it also refresh the
        // title.
        mViewPager.setOnPageChangeListener(onPageChangeListener);
        mViewPager.setCurrentItem(MY_WAY_LIST);
    }

    /**
     * The title is refreshed in onPageScrolled, which reports the first visible page on every
     * scroll step, rather than in onPageSelected, which is left empty.
     */
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageScrollStateChanged(int state) {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            initTitle(position);
        }

        public void onPageSelected(int position) {
        }
    };

    /**
     * Sets the title for the given page, shows the left icon and, per wayType, sets the right
     * icon; for wayType 3 the right icon becomes the import drawable on every page except the
     * download history.
     */
    private void initTitle(int index) {
        super.setTitle(getTitleName(index));
        super.setLeftImageViewVisible(View.VISIBLE);
        if (wayType == 1) {
        } else if (wayType == 2) {
            if (MY_WAY_DO_IMPORT == index) {
                super.setRightImageViewVisible(View.GONE);
            } else {
                super.setRightImageViewVisible(View.GONE);
            }
        } else if (wayType == 3) {
            if (MY_WAY_DOWNLOAD_HIS == index) {
                super.setRightImageViewVisible(View.GONE);
            } else {
                super.setRightImageViewVisible(View.VISIBLE);
                rightImageView.setImageDrawable(getResources().getDrawable(R.drawable.import_20));
            }
        } else if(wayType == 4){
            // 收藏的线路
        }
    }

    /**
     * Builds the title from wayType and page: 1 gives the recorded-routes title and 2 the
     * imported-routes title on any page. 3 gives the download-history title on page 2 and the
     * downloaded-routes title elsewhere, and 4 gives the select-route title on index 3 and the
     * favourites title elsewhere. Any other wayType returns the empty string.
     */
    private String getTitleName(int index) {
        String tittle  = "";
        if (wayType == 1) {
            tittle = "录制的线路";
        } else if (wayType == 2) {
            tittle = "导入的线路";
        } else if (wayType == 3) {
            return MY_WAY_DOWNLOAD_HIS == index ? "下载历史" : "下载的线路";
        }else if(wayType == 4){
            return MY_WAY_DO_IMPORT == index ? "选择线路" : "收藏的线路";
        }
        return tittle;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * From the list or blank page the activity closes; from page 2 or 3 it returns to the list
     * without animation and resets the title for the list page.
     */
    @Override
    protected void onLeftClick() {
        if (MY_WAY_LIST == mViewPager.getCurrentItem()) {
            UiSwitchUtil.finish(this);
        } else if (MY_WAY_BLANK == mViewPager.getCurrentItem()) {
            UiSwitchUtil.finish(this);
        } else if (MY_WAY_DOWNLOAD_HIS == mViewPager.getCurrentItem()) {
            mViewPager.setCurrentItem(MY_WAY_LIST, false);
            initTitle(MY_WAY_LIST);
        } else if (MY_WAY_DO_IMPORT == mViewPager.getCurrentItem()) {
            mViewPager.setCurrentItem(MY_WAY_LIST, false);
            initTitle(MY_WAY_LIST);
        }
    }

    /**
     * Per category: wayType 2 shows a "feature in development" toast, wayType 3 opens the download
     * history and hides the icon, and 1 and 4 do nothing.
     */
    @Override
    protected void onRightClick() {
        if (wayType == 1) {

        } else if (wayType == 2) {
            ToastUtil.show(this, "导入线路功能正在开发中，敬请期待");
        } else if (wayType == 3) {
            mViewPager.setCurrentItem(MY_WAY_DOWNLOAD_HIS, false);
            super.setRightImageViewVisible(View.GONE);
        } else if(wayType == 4){
            
        }
    }

    @Override
    protected void onStop() {
        Log.v(tag, "onStop");
        super.onStop();
    }

    public static Handler handler;

    /**
     * Serves the prebuilt fragments by position; a null or empty list gives a count of 0 and
     * getItem returns null. Page titles are null.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        List<Fragment> fragmentList;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public MyPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            if (fragmentList == null || fragmentList.size() <= 0) {
                return null;
            }
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList != null && fragmentList.size() > 0 ? fragmentList.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }
}
