/*
 * Shows a user's list of ways. For the logged-in user viewing their own list, it merges ways
 * stored on the device with pages fetched from the server. Setup runs in order: views and the UI
 * handler are built, the query type is chosen, and then a background thread loads local data and
 * starts the first server request. Every load path ends in the adapter's list being filled and in
 * showWayList, which sends a message to UserWayListHandler. That handler switches between the list
 * and the blank or error layout. The page counter, localWayList and the adapter's list are shared
 * by the first load, the pull-down refresh and the pull-up next-page load.
 */
package com.duowan.android.xianlu.biz.my.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.bus.BaseFragment;
import com.duowan.android.xianlu.biz.my.adapter.WayListAdapter;
import com.duowan.android.xianlu.biz.my.listener.WayListOnItemClickListener;
import com.duowan.android.xianlu.biz.my.util.MyWayUtil;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.common.volley.BaseStringRequest;
import com.duowan.android.xianlu.lib.xlistview.XListView;
import com.duowan.android.xianlu.lib.xlistview.listener.XListViewOnScrollListener;
import com.duowan.android.xianlu.sqlite.dao.UserWayRelDao;
import com.duowan.android.xianlu.util.BaseTools;
import com.duowan.android.xianlu.util.BuildServerResult;
import com.duowan.android.xianlu.util.Result;
import com.duowan.android.xianlu.util.ServicePath;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.log.Log;

import java.lang.ref.WeakReference;
import java.util.List;

public class UserWayListFragment extends BaseFragment {

    private static final String tag = UserWayListFragment.class.getName();

    /**
     * Number of ways per server page; it is also the threshold for deciding that no further pages
     * exist.
     */
    private static final Integer pageSize = 8;

    private boolean isCurrentLoginUser;

    /**
     * Fixed at 1 here and passed both to the sort type of the adapter and to the local list query.
     */
    private int wayType = 1;

    /**
     * Either "ALL" or "VISIBLE", set in initValue and sent with every server query.
     */
    private String wayQueryType;

    private RelativeLayout fUserWayListRl;

    private ImageView fUserWayBlankIvFail;

    private TextView fUserWayBlankTvComment;

    private XListView mXListView;

    private WayListAdapter mListAdapter;

    private List<WayManager> localWayList;

    private String loginUid;

    private String token;

    private String queryUid;

    private Activity activity;

    /**
     * Next page number to request; it starts at 1 and is advanced only after a successful
     * non-empty response.
     */
    private Integer page = 1;

    private UserWayRelDao userWayRelDao;

    /**
     * Created in initView on the thread running onActivityCreated, which is the main thread, so
     * its messages and posted runnables run there.
     */
    public UserWayListHandler handler;

    /**
     * Message codes sent through noticeUIThread and handled by UserWayListHandler.handleMessage.
     */
    public static class UwlMsgType {

        // 更新ListView
        public final static int UPDATE_LIST_VIEW = 0;

        // 显示界面“数据空”界面
        public final static int SHOW_BLANK_PAGE = 1;

