/*
 * Hosts eight settings screens as fragments in a NoScrollViewPager with swiping turned off, so
 * pages change only through setCurrentItem calls. Each fragment is handed the pager so it can
 * switch pages itself. onCreate sets the layout, calls initBase, then initView, which reads the
 * intent extras, builds the fragment list in the order given by MySetFragmentPage and opens the
 * requested page. The back key returns to the main page, and the closeWhenReturn extra lets back
 * close the activity straight from the two notice pages.
 */
package com.duowan.android.xianlu.biz.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.KeyEvent;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.detail.BaseActivity;
import com.duowan.android.xianlu.biz.my.fragment.MySetAboutFragment;
import com.duowan.android.xianlu.biz.my.fragment.MySetAccountSecurityFragment;
import com.duowan.android.xianlu.biz.my.fragment.MySetBindAccountFragment;
import com.duowan.android.xianlu.biz.my.fragment.MySetBindPhoneFragment;
import com.duowan.android.xianlu.biz.my.fragment.MySetMainFragment;
import com.duowan.android.xianlu.biz.my.fragment.MySetMsgNoticeFragment;
import com.duowan.android.xianlu.biz.my.fragment.MySetNaviNoticeFragment;
import com.duowan.android.xianlu.biz.my.fragment.MySetSuggestFragment;
import com.duowan.android.xianlu.common.view.viewpager.NoScrollViewPager;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.log.Log;

import java.util.ArrayList;
import java.util.List;

public class MySetActivity extends BaseActivity {

    private static final String tag = MySetActivity.class.getName();

    private String loginUid;

    /**
     * Read from the "closeWhenReturn" intent extra, false when absent; only onKeyDown reads it.
     */
    private boolean closeWhenReturn = false;

    /**
     * A fragment's index in this list is its page number, so the add order in initView must match
     * the MySetFragmentPage constants.
     */
    List<Fragment> fragmentList;

    NoScrollViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(tag, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_set_activity);
        initBase();
        initView();

    }

    private void initView() {
        try {
            loginUid = UserUtil.getLoginUid();
            // Page to open first, defaulting to MY_SET_MAIN (0); a caller passing
            // MY_SET_MSG_NOTICE (4) lands directly on the message notice page.
            int fragmentPage = getIntent().getIntExtra("fragmentPage", MySetFragmentPage.MY_SET_MAIN);
            closeWhenReturn = getIntent().getBooleanExtra("closeWhenReturn", false);
            Log.i(tag, String.format("initView loginUid=%s, closeWhenReturn=%s", loginUid, closeWhenReturn));
            mViewPager = (NoScrollViewPager) findViewById(R.id.a_myset_viewPager);
            // With swiping disabled, the only ways to change page are the fragments' own calls on
            // the pager and the back handling in onKeyDown.
            mViewPager.setNoScroll(true);
            // Eight fragments added in page-number order 0 to 7; reordering these blocks would
            // desync them from MySetFragmentPage.
            fragmentList = new ArrayList<Fragment>();
            MySetMainFragment mySetMain = new MySetMainFragment();
            mySetMain.setViewPager(mViewPager);
            fragmentList.add(mySetMain);
            MySetAccountSecurityFragment mySetAccountSecurity = new MySetAccountSecurityFragment();
            mySetAccountSecurity.setViewPager(mViewPager);
            fragmentList.add(mySetAccountSecurity);
            MySetBindPhoneFragment mySetBindPhone = new MySetBindPhoneFragment();
            mySetBindPhone.setViewPager(mViewPager);
            fragmentList.add(mySetBindPhone);
            MySetBindAccountFragment mySetBindAccount = new MySetBindAccountFragment();
            mySetBindAccount.setViewPager(mViewPager);
            fragmentList.add(mySetBindAccount);
            MySetMsgNoticeFragment mySetMsgNotice = new MySetMsgNoticeFragment();
            mySetMsgNotice.setViewPager(mViewPager);
            fragmentList.add(mySetMsgNotice);
            MySetNaviNoticeFragment myNaviNotice = new MySetNaviNoticeFragment();
            myNaviNotice.setViewPager(mViewPager);
            fragmentList.add(myNaviNotice);
            MySetSuggestFragment mySetSuggest = new MySetSuggestFragment();
            mySetSuggest.setViewPager(mViewPager);
            fragmentList.add(mySetSuggest);
            MySetAboutFragment mySetAbout = new MySetAboutFragment();
            mySetAbout.setViewPager(mViewPager);
            fragmentList.add(mySetAbout);
            mViewPager.setAdapter(new MySetPagerAdapter(getSupportFragmentManager(), fragmentList));
            // Must come after setAdapter: ViewPager ignores setCurrentItem while it has no adapter
            // or no pages.
            mViewPager.setCurrentItem(fragmentPage);
            // Keeps up to six pages on each side of the current one alive; from page 0 that holds
            // pages 0 to 6, and page 7 is only created once the current page is 1 or higher.
            mViewPager.setOffscreenPageLimit(6);

        } catch (Exception e) {
            Log.e(tag, e.getMessage(), e);

        }
    }

    /**
     * Only the first back press (repeat count 0) is intercepted. It goes to the default handling
     * on the main page, or on page 4 or 5 when closeWhenReturn is set; otherwise it jumps to page
     * 0 and returns false. Example: opened on page 4 with closeWhenReturn false, the first back
     * shows page 0 and the second one reaches super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mViewPager.getCurrentItem() == MySetFragmentPage.MY_SET_MAIN) {
                b = super.onKeyDown(keyCode, event);
            } else if (closeWhenReturn
                    && (mViewPager.getCurrentItem() == MySetFragmentPage.MY_SET_MSG_NOTICE
                            || mViewPager.getCurrentItem() == MySetFragmentPage.MY_SET_NAVI_NOTICE)) {
                b = super.onKeyDown(keyCode, event);
            } else {
                // Jumps without a scroll animation; b stays false, so the key is reported as not
                // consumed.
                mViewPager.setCurrentItem(MySetFragmentPage.MY_SET_MAIN, false);
            }
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    /**
     * FragmentPagerAdapter serving the prebuilt fragments by position; created fragments stay in
     * the fragment manager. A null list gives a count of 0 and a null item.
     */
    class MySetPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragmentList;

        public MySetPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public MySetPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList != null ? fragmentList.get(position) : null;
        }

        @Override
        public int getCount() {
            return fragmentList != null ? fragmentList.size() : 0;
        }

    }

    /**
     * Same list-backed behaviour on FragmentStatePagerAdapter, which destroys off-screen fragments
     * and keeps only their saved state.
     */
    class MySetStatePagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragmentList;

        public MySetStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public MySetStatePagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList != null ? fragmentList.get(position) : null;
        }

        @Override
        public int getCount() {
            return fragmentList != null ? fragmentList.size() : 0;
        }

    }

    /**
     * Page numbers matching the fragment order in initView; used as values of the "fragmentPage"
     * extra and in onKeyDown.
     */
    public static class MySetFragmentPage {
        public static int MY_SET_MAIN = 0;
        public static int MY_SET_ACCOUNT_SECURITY = 1;
        public static int MY_SET_BIND_PHONE = 2;
        public static int MY_SET_BIND_ACCOUNT = 3;
        public static int MY_SET_MSG_NOTICE = 4;
        public static int MY_SET_NAVI_NOTICE = 5;
        public static int MY_SET_SUGGEST = 6;
        public static int MY_SET_ABOUT = 7;
    }
}
