/*
 * Runs background upkeep in response to EventBus events, where the onEventAsync handlers execute
 * off the posting thread. A single instance, made by getInstance, registers itself with the
 * default bus when constructed and stays registered until destroy. Network changes pick between a
 * WiFi routine and a mobile routine that resubmit pending user data and reload location data.
 * User-info updates copy the saved logo and nick onto the user's local ways. Chosen event codes
 * start a way sync.
 */
package com.duowan.android.xianlu.service.worker;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.duowan.android.xianlu.biz.NoProguardInterface;
import com.duowan.android.xianlu.biz.bus.CommonEvent;
import com.duowan.android.xianlu.biz.bus.NetworkChangeEvent;
import com.duowan.android.xianlu.biz.bus.UserInfoUpdateEvent;
import com.duowan.android.xianlu.biz.my.util.MyInfoHelper;
import com.duowan.android.xianlu.biz.way.api.WayApi;
import com.duowan.android.xianlu.biz.way.api.WaySyncApi;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.common.location.LocationHelper;
import de.greenrobot.event.EventBus;
import com.duowan.android.xianlu.sqlite.util.UserWayHelper;
import com.duowan.android.xianlu.sqlite.util.UserWayRelHelper;
import com.duowan.android.xianlu.util.BaseTools;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.collection.MapUtil;
import com.duowan.android.xianlu.util.log.Log;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.util.List;
import java.util.Map;

/**
 *  后台任务处理，事件在异步线程中响应
 *
 */
public class BackgroundWorker implements NoProguardInterface {
    private static BackgroundWorker bgWorker = null;

    /**
     * Holds the context given to the first getInstance call; contexts passed to later calls are
     * ignored.
     */
    private Context ctx;

    private static final String tag = BackgroundWorker.class.getName();

    private BackgroundWorker(Context ctx) {
        this.ctx = ctx;
        EventBus.getDefault().register(this);
    }

    /**
     * Creates the instance on the first call only, which also subscribes it to the bus.
     */
    public static BackgroundWorker getInstance(Context ctx) {
        if (bgWorker == null) {
            bgWorker = new BackgroundWorker(ctx);
        }
        return bgWorker;
    }

    /**
     * Unregisters from the default bus, so none of the handlers here is called after this.
     */
    public void destroy() {
        EventBus.getDefault().unregister(this);
    }

    public void onEventAsync(NetworkChangeEvent e) {
        Log.i(tag, "NetworkChangeEvent e=" + JSON.toJSONString(e));
        System.out.println("NetworkChangeEvent e=" + JSON.toJSONString(e));
        // Events that report failure trigger no work.
        if(!e.isSuccess()) return;
        // For example, type 3 runs doWorkOnlyMobileNet, while -1 or any value other than 1, 2 or 3
        // does nothing.
        int networkType = e.getNetworkType();
        // 1 为 WiFi，2 和 3 按移动网络处理，-1 不处理
        switch (networkType) {
            case 2:
                doWorkOnlyMobileNet();
                break;
            case 1:
                doWorkOnlyWifi();
                break;
            case 3:
                doWorkOnlyMobileNet();
                break;
            case -1:
                break;
        }
    }

    public void onEventAsync(UserInfoUpdateEvent e) {
        Log.i(tag, "UserInfoUpdateEvent e=" + e.isSuccess());
        if (!e.isSuccess()) return;
        Map<String, Object> userInfoMap = MyInfoHelper.getLocalUserInfoMap(ctx);
        String logo = MapUtil.getString(userInfoMap, "logo");
        String nick = MapUtil.getString(userInfoMap, "nick");
        Log.i(tag, String.format("UserInfoUpdateEvent, logo=%s, nick=%s", logo, nick));
        // Both logo and nick must be non-empty; otherwise no way is changed.
        if (!StringUtil.isNotEmpty(logo) || !StringUtil.isNotEmpty(nick)) return;
        // Every local way of the logged-in user gets the current logo and nick and is saved one by
        // one.
        List<WayManager> localWayManagerList = WayApi.queryMyLocalWayList(UserUtil.getLoginUid());
        if (localWayManagerList != null && !localWayManagerList.isEmpty()) {
            for (int i = 0; i < localWayManagerList.size(); i++) {
                WayManager wayManager = localWayManagerList.get(i);
                wayManager.setAuthorityLogo(logo);
                wayManager.setAuthorityNick(nick);
                wayManager.save(ctx);
            }
        }
    }

    /**
     * 处理事件
     * @param e 需要处理的事件
     */
    public void onEventAsync(CommonEvent e) {
        Log.i(tag, "CommonEvent e=" + JSON.toJSONString(e));
        // Events whose isTrue is false are ignored whatever their code.
        if (!e.isTrue()) return;
        // 这些事件码触发路书同步
        if (e.getEventCode() == 1003
                || e.getEventCode() == 1010
                || e.getEventCode() == 1004
                || e.getEventCode() == 1005
                || e.getEventCode() == 1007) {
            WaySyncApi.doSync(ctx);
        } else if (e.getEventCode() == 1011) {
            // Code 1011 prunes local user-way relations instead of syncing; any other code does
            // nothing.
            UserWayRelHelper.deleteLocalInvalidUserWayRel(ctx, null);
        }
    }

    public void doWorkOnlyWifi() {

        // Checks the WiFi state again when this runs, so the work is skipped if WiFi is no longer
        // connected, whatever the event reported.
        if (BaseTools.isWifiConnected(ctx)) {
            MyInfoHelper.saveUserInfoWaitingSubmitAsync(ctx);
            UserWayHelper.deleteUserWayWaitingSubmitAsync(ctx);
            LocationHelper.getInstance(ctx).initData();
            // Only the WiFi path starts a way sync.
            WaySyncApi.doSync(ctx);
        } else {
            Log.w(tag, "doWorkOnlyWifi wifi is not connected");
        }
    }

    public void doWorkOnlyMobileNet() {
        // Unlike the WiFi path, this saves pending user info with the non-async call and starts no
        // way sync.
        MyInfoHelper.saveUserInfoWaitingSubmit(ctx);
        UserWayHelper.deleteUserWayWaitingSubmitAsync(ctx);
        LocationHelper.getInstance(ctx).initData();
    }

    private void testNotification() {
    }
}
