/*
 * Centralizes navigation between screens. Each method builds an Intent for one target activity and
 * puts in the extras that activity reads by name. The way editors get their input through static
 * fields of WayEditAndShowConstants instead of extras, so those fields are set just before the
 * start call. The head-image flow spans two results. onModifyHeadActivityResult first turns a
 * picked gallery image into a file path and opens CropActivity. When the crop returns, it passes
 * the crop's Intent to the caller's callback.
 */
package com.duowan.android.xianlu.biz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.duowan.android.xianlu.MainActivity;
import com.duowan.android.xianlu.biz.detail.CropActivity;
import com.duowan.android.xianlu.biz.explor.ViewWebPage;
import com.duowan.android.xianlu.biz.way.WayEditComments;
import com.duowan.android.xianlu.biz.way.WayPointEditor;
import com.duowan.android.xianlu.biz.way.WayShowAty;
import com.duowan.android.xianlu.biz.way.api.WayApi;
import com.duowan.android.xianlu.biz.way.model.WayEditAndShowConstants;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.biz.way.model.WayPointManager;
import com.duowan.android.xianlu.biz.welcome.WelcomeActivity;
import com.duowan.android.xianlu.biz.login.LoginActivity;
import com.duowan.android.xianlu.biz.my.MessageInfoListActivity;
import com.duowan.android.xianlu.biz.my.MyInfoModifyActivity;
import com.duowan.android.xianlu.biz.my.MySetActivity;
import com.duowan.android.xianlu.biz.my.MyWayListActivity;
import com.duowan.android.xianlu.biz.my.UserInfoDetailActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面跳转
 */
public class UiSwitchUtil {

	public static void finish(Activity activity) {
		activity.finish();
	}

	public static void toSpecifyActivity(Activity activity, Class<?> activityClass) {
		activity.startActivity(new Intent(activity, activityClass));
	}

