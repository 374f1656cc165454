/*
 * Lets the user pick which category of routes to load for navigation and shows how many routes
 * each category holds. Each of four rows opens the route list through UiSwitchUtil with a category
 * code: 1 for the pass row, 3 for downloads, 2 for imports and 4 for favourites, which first
 * requires login. getWayNum counts the routes per category on a background thread at creation and
 * whenever a matching CommonEvent arrives. It posts the result to WaySelectHandler, which writes
 * the four counts into their TextViews on the thread that created the handler. The search button
 * opens SearchWay.
 */
package com.duowan.android.xianlu.biz.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.NoProguardInterface;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.biz.bus.CommonEvent;
import com.duowan.android.xianlu.biz.detail.BaseActivity;
import com.duowan.android.xianlu.biz.explor.SearchWay;
import com.duowan.android.xianlu.biz.my.util.MyWayUtil;
import com.duowan.android.xianlu.sqlite.util.UserWayRelHelper;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.collection.MapUtil;
import com.duowan.android.xianlu.util.log.Log;

import java.util.Map;

/**
 * 加载线路列表
 *
 */
public class WaySelectActivity extends BaseActivity implements NoProguardInterface {

    private static final String tag = WaySelectActivity.class.getName();

    private View mSearchBtn;

    LinearLayout fMyTrWayPass, fMyTrWayDownload, fMyTrWayFavorite, fMyTrWayImport;

    TextView fMyTvPassNum, fMyTvDownloadNum, fMyTvFavoriteNum, fMyTvImportNum;

    /**
     * Created in initView on the UI thread, so its messages are handled there; it must exist
     * before any getWayNum thread posts to it.
     */
    public WaySelectHandler handler;

    /**
     * Message codes for the handler; only UPDATE_WAY_NUM is acted on.
     */
    public static class MsgType {
        public static final int UPDATE_VIEW = 0;

        public static final int UPDATE_WAY_NUM = 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(tag, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wayselect_activity);
        super.initBase();
        super.setLeftImageViewVisible(1);
        super.setTitle("加载导航线路");
        initView();
        initOnclickEvent();
        // The count is read off the UI thread; the thread starts after initView, so handler is
        // already set when getWayNum posts.
        new Thread(new Runnable() {
            public void run() {
                getWayNum();
            }
        }).start();
    }

    private void initView() {
        mSearchBtn = findViewById(R.id.searchBtn);
        this.fMyTrWayPass = (LinearLayout) findViewById(R.id.f_my_tr_way_pass);
        this.fMyTrWayDownload = (LinearLayout) findViewById(R.id.f_my_tr_way_download);
        this.fMyTrWayFavorite = (LinearLayout) findViewById(R.id.f_my_tr_way_favorite);
        this.fMyTrWayImport = (LinearLayout) findViewById(R.id.f_my_tr_way_import);
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                goSearchIndex();
            }
        });
        this.fMyTvPassNum = (TextView) findViewById(R.id.f_my_tv_pass_num);
        this.fMyTvDownloadNum = (TextView) findViewById(R.id.f_my_tv_download_num);
        this.fMyTvFavoriteNum = (TextView) findViewById(R.id.f_my_tv_favorite_num);
        this.fMyTvImportNum = (TextView) findViewById(R.id.f_my_tv_import_num);
        handler = new WaySelectHandler();
    }

    /**
     * The activity itself is the listener for all four rows; onClick tells them apart by view id.
     */
    private void initOnclickEvent() {
        fMyTrWayPass.setOnClickListener(this);
        fMyTrWayDownload.setOnClickListener(this);
        fMyTrWayFavorite.setOnClickListener(this);
        fMyTrWayImport.setOnClickListener(this);
    }

    /**
     * The number passed to getParamMap is the category code, the same codes updateWayNum uses as
     * map keys.
     */
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.f_my_tr_way_pass:
                UiSwitchUtil.toMyWayList(this, -1, MyWayUtil.getParamMap(UserUtil.getLoginUid(), 1));
                break;
            case R.id.f_my_tr_way_download:
                UiSwitchUtil.toMyWayList(this, -1, MyWayUtil.getParamMap(UserUtil.getLoginUid(), 3));
                break;
            case R.id.f_my_tr_way_favorite:
                toWayFavorite();
                break;
            case R.id.f_my_tr_way_import:
                UiSwitchUtil.toMyWayList(this, -1, MyWayUtil.getParamMap(UserUtil.getLoginUid(), 2));
                break;
        }
    }
    
    /**
     * Recounts only when the event reports true and carries code 1009; any other event is just
     * logged. The count runs on a new thread, as at creation.
     */
    public void onEvent(final CommonEvent e) {
        Log.i(tag, "CommonEvent e=" + JSON.toJSONString(e));
        if(e.isTrue() && e.getEventCode() == 1009){
            // 重新统计各类线路数量
            new Thread(new Runnable() {
                public void run() {
                    getWayNum();
                }
            }).start();
        }
    }

    /**
     * When logged out, the login screen is opened with request code 1 and the same favourites
     * parameters, built from the current login uid.
     */
    private void toWayFavorite(){
        if (UserUtil.isLogin()) {
            UiSwitchUtil.toMyWayList(this, -1, MyWayUtil.getParamMap(UserUtil.getLoginUid(), 4));
        } else {
            UiSwitchUtil.toLoginWithoutTip(this, 1, MyWayUtil.getParamMap(UserUtil.getLoginUid(), 4));
        }
    }

    private void goSearchIndex(){
        Intent intent = new Intent(this, SearchWay.class);
        this.startActivity(intent);
        // The same animation is used for both the enter and exit transitions.
        overridePendingTransition(R.anim.push_no, R.anim.push_no);
    }
    
    /**
     * Passes the worker thread's result to the UI thread through handler, since the TextViews may
     * only be touched on the thread that owns them.
     */
    private void noticeUIThread(int msgType, Object obj) {
        Message msg = new Message();
        msg.what = msgType;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    public void getWayNum() {
        // Reads the per-category counts, keyed by category code as a string; this is called from
        // worker threads.
        Map<String, String> wayTypeNumMap = UserWayRelHelper.getAllWayTypeNum(this);
        noticeUIThread(MsgType.UPDATE_WAY_NUM, wayTypeNumMap);
    }

    /**
     * A missing key shows "0": a map of {"1":"5"} displays 5 for the pass row and 0 for the other
     * three.
     */
    private void updateWayNum(Map<String, String> wayTypeNumMap){
        fMyTvPassNum.setText(MapUtil.getString(wayTypeNumMap, String.valueOf(1), "0"));
        fMyTvDownloadNum.setText(MapUtil.getString(wayTypeNumMap, String.valueOf(3), "0"));
        fMyTvFavoriteNum.setText(MapUtil.getString(wayTypeNumMap, String.valueOf(4), "0"));
        fMyTvImportNum.setText(MapUtil.getString(wayTypeNumMap, String.valueOf(2), "0"));
        Log.i(tag, "updateWayNum done, wayTypeNumMap=" + JSON.toJSONString(wayTypeNumMap));
    }

    public class WaySelectHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MsgType.UPDATE_WAY_NUM:
                    // msg.obj is the map posted by getWayNum, the only sender of UPDATE_WAY_NUM.
                    Map<String, String> wayTypeNumMap = (Map<String, String>) msg.obj;
                    updateWayNum(wayTypeNumMap);
                    break;
            }
        }
    }

}
