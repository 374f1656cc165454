/*
 * Shows the settings main page: it binds the setting rows, shows the image cache size and hides
 * the logout row for users who are not logged in. Row clicks either switch pages of the ViewPager
 * passed in through setViewPager or open screens through UiSwitchUtil, and some rows send a
 * logged-out user to login first. Clearing the cache and logging out each ask for confirmation
 * through a dialog Handler, then do their work on a background thread or through a Volley POST.
 * Both report back to the shared handler field (message 0 or 1), which closes the shared
 * loadingDialog. The auto-sync toggle is stored through MySetHelper under the key
 * CONNECT_WIFI_AUTO_SYNC_WAY.
 */
package com.duowan.android.xianlu.biz.my.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.biz.bus.BaseFragment;
import com.duowan.android.xianlu.biz.bus.util.EventNotifyUtil;
import com.duowan.android.xianlu.biz.my.MySetActivity;
import com.duowan.android.xianlu.biz.my.util.MySetHelper;
import com.duowan.android.xianlu.common.dialog.LoadingDialog;
import com.duowan.android.xianlu.common.volley.BaseNormalPostRequest;
import com.duowan.android.xianlu.util.BuildServerResult;
import com.duowan.android.xianlu.util.DataCleanUtil;
import com.duowan.android.xianlu.util.Result;
import com.duowan.android.xianlu.util.ServicePath;
import com.duowan.android.xianlu.util.ToastUtil;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.dialog.DialogUtil;
import com.duowan.android.xianlu.util.dialog.LoadingDialogUtil;
import com.duowan.android.xianlu.util.file.FilePathUtil;
import com.duowan.android.xianlu.util.log.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** 
 * <p>Description: 设置主页面</p>
 */
public class MySetMainFragment extends BaseFragment {
	private static final String tag = MySetMainFragment.class.getName();
	private ViewPager viewPager;
	private LinearLayout fMySetMainLlUserInfo, fMySetMainLlAccountSecurity,
			fMySetMainLlMsgNotice, fMySetMainLlNaviNotice, fMySetMainLlAutoSync,
			fMySetMainLlClearCache, fMySetMainLlSuggest, fMySetMainLlAbout,
			fMySetMainLlLogout;
	// 自动同步
	private ToggleButton fMySetMainSbAutoSync;
	// 缓存大小
	private TextView fMySetMainTvCacheSize;
	// 退出登录
	private Button fMySetMainBtnLogout;
	private String loginUid;

