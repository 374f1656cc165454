/*
 * Static helpers that build an event, fill it and post it on the default EventBus, so callers can
 * signal login, logout, profile, network and way changes without handling the bus. Way-related
 * notices share CommonEvent and are told apart by an integer event code. Where a uuid applies,
 * they also carry a map with the key "wayUuid". Each post happens on the calling thread, except in
 * notifyPopListRollViewPlay, which posts later from a Timer thread.
 */
package com.duowan.android.xianlu.biz.bus.util;

import com.duowan.android.xianlu.biz.bus.CommonEvent;
import com.duowan.android.xianlu.biz.bus.LoginEvent;
import com.duowan.android.xianlu.biz.bus.LogoutEvent;
import com.duowan.android.xianlu.biz.bus.NetworkChangeEvent;
import com.duowan.android.xianlu.biz.bus.UserInfoUpdateEvent;
import com.duowan.android.xianlu.biz.way.model.WayEditAndShowConstants;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class EventNotifyUtil {
    public static void notifyLoginEvent() {
        LoginEvent event = new LoginEvent();
        event.setSuccess(true);
        EventBus.getDefault().post(event);
    }

    public static void notifyLogoutEvent() {
        LogoutEvent event = new LogoutEvent();
        event.setSuccess(true);
        EventBus.getDefault().post(event);
    }

    public static void notifyUserInfoUpdateEvent() {
        UserInfoUpdateEvent event = new UserInfoUpdateEvent();
        event.setSuccess(true);
        EventBus.getDefault().post(event);
    }

    /**
     * Posts code 1009 with no parameter map, so getParaMap() returns null for subscribers.
     */
    public static void notifyGetWayNumEvent() {
        CommonEvent event = new CommonEvent();
        event.setTrue(true);
        event.setEventCode(1009);
        EventBus.getDefault().post(event);
    }

    /**
     * Sets the shared static WAY_SHOWING before posting so subscribers can read the current way
     * from it. A null manager clears that field and sends an empty uuid in the map.
     */
    public static void notifyWayUpdateEvent(WayManager wayManager) {
        WayEditAndShowConstants.WAY_SHOWING = wayManager;
        CommonEvent event = new CommonEvent();
        event.setTrue(true);
        event.setEventCode(1003);
        event.setParaMap(initWayEventParaMap(wayManager != null ? wayManager.getUuid() : ""));
        EventBus.getDefault().post(event);
    }

    /**
     * Uses the same code 1003, static assignment and map as notifyWayUpdateEvent, so subscribers
     * cannot tell the two calls apart from the event.
     */
    public static void notifyWayCommonentsUpdateEvent(WayManager wayManager) {
        WayEditAndShowConstants.WAY_SHOWING = wayManager;
        CommonEvent event = new CommonEvent();
        event.setTrue(true);
        event.setEventCode(1003);
        event.setParaMap(initWayEventParaMap(wayManager != null ? wayManager.getUuid() : ""));
        EventBus.getDefault().post(event);
    }

    /**
     * Code 1006 carries the uuid as given; a null uuid is stored as a null map value, which
     * HashMap allows.
     */
    public static void notifyWayDeleteEvent(String wayUuid) {
        CommonEvent event = new CommonEvent();
        event.setTrue(true);
        event.setEventCode(1006);
        event.setParaMap(initWayEventParaMap(wayUuid));
        EventBus.getDefault().post(event);
    }

    /**
     * This call and the next one (codes 1010 and 1011) send only the code and true, with no map.
     */
    public static void notifyWaySyncEvent() {
        CommonEvent event = new CommonEvent();
        event.setTrue(true);
        event.setEventCode(1010);
        EventBus.getDefault().post(event);
    }

    public static void notifyDeleteInvalidUserWayRelEvent() {
        CommonEvent event = new CommonEvent();
        event.setTrue(true);
        event.setEventCode(1011);
        EventBus.getDefault().post(event);
    }

    /**
     * Waypoint update (1005) and delete (1007) also put the given uuid under the "wayUuid" key.
     */
    public static void notifyWayPointUpdateEvent(String uuid) {
        CommonEvent event = new CommonEvent();
        event.setTrue(true);
        event.setEventCode(1005);
        event.setParaMap(initWayEventParaMap(uuid));
        EventBus.getDefault().post(event);
    }

    public static void notifyWayPointDeleteEvent(String uuid) {
        CommonEvent event = new CommonEvent();
        event.setTrue(true);
        event.setEventCode(1007);
        event.setParaMap(initWayEventParaMap(uuid));
        EventBus.getDefault().post(event);
    }

    /**
     * Builds a new one-entry map for each event, so a subscriber holding one event's map never
     * sees it changed by a later post.
     */
    private static Map<String, String> initWayEventParaMap(String uuid) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("wayUuid", uuid);
        return map;
    }

    /**
     * Schedules a one-shot post 3000 ms ahead on a new Timer, so plain onEvent subscribers run on
     * that timer's background thread rather than the caller's. The flag is captured as final for
     * the task, and code 1008 carries no map.
     */
    public static void notifyPopListRollViewPlay(final boolean isTrue) {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                CommonEvent event = new CommonEvent();
                event.setEventCode(1008);
                event.setTrue(isTrue);
                EventBus.getDefault().post(event);
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 3000);
    }

    /**
     * Passes the network type through unchanged, with success set to true.
     */
    public static void notifyNetworkChangeEvent(int type) {
        NetworkChangeEvent event = new NetworkChangeEvent();
        event.setSuccess(true);
        event.setNetworkType(type);
        EventBus.getDefault().post(event);
    }

}
