/*
 * Shows a user's saved routes in a pull-to-refresh list, starting from a locally stored list and,
 * when allowed, adding data from the server. onActivityCreated builds the views and starts a
 * background thread to read the local list. That thread posts back to the main-thread handler,
 * which either shows the local list or requests the first page. Pull-down prepends newer routes
 * and pull-up appends the next page, both through Volley requests on mQueue. Each load ends in
 * noticeUIThread, whose message tells the handler to refresh the list or to move the ViewPager to
 * the blank page.
 */
package com.duowan.android.xianlu.biz.my.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.NoProguardInterface;
import com.duowan.android.xianlu.biz.bus.BaseFragment;
import com.duowan.android.xianlu.biz.bus.CommonEvent;
import com.duowan.android.xianlu.biz.my.MyWayListActivity;
import com.duowan.android.xianlu.biz.my.adapter.WayListAdapter;
import com.duowan.android.xianlu.biz.my.listener.WayListOnItemClickListener;
import com.duowan.android.xianlu.biz.my.util.MyWayUtil;
import com.duowan.android.xianlu.biz.way.api.WayApi;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.common.page.LoadingPage;
import com.duowan.android.xianlu.common.volley.BaseStringRequest;
import com.duowan.android.xianlu.lib.xlistview.XListView;
import com.duowan.android.xianlu.lib.xlistview.listener.XListViewOnScrollListener;
import com.duowan.android.xianlu.sqlite.dao.UserWayRelDao;
import com.duowan.android.xianlu.util.BaseTools;
import com.duowan.android.xianlu.util.BuildServerResult;
import com.duowan.android.xianlu.util.Result;
import com.duowan.android.xianlu.util.ServicePath;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.collection.MapUtil;
import com.duowan.android.xianlu.util.log.Log;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/****
 * 我的路线列表
 */
public class MyWayListFragment extends BaseFragment implements NoProguardInterface {
    private static final String tag = MyWayListFragment.class.getSimpleName();

    /**
     * Message codes read by MyWayListHandler.handleMessage; SHOW_BLANK_PAGE and HIDE_LOADING_PAGE
     * share the value 1, so a message with what = 1 takes the blank-page branch.
     */
    public static final int UPDATE_LIST_VIEW = 0; // 刷新ListView
    public static final int SHOW_BLANK_PAGE = 1; // 显示空白页面
    public static final int HIDE_LOADING_PAGE = 1; // 隐藏loading页面

    /**
     * Page size for every request. The first load asks for page * pageSize rows, and a reply
     * shorter than this marks the end of the list.
     */
    private static final Integer pageSize = 8;

    private Activity activity;

    private String queryUid;
    private String loginUid;
    private String token;
    /**
     * Read from the activity intent in initView, and -1 when the extra is absent. The value 3
     * limits the screen to the local list.
     */
    private int wayType;

    /**
     * Next page to request, starting at 1. It is incremented only after a successful, non-empty
     * reply from getMyWayList or getMyWayNextPageList.
     */
    private Integer page = 1;

    private UserWayRelDao userWayRelDao;

    private LoadingPage loadingPage;

    private WayListAdapter mListAdapter;
    private XListView mXListView;

