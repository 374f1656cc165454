/*
 * Drives the bottom action bar of a way-display screen: it looks up the navigate, save, share and
 * favorite button groups in the host activity and answers taps on them. The favorite icon shows
 * whether a local user-way relation of type 4 exists for the shared
 * `WayEditAndShowConstants.WAY_SHOWING` way. Navigation reads that way's file asynchronously
 * behind a loading dialog and, on success, replaces `WAY_SHOWING` and jumps to the record screen.
 * Favoriting toggles the type-4 row through `UserWayRelDao`, fires the way-count event and passes
 * the change to `UserWayRelHelper`. `initView` must run before any handler, because every view
 * field stays null until then.
 */
package com.duowan.android.xianlu.biz.way;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.biz.bus.util.EventNotifyUtil;
import com.duowan.android.xianlu.biz.my.model.MessageInfo;
import com.duowan.android.xianlu.biz.my.util.msg.MessageInfoHelper;
import com.duowan.android.xianlu.biz.way.api.WayApi;
import com.duowan.android.xianlu.biz.way.listenner.CommonCallback;
import com.duowan.android.xianlu.biz.way.model.WayConstants;
import com.duowan.android.xianlu.biz.way.model.WayEditAndShowConstants;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.biz.way.utils.WayFileReader;
import com.duowan.android.xianlu.common.dialog.LoadingDialog;
import com.duowan.android.xianlu.sqlite.dao.UserWayRelDao;
import com.duowan.android.xianlu.sqlite.domain.UserWayRel;
import com.duowan.android.xianlu.sqlite.util.UserWayRelHelper;
import com.duowan.android.xianlu.util.DeviceUtil;
import com.duowan.android.xianlu.util.ToastUtil;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.dialog.LoadingDialogUtil;
import com.duowan.android.xianlu.util.dialog.ShareUtil;
import com.duowan.android.xianlu.util.log.Log;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.util.Date;

public class WayShowAtyTab {
    
    /**
     * Log tag: the fully qualified class name, used by `doFavorite`.
     */
    private static final String tag = WayShowAtyTab.class.getName();
    /**
     * Host activity: the source of all views, resources, toasts and dialogs; it is also the
     * context for the DAO and for file reads.
     */
    private Activity activity;
    /**
     * Set only by `doNavi`; it is dismissed by either read callback or by `releaseResource`.
     */
    private LoadingDialog loadingDialog;
    protected ImageView useButtonIv;
    protected LinearLayout useButtonLl;
    protected TextView useButtonTv;
    
    protected ImageView saveButtonIv;
    protected LinearLayout saveButtonLl;
    protected TextView saveButtonTv;
    
    protected ImageView favoriteButtonIv;
    protected LinearLayout favoriteButtonLl;
    protected TextView favoriteButtonTv;
    
    protected ImageView shareButtonIv;
    protected LinearLayout shareButtonLl;
    protected TextView shareButtonTv;

    /**
     * Local store of user-way relations, created once in the constructor and shared by the icon
     * refresh and the favorite toggle.
     */
    private UserWayRelDao userWayRelDao;
    
    /**
     * Does no view work; `initView` has to be called separately once the activity's layout is set.
     */
    public WayShowAtyTab(Activity activity) {
        this.activity = activity;
        userWayRelDao = new UserWayRelDao(activity);
    }
    
    /**
     * `findViewById` only finds these ids after the activity has set its content view, so call
     * this after `setContentView`.
     */
    public void initView() {
        saveButtonLl = ((LinearLayout) activity.findViewById(R.id.a_way_show_download_ll));
        saveButtonIv = ((ImageView) activity.findViewById(R.id.a_way_show_download_iv));
        saveButtonTv = ((TextView) activity.findViewById(R.id.a_way_show_download_tv));
        
        useButtonLl = ((LinearLayout) activity.findViewById(R.id.a_way_show_navi_ll));
        useButtonIv = ((ImageView) activity.findViewById(R.id.a_way_show_navi_iv));
        useButtonTv = ((TextView) activity.findViewById(R.id.a_way_show_navi_tv));
        
        shareButtonLl = ((LinearLayout) activity.findViewById(R.id.a_way_show_share_ll));
        shareButtonIv = ((ImageView) activity.findViewById(R.id.a_way_show_share_iv));
        shareButtonTv = ((TextView) activity.findViewById(R.id.a_way_show_share_tv));
        
        favoriteButtonLl = ((LinearLayout) activity.findViewById(R.id.a_way_show_favorite_ll));
        favoriteButtonIv = ((ImageView) activity.findViewById(R.id.a_way_show_favorite_iv));
        favoriteButtonTv = ((TextView) activity.findViewById(R.id.a_way_show_favorite_tv));
        
        // Runs last, since it styles views that were only just looked up above.
        initBottomTabRadioButtonGroup();
    }

