/*
 * Shows the logged-in user's messages in a pull-to-refresh list, loads them from the server with
 * Volley string requests and sends every screen update through MessageInfoListHandler. onCreate
 * builds the views and creates the handler, then starts a thread that sends the first page
 * request, with a loading page shown until the handler gets UPDATE_LIST_VIEW or SHOW_BLANK_PAGE.
 * Pulling down asks for the newest messages and puts them at the head of the list; pulling up asks
 * for the next page and appends it. The shared page counter links the first load to later paging,
 * and parsed responses go through buildServerResult. The handler is also given to the adapter, and
 * a DELETE_MESSAGE message carrying an id deletes that message on the server and then from the
 * adapter.
 */
package com.duowan.android.xianlu.biz.my;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.biz.detail.BaseActivity;
import com.duowan.android.xianlu.biz.my.adapter.MessageInfoListAdapter;
import com.duowan.android.xianlu.biz.my.listener.WayListOnItemClickListener;
import com.duowan.android.xianlu.biz.my.model.MessageInfo;
import com.duowan.android.xianlu.biz.my.util.msg.MessageInfoParser;
import com.duowan.android.xianlu.common.handmark.pulltorefresh.PullToRefreshListViewUtil;
import com.duowan.android.xianlu.common.page.BlankContentPage;
import com.duowan.android.xianlu.common.page.LoadingPage;
import com.duowan.android.xianlu.common.page.PageUtil;
import com.duowan.android.xianlu.common.volley.BaseStringRequest;
import com.duowan.android.xianlu.lib.handmark.pulltorefresh.PullToRefreshBase;
import com.duowan.android.xianlu.lib.handmark.pulltorefresh.PullToRefreshListView;
import com.duowan.android.xianlu.util.BaseTools;
import com.duowan.android.xianlu.util.Result;
import com.duowan.android.xianlu.util.ServicePath;
import com.duowan.android.xianlu.util.ToastUtil;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.log.Log;
import com.duowan.android.xianlu.util.net.Decoder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageInfoListActivity extends BaseActivity {

    private static final String tag = MessageInfoListActivity.class.getName();

    /**
     * Number of messages per page; the first load asks for page * pageSize, and a reply shorter
     * than this marks the end of the list.
     */
    private static final Integer pageSize = 8;

    /**
     * Message codes read by MessageInfoListHandler.handleMessage to choose between refreshing the
     * list, showing the blank page and deleting a message.
     */
    public static final int UPDATE_LIST_VIEW = 0;
    public static final int SHOW_BLANK_PAGE = 1;
    public static final int DELETE_MESSAGE = 2;

    private Activity activity;
    private String loginUid;
    private String token;

    private LinearLayout aMessageInfoListLl;
    private PullToRefreshListView mListView;
    private BlankContentPage blankContentPage;
    private LoadingPage loadingPage;

    private MessageInfoListAdapter mListAdapter;
    /**
     * Next page that getMessageNextPageList will request; it starts at 1 and grows by one after
     * each non-empty load.
     */
    private Integer page = 1;
    public MessageInfoListHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(tag, "onCreate");
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.message_info_list_activity);

        initBase();
        initView();
        initTitle();
    }

    private void initTitle() {
        this.setTitle("消息中心");
        this.setLeftImageViewVisible(View.VISIBLE);

        this.setRightImageViewVisible(View.VISIBLE);
        // The right icon leads to the notice settings through onRightClick.
        this.rightImageView.setImageDrawable(getResources().getDrawable(R.drawable.ico_messagesetting));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

    }

    @Override
    protected void onLeftClick() {
        UiSwitchUtil.finish(this);

    }

    @Override
    protected void onRightClick() {
        UiSwitchUtil.toMySet(this, MySetActivity.MySetFragmentPage.MY_SET_MSG_NOTICE, true);
    }

    @Override
    protected void onStop() {
        Log.e(tag, "onStop");
        super.onStop();
    }

    private void initView() {
        activity = this;
        loginUid = UserUtil.getLoginUid();
        token = UserUtil.getUserToken();
        Log.i(tag, String.format("initView loginUid=%s", loginUid));

        mListAdapter = new MessageInfoListAdapter(activity);

        mListView = (PullToRefreshListView) findViewById(R.id.a_messageinfo_list_ptr_list_view);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new MessageInfoListRefreshListener());
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new WayListOnItemClickListener(activity));
        PullToRefreshListViewUtil.initIndicator(mListView);

        // The handler is created here, before the loading thread starts, because getMessageList
        // reports through noticeUIThread, which sends on this handler; being built in initView, it
        // processes its messages on the main thread.
        handler = new MessageInfoListHandler(mListView, mListAdapter);
        mListAdapter.setHandler(handler);

        // start 无内容状态提示
        aMessageInfoListLl = (LinearLayout) findViewById(R.id.a_messageinfo_list_ll);
        Map<String, Object> map = PageUtil.getBlankContentPageParamMap("还没收到消息~", false, null,
                true, null, null);
        blankContentPage = new BlankContentPage(activity, map);
        // end 无内容状态提示

        // my new messages
        new Thread() {
            @Override
            public void run() {
                getMessageList();
            }
        }.start();

        // start 加载消息进度框
        loadingPage = new LoadingPage(activity, null);
        // The loading page stays up until the handler gets either UPDATE_LIST_VIEW (hide with the
        // layout) or SHOW_BLANK_PAGE.
        loadingPage.show(aMessageInfoListLl);
        // end 加载消息进度框

    }

    /**
     * First load, run on the background thread started in initView; without a login or a network
     * it goes straight to the blank page, otherwise it adds a request to mQueue and returns.
     */
    private void getMessageList() {
        if (!UserUtil.isLogin()) {// 未登录
            Log.e(tag, "queryUid is null, only show localMessageList");
            noticeUIThread(SHOW_BLANK_PAGE, null);
            return;
        }

        if (!BaseTools.isNetworkAvailable(activity)) {
            Log.e(tag, "network is unavailable");
            noticeUIThread(SHOW_BLANK_PAGE, null);
            return;
        }
        // Always asks for page 1 sized page * pageSize, so all pages loaded so far come back in
        // one reply; at start page is 1, giving 8 items, and if page were 3 it would ask for 24.
        int pageCount = page * pageSize;
        String url = String.format(ServicePath.getInstance().getMessageList, loginUid, token, "",
                1, pageCount);
        Log.i(tag, "getMessageList url=" + url);

        BaseStringRequest mStringRequest = new BaseStringRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.i(tag, "getMessageList response=" + response);

                        List list = null;
                        Result result = buildServerResult(response);
                        // A non-empty success moves page on, for example from 1 to 2, so the next
                        // pull-up asks for page 2; a reply with fewer than 8 items also marks that
                        // nothing more can be loaded from the end.
                        if (result.isSuccess() && result.getResultList() != null
                                && !result.getResultList().isEmpty()) {
                            list = result.getResultList();
                            page++;

                            if (result.getResultList().size() < pageSize) {
                                mListView.setNoMoreFromEnd(true);
                            }
                        } else {
                            noticeUIThread(SHOW_BLANK_PAGE, null);
                            Log.e(tag, result.getMessage());
                        }

                        // Only a non-empty list reaches the adapter; any other outcome shows the
                        // blank-content page, which also hides the loading page.
                        if (list != null && !list.isEmpty()) {
                            mListAdapter.addList(list);
                            noticeUIThread(UPDATE_LIST_VIEW, null);
                        } else {
                            noticeUIThread(SHOW_BLANK_PAGE, null);
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server errors end the same way as an empty list, so the
                        // loading page never stays on screen.
                        noticeUIThread(SHOW_BLANK_PAGE, null);
                        Log.e(tag, error.getMessage(), error);
                    }

                });
        mQueue.add(mStringRequest);
    }

    /**
     * Pull-down handler: sends an id string built from the adapter's current messages together
     * with pageSize, and puts any returned messages at the head of the list; page is not changed.
     */
    private void getMessageNewestList() {
        if (!BaseTools.isNetworkAvailable(activity)) {
            Log.e(tag, "network is unavailable");
            // Every exit path calls onRefreshComplete so the pull indicator is released, including
            // this early return and both callbacks.
            mListView.onRefreshComplete();
            return;
        }

        String ids = MessageInfoParser.getMessageInfoIds(mListAdapter.getList());
        String url = String.format(ServicePath.getInstance().getMessageNewestList, loginUid, token,
                "", ids, pageSize);
        Log.d(tag, "getMessageNewestList url=" + url);

        BaseStringRequest mStringRequest = new BaseStringRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.i(tag, "getMessageNewestList, response=" + response);

                        List list = null;
                        Result result = buildServerResult(response);
                        if (result.isSuccess() && result.getResultList() != null
                                && !result.getResultList().isEmpty()) {
                            list = result.getResultList();
                            mListAdapter.addList(0, list);// 添加到列表头部
                            noticeUIThread(UPDATE_LIST_VIEW, null);
                        }

                        // Called whether or not new messages arrived, so an empty reply still ends
                        // the refresh.
                        mListView.onRefreshComplete();
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(tag, error.getMessage(), error);
                        mListView.onRefreshComplete();
                    }

                });
        mQueue.add(mStringRequest);
    }

    /**
     * Pull-up handler: requests page number page with size pageSize; after a first load of 8 items
     * page is 2, so this asks for page 2 of size 8 and appends the result.
     */
    private void getMessageNextPageList() {
        if (!BaseTools.isNetworkAvailable(activity)) {
            Log.e(tag, "network is unavailable");
            mListView.onRefreshComplete();
            return;
        }

        String url = String.format(ServicePath.getInstance().getMessageList, loginUid, token, "",
                page, pageSize);
        Log.d(tag, "getMessageNextPageList url=" + url);

        BaseStringRequest mStringRequest = new BaseStringRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.i(tag, "getMessageNextPageList, response=" + response);

                        List list = null;
                        Result result = buildServerResult(response);
                        if (result.isSuccess() && result.getResultList() != null
                                && !result.getResultList().isEmpty()) {
                            list = result.getResultList();
                            mListAdapter.addList(list);
                            noticeUIThread(UPDATE_LIST_VIEW, null);
                            page++;

                        } else {
                            // An empty or failed reply marks the end of the list, the same flag
                            // the first load sets when it gets a short page.
                            mListView.setNoMoreFromEnd(true);
                        }

                        mListView.onRefreshComplete();
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(tag, error.getMessage(), error);
                        mListView.onRefreshComplete();
                    }

                });
        mQueue.add(mStringRequest);
    }

    /**
     * Routes pull gestures: pulling down runs getMessageNewestList and pulling up runs
     * getMessageNextPageList.
     */
    private class MessageInfoListRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            Log.i(tag, "MyWayListRefreshListener->onPullDownToRefresh");
            getMessageNewestList();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The count is only logged; paging relies on the page field, not on the adapter size.
            int count = mListAdapter.getList().size();
            Log.i(tag, "MyWayListRefreshListener->onPullUpToRefresh, count=" + count);
            getMessageNextPageList();
        }

    }

    /**
     * Runs when the handler gets DELETE_MESSAGE; the adapter entry is removed by id only after the
     * server reports success, otherwise the server message is shown as a toast.
     */
    private void deleteMessage(final String msgId) {
        String url = String.format(ServicePath.getInstance().deleteMessage, loginUid, msgId, token);
        Log.v(tag, "deleteMessage url=" + url);

        BaseStringRequest mStringRequest = new BaseStringRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.i(tag, "deleteMessage, response=" + response);
                        // Parsed directly, without buildServerResult or Decoder.
                        Result result = JSON.parseObject(response, Result.class);
                        // A null parse result becomes a failed Result, so the failure branch shows
                        // its message instead of dereferencing null.
                        if (result == null) {
                            result = new Result(false, "解析服务端返回的结果失败");
                        }
                        if (result.isSuccess()) {
                            mListAdapter.clearById(msgId);
                            noticeUIThread(UPDATE_LIST_VIEW, null);
                        } else {
                            ToastUtil.show(activity, result.getMessage());
                        }
                        mListView.onRefreshComplete();
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(tag, error.getMessage(), error);
                        mListView.onRefreshComplete();
                    }

                });
        mQueue.add(mStringRequest);
    }

    /**
     * Inner class, so besides the weakly held adapter it also reads the activity's loadingPage,
     * blankContentPage and layout fields directly.
     */
    public class MessageInfoListHandler extends Handler {
        WeakReference<PullToRefreshListView> mListViewRf;
        WeakReference<MessageInfoListAdapter> mListAdapterRf;

        public MessageInfoListHandler(PullToRefreshListView listView,
                MessageInfoListAdapter listAdapter) {
            mListViewRf = new WeakReference<PullToRefreshListView>(listView);
            mListAdapterRf = new WeakReference<MessageInfoListAdapter>(listAdapter);
        }

        @Override
        public void handleMessage(Message msg) {
            // UPDATE_LIST_VIEW hides the loading page and redraws the adapter, which response
            // callbacks have already changed with addList or clearById.
            if (msg.what == UPDATE_LIST_VIEW) {
                loadingPage.hide(aMessageInfoListLl);
                mListAdapterRf.get().notifyDataSetChanged();
            } else if (msg.what == SHOW_BLANK_PAGE) {
                // SHOW_BLANK_PAGE replaces the loading state with the blank-content page inside
                // the same layout.
                loadingPage.hide();
                blankContentPage.show(aMessageInfoListLl);

            } else if (msg.what == DELETE_MESSAGE) {
                // DELETE_MESSAGE expects msg.obj to hold the message id as a String; any other
                // type fails the cast.
                String msgId = (String) msg.obj;
                deleteMessage(msgId);

            }
        }
    }

    /**
     * Wraps a message code and an optional object into a Message for the handler, so callers on
     * the loading thread can ask for screen updates; every call in this class passes null as the
     * object.
     */
    private void noticeUIThread(int type, Object resultList) {
        Message mMessage = new Message();
        mMessage.what = type;
        mMessage.obj = resultList;
        handler.sendMessage(mMessage);
    }

    /**
     * Parses the reply into a Result, passes it through Decoder.decode, and on success replaces
     * its list with MessageInfo objects; any exception along the way produces a failed Result with
     * a fixed message instead of being thrown.
     */
    private Result buildServerResult(String response) {
        Result result = new Result(false, "");
        try {
            result = JSON.parseObject(response, Result.class);
            result = (Result) Decoder.decode(result);

            if (result.isSuccess()) {
                List<MessageInfo> resultList = new ArrayList<MessageInfo>();

                // The list's string form is parsed again as MessageInfo items; a missing or empty
                // list becomes a new empty ArrayList, so success callers see a list that is not
                // null.
                result.setResultList((result.getResultList() != null && result.getResultList()
                        .size() > 0) ? JSON.parseArray(result.getResultList().toString(), MessageInfo.class)
                        : resultList);
            }
        } catch (Exception e) {
            // Parsing or decoding may have left result null before the exception, so a new failed
            // Result is made before its fields are set.
            if (result == null) {
                result = new Result(false, "");
            }
            result.setSuccess(false);
            result.setMessage("解析服务端线路列表失败");
            Log.e(tag, e.getMessage(), e);
        }

        return result;
    }

}
