/*
 * Builds and shows the drop-down menu of the way detail page, with a settings item and a delete
 * item. showMenu rebuilds the popup whenever it is not showing. Settings opens WayEditSetting only
 * after WayApi.trytoEditWay allows it. Delete asks for confirmation and then runs on a new
 * single-thread executor: it reloads the stored way, deletes its cache file, deletes its server
 * record if it was synced, and removes its type 1 user-way relation locally and on the server. The
 * worker reports back through the handler field: message 0 with the uuid leads to a toast, a
 * delete event and finishing the page, while message 1 only hides the loading dialog.
 */
package com.duowan.android.xianlu.biz.way.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.biz.bus.util.EventNotifyUtil;
import com.duowan.android.xianlu.biz.way.WayEditSetting;
import com.duowan.android.xianlu.biz.way.WayShowAty;
import com.duowan.android.xianlu.biz.way.api.WayApi;
import com.duowan.android.xianlu.biz.way.model.WayEditAndShowConstants;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.common.dialog.LoadingDialog;
import com.duowan.android.xianlu.common.view.listener.NoDoubleClickListener;
import com.duowan.android.xianlu.sqlite.dao.UserWayRelDao;
import com.duowan.android.xianlu.sqlite.util.UserWayHelper;
import com.duowan.android.xianlu.sqlite.util.UserWayRelHelper;
import com.duowan.android.xianlu.util.ToastUtil;
import com.duowan.android.xianlu.util.dialog.DialogUtil;
import com.duowan.android.xianlu.util.dialog.LoadingDialogUtil;
import com.duowan.android.xianlu.util.file.FilePathUtil;
import com.duowan.android.xianlu.util.file.FileUtil;
import com.duowan.android.xianlu.util.log.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class WayShowTopPopMenu {
	private static final String tag = WayShowTopPopMenu.class.getName();

	private Activity context;

	private PopupWindow popupWindow;

	/** 设置 */
	private LinearLayout aWayShowTopPopMenuLlSetting;
	/** 删除 */
	private LinearLayout aWayShowTopPopMenuLlDelete;

	/**
	 * Shown when a delete is confirmed; the handler dismisses it on both success and failure.
	 */
	private LoadingDialog loadingDialog;

	/**
	 * Message 0 carries the deleted way uuid in obj. Message 1 is sent when the deletion failed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message message) {
			if (message.what == 0) {
				LoadingDialogUtil.dismiss(loadingDialog);
				ToastUtil.show(context, "删除成功");
				EventNotifyUtil.notifyWayDeleteEvent(((String) message.obj));

				// Runs only after the delete event has been sent, so listeners hear of the
				// deletion before this page closes.
				UiSwitchUtil.finish(context);
			} else if (message.what == 1) {
				LoadingDialogUtil.dismiss(loadingDialog);
			}
		};
	};

	public WayShowTopPopMenu(WayShowAty context) {
		this.context = context;
	}

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	public void setPopupWindow(PopupWindow popupWindow) {
		this.popupWindow = popupWindow;
	}

	public void initPopupWindowView() {
		// 布局view
		View customView = LayoutInflater.from(context).inflate(R.layout.way_show_top_pop_menu, null, false);

		aWayShowTopPopMenuLlSetting = (LinearLayout) customView
				.findViewById(R.id.a_way_show_top_pop_menu_ll_setting);
		aWayShowTopPopMenuLlDelete = (LinearLayout) customView
				.findViewById(R.id.a_way_show_top_pop_menu_ll_delete);

		// Width comes from a dimension resource already in pixels, unlike the dip conversion in
		// the way-point menu.
		int width = context.getResources().getDimensionPixelSize(R.dimen.way_show_top_pop_menu_item_width);
		popupWindow = new PopupWindow(customView, width, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 增加按钮点击事件
		aWayShowTopPopMenuLlSetting.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void noDoubleClick(View v) {
				popupWindow.dismiss();

				String wayUuid = WayEditAndShowConstants.WAY_SHOWING.getUuid();
				// When the edit check fails, nothing more happens here.
				if (WayApi.trytoEditWay(context, wayUuid, WayEditAndShowConstants
						.getWayShowingRemote())) {
					Intent intent = new Intent(context, WayEditSetting.class);
					// The extras tell the settings screen that it was opened from the way detail
					// and which way to load.
					intent.putExtra("isFromWayDetail", true);
					intent.putExtra("wayUuid", wayUuid);
					context.startActivity(intent);
				}
			}
		});

		aWayShowTopPopMenuLlDelete.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void noDoubleClick(View v) {
				popupWindow.dismiss();

				deleteWay();
			}
		});
	}

	public void showMenu(View clickView) {
		Log.i(tag, "showMenu popupWindow=" + popupWindow);
		if (popupWindow == null || !popupWindow.isShowing()) {
			initPopupWindowView();
			// The popup opens directly below the clicked view, offset 10 pixels down.
			popupWindow.showAsDropDown(clickView, 0, 10);
		}
	}

	public void hideMenu() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	private void deleteWay() {
		DialogUtil.confirm(context, "提示", "线路删除后，路点将一并删除。", new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) { // 确定
					loadingDialog = LoadingDialogUtil.show(context, "正在删除...");
					// Each confirmed delete gets its own new single-thread executor, keeping the
					// file, database and server work off the UI thread.
					Executors.newSingleThreadExecutor().submit(new Runnable() {
						@Override
						public void run() {
							// Starts as "" and is set from the showing way before deleting.
							String wayUuid = "";
							try {
								// The stored copy: a sync on this page gives it the server id and
								// the saved file name.
								WayManager way = WayApi.queryShowingWay();
								wayUuid = way.getUuid();
								// 删除线路
								deleteUserWayFromLocalAndServer(way);
								try {
									// A three-second pause follows a successful delete; an
									// interruption is only logged and still ends in the success
									// message.
									TimeUnit.SECONDS.sleep(3);
								} catch (InterruptedException e) {
									Log.e(tag, e.getMessage(), e);
								}
							} catch (Exception e) {
								Log.e(tag, e.getMessage(), e);
								handler.sendEmptyMessage(1);
								return;
							}
							// 通知下一步
							Message msg = new Message();
							msg.what = 0;
							msg.obj = wayUuid;
							handler.sendMessage(msg);
						}
					});
				} else if (msg.what == -1) { // 取消
					// DO NOTHING
				}
			}
		});
	}

	

	/**
	 * 删除云端和本地线路
	 * 
	 * @param wm
	 *            线路对象
	 */
	private void deleteUserWayFromLocalAndServer(WayManager wm) {
		// Every failure is logged and rethrown, so deleteWay can tell that the deletion failed.
		try {
			// The steps run in order: cache file, then server record, then relation. A failure
			// partway leaves the earlier steps done.
			String sdcard = FilePathUtil.getInstance().getWayCacheDir();
			String tempWayFileName = wm.getLocalSavePath();
			String wayUuid = wm.getUuid();
			Log.i(tag, String.format(
					"deleteUserWayFromLocalAndServer wayId=%s, wayUuid=%s, cacheDir=%s, tempWayFileName=%s",
					wm.getId(), wayUuid, sdcard, tempWayFileName));
			FileUtil.deleteFile(FileUtil.getInPathFileName(sdcard, tempWayFileName));

			// 线路已同步时才从服务器删除数据
			if (WayApi.isWayHasSync(wm)) {
				UserWayHelper.deleteUserWayFromServer(context, wm.getId());
			} else {
				Log.i(tag, "deleteUserWayFromLocalAndServer way has not sync");

			}

			// 删除用户关注线路表中数据（此线路类型为1）
			deleteUserWayRelFromLocalAndServer(wm);

		} catch (Exception e) {
			Log.e(tag, e.getMessage(), e);
			throw new RuntimeException(e);
		}

	}

	/**
	 * 从本地和服务器上删除用户线路关系
	 * 
	 * @param wm
	 *            线路对象
	 */
	private void deleteUserWayRelFromLocalAndServer(WayManager wm) {
		// 删除本地数据（删除用户线路关系表中对应线路数据）
		UserWayRelDao dao = new UserWayRelDao(context);
		// Relation type 1 is hard-coded for both the local and the server delete.
		boolean delRet = dao.delete(wm.getId(), wm.getUuid(), 1);
		Log.i(tag,
				String.format("deleteWayFromLocalAndServer delRet=%s,wayId=%s,wayUuid=%s,userWayRelType=%s",
						delRet, wm.getId(), wm.getUuid(), 1));

		// 通知线路数量变动
		EventNotifyUtil.notifyGetWayNumEvent();

		// 从服务器删除用户线路关系（type=1）
		UserWayRelHelper.deleteUserWayRelFromServer(context, wm.getId(), wm.getUuid(),
				1);

	}
}