    /**
     * Only the favorite button gets a state-dependent look; the other three keep whatever the
     * layout gives them.
     */
    public void initBottomTabRadioButtonGroup() {
        initBottomTabFavoriteButton();
    }
    
    /**
     * Every branch sets the same label, and only the icon varies: the filled icon needs a login, a
     * shown way and a stored type-4 relation; any other case gets the hollow icon.
     */
    private void initBottomTabFavoriteButton() {
        String favoriteTxt = activity.getResources().getString(R.string.way_show_tab_favorite);
        if (!UserUtil.isLogin()) {
            setRadioButtonStyle(favoriteButtonIv, favoriteButtonTv, R.drawable.collect_ico, favoriteTxt);
        } else if (WayEditAndShowConstants.WAY_SHOWING != null) {
            String wayId = WayEditAndShowConstants.WAY_SHOWING.getId();
            String wayUuid = WayEditAndShowConstants.WAY_SHOWING.getUuid();
            // Uses the same id, uuid and type 4 key that `doFavorite` adds and deletes, so the
            // icon and the toggle agree.
            if (userWayRelDao.checkIfExist(wayId, wayUuid, 4)) {
                setRadioButtonStyle(favoriteButtonIv, favoriteButtonTv, R.drawable.collected_ico, favoriteTxt);
            } else {
                setRadioButtonStyle(favoriteButtonIv, favoriteButtonTv, R.drawable.collect_ico, favoriteTxt);
            }
        } else {
            setRadioButtonStyle(favoriteButtonIv, favoriteButtonTv, R.drawable.collect_ico, favoriteTxt);
        }
    }
    
    /**
     * Protected so subclasses can restyle any of the four icon and text pairs through one call.
     */
    protected void setRadioButtonStyle(ImageView selBtnImg, TextView selBtnText, int drawableId, String radioButtonDesc) {
        selBtnImg.setImageResource(drawableId);
        selBtnText.setText(radioButtonDesc);
    }
    
    /**
     * Only the container is enabled or disabled; the icon and text are left unchanged.
     */
    public void setUseBtn(boolean enable) {
        useButtonLl.setEnabled(enable);
    }
    
    public void doNavi() {
        // The dialog is shown before the null check so that both exits close it: the early return
        // closes it directly, and the read closes it in `callbackObj`.
        loadingDialog = LoadingDialogUtil.show(activity, "加载中...");
        WayManager tmpway = WayEditAndShowConstants.WAY_SHOWING;
        if(tmpway==null)
        {
        	loadingDialog.dismiss();
        	return;
        }
        // Completes through `callbackObj`. The first callback receives the loaded `WayManager`,
        // and the second explains why navigation cannot start.
        WayFileReader.read(activity, tmpway.getUuid(), callbackObj);
    }
    
    /**
     * Built when the object is constructed, so both callbacks capture this instance's `activity`
     * and `loadingDialog` fields and read them when they fire.
     */
    WayFileReader.CallbackObj callbackObj = new WayFileReader.CallbackObj(new CommonCallback() {
        public void exec(Object t) {
            LoadingDialogUtil.dismiss(loadingDialog);
            WayManager way = (WayManager) t;
            // Replaces the shared way with the copy read from file, so `setWayDirect` and the
            // record screen see the same object.
            WayEditAndShowConstants.WAY_SHOWING = way;
            WayConstants.setWayDirect(activity, WayEditAndShowConstants.WAY_SHOWING);
            WayRecordShow.jumpToWayRecordShow(activity, true);
        }
    }, new CommonCallback() {
        public void exec(Object t) {
            LoadingDialogUtil.dismiss(loadingDialog);
            String uid = UserUtil.getLoginUid();
            // An empty uid or "-1" counts as not logged in. Only the owner of the shown way is
            // told to sync; everyone else is told to download.
            if (StringUtil.isNotEmpty(uid) && !"-1".equals(uid) && WayEditAndShowConstants.WAY_SHOWING.isMyWay(uid)) {
                ToastUtil.show(activity, "线路同步到本地才能导航");
            } else {
                ToastUtil.show(activity, "先下载完线路才能导航");
            }
        }
    });
    
    
    /**
     * Sharing requires that `WayApi` reports the currently shown way as synced; otherwise only a
     * toast is shown.
     */
    public void doShare() {
        WayManager way = WayApi.queryShowingWay();
        if (!WayApi.isWayHasSync(way)) {
            ToastUtil.show(activity, "同步后可分享线路");
        } else {
            ShareUtil.shareWay(activity, way);
        }
    }
    
