/*
 * Builds and shows the drop-down menu for the screen showing a single way point, with edit,
 * set-as-cover, save-image, share and delete actions. Callers set the point image with initData
 * and ownership with setMyWay before showMenu, because initPopupWindowView reads both fields when
 * it builds the view. Each action reads shared static state in WayEditAndShowConstants: the way
 * and point being shown, and whether a point is being recorded. Actions that change a saved way
 * first ask WayApi.trytoEditWay. Delete asks for confirmation, removes the point from the
 * recording list or from the local way, and finishes the activity.
 */
package com.duowan.android.xianlu.biz.way.menu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.biz.bus.util.EventNotifyUtil;
import com.duowan.android.xianlu.biz.way.api.WayApi;
import com.duowan.android.xianlu.biz.way.model.WayConstants;
import com.duowan.android.xianlu.biz.way.model.WayEditAndShowConstants;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.biz.way.model.WayPointManager;
import com.duowan.android.xianlu.biz.way.utils.ImgUtils;
import com.duowan.android.xianlu.util.ToastUtil;
import com.duowan.android.xianlu.util.Utils;
import com.duowan.android.xianlu.util.dialog.DialogUtil;
import com.duowan.android.xianlu.util.dialog.ShareUtil;
import com.duowan.android.xianlu.util.file.FilePathUtil;
import com.duowan.android.xianlu.util.log.Log;

import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;

public class WayPointShowTopPopMenu {
	private static final String tag = WayPointShowTopPopMenu.class.getName();

	private Activity context;

	private PopupWindow popupWindow;

	/**
	 * When true, the edit, cover and delete items are made visible; when false, their visibility
	 * is left as the inflated layout has it.
	 */
	private boolean isMyWay = false;
	/**
	 * Image reference of the shown point; null hides both the cover and save items.
	 */
	private String pointImg;