	public static void toMainActivity(Activity activity) {
		Intent intent = new Intent(activity, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and finishes the
		// screens above it. The intent is delivered to that instance instead of creating a new
		// one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}

	/**
	 * 回到首页的第index个tab，MainActivity.onResume按字符串读取
	 */
	public static void toMainActivity(Activity activity, int index) {
		Intent intent = new Intent(activity, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The index must go in as a String, because an int extra read back with getStringExtra
		// gives null.
		intent.putExtra("showFragmentIndex", String.valueOf(index));
		activity.startActivity(intent);
	}

	/**
	 * 再看一次功能介绍
	 */
	public static void toWelcomeActivity(Activity activity) {
		Intent intent = new Intent(activity, WelcomeActivity.class);
		intent.putExtra("showIntroduce", true);
		activity.startActivity(intent);
	}

	/** 裁切图片的请求码（选图之后进入 CropActivity） */
	private static final int REQUEST_CROP_IMAGE = 102;

	/**
	 * 编辑路点：wayUuid 为空时编辑的是正在录制的路点，WayPointEditor 从静态字段读取；
	 * 已保存线路的路点要本地可编辑（trytoEditWay）才打开
	 */
	public static void toWayPointEdit(Activity activity, String wayUuid, WayPointManager wayPoint) {
		// A null wayUuid skips the edit check entirely. For a saved way, a false result from
		// trytoEditWay leaves both static fields untouched and opens nothing.
		if (wayUuid != null && !WayApi.trytoEditWay(activity, wayUuid, WayEditAndShowConstants.getWayShowingRemote())) {
			return;
		}
		// Both fields are overwritten on every call, so a null uuid here also clears any uuid left
		// by an earlier edit.
		WayEditAndShowConstants.WAY_EDIT_UUID = wayUuid;
		WayEditAndShowConstants.WAYPOINT_EDIT = wayPoint;
		activity.startActivity(new Intent(activity, WayPointEditor.class));
	}

	/**
	 * 编辑线路简介，WayEditComments 从 WAY_EDIT_UUID 读取线路
	 */
	public static void toWayCommentEdit(Activity activity, String wayUuid, WayManager remoteWay) {
		// Unlike toWayPointEdit, a null wayUuid gets no special case here; trytoEditWay alone
		// decides.
		if (WayApi.trytoEditWay(activity, wayUuid, remoteWay)) {
			WayEditAndShowConstants.WAY_EDIT_UUID = wayUuid;
			activity.startActivity(new Intent(activity, WayEditComments.class));
		}
	}

	/**
	 * 从相册选一张图片，结果交给 onModifyHeadActivityResult
	 */
	public static void toPickOneImage(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 选图返回后进入裁切页；裁切返回后回调 callBack，参数为带 "camera"（图片路径）的 Intent。
	 * 其它请求码不处理。
	 */
	public static void onModifyHeadActivityResult(Activity activity, Intent cameraIntent, GeneralCallBack callBack,
			int requestCode, int resultCode, Intent data) {
		// A cancelled pick or crop, or a result without data, ends the flow silently.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_CROP_IMAGE) {
			callBack.callback(data);
		} else if (requestCode == 101 && data.getData() != null) {
			Uri uri = data.getData();
			// Fallback used when the media store gives no DATA value: a file URI yields its path,
			// and any other URI is kept as its whole string.
			String path = "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
			Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				// A first row with a non-null DATA value replaces the fallback with the real file
				// path; the cursor is closed either way.
				if (cursor.moveToFirst() && cursor.getString(0) != null) {
					path = cursor.getString(0);
				}
				cursor.close();
			}
			Intent intent = new Intent(activity, CropActivity.class);
			intent.putExtra("camera", path);
			activity.startActivityForResult(intent, REQUEST_CROP_IMAGE);
		}
	}

	/**
	 * 线路详情页, WayShowAty 按字符串读取 wayId、wayUuid
	 */
	public static void toWayShow(Context context, String wayId, String wayUuid) {
		Intent intent = new Intent(context, WayShowAty.class);
		intent.putExtra("wayId", wayId);
		intent.putExtra("wayUuid", wayUuid);
		context.startActivity(intent);
	}

	/**
	 * 用内置网页打开url (ViewWebPage 读取 urlStr)
	 */
	public static void toWebView(Activity activity, String url) {
		Intent intent = new Intent(activity, ViewWebPage.class);
		intent.putExtra("urlStr", url);
		activity.startActivity(intent);
	}

	/**
	 * 我的线路列表，params 来自 MyWayUtil.getParamMap：queryUid（String）、wayType（int）
	 */
	public static void toMyWayList(Activity activity, int requestCode, Map<String, Object> params) {
		Intent intent = new Intent(activity, MyWayListActivity.class);
		intent.putExtra("queryUid", (String) params.get("queryUid"));
		// Unboxing throws if params lacks wayType or holds another type there, so params must
		// carry an Integer under that key.
		intent.putExtra("wayType", ((Integer) params.get("wayType")).intValue());
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 设置页（主页面）
	 */
	public static void toMySet(Activity activity) {
		activity.startActivity(new Intent(activity, MySetActivity.class));
	}

	/**
	 * 设置页的第 fragmentPage 页；closeWhenReturn 为 true 时返回直接关闭设置页
	 */
	public static void toMySet(Activity activity, int fragmentPage, boolean closeWhenReturn) {
		Intent intent = new Intent(activity, MySetActivity.class);
		intent.putExtra("fragmentPage", fragmentPage);
		intent.putExtra("closeWhenReturn", closeWhenReturn);
		activity.startActivity(intent);
	}

	/**
	 * 消息中心
	 */
	public static void toMessageInfo(Activity activity) {
		activity.startActivity(new Intent(activity, MessageInfoListActivity.class));
	}

	/**
	 * 其他用户的资料和线路
	 */
	public static void toUserInfoDetail(Context ctx, String userUid, String nick, String logo) {
		Intent intent = new Intent(ctx, UserInfoDetailActivity.class);
		intent.putExtra("userUid", userUid);
		intent.putExtra("userNick", nick);
		intent.putExtra("userLogo", logo);
		ctx.startActivity(intent);
	}

	/**
	 * 修改个人资料
	 */
	public static void toMyInfoModify(Activity activity) {
		activity.startActivity(new Intent(activity, MyInfoModifyActivity.class));
	}

	/**
	 * 登录，登录后直接返回
	 */
	public static void toLoginWithoutTip(Activity activity) {
		toLoginWithoutTip(activity, 0, null);
	}

	/**
	 * 登录，登录成功后 LoginActivity 按 code 和 params 继续（code 1：打开 params 指定的线路列表）
	 */
	public static void toLoginWithoutTip(Context ctx, int code, Map<String, Object> params) {
		Intent intent = new Intent(ctx, LoginActivity.class);
		intent.putExtra("code", code);
		if (params != null) {
			// Copied into a HashMap because an Intent extra needs a Serializable and the caller's
			// Map type may not be one; LoginActivity reads it back with getSerializableExtra.
			intent.putExtra("params", new HashMap<String, Object>(params));
		}
		ctx.startActivity(intent);
	}

	/**
	 * 调用线路（选择要导航的线路），requestCode 为 -1 时不等返回
	 */
	public static void toWaySelect(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, com.duowan.android.xianlu.biz.my.WaySelectActivity.class), requestCode);
	}
}