        // 显示“网络连接错误”界面
        public final static int SHOW_ERROR_NETWORK = 2;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_way_list, container, false);
    }

    /**
     * initBase and initView must finish before the loader thread starts, because the loader uses
     * the DAO, the adapter and the handler they create.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(tag, "onCreate");
        super.onActivityCreated(savedInstanceState);
        initBase();

        initView();

        // Local database reads run off the main thread; UI updates reach the main thread through
        // the handler.
        new Thread(new Runnable() {

            @Override
            public void run() {
                getUserWayLocalList();
            }
        }).start();
    }

    private void initView() {
        activity = getActivity();
        loginUid = UserUtil.getLoginUid();
        token = UserUtil.getUserToken();
        // When no "queryUid" argument is given, "-1" is used instead.
        queryUid = getArguments().getString("queryUid", "-1");
        Log.i(tag, String.format("initView loginUid=%s, queryUid=%s, wayType=%s",
                loginUid, queryUid, wayType));

        userWayRelDao = new UserWayRelDao(activity);

        mListAdapter = new WayListAdapter(activity, MyWayUtil.getWaySortType(wayType));
        mXListView = (XListView) getView().findViewById(R.id.f_userway_list_ptr_list_view);
        mXListView.setPullLoadEnable(true);
        mXListView.setAdapter(mListAdapter);
        mXListView.setXListViewListener(new UserWayXListViewListener());
        mXListView.setOnScrollListener(new XListViewOnScrollListener(mXListView));
        mXListView.setOnItemClickListener(new WayListOnItemClickListener(activity));

        fUserWayListRl = (RelativeLayout) getView().findViewById(R.id.f_userway_list_rl);
        fUserWayBlankIvFail = (ImageView) getView().findViewById(R.id.f_userway_blank_iv_fail);
        fUserWayBlankTvComment = (TextView) getView().findViewById(R.id.f_userway_blank_tv_comment);

        // Built after the views are looked up, since it keeps weak references to them.
        handler = new UserWayListHandler(mXListView, mListAdapter, fUserWayListRl);

        // Must run after loginUid and queryUid are read, because it compares them.
        initValue();
    }

    /**
     * Only a valid login uid equal to a valid queryUid counts as the current user and gets "ALL";
     * every other case, including an invalid uid, gets "VISIBLE".
     */
    private void initValue() {
        if (UserUtil.isUidValid(loginUid)) {
            if (UserUtil.isUidValid(queryUid)) {
                if (loginUid.equals(queryUid)) {
                    isCurrentLoginUser = true;
                    wayQueryType = "ALL";
                } else {
                    isCurrentLoginUser = false;
                    wayQueryType = "VISIBLE";
                }
            } else {
                isCurrentLoginUser = false;
                wayQueryType = "VISIBLE";
            }
        } else {
            isCurrentLoginUser = false;
            wayQueryType = "VISIBLE";
        }
        Log.i(tag, String.format("initView isCurrentLoginUser=%s, wayQueryType=%s",
                isCurrentLoginUser, wayQueryType));
    }

    /**
     * Runs on the background thread. Only the current user gets localWayList loaded, so for other
     * users it stays null.
     */
    private void getUserWayLocalList() {
        if (isCurrentLoginUser) {
            localWayList = MyWayUtil.getLocalWayList(wayType, userWayRelDao);

            // With an invalid queryUid, no server request is made and only the local ways are
            // shown.
            if (!UserUtil.isUidValid(queryUid)) {
                Log.e(tag, "queryUid is null, only show localWayList");
                mListAdapter.addList(localWayList);
                showWayList();
            } else {
                getUserWayList();
            }
        } else {
            getUserWayList();
        }
    }

    /**
     * First load. Offline, it falls back to local data or to the network error page; online, it
     * requests page 1 sized to cover every page loaded so far.
     */
    private void getUserWayList() {
    	if (!BaseTools.isNetworkAvailable(activity)) {
            Log.e(tag, "network is unavailable");
            // For users other than the current one, localWayList is null, so being offline always
            // leads to the error page.
            if (localWayList != null && !localWayList.isEmpty()) {
                // Posted so the adapter is changed on the main thread rather than on the caller's
                // thread.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        mListAdapter.addList(localWayList);
                        noticeUIThread(UwlMsgType.UPDATE_LIST_VIEW, null);
                    }
                });
            } else {
                noticeUIThread(UwlMsgType.SHOW_ERROR_NETWORK, null);
            }

        } else {
        	// Reloads all earlier pages in one request. For example, with page 1 this asks for 8
        	// items, and with page 3 it asks for 24.
        	final int count = page * pageSize;
            String url = String.format(ServicePath.getInstance().getUserWayList, loginUid, token,
                    queryUid, wayQueryType, 1, count);
            Log.w(tag, "getUserWayList url=" + url);

            BaseStringRequest request = new BaseStringRequest(url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d(tag, "getUserWayList response=" + response);
                    Result result = BuildServerResult.buildWayManager(response);

                    List<WayManager> wayManagerList;
                    if (!result.isSuccess() || result.getResultList() == null
                            || result.getResultList().isEmpty()) {
                        // A failed or empty response shows only the local ways, and page is not
                        // advanced.
                        wayManagerList = localWayList;
                        Log.e(tag, result.getMessage());

                    } else {
                        wayManagerList = MyWayUtil.mergeWayList(localWayList, result.getResultList());

                        page++;
                        // Fewer than 8 returned items means the server has no further pages, so
                        // pull-up loading is disabled.
                        if (result.getResultList().size() < pageSize) {
                            mXListView.setNoMoreFromEnd(true);
                        }
                    }
                    
                    mListAdapter.addList(wayManagerList);
                    showWayList();

                    mXListView.onRefreshComplete();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                	// A request error shows the local ways in place of server data.
                	mListAdapter.addList(localWayList);
                    showWayList();
                    mXListView.onRefreshComplete();
                    Log.e(tag, error.getMessage(), error);
                }
            });

            mQueue.add(request);
        }
    }

    /**
     * Pull-down refreshes after a 500 ms delay; pull-up loads the next page after 10 ms. Both are
     * scheduled on the UI handler.
     */
    private class UserWayXListViewListener implements XListView.IXListViewListener {

        @Override
        public void onRefresh() {
            Log.i(tag, "MyWayXListViewListener->onPullDownToRefresh");
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    getUserWayNewestList();
                }
            }, 500);
        }

        @Override
        public void onLoadMore() {
            // Used only for the log line.
            int count = mListAdapter.getList().size();
            Log.i(tag, "MyWayXListViewListener->onPullUpToRefresh, count=" + count);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    getUserWayNextPageList();
                }
            }, 10);
        }

    }

    /**
     * Sends the ids of all ways currently in the adapter and asks for up to pageSize newer ways,
     * which are inserted at the top of the list.
     */
    private void getUserWayNewestList() {

        if (!BaseTools.isNetworkAvailable(activity)) {
            Log.e(tag, "network is unavailable");
            mXListView.onRefreshComplete();

        } else {

            // Built from the list as it is at the time of the request; this is what lets the
            // server leave out ways already shown.
            String wayIds = MyWayUtil.getWayIds(mListAdapter.getList());

            String url = String.format(ServicePath.getInstance().getUserWayNewestList, loginUid,
                    token, queryUid, wayQueryType, wayIds, pageSize);
            Log.w(tag, "getUserWayNewestList url=" + url);

            BaseStringRequest request = new BaseStringRequest(url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d(tag, "getUserWayNewestList, response=" + response);
                    Result result = BuildServerResult.buildWayManager(response);
                    if (result.isSuccess() && result.getResultList() != null
                            && !result.getResultList().isEmpty()) {

                        List<WayManager> newList = result.getResultList();
                        mListAdapter.addList(0, newList);

                        showWayList();
                    }

                    // Ends the refresh animation in every case, even when nothing new came back.
                    mXListView.onRefreshComplete();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(tag, error.getMessage(), error);
                    mXListView.onRefreshComplete();
                }
            });

            mQueue.add(request);
        }
    }

    /**
     * Chooses between the blank page and the list, based on the adapter's current contents.
     */
    private void showWayList() {
    	List<WayManager> list = mListAdapter.getList();
        Log.i(tag, "noticeUIThread mDataList.size()=" + (list != null ? list.size() : 0));
        
        if (list == null || list.isEmpty()) {
            noticeUIThread(UwlMsgType.SHOW_BLANK_PAGE, null);
        } else {
        	noticeUIThread(UwlMsgType.UPDATE_LIST_VIEW, null);
        }
    }
    
    /**
     * Requests page number page with pageSize items and appends them. For example, after the first
     * load has advanced page to 2, this fetches items 9 to 16.
     */
    private void getUserWayNextPageList() {
        if (!BaseTools.isNetworkAvailable(activity)) {
            Log.e(tag, "network is unavailable");
            mXListView.onRefreshComplete();

        } else {

            String url = String.format(ServicePath.getInstance().getUserWayList, loginUid, token,
                    queryUid, wayQueryType, page, pageSize);
            Log.w(tag, "getUserWayNextPageList url=" + url);

            BaseStringRequest request = new BaseStringRequest(url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d(tag, "getUserWayNextPageList, response=" + response);
                    Result result = BuildServerResult.buildWayManager(response);
                    if (result.isSuccess() && result.getResultList() != null
                            && !result.getResultList().isEmpty()) {

                        List<WayManager> list = result.getResultList();
                        mListAdapter.addList(list);
                        
                        showWayList();

                        // Advanced only after data arrives, so a failed load repeats the same page
                        // next time.
                        page++;

                    } else {
                        // A failed or empty result also turns off further pull-up loading.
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

            mQueue.add(request);
        }
    }

    /**
     * Every call shown passes null for obj. Since sendMessage goes through the handler, the view
     * changes happen on the main thread even when this is called from the loader thread.
     */
    private void noticeUIThread(int msgType, Object obj) {
    	List<WayManager> list = mListAdapter.getList();
        Log.i(tag, "noticeUIThread mDataList.size()=" + (list != null ? list.size() : 0));
        Message msg = new Message();
        msg.what = msgType;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onPause() {
        Log.e(tag, "onPause");
        super.onPause();
    }

    /**
     * Holds the list, adapter and blank layout through weak references, so queued messages do not
     * keep those views alive on their own.
     */
    private class UserWayListHandler extends Handler {

        WeakReference<XListView> mXListViewRf;

        WeakReference<WayListAdapter> mListAdapterRf;

        WeakReference<RelativeLayout> fUserWayListRlRf;

        public UserWayListHandler(XListView mXListView, WayListAdapter mListAdapter,
                RelativeLayout fUserWayListRl) {
            mXListViewRf = new WeakReference<XListView>(mXListView);
            mListAdapterRf = new WeakReference<WayListAdapter>(mListAdapter);
            fUserWayListRlRf = new WeakReference<RelativeLayout>(fUserWayListRl);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.i(tag, "UserWayListHandler.handleMessage(), msg=" + msg);
            // UPDATE_LIST_VIEW refreshes the adapter, hides the blank layout and shows the list.
            // The other two codes do the reverse, and SHOW_ERROR_NETWORK also fills in the error
            // content.
            if (msg.what == UwlMsgType.UPDATE_LIST_VIEW) {
                mListAdapterRf.get().notifyDataSetChanged();
                fUserWayListRlRf.get().setVisibility(View.GONE);
                mXListViewRf.get().setVisibility(View.VISIBLE);

            } else if (msg.what == UwlMsgType.SHOW_BLANK_PAGE) {
                fUserWayListRlRf.get().setVisibility(View.VISIBLE);
                mXListViewRf.get().setVisibility(View.GONE);

            } else if (msg.what == UwlMsgType.SHOW_ERROR_NETWORK) {
                fUserWayListRlRf.get().setVisibility(View.VISIBLE);
                mXListViewRf.get().setVisibility(View.GONE);
                showErrorNetwork();
            }
        }
    }

    /**
     * Sets the failure image and the network error text inside the blank layout that the handler
     * has just made visible.
     */
    private void showErrorNetwork() {
        fUserWayBlankIvFail.setImageResource(R.drawable.failed);
        String comment = getResources().getString(R.string.error_network_comment);
        fUserWayBlankTvComment.setText(comment);
    }
}
