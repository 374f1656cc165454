/*
 * Shows another user's profile together with that user's route list for the uid passed in the
 * "userUid" intent extra. initView places a UserInfoFragment and a UserWayListFragment into two
 * layout containers in one fragment transaction, and only the list fragment receives arguments.
 */
package com.duowan.android.xianlu.biz.my;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.detail.BaseActivity;
import com.duowan.android.xianlu.biz.my.fragment.UserInfoFragment;
import com.duowan.android.xianlu.biz.my.fragment.UserWayListFragment;
import com.duowan.android.xianlu.util.log.Log;

/**
 * 展示任意用户(好友)信息。用户信息+线路列表
 * 
 */
public class UserInfoDetailActivity extends BaseActivity {

	private static final String tag = UserInfoDetailActivity.class.getName();

	private Context ctx;
	
	private String loginUid;

	public static int MY_WAY_LIST = 0;
	public static int MY_WAY_BLANK = 1;

	private int wayType;
	/** 跳转过来的用户Id **/
	protected String userUid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(tag, "MyInfoDetailActivity->onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_detail_activity);
		initBase();
		initView();
	}

	private void initView() {
		ctx = this;
		userUid = getIntent().getStringExtra("userUid");
		Log.i(tag, "MyInfoDetailActivity->initView userUid=" + userUid);
		
		// The uid goes in under both "userUid" and "queryUid", with wayType 1, so the list
		// fragment queries this user's routes rather than the logged-in user's.
		Bundle bundle = new Bundle();
		bundle.putString("userUid", userUid);
		// 标记当前查看的是任意用户的线路列表
		bundle.putString("queryUid", userUid);
		bundle.putInt("wayType", 1);
		Log.i(tag, String.format("initView loginUid=%s, wayType=%s", loginUid,
				wayType));
		
		UserInfoFragment userInfoFragment = new UserInfoFragment();
		UserWayListFragment userWayListFragment = new UserWayListFragment();
		userWayListFragment.setArguments(bundle);
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// replace removes any fragment already in each container before adding the new one; commit
		// schedules the transaction, so the fragments attach after this method returns.
		ft.replace(R.id.a_uid_ll_user_info, userInfoFragment);
		ft.replace(R.id.a_uid_ll_user_way_list, userWayListFragment);
		ft.commit();
	}

	@Override
	protected void onLeftClick() {
		super.onLeftClick();
	}
}
