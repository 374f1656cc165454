package com.duowan.android.xianlu.biz.my.model;

import java.io.Serializable;

/**
 * 设置中的数据实体 CONNECT_WIFI_AUTO_SYNC_WAY 自动连接wifi开关
 * MSG_NOTICE_WAY_FOLLOW 路线更新通知，follow 表示关注 MSG_NOTICE_WAY_DOWNLOAD
 * 路线更新通知，download 表示我的下载路线 MSG_NOTICE_WAY_FAVORITE 路线更新通知，favorite 表示我的喜欢路线
 * NAVI_NOTICE_WAY_POINT 导航通知，即将到达某个途经点开关通知 NAVI_NOTICE_OUT_WAY 导航通知，偏航开关通知
 * NAVI_NOTICE_KM 导航通知，里程通知 BIND_ACCOUNT_WECHAT 绑定 微信号
 * BIND_ACCOUNT_WEIBO 绑定 微博 BIND_ACCOUNT_QQ 绑定 QQ
 */
public class MySetBean implements Serializable {
	/**
	 * Fixed so instances serialized before a compatible field change can still be read back.
	 */
	private static final long serialVersionUID = -2762836245310726048L;

	/**
	 * A new instance has every flag false. Preference defaults come from MySetHelper.getMySetBean,
	 * where only the Wi-Fi flag defaults to false.
	 */
	private boolean connectWifiAutoSyncWay;
	/**
	 * Field names map to preference keys in upper snake case, e.g. msgNoticeWayFollow to
	 * MSG_NOTICE_WAY_FOLLOW.
	 */
	private boolean msgNoticeWayFollow;
	private boolean msgNoticeWayDownload;
	private boolean msgNoticeWayFavorite;
	private boolean naviNoticeWayPoint;
	private boolean naviNoticeOutWay;
	private boolean naviNoticeKm;
	private boolean bindAccountWechat;
	private boolean bindAccountWeibo;
	private boolean bindAccountQQ;

	/**
	 * 自动连接Wifi，下载路线开关
	 */
	public boolean isConnectWifiAutoSyncWay() {
		return connectWifiAutoSyncWay;
	}

	/**
	 * 自动连接Wifi，下载路线开关
	 * 
	 * @param connectWifiAutoSyncWay
	 */
	public void setConnectWifiAutoSyncWay(boolean connectWifiAutoSyncWay) {
		this.connectWifiAutoSyncWay = connectWifiAutoSyncWay;
	}

	/**
	 * 路线更新通知，关注路线开关
	 */
	public boolean isMsgNoticeWayFollow() {
		return msgNoticeWayFollow;
	}

	/**
	 * 路线更新通知，关注路线开关
	 * 
	 * @param msgNoticeWayFollow
	 */
	public void setMsgNoticeWayFollow(boolean msgNoticeWayFollow) {
		this.msgNoticeWayFollow = msgNoticeWayFollow;
	}

	/**
	 * 路线更新通知，下载路线开关
	 */
	public boolean isMsgNoticeWayDownload() {
		return msgNoticeWayDownload;
	}

	/**
	 * 路线更新通知，下载路线开关
	 * 
	 * @param msgNoticeWayDownload
	 */
	public void setMsgNoticeWayDownload(boolean msgNoticeWayDownload) {
		this.msgNoticeWayDownload = msgNoticeWayDownload;
	}

	/**
	 * 路线更新通知，喜欢路线开关
	 */
	public boolean isMsgNoticeWayFavorite() {
		return msgNoticeWayFavorite;
	}

	/**
	 * 路线更新通知，喜欢路线开关
	 * 
	 * @param msgNoticeWayFavorite
	 */
	public void setMsgNoticeWayFavorite(boolean msgNoticeWayFavorite) {
		this.msgNoticeWayFavorite = msgNoticeWayFavorite;
	}

	/**
	 * 导航设置，即将到达某途经点开关
	 */
	public boolean isNaviNoticeWayPoint() {
		return naviNoticeWayPoint;
	}

	/**
	 * 导航设置，即将到达某途经点开关
	 * 
	 * @param naviNoticeWayPoint
	 */
	public void setNaviNoticeWayPoint(boolean naviNoticeWayPoint) {
		this.naviNoticeWayPoint = naviNoticeWayPoint;
	}

	/**
	 * 导航设置，偏航开关
	 */
	public boolean isNaviNoticeOutWay() {
		return naviNoticeOutWay;
	}

	/**
	 * 导航设置，偏航开关
	 * 
	 * @param naviNoticeOutWay
	 */
	public void setNaviNoticeOutWay(boolean naviNoticeOutWay) {
		this.naviNoticeOutWay = naviNoticeOutWay;
	}

	/**
	 * 导航设置,里程
	 */
	public boolean isNaviNoticeKm() {
		return naviNoticeKm;
	}

	/**
	 * 导航设置,里程
	 * 
	 * @param naviNoticeKm
	 */
	public void setNaviNoticeKm(boolean naviNoticeKm) {
		this.naviNoticeKm = naviNoticeKm;
	}

	/**
	 * 绑定微信
	 */
	public boolean isBindAccountWechat() {
		return bindAccountWechat;
	}

	/**
	 * 绑定微信
	 * 
	 * @param bindAccountWechat
	 */
	public void setBindAccountWechat(boolean bindAccountWechat) {
		this.bindAccountWechat = bindAccountWechat;
	}

	/**
	 * 绑定微博
	 */
	public boolean isBindAccountWeibo() {
		return bindAccountWeibo;
	}

	/**
	 * 绑定微博
	 * 
	 * @param bindAccountWeibo
	 */
	public void setBindAccountWeibo(boolean bindAccountWeibo) {
		this.bindAccountWeibo = bindAccountWeibo;
	}

	/**
	 * 绑定QQ
	 */
	public boolean isBindAccountQQ() {
		return bindAccountQQ;
	}

	/**
	 * 绑定QQ
	 * 
	 * @param bindAccountQQ
	 */
	public void setBindAccountQQ(boolean bindAccountQQ) {
		this.bindAccountQQ = bindAccountQQ;
	}

}