    /**
     * Created on the main thread in initView, so it is bound to the main looper. Posted runnables
     * and sent messages therefore touch the adapter and views on the UI thread.
     */
    public MyWayListHandler handler;
    /**
     * Written by the background thread in getMyWayLocalList and used as the fallback content
     * whenever the server cannot supply data.
     */
    private List<WayManager> localWayList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_way_list, container, false);
    }

    /**
     * initView must run before the thread starts, because getMyWayLocalList reads wayType and
     * posts to handler. The loading page is shown in the same main-thread call, so it is visible
     * before any posted runnable or message can hide it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(tag, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        initBase();
        initView();

        new Thread() {
            @Override
            public void run() {
                getMyWayLocalList();
            }
        }.start();

        loadingPage.show(mXListView);
    }

    /**
     * Collects the login and query ids and wires the list view together. The handler is built
     * last, so it captures viewPager as it stands now. setViewPager must therefore be called
     * before onActivityCreated, or the blank-page switch is skipped.
     */
    private void initView() {
        activity = getActivity();
        loginUid = UserUtil.getLoginUid();
        token = UserUtil.getUserToken();
        queryUid = activity.getIntent().getStringExtra("queryUid");
        wayType = activity.getIntent().getIntExtra("wayType", -1);

        Log.i(tag, String.format("initView loginUid=%s, queryUid=%s, wayType=%s",
                        loginUid, queryUid, wayType));

        loadingPage = new LoadingPage(activity, null);

        userWayRelDao = new UserWayRelDao(activity);

        // listView
        mListAdapter = new WayListAdapter(activity, MyWayUtil.getWaySortType(wayType));
        mXListView = (XListView) getView().findViewById(R.id.f_myway_list_ptr_list_view);
        mXListView.setPullLoadEnable(true);
        mXListView.setAdapter(mListAdapter);
        mXListView.setXListViewListener(new MyWayXListViewListener());
        // The scroll listener gets the list view itself; the item click listener opens items
        // through the activity.
        mXListView.setOnScrollListener(new XListViewOnScrollListener(mXListView));
        mXListView.setOnItemClickListener(new WayListOnItemClickListener(activity));

        handler = new MyWayListHandler(mXListView, mListAdapter, viewPager, loadingPage);
    }

    /**
     * Runs on the background thread started in onActivityCreated. The local list is read here,
     * and the adapter is filled on the main thread that created the handler.
     */
    private void getMyWayLocalList() {
        localWayList = MyWayUtil.getLocalWayListByType(wayType);

        handler.post(new Runnable() {
            @Override
            public void run() {
                // No server request is made for wayType 3 or for an invalid queryUid. In both
                // cases the local list is shown as is.
                if (wayType == 3) {
                    Log.e(tag, "download way list, only show localWayList");
                    mListAdapter.addList(localWayList);
                    noticeUIThread();
                } else if (!UserUtil.isUidValid(queryUid)) {
                    Log.e(tag, "queryUid is null, only show localWayList");
                    mListAdapter.addList(localWayList);
                    noticeUIThread();
                } else {
                    getMyWayList();
                }
            }
        });
    }

    /**
     * 获取我的路线列表接口
     */
    private void getMyWayList() {

        // Without a network the local list is shown and no request is sent, so the screen still
        // leaves the loading state.
        if (!BaseTools.isNetworkAvailable(activity)) {
            Log.e(tag, "network is unavailable");
            mListAdapter.addList(localWayList);
            noticeUIThread();
            return;
        }

        // The first load fetches everything up to the current page in one request. For example,
        // page 1 gives limit = 1 * 8 = 8.
        int orderBy = 1;
        int limit = page * pageSize;
        String myWayUrl = String.format(ServicePath.getInstance().getMyWayList, loginUid, token, queryUid,
                        wayType, orderBy, limit);
        Log.w(tag, "getMyWayList queryUid=" + queryUid + ", wayType=" + wayType + ", limit=" + limit);

        BaseStringRequest stringRequest = new BaseStringRequest(myWayUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(tag, "getMyWayList response=" + response);
                        List<WayManager> xListViewList = null;

                        // On success with at least one row, server rows are merged with the local
                        // list and page advances. Otherwise only the local list is shown and the
                        // server message is logged.
                        Result result = BuildServerResult.buildWayManager(response);
                        if (result.isSuccess() && result.getResultList() != null
                                        && !result.getResultList().isEmpty()) {
                            xListViewList =
                                            MyWayUtil.mergeWayList(localWayList,
                                                            (List<WayManager>) result.getResultList());
                            page++;

                            // For example, a reply of 5 rows with pageSize 8 disables further
                            // pull-up loading.
                            if (result.getResultList().size() < pageSize) { // 返回的结果少于pageSize条，说明没有更多数据了。
                                mXListView.setNoMoreFromEnd(true);
                            }
                        } else {
                            xListViewList = localWayList;

                            Log.e(tag, result.getMessage());
                        }

                        // The refresh state ends on both paths before the adapter is filled. The
                        // error listener does the same and falls back to the local list.
                        mXListView.onRefreshComplete();
                        mListAdapter.addList(xListViewList);
                        noticeUIThread();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mXListView.onRefreshComplete();
                        mListAdapter.addList(localWayList);
                        noticeUIThread();

                        Log.e(tag, error.getMessage(), error);
                    }
                });

        mQueue.add(stringRequest);
    }

    /**
     * Pull-down handler. It sends the ids of the routes already in the adapter and inserts
     * whatever the server returns at the top. With no network, or on an error or empty reply, it
     * only ends the refresh indicator.
     */
    private void getMyWayNewestList() {

        if (!BaseTools.isNetworkAvailable(activity)) {
            Log.e(tag, "network is unavailable");
            mXListView.onRefreshComplete();
            return;
        }

        // Built from the adapter's current contents, so the request reflects routes loaded by
        // earlier calls.
        String wayIds = MyWayUtil.getWayIds(mListAdapter.getList());

        String myWayUrl = String.format(ServicePath.getInstance().getMyWayNewestList, loginUid, token, queryUid,
                        wayType, wayIds, pageSize);
        Log.w(tag, "getMyWayNewestList queryUid=" + queryUid + ", wayType=" + wayType + ", wayIds=" + wayIds);

        BaseStringRequest stringRequest = new BaseStringRequest(myWayUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(tag, "getMyWayNewestList, response=" + response);

                Result result = BuildServerResult.buildWayManager(response);
                if (result.isSuccess() && result.getResultList() != null && !result.getResultList().isEmpty()) {
                    List<WayManager> xlistView = (List<WayManager>) result.getResultList();

                    // Index 0 puts newer routes above the existing ones instead of appending them.
                    mListAdapter.addList(0, xlistView);
                    noticeUIThread();
                }

                mXListView.onRefreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(tag, error.getMessage(), error);
                mXListView.onRefreshComplete();
            }
        });

        mQueue.add(stringRequest);
    }


    /**
     * Pull-up handler. It appends one more page using the getMyWayList URL template, filled with
     * page and pageSize in the last two slots.
     */
    private void getMyWayNextPageList() {

        if (!BaseTools.isNetworkAvailable(activity)) {
            Log.e(tag, "network is unavailable");
            mXListView.onRefreshComplete();
            return;
        }

        String myWayUrl = String.format(ServicePath.getInstance().getMyWayList, loginUid, token, queryUid,
                        wayType, page, pageSize);

        Log.w(tag, "getMyWayNextPageList queryUid=" + queryUid + ", wayType=" + wayType + ", page=" + page);

        BaseStringRequest stringRequest = new BaseStringRequest(myWayUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(tag, "getMyWayNextPageList, response=" + response);

                Result result = BuildServerResult.buildWayManager(response);
                if (result.isSuccess() && result.getResultList() != null && !result.getResultList().isEmpty()) {
                    List<WayManager> waysList = (List<WayManager>) result.getResultList();

                    mListAdapter.addList(waysList);
                    noticeUIThread();

                    // page moves forward only on a non-empty reply, so a failed request retries
                    // the same page on the next pull-up.
                    page++;
                } else {
                    // An unsuccessful or empty reply stops further loading from the end; a network
                    // error does not.
                    mXListView.setNoMoreFromEnd(true);
                }

                mXListView.onRefreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(tag, error.getMessage(), error);
                mXListView.onRefreshComplete();
            }
        });

        mQueue.add(stringRequest);
    }

    /**
     * Both callbacks defer their request through handler, so it runs on the main thread after the
     * gesture is handled: 500 ms for refresh, 10 ms for load-more.
     */
    private class MyWayXListViewListener implements XListView.IXListViewListener {
        @Override
        public void onRefresh() { // 下拉刷新
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getMyWayNewestList();
                }
            }, 500);
        }

        @Override
        public void onLoadMore() { // 上拉加载
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getMyWayNextPageList();
                }
            }, 10);
        }
    }

    /**
     * Chooses the message from the adapter's contents after it was filled. A null or empty list
     * sends SHOW_BLANK_PAGE; otherwise UPDATE_LIST_VIEW is sent.
     */
    private void noticeUIThread() {
        Message message = new Message();
        if (mListAdapter.getList() == null || mListAdapter.getList().isEmpty()) {
            message.what = SHOW_BLANK_PAGE;
        } else {
            message.what = UPDATE_LIST_VIEW;
        }
        handler.sendMessage(message);
    }

    /****
     * 主线更新UI handler
     */
    private static class MyWayListHandler extends Handler {

        /**
         * Weak references let the views and adapter be collected while messages are still queued.
         * Each branch therefore checks get() for null before use.
         */
        WeakReference<WayListAdapter> mListAdapterRf;
        WeakReference<XListView> mXListViewRf;
        WeakReference<ViewPager> viewPagerRf;
        WeakReference<LoadingPage> loadingPageRf;

        public MyWayListHandler(XListView xListView, WayListAdapter adapter, ViewPager viewPager,
                        LoadingPage loadingPage) {
            mXListViewRf = new WeakReference<XListView>(xListView);
            mListAdapterRf = new WeakReference<WayListAdapter>(adapter);
            viewPagerRf = new WeakReference<ViewPager>(viewPager);
            loadingPageRf = new WeakReference<LoadingPage>(loadingPage);
        }

        @Override
        public void handleMessage(Message msg) {

            // Both branches hide the loading page. Only the update branch redraws the list, and
            // only the blank branch changes the pager page.
            if (msg.what == UPDATE_LIST_VIEW) {
                // 刷新ListView
                if (mListAdapterRf.get() != null) {
                    mListAdapterRf.get().notifyDataSetChanged();
                }

                if (loadingPageRf.get() != null) {
                    loadingPageRf.get().hide(mXListViewRf.get());
                }

            } else if (msg.what == SHOW_BLANK_PAGE) {
                // 显示空白页面

                if (loadingPageRf.get() != null) {
                    loadingPageRf.get().hide(mXListViewRf.get());
                }

                // 跳到空白页面
                if (viewPagerRf.get() != null) {
                    // The second argument false switches to the blank page without a smooth
                    // scroll.
                    viewPagerRf.get().setCurrentItem(MyWayListActivity.MY_WAY_BLANK, false);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.e(tag, "onStop");
        super.onPause();
    }

    /**
     * Must be set through setViewPager before onActivityCreated, because initView hands the
     * current value to the handler.
     */
    ViewPager viewPager;

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * Updates the shown list for event codes 1003 to 1007 when the event is true. Events that are
     * not true are ignored before any lookup.
     */
    public void onEvent(CommonEvent e) {
        Log.i(tag, "CommonEvent e=" + JSON.toJSONString(e));

        if (!e.isTrue()) {
            return;
        }

        // A missing key gives the default value, and the local lookup below then decides whether a
        // replace is possible.
        String wayUuid = MapUtil.getString(e.getParaMap(), "wayUuid", "");
        WayManager way = WayApi.queryLocalWayByUuid(wayUuid);
        Log.w(tag, String.format("wayUuid=%s, way is null(%s)", wayUuid, way == null ? true : false));

        // Code 1006 removes the route by uuid without using the local lookup. Codes 1003, 1004,
        // 1005 and 1007 replace the entry with the locally stored copy.
        if (e.getEventCode() == 1006) {
            mListAdapter.deleteByUuid(wayUuid);
            mListAdapter.notifyDataSetChanged();
        } else if (e.getEventCode() == 1003 || e.getEventCode() == 1004
                        || e.getEventCode() == 1005
                        || e.getEventCode() == 1007) {
            // The replace is skipped when no local copy exists or the copy has no uuid, so the
            // list keeps its current entry.
            if (way != null && StringUtil.isNotEmpty(way.getUuid())) {
                mListAdapter.replace(way);
                mListAdapter.notifyDataSetChanged();
            }
        }
    }
}