    /**
     * Toggles the type-4 relation for the shown way. Logged-out users are sent to login with no
     * state change.
     */
    public void doFavorite() {
        Log.i(tag, "deviceId=" + DeviceUtil.getDeviceId(activity));
        String favoriteTxt = activity.getResources().getString(R.string.way_show_tab_favorite);
        if (!UserUtil.isLogin()) {
            UiSwitchUtil.toLoginWithoutTip(activity, 0, null);
        } else {
            WayManager way = WayApi.queryShowingWay();
            if (way != null) {
                String way_id = way.getId();
                String way_uuid = way.getUuid();
                if (userWayRelDao.checkIfExist(way_id, way_uuid, 4)) {
                    // The icon follows the result of the local delete: hollow on success, still
                    // filled on failure.
                    if (userWayRelDao.delete(way_id, way_uuid, Integer.valueOf(4))) {
                        ToastUtil.show(activity, "取消收藏成功");
                        setRadioButtonStyle(favoriteButtonIv, favoriteButtonTv, R.drawable.collect_ico, favoriteTxt);
                    } else {
                        setRadioButtonStyle(favoriteButtonIv, favoriteButtonTv, R.drawable.collected_ico, favoriteTxt);
                    }
                    // The count event and the server call run even when the local delete failed.
                    EventNotifyUtil.notifyGetWayNumEvent();
                    UserWayRelHelper.deleteUserWayRelFromServer(activity, way_id, way_uuid, 4);
                } else {
                    // A way that has not been synced cannot be favorited, so nothing is written.
                    if (!WayApi.isWayHasSync(way)) {
                        ToastUtil.show(activity, "同步后可收藏线路");
                    } else {
                        UserWayRel userWayRel = new UserWayRel();
                        userWayRel.setCreateTime(new Date());
                        userWayRel.setRemark("收藏");
                        // The state, type and remark values are the ones `checkIfExist` and
                        // `delete` are later matched against by type 4.
                        userWayRel.setState("S0A");
                        userWayRel.setType(4);
                        userWayRel.setUid(UserUtil.getLoginUid());
                        userWayRel.setWayId(way.getId());
                        userWayRel.setWayUuid(way_uuid);
                        userWayRel.setDeviceId(DeviceUtil.getDeviceId(activity));
                        // Only a positive return counts as success. On zero or negative, nothing
                        // is shown to the user, the icon is untouched, and nothing is sent to the
                        // server.
                        long iRet = userWayRelDao.addOne(userWayRel);
                        Log.d(tag, "doFavorite, iRet=" + iRet);
                        if (iRet > 0) {
                            ToastUtil.show(activity, "收藏成功");
                            setRadioButtonStyle(favoriteButtonIv, favoriteButtonTv, R.drawable.collected_ico, favoriteTxt);
                            EventNotifyUtil.notifyGetWayNumEvent();
                            UserWayRelHelper.addUserWayRelToServer(activity, userWayRel);
                        }
                    }
                }
            } else {
                // No shown way: the icon is reset to hollow so it does not claim a favorite.
                ToastUtil.show(activity, "当前线路为空，不能收藏");
                setRadioButtonStyle(favoriteButtonIv, favoriteButtonTv, R.drawable.collect_ico, favoriteTxt);
            }
        }
    }

    /**
     * Closes any navigation dialog still open so it does not outlive the activity's window.
     */
    public void releaseResource() {
        LoadingDialogUtil.dismiss(loadingDialog);
    }
    
    /**
     * Dereferences `WAY_SHOWING` without a null check, so it requires a shown way. It stores a
     * pass record and a WAY_FOLLOW notice, then hands a hand-built `MessageInfo` to
     * `notifyWayNoticeMessage`.
     */
    private void testOther() {
        WayManager way = WayEditAndShowConstants.WAY_SHOWING;
        String wayId = way.getId();
        String wayUuid = way.getUuid();
        UserWayRelHelper.savePassRecord(activity, UserUtil.getLoginUid(), wayId, wayUuid);
        MessageInfoHelper.addWayNoticeMessage(activity, "WAY_FOLLOW", wayId, way.getTitle(), "asdfjkddsakfj-dasfkewqf");
        
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setCreateTime(new Date());
        messageInfo.setId("17");
        messageInfo.setUid("10001");
        messageInfo.setMsgType("WAY_FOLLOW");
        messageInfo.setMsgContent("{\"msgTime\":1446718119979,\"msgType\":\"WAY_FOLLOW\",\"userUid\":10001,\"userNick\":\"测试用户\",\"wayId\":29,\"wayTitle\":\"大夫山白狗岭29\"}");
        MessageInfoHelper.notifyWayNoticeMessage(activity, messageInfo);
    }
    
}
