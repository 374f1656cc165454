/*
 * Lists one user's ways of one type in a pull-to-refresh list, combining locally stored ways with
 * pages fetched from the server. The first load runs getMyWayList on a worker thread; it either
 * shows the local ways alone or merges them with the first server page. Pulling down asks for ways
 * newer than those shown and puts them at the top, while pulling up fetches the next page using
 * the shared page counter. Each path that changes the list ends in noticeUIThread, so the handler
 * either refreshes the list or switches the pager to the blank page.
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
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.bus.BaseFragment;
import com.duowan.android.xianlu.biz.my.MyWayListActivity;
import com.duowan.android.xianlu.biz.my.adapter.WayListAdapter;
import com.duowan.android.xianlu.biz.my.listener.WayListOnItemClickListener;
import com.duowan.android.xianlu.biz.my.util.MyWayUtil;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.common.dialog.LoadingDialog;
import com.duowan.android.xianlu.common.handmark.pulltorefresh.PullToRefreshListViewUtil;
import com.duowan.android.xianlu.common.page.LoadingPage;
import com.duowan.android.xianlu.common.volley.BaseStringRequest;
import com.duowan.android.xianlu.lib.handmark.pulltorefresh.PullToRefreshBase;
import com.duowan.android.xianlu.lib.handmark.pulltorefresh.PullToRefreshListView;
import com.duowan.android.xianlu.sqlite.dao.UserWayRelDao;
import com.duowan.android.xianlu.util.BuildServerResult;
import com.duowan.android.xianlu.util.Result;
import com.duowan.android.xianlu.util.ServicePath;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.log.Log;
import com.duowan.android.xianlu.util.net.Decoder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * usage:tab page of my_way, including 下载、走过.
 */
public class MyWayDownloadHisFragment extends BaseFragment {
    private final static String tag = MyWayDownloadHisFragment.class.getName();
    /**
     * Rows per server page; this also sets the first request's start value and marks the end of
     * the list when a reply is shorter.
     */
    private final static Integer pageSize = 8;

    private Activity activity;
    private String loginUid; // 登录者
    private String token; // 登录凭证
    private String queryUid; // 查询用户
    private int wayType; // 查询线路类型

    /**
     * Built in initView on the thread that runs onActivityCreated, so runnables and messages sent
     * from the worker thread execute there.
     */
    public MyWayDHHandler handler;
    private LoadingPage loadingPage;
    private LoadingDialog loadingDialog;
    private UserWayRelDao userWayRelDao; // 用户线路关系dao
    private WayListAdapter mListAdapter; // list view adapter
    private PullToRefreshListView mListView; // 线路listview
    /**
     * Starts at 1 and rises by one only after a server reply that has rows; the first load and the
     * next-page request both read it.
     */
    private Integer page = 1; // 分页参数

    /**
     * Message codes for MyWayDHHandler; noticeUIThread picks one depending on whether the adapter
     * list is empty.
     */
    public static final int UPDATE_LIST_VIEW = 0; // 更新listview
    public static final int SHOW_BLANK_PAGE = 1; // 显示空页面
    ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_way_download_his, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(tag, "onCreate");
        super.onActivityCreated(savedInstanceState);

