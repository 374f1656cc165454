/*
 * Data holder for one way notice, parsed from the JSON in a message's content: who did what to
 * which way, and when. It has only getters and setters, so every field, including the boxed
 * msgTime, is null until it is set.
 */
package com.duowan.android.xianlu.biz.my.model;

/**
 * 线路通知消息的内容 (MessageInfo.msgContent 的 JSON)
 */
public class MsgContentWayNotice {
    /** 消息时间, 毫秒 */
    private Long msgTime;
    /** WAY_FOLLOW, WAY_DOWNLOAD, WAY_FAVORITE ... */
    private String msgType;
    /** 操作的用户 */
    private String userUid;
    /**
     * Display name of the user whose uid is in userUid.
     */
    private String userNick;
    /** 目标线路 */
    private String wayId;
    /**
     * Title shown for the way whose id is in wayId.
     */
    private String wayTitle;

    public Long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(Long msgTime) {
        this.msgTime = msgTime;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getUserUid() {
        return userUid;
    }

    public void setUserUid(String userUid) {
        this.userUid = userUid;
    }

    public String getUserNick() {
        return userNick;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public String getWayId() {
        return wayId;
    }

    public void setWayId(String wayId) {
        this.wayId = wayId;
    }

    public String getWayTitle() {
        return wayTitle;
    }

    public void setWayTitle(String wayTitle) {
        this.wayTitle = wayTitle;
    }
}
