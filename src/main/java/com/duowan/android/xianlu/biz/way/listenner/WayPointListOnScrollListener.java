/*
 * Reacts to scrolling of the way-detail list. While the list header sits at the top, it hides the
 * map layout and redraws the shown way's points; otherwise it shows the map. It also works out the
 * scroll direction from the first visible item and that item's on-screen Y. Scrolling up hides the
 * bottom tab and scrolling down shows it. The direction fields carry state from one onScroll call
 * to the next.
 */
package com.duowan.android.xianlu.biz.way.listenner;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;
import com.duowan.android.xianlu.biz.way.model.LocInfoManager;
import com.duowan.android.xianlu.biz.way.model.WayEditAndShowConstants;
import com.duowan.android.xianlu.biz.way.utils.BaiduMapUtils;

import java.util.List;

/**
 * 用户滚动列表时显示和隐藏相关的
 */
public class WayPointListOnScrollListener implements AbsListView.OnScrollListener {

    private Activity activity;
    // 主体的listview
    private ListView aWayShowLvMainList;
    // listview的头部
    private LinearLayout aWayShowLlTt;
    // 地图的布局
    private RelativeLayout bmapViewLayout;
    // 百度地图
    private BaiduMap mBaiduMap;

    // 一些记录量
    private int lvIndex;
    /**
     * Last first-visible position and screen Y of the first child; both are compared on each
     * scroll to detect direction.
     */
    private int mListViewFirstItem = 0;
    private int mScreenY = 0;
    /**
     * Last direction, reused when neither the position nor the Y changed.
     */
    private boolean mIsScrollToUp = false;

    // 底部tab，需要随着人们滑动来显示和隐藏
    private LinearLayout aWayShowLlBottomTab;

    public WayPointListOnScrollListener(Activity activity, ListView aWayShowLvMainList, LinearLayout aWayShowLlTt, RelativeLayout bmapViewLayout, BaiduMap mBaiduMap,
            LinearLayout aWayShowLlBottomTab) {
        this.activity = activity;
        this.aWayShowLvMainList = aWayShowLvMainList;
        this.aWayShowLlTt = aWayShowLlTt;
        this.bmapViewLayout = bmapViewLayout;
        this.mBaiduMap = mBaiduMap;
        this.aWayShowLlBottomTab = aWayShowLlBottomTab;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // At the top means the header is not scrolled above the list and item 0 is first. The map
        // is redrawn on every such scroll event, not just once.
        if (aWayShowLlTt.getTop() >= 0 && firstVisibleItem < 1) {
            bmapViewLayout.setVisibility(View.INVISIBLE);
            if (WayEditAndShowConstants.WAY_SHOWING != null) {
                List<LatLng> latLngLs = LocInfoManager.getLatLngLs(WayEditAndShowConstants.WAY_SHOWING.getPoses());
                BaiduMapUtils.showPosOnMap(activity, mBaiduMap, false, null, latLngLs);
            }
        } else {
            bmapViewLayout.setVisibility(View.VISIBLE);
        }

        // 自动隐藏和显示tab界面
        checkScrollDirection(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    public void checkScrollDirection(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int cnt = aWayShowLvMainList.getChildCount();
        if (cnt > 0) {
            int position = firstVisibleItem - aWayShowLvMainList.getFirstVisiblePosition();
            View v = aWayShowLvMainList.getChildAt(0);
            int[] locations = new int[2];
            if (v != null) {
                v.getLocationOnScreen(locations);// 获取在整个屏幕内的绝对坐标
            }

            boolean isScrollToUp = false;
            // A change of first visible item decides the direction on its own: a larger index
            // means the content moved up, so 3 to 4 hides the tab. The Y baseline then resets to
            // the new first child.
            if (firstVisibleItem != mListViewFirstItem) {
                isScrollToUp = firstVisibleItem > mListViewFirstItem ? true : false;

                mListViewFirstItem = firstVisibleItem;
                mScreenY = locations[1];
            } else {
                // With the same first item, its screen Y decides: a smaller Y than before means an
                // upward scroll, so 300 to 280 hides the tab.
                if (mScreenY > locations[1]) {
                    // 往上滑，tab隐藏
                    isScrollToUp = true;
                } else if (mScreenY < locations[1]) {
                    // 往下滑，tab出现
                    isScrollToUp = false;
                } else {
                    // No movement keeps the previous direction, so the tab stays as it was.
                    isScrollToUp = mIsScrollToUp ? true : false;
                }
                mScreenY = locations[1];
            }
            mIsScrollToUp = isScrollToUp;

            // 显示或者隐藏
            if (isScrollToUp) {
                // INVISIBLE rather than GONE keeps the tab's space in the layout.
                aWayShowLlBottomTab.setVisibility(View.INVISIBLE);
            } else {
                aWayShowLlBottomTab.setVisibility(View.VISIBLE);
            }
        }
    }
}