        initBase();
        initView();
        // The local lookup and the request setup run off the calling thread. The loading page is
        // shown right after the thread starts and is hidden only by the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getMyWayList();
            }
        }).start();
        loadingPage.show(mListView);
    }

    private void initView() {
        activity = getActivity();
        loginUid = UserUtil.getLoginUid();
        queryUid = activity.getIntent().getStringExtra("queryUid");
        wayType = activity.getIntent().getIntExtra("wayType", -1);
        token = UserUtil.getUserToken();
        Log.i(tag, String.format("initView loginUid=%s, queryUid=%s, wayType=%s", loginUid, queryUid, wayType));

        loadingPage = new LoadingPage(activity, null);
        userWayRelDao = new UserWayRelDao(activity);
        // The adapter's sort type is derived from wayType through MyWayUtil.
        mListAdapter = new WayListAdapter(activity, MyWayUtil.getWaySortType(wayType));
        mListView = (PullToRefreshListView) getView().findViewById(R.id.f_myway_downhis_ptr_list_view);
        // BOTH enables pull-down, routed to onPullDownToRefresh, and pull-up, routed to
        // onPullUpToRefresh.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new MyWayDHRefreshListener());
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new WayListOnItemClickListener(activity));
        PullToRefreshListViewUtil.initIndicator(mListView);
        // The handler stores the viewPager value held at this moment. setViewPager therefore has
        // to be called before onActivityCreated, or the blank-page switch will find no pager.
        handler = new MyWayDHHandler(mListView, mListAdapter, viewPager, loadingPage);
    }

    /**
     * 获取我的下载、走过线路列表。<br>
     * 第一页获取本地线路 + 服务端线路，其余页只获取服务端的线路。
     */
    private void getMyWayList() {
        // 1.获取本地线路列表
        final List<WayManager> localWayList = MyWayUtil.getLocalWayList(wayType, userWayRelDao);

        // 2.从服务端获取 下载、走过 线路列表。
        if (!UserUtil.isUidValid(queryUid)) {
            // Without a valid query user only local ways are shown and no request is sent. The
            // adapter is filled on the main thread that created the handler.
            Log.e(tag, "queryUid is null, only show localWayList");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mListAdapter.addList(localWayList);
                    noticeUIThread();
                }
            });
            return;
        }

        // On the first load page is 1, so start is 1 * 8 = 8; the format then gets the literal 1
        // and 8 as its last two arguments.
        int start = page * pageSize;
        String token = UserUtil.getUserToken();
        // 1-passed_way, 3-download_way
        String URL = String.format(ServicePath.getInstance().getMyWayList, loginUid, token, queryUid, wayType, 1,
                start);
        Log.w(tag, "getMyWayList queryUid=" + queryUid + ", wayType=" + wayType);

        BaseStringRequest request = new BaseStringRequest(URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(tag, "getMyWayList response=" + response);

                Result result = BuildServerResult.buildWayManager(response);
                List<WayManager> list = null;
                // Merging happens only for a successful, non-empty reply, which also moves page
                // from 1 to 2 so the first pull-up asks for page 2. A failure or an empty list
                // falls back to the local ways alone.
                if (result.isSuccess() && result.getResultList() != null && !result.getResultList().isEmpty()) {
                    // 合并显示
                    list = MyWayUtil.mergeWayList(localWayList, result.getResultList());

                    // 修改分页参数
                    page++;
                    // A reply with fewer than 8 rows is the last page, so pulling up from the end
                    // is turned off; with exactly 8 rows, paging stays open.
                    if (result.getResultList().size() < pageSize) {
                        mListView.setNoMoreFromEnd(true);
                    }
                } else {
                    list = localWayList;
                    Log.e(tag, result.getMessage());
                }

                // 更新数据源
                mListAdapter.addList(list);
                // Called after every outcome, so an empty merged list still leads to the blank
                // page.
                noticeUIThread();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 更新接收数据
                mListAdapter.addList(localWayList);
                // A failed request still shows the local ways, and switches to the blank page when
                // there are none.
                noticeUIThread();

                // 打印错误日志
                Log.e(tag, "error:" + error.getMessage(), error);
            }
        });
        // The request is only queued here; the listeners above handle the reply later.
        mQueue.add(request);
    }

    /**
     * 获取指定用户的下载、走过线路的最新列表。
     */
    private void getMyWayNewestList() {
        String token = UserUtil.getUserToken();
        // The IDs of the ways already shown go into the request together with pageSize.
        String wayIds = MyWayUtil.getWayIds(mListAdapter.getList());
        // 1-passed_way, 3-download_way
        String URL = String.format(ServicePath.getInstance().getMyWayNewestList, loginUid, token, queryUid, wayType,
                wayIds, pageSize);

        Log.w(tag, "getMyWayNewestList queryUid=" + queryUid + ", wayType=" + wayType);
        BaseStringRequest request = new BaseStringRequest(URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(tag, "getMyWayNewestList, response=" + response);

                Result result = BuildServerResult.buildWayManager(response);
                // New rows are inserted at index 0, above the existing ones; an empty or failed
                // reply leaves the list unchanged.
                if (result.isSuccess() && result.getResultList() != null && !result.getResultList().isEmpty()) {
                    List<WayManager> list = result.getResultList();
                    mListAdapter.addList(0, list);
                    noticeUIThread();
                }

                // 更新完成
                mListView.onRefreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Both outcomes call onRefreshComplete, which releases the pull-down indicator.
                Log.e(tag, error.getMessage(), error);
                // 更新完成
                mListView.onRefreshComplete();
            }
        });
        mQueue.add(request);
    }

    /**
     * 获取指定用户的下载、走过线路的下一页列表。
     */
    private void getMyWayNextPageList() {
        String token = UserUtil.getUserToken();
        // Unlike the first load, this passes page and pageSize, for example 2 and 8 after one
        // successful first load.
        String URL = String.format(ServicePath.getInstance().getMyWayList, loginUid, token, queryUid, wayType, page,
                pageSize);

        Log.w(tag, "getMyWayNextPageList queryUid=" + queryUid + ", wayType=" + wayType + ", page=" + page);
        BaseStringRequest request = new BaseStringRequest(URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(tag, "getMyWayNextPageList, response=" + response);

                Result result = BuildServerResult.buildWayManager(response);
                // page advances only when rows come back; an empty or failed reply instead marks
                // the end, so further pull-ups stop.
                if (result.isSuccess() && result.getResultList() != null && !result.getResultList().isEmpty()) {
                    List<WayManager> list = result.getResultList();
                    mListAdapter.addList(list);
                    noticeUIThread();

                    // 修改分页参数
                    page++;
                } else {
                    mListView.setNoMoreFromEnd(true);
                }

                // Ends the pull-up state whether or not rows arrived.
                mListView.onRefreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(tag, error.getMessage(), error);
                mListView.onRefreshComplete();
            }
        });
        mQueue.add(request);
    }

    /**
     * Builds a new Message whose code depends on the adapter's current list: a non-empty list
     * updates the list view, and a null or empty one switches to the blank page.
     */
    private void noticeUIThread() {
        Message msg = new Message();
        if (mListAdapter.getList() != null && !mListAdapter.getList().isEmpty()) {
            msg.what = UPDATE_LIST_VIEW;
        } else {
            msg.what = SHOW_BLANK_PAGE;
        }
        handler.sendMessage(msg);
    }

    private Result buildServerResult(String response) {
        // Starts as a failed result, so an exception before the first assignment still returns a
        // failure.
        Result result = new Result(false, "");
        try {
            result = JSON.parseObject(response, Result.class);
            // 解密接口数据
            result = (Result) Decoder.decode(result);

            // After decoding, the raw result list is serialized and parsed again into WayManager
            // objects; a success with no rows gets an empty list.
            if (result.isSuccess()) {
                List<WayManager> list = new ArrayList<WayManager>();
                if (result.getResultList() != null && result.getResultList().size() > 0) {
                    list = JSON.parseArray(result.getResultList().toString(), WayManager.class);
                }
                result.setResultList(list);
            }
        } catch (Exception e) {
            // result is reassigned inside the try and may be null here, so a new failed Result is
            // built before the message is set.
            if (result == null) {
                result = new Result(false, "");
            }
            result.setSuccess(false);
            result.setMessage("解析服务端线路列表失败");
            Log.e(tag, e.getMessage(), e);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onPause() {
        Log.e(tag, "onStop");
        super.onPause();
    }

    /**
     * Static and holding only weak references, so queued messages keep no strong link to the
     * fragment's views.
     */
    private static class MyWayDHHandler extends Handler {
        // 传进来的对象是弱引用
        WeakReference<PullToRefreshListView> mListViewRf;
        WeakReference<WayListAdapter> mListAdapterRf;
        WeakReference<ViewPager> viewPagerRf;
        WeakReference<LoadingPage> loadingPageRf;

        public MyWayDHHandler(PullToRefreshListView mListView, WayListAdapter mListAdapter, ViewPager viewPager,
                LoadingPage loadingPage) {
            mListViewRf = new WeakReference<PullToRefreshListView>(mListView);
            mListAdapterRf = new WeakReference<WayListAdapter>(mListAdapter);
            viewPagerRf = new WeakReference<ViewPager>(viewPager);
            loadingPageRf = new WeakReference<LoadingPage>(loadingPage);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_LIST_VIEW) {
                // Refreshes the rows from the adapter, then hides the loading page over the list
                // view.
                mListAdapterRf.get().notifyDataSetChanged();
                loadingPageRf.get().hide(mListViewRf.get());
            } else if (msg.what == SHOW_BLANK_PAGE) {
                loadingPageRf.get().hide(mListViewRf.get());
                // Jumps without smooth scrolling to the MY_WAY_BLANK page of the host pager.
                viewPagerRf.get().setCurrentItem(MyWayListActivity.MY_WAY_BLANK, false);
            }
        }
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * 上拉加载、下拉刷新监听器。
     */
    private class MyWayDHRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
        // 下拉刷新时，获取最新的线路列表。
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            Log.i(tag, "MyWayDHRefreshListener->onPullDownToRefresh");
            getMyWayNewestList();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The count is only logged; the next request is chosen by page, not by the number of
            // rows shown.
            int count = mListAdapter.getList().size();
            Log.i(tag, "MyWayDHRefreshListener->onPullUpToRefresh, count=" + count);
            getMyWayNextPageList();
        }
    }

}