	/**
	 * Created when a delete is confirmed and dismissed at the end of that same confirm handler.
	 */
	private ProgressDialog proc = null;

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message message) {
			if (message.what == 0) {
				proc.dismiss();
				ToastUtil.show(context, "删除成功");
				context.finish();
			} else if (message.what == 1) {
				proc.dismiss();
			}
		};
	};

	public WayPointShowTopPopMenu(Activity context) {
		this.context = context;
	}

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	public void setPopupWindow(PopupWindow popupWindow) {
		this.popupWindow = popupWindow;
	}

	/**
	 * Must run before showMenu, since the menu view is rebuilt from this value each time it is
	 * shown.
	 */
	public void initData(String pointImg) {
		this.pointImg = pointImg;
	}

	public void setMyWay(boolean isMyWay) {
		this.isMyWay = isMyWay;
	}

	public void initPopupWindowView() {
		// 布局view
		View menuContent = LayoutInflater.from(context).inflate(R.layout.waypoint_show_top_pop_menu, null, false);
		LinearLayout edit = (LinearLayout) menuContent.findViewById(R.id.a_waypoint_show_top_pop_menu_edit);
		LinearLayout frontimg = (LinearLayout) menuContent.findViewById(R.id.a_waypoint_show_top_pop_menu_frontimg);
		LinearLayout saveimg = (LinearLayout) menuContent.findViewById(R.id.a_waypoint_show_top_pop_menu_saveimg);
		LinearLayout share = (LinearLayout) menuContent.findViewById(R.id.a_waypoint_show_top_pop_menu_share);
		LinearLayout delete = (LinearLayout) menuContent.findViewById(R.id.a_waypoint_show_top_pop_menu_delete);

		if (isMyWay) {
			edit.setVisibility(View.VISIBLE);
			frontimg.setVisibility(View.VISIBLE);
			delete.setVisibility(View.VISIBLE);
		}

		// Runs after the isMyWay check, so a point without an image never offers the cover item,
		// even on the user's own way.
		if (pointImg == null) {
			frontimg.setVisibility(View.GONE);
			saveimg.setVisibility(View.GONE);
		}

		// A background drawable is set below so that outside touches and the back key can dismiss
		// the focusable popup.
		popupWindow = new PopupWindow(menuContent, Utils.dip2px(context, 160), LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 增加按钮点击事件
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// A point being recorded belongs to no saved way yet, so the editor opens with a
				// null way uuid and no edit check.
				if (WayEditAndShowConstants.isRecordingWayPoint()) {
					UiSwitchUtil.toWayPointEdit(context, null, WayEditAndShowConstants.getWaypointShowing());
				} else {
					String wayUuid = WayEditAndShowConstants.WAY_SHOWING.getUuid();
					if (WayApi.trytoEditWay(context, wayUuid, WayEditAndShowConstants.getWayShowingRemote())) {
						UiSwitchUtil.toWayPointEdit(context, wayUuid, WayEditAndShowConstants.getWaypointShowing());
					} else {
						ToastUtil.show(context, "请同步后再编辑");
					}
				}
			}
		});
		frontimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// A recording takes its cover when the way is saved; a way's cover changes as the
				// way page changes it.
				if (!WayEditAndShowConstants.isRecordingWayPoint()) {
					String wayUuid = WayEditAndShowConstants.WAY_SHOWING.getUuid();
					if (WayApi.trytoEditWay(context, wayUuid, WayEditAndShowConstants.getWayShowingRemote())) {
						// The cover goes on the local copy, which is saved as a new local version
						// and then announced so other screens refresh.
						WayManager wayLocal = WayEditAndShowConstants.WAY_LOCAL;
						wayLocal.setFrontImg(pointImg);
						wayLocal.saveNewLocalVersion(context);
						EventNotifyUtil.notifyWayUpdateEvent(wayLocal);
					}
				}
			}
		});
		saveimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

				String photoSaveDir = FilePathUtil.getInstance().getPhotoSaveDir();
				String imgPath = ImgUtils.forImageLoaderUrl(pointImg);
				// Loads the bitmap synchronously through ImageLoader from the loader URL form of
				// pointImg before writing it out.
				Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imgPath);
				String photoName = ImgUtils.getImageName(pointImg);

				String result = null;
				// With no usable image name, the file is named from a fixed prefix plus the
				// current time in milliseconds.
				if (StringUtils.isEmpty(photoName)) {
					result = "DUOWAN_XIANLU_" + System.currentTimeMillis();
				} else {
					result = photoName.trim();
				}

				// Only the last five characters are checked for a dot, and Math.max keeps short
				// names from going below index zero. Examples: "a.jpeg" keeps its name, "photo"
				// becomes "photo.jpg", and "x.longname" becomes "x.longname.jpg".
				String tempName = result.substring(Math.max(0, result.length() - 5));

				if (!tempName.contains(".")) {
					result += ".jpg";
				}
				// The name is appended straight to photoSaveDir; no separator is added between
				// them.
				String saveFile = photoSaveDir + result;
				if (ImgUtils.storeImage(bitmap, saveFile)) {
					// Tells the system about the new file so it appears in the photo gallery.
					ImgUtils.notifySystemPhotoUpdate(context, saveFile);
					ToastUtil.show(context, "成功保存到相册 " + photoSaveDir);
				} else {
					ToastUtil.show(context, "无法保存图片");
				}
			}
		});
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				WayManager wmShowing = WayEditAndShowConstants.WAY_SHOWING;
				ShareUtil.shareWay(context, wmShowing);
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				deleteWaypoint();
			}
		});
	}

	/**
	 * Rebuilds the view on every show, so the current isMyWay and pointImg apply. The popup drops
	 * 10dp right and 5dp up from the clicked view.
	 */
	public void showMenu(View clickView) {
		Log.i(tag, "showMenu popupWindow=" + popupWindow);
		 if (popupWindow == null
				 || !popupWindow.isShowing()) {
			initPopupWindowView();
			int marginX = Utils.dip2px(context, 10);
			int marginY = Utils.dip2px(context, 5);
			popupWindow.showAsDropDown(clickView, marginX, -marginY);
		 }
	}

	public void hideMenu() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			// Dropping the reference means the next showMenu builds a new window.
			popupWindow = null;
		}
	}

	private void deleteWaypoint() {
		// The confirm handler receives 1 when the user confirms and -1 when they cancel.
		DialogUtil.confirm(context, "提示", "确定删除吗？", new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) { // 确定
					proc = ProgressDialog.show(context, null, "正在删除...");
					// While recording, the point's index is looked up in the WayConstants list and
					// cleared there, and its map mark is removed.
					if (WayEditAndShowConstants.isRecordingWayPoint()) {
						WayPointManager wm = WayEditAndShowConstants.getWaypointShowing();
						int idx = WayEditAndShowConstants.getWayPointShowingIdx(WayConstants.getWayPointList(), wm);
						WayConstants.clearWayPoint(context, idx);

						WayEditAndShowConstants.removemyWayPointMark(wm);
					} else {
						String wayUuid = WayEditAndShowConstants.WAY_SHOWING.getUuid();
						if (WayApi.trytoEditWay(context, wayUuid, WayEditAndShowConstants.getWayShowingRemote())) {
							WayManager wayManager = WayEditAndShowConstants.WAY_LOCAL;
							int idx = WayEditAndShowConstants.getWayPointShowingIdx(wayManager.getWayPointList(),
									WayEditAndShowConstants.getWaypointShowing());
							// A negative index means the point is not in the local way, so nothing
							// is removed, saved or announced.
							if (idx >= 0) {
								wayManager.getWayPointList().remove(idx);
								wayManager.saveNewLocalVersion(context);
								// 通知，更新way/edit/show等
								EventNotifyUtil.notifyWayPointDeleteEvent(wayUuid);
							}
							ToastUtil.show(context, "删除成功");
						} else {
							ToastUtil.show(context, "请同步后再编辑");
						}

					}
					// Reached on both branches, including when the edit check fails, so the
					// showing point is always cleared and the page closed after a confirm.
					WayEditAndShowConstants.clearWaypointShowing();
					proc.dismiss();
					// 返回上一页
					context.finish();
				} else if (msg.what == -1) { // 取消

				}
			}
		});
	}

	private void _deleteWaypoint() {
		Executors.newSingleThreadExecutor().submit(new Runnable() {
			@Override
			public void run() {
				try {
					// 获取路点下标
					if (WayEditAndShowConstants.WAY_SHOWING == null) {
						int index = WayEditAndShowConstants.getWayPointShowingIdx(WayConstants.getWayPointList(),
								WayEditAndShowConstants.getWaypointShowing());
						WayConstants.clearWayPoint(context, index);
					} else { // 修改路线
						WayEditAndShowConstants.WAY_SHOWING.saveNewLocalVersion(context);
					}
					WayEditAndShowConstants.clearWaypointShowing();
				} catch (Exception e) {
					Log.i(tag, e.getMessage(), e);
				}
				// 通知下一步
				handler.sendEmptyMessage(0);
			}
		});
	}
}