	/**
	 * Created with no Looper argument, so it runs messages on the thread that builds the fragment.
	 * This lets the cache thread post 0 here and have the dialog and text updated on that thread.
	 * Message 0 ends cache clearing and message 1 ends logout.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 清除缓存
			if (msg.what == 0) {
				LoadingDialogUtil.dismiss(loadingDialog);
				// The fragment may be detached by the time message 0 arrives, at least three
				// seconds after clearing starts. In that case only the dialog is dismissed and the
				// toast and text update are skipped.
				if (getActivity() != null) {
					ToastUtil.show(getActivity(), "缓存清除成功");
					fMySetMainTvCacheSize.setText("0.0Byte");
				}
			}
			// 退出登录
			else if (msg.what == 1) {
				LoadingDialogUtil.dismiss(loadingDialog);
			}
		};
	};

	/**
	 * Shared by the cache and logout flows and replaced on each show, so the handler dismisses
	 * whichever dialog was shown last.
	 */
	private LoadingDialog loadingDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_set_main, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initBase runs first so the base title helpers are ready. initView must come before
		// initClickEvent, which attaches listeners to the views initView looked up.
		super.onActivityCreated(savedInstanceState);
		initBase();
		initView();
		initTitle();
		initClickEvent();
	}

	private void initView() {
		loginUid = UserUtil.getLoginUid();
		Log.i(tag, String.format("initView loginUid=%s", loginUid));

		fMySetMainLlUserInfo = (LinearLayout) getView().findViewById(
				R.id.f_myset_main_ll_user_info);
		fMySetMainLlAccountSecurity = (LinearLayout) getView().findViewById(
				R.id.f_myset_main_ll_account_security);
		fMySetMainLlMsgNotice = (LinearLayout) getView().findViewById(
				R.id.f_myset_main_ll_msg_notice);
		fMySetMainLlNaviNotice = (LinearLayout) getView().findViewById(
				R.id.f_myset_main_ll_navi_notice);
		fMySetMainLlAutoSync = (LinearLayout) getView().findViewById(
				R.id.f_myset_main_ll_auto_sync);
		fMySetMainLlClearCache = (LinearLayout) getView().findViewById(
				R.id.f_myset_main_ll_clear_cache);
		fMySetMainLlSuggest = (LinearLayout) getView().findViewById(
				R.id.f_myset_main_ll_suggest);
		fMySetMainLlAbout = (LinearLayout) getView().findViewById(
				R.id.f_myset_main_ll_about);
		fMySetMainLlLogout = (LinearLayout) getView().findViewById(
				R.id.f_myset_main_ll_logout);

		fMySetMainBtnLogout = (Button) getView().findViewById(
				R.id.f_myset_main_btn_logout);

		fMySetMainSbAutoSync = (ToggleButton) getView().findViewById(
				R.id.f_myset_main_sb_auto_sync);

		fMySetMainTvCacheSize = (TextView) getView().findViewById(
				R.id.f_myset_main_tv_cache_size);

		// 计算缓存大小
		File serverCacheDir = new File(
				FilePathUtil.getInstance().getImageOtherCacheDir());
		// Shown unchanged if getCacheSize throws.
		String cacheSize = "0.0Byte";
		try {
			cacheSize = DataCleanUtil.getCacheSize(new File[] { serverCacheDir });
		} catch (Exception e) {
			Log.e(tag, e.getMessage(), e);
		}
		fMySetMainTvCacheSize.setText(cacheSize);

		// 判断现在的登陆状态
		if (!UserUtil.isLogin()) {
			// The logout row is shown only while UserUtil reports a login.
			fMySetMainLlLogout.setVisibility(View.GONE);
		} else {
			fMySetMainLlLogout.setVisibility(View.VISIBLE);
		}
	}

	private void initTitle() {
		setTitle("设置");
		setLeftImageViewVisible(View.VISIBLE);
		setLeftText("");
		setRightImageViewVisible(View.GONE);
		setRightText("");
	}

	private void initClickEvent() {
		fMySetMainLlUserInfo.setOnClickListener(this);
		fMySetMainLlAccountSecurity.setOnClickListener(this);
		fMySetMainLlMsgNotice.setOnClickListener(this);
		fMySetMainLlNaviNotice.setOnClickListener(this);
		fMySetMainLlAutoSync.setOnClickListener(this);
		fMySetMainLlClearCache.setOnClickListener(this);
		fMySetMainLlSuggest.setOnClickListener(this);
		fMySetMainLlAbout.setOnClickListener(this);

		fMySetMainBtnLogout.setOnClickListener(this);

		//加载自动同步开关
		final MySetHelper msHelper = MySetHelper.getInstance(getActivity());
		// The stored state, default false, is applied before the listener is attached, so loading
		// it neither saves the value again nor fires a sync event.
		fMySetMainSbAutoSync.setChecked(msHelper.getSingle(
				"CONNECT_WIFI_AUTO_SYNC_WAY", false));
		//Toggle监听
		fMySetMainSbAutoSync
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isCheckered) {
						msHelper.saveSingle(
								"CONNECT_WIFI_AUTO_SYNC_WAY",
								isCheckered);
						// Only switching on triggers an immediate sync; switching off just saves
						// false.
						if (isCheckered){
							//通知立即同步
							EventNotifyUtil.notifyWaySyncEvent();
						}
					}
				});
	}

	@Override
	protected void onLeftClick() {
		UiSwitchUtil.finish(getActivity());
	}

	@Override
	public void onClick(View v) {
		// The base handler runs first. Ids without a case, including the auto-sync row that is
		// registered in initClickEvent, fall through to default.
		super.onClick(v);
		switch (v.getId()) {
		// 帐号信息
		case R.id.f_myset_main_ll_user_info:
			toMyInfoModify();
			break;
		// 帐号安全
		case R.id.f_myset_main_ll_account_security:
			toAccountSecurity();
			break;
		// 消息提醒
		case R.id.f_myset_main_ll_msg_notice:
			toMsgNotice();
			break;
		// 语音提醒
		case R.id.f_myset_main_ll_navi_notice:
			// Requires setViewPager to have been called; false switches pages without a scroll
			// animation.
			viewPager.setCurrentItem(MySetActivity.MySetFragmentPage.MY_SET_NAVI_NOTICE,
					false);
			break;
		// 清空缓存
		case R.id.f_myset_main_ll_clear_cache:
			cleanCache();
			break;
		// 意见反馈
		case R.id.f_myset_main_ll_suggest:
			viewPager.setCurrentItem(MySetActivity.MySetFragmentPage.MY_SET_SUGGEST, false);
			break;
		// 关于
		case R.id.f_myset_main_ll_about:
			viewPager.setCurrentItem(MySetActivity.MySetFragmentPage.MY_SET_ABOUT, false);
			break;
		// 退出
		case R.id.f_myset_main_btn_logout:
			logOut();
			break;
		default:
			break;
		}
	}

	/**
	 * Must be called before any click that switches pages, since those cases and toAccountSecurity
	 * and toMsgNotice use viewPager directly.
	 */
	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	/** 进入帐号信息修改 **/
	private void toMyInfoModify() {
		// A logged-in user goes to the info editor. Otherwise the login screen is opened with the
		// arguments 8 and null, as in the two methods below.
		if (UserUtil.isLogin()) {
			UiSwitchUtil.toMyInfoModify(getActivity());
		} else {
			UiSwitchUtil.toLoginWithoutTip(getActivity(),
					8, null);
		}
	}

	/** 进入帐号安全 **/
	private void toAccountSecurity() {
		if (UserUtil.isLogin()) {
			viewPager.setCurrentItem(MySetActivity.MySetFragmentPage.MY_SET_ACCOUNT_SECURITY,
					false);
		} else {
			UiSwitchUtil.toLoginWithoutTip(getActivity(),
					8, null);
		}

	}

	/** 进入消息提醒 **/
	private void toMsgNotice() {
		if (UserUtil.isLogin()) {
			viewPager.setCurrentItem(MySetActivity.MySetFragmentPage.MY_SET_MSG_NOTICE, false);
		} else {
			UiSwitchUtil.toLoginWithoutTip(getActivity(),
					8, null);
		}

	}

	/** 清除缓存 **/
	private void cleanCache() {
		// 弹出提示是否清楚缓存
		DialogUtil.confirm(getActivity(), "提示", "确定清除缓存吗？", new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Confirm arrives as what 1 and cancel as -1; any other value is ignored.
				if (msg.what == 1) {
					// Shown on the calling thread before the worker starts, and dismissed later by
					// message 0 on the fragment handler.
					loadingDialog = LoadingDialogUtil.show(getActivity(),
							"正在清除...");
					new Thread() {
						public void run() {
							try {
								String serverCacheDir = FilePathUtil
										.getInstance().getImageOtherCacheDir();
								// Runs on the worker thread and deletes the same directory whose
								// size initView measured.
								DataCleanUtil.deleteFile(getActivity(),
										new File(serverCacheDir));
								try {
									// After deletion the thread waits three more seconds, so the
									// loading dialog stays up at least that long even when
									// deletion is instant.
									TimeUnit.SECONDS.sleep(3);
								} catch (InterruptedException e) {
									Log.e(tag, e.getMessage(), e);
								}
							} catch (Exception e) {
								Log.e(tag, e.getMessage(), e);
							}
							// Sits outside the try, so message 0 is sent even if deletion throws
							// and the dialog always closes.
							handler.sendEmptyMessage(0);
						}
					}.start();
				} else if (msg.what == -1) {
					// 点击取消不做处理
				}
			}
		});
	}

	/** 退出当前登陆帐号 **/
	private void logOut() {
		// 弹出提示是否是否退出登录
		DialogUtil.confirm(getActivity(), "提示", "确定退出登录吗？", new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					loadingDialog = LoadingDialogUtil.show(getActivity(),
							"正在退出登录");
					// 退出登录token处理
					String userToken = UserUtil.getUserToken();
					Map<String, String> map = new HashMap<String, String>();
					map.put("loginUid", String.valueOf(loginUid));
					map.put("type", "android");
					map.put("usertoken", userToken);

					String url = ServicePath.getInstance().logout;
					BaseNormalPostRequest req = new BaseNormalPostRequest(url,
							map, new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									Log.i(tag, "logOut response=" + response);
									Result result = BuildServerResult
											.buildResult(response
													.toJSONString());
									// A server-reported failure only shows the server message;
									// local logout still happens below.
									if (!result.isSuccess()) {
										ToastUtil.show(getActivity(),
												result.getMessage());
									}
									doLogoutLocal();
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// A network error also ends in a local logout, followed by
									// another message 1.
									doLogoutLocal();
									handler.sendEmptyMessage(1);
									Log.e(tag, error.getMessage(), error);
								}
							});
					// mQueue is inherited from BaseFragment and is not assigned in this class.
					mQueue.add(req);
				} else if (msg.what == -1) {
					// 点取消不做处理
				}
			}
		});
	}

	/**
	 * Removes the token and user info, broadcasts the logout event, returns to the main activity
	 * and toasts. Message 1 then closes the loading dialog.
	 */
	private void doLogoutLocal() {
		UserUtil.removeUserToken();
		UserUtil.clearUserInfo();
		EventNotifyUtil.notifyLogoutEvent();

		UiSwitchUtil.toMainActivity(getActivity());
		ToastUtil.show(getActivity(), "退出登录成功");

		handler.sendEmptyMessage(1);
	}
}
