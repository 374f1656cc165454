/*
 * Switches the bottom tabs. A RadioButton's position in the group selects the fragment at the same
 * index, and showTab hides every other added fragment in one transaction. The constructor adds
 * fragment 0 to the container and registers itself as the group's listener, so the first page
 * shows before any check event. Every check change goes to wayRecordShow first. Only when it
 * declines, and the id is still the checked one, does the adapter switch pages and then call the
 * optional extra listener with the child index.
 */
package com.duowan.android.xianlu;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.duowan.android.xianlu.biz.way.WayRecordShow;

import java.util.List;

/**
 * 底部tab切换：每个RadioButton对应fragments中同序号的页面，显示在fragmentContentId容器内。
 * "线路"tab交给wayRecordShow处理(地图层盖在当前页面上)。
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {
	private List<Fragment> fragments;
	private RadioGroup rgs;
	private FragmentActivity fragmentActivity;
	private int fragmentContentId;

	/** 录制控制器，MainActivity转发生命周期给它 */
	public WayRecordShow wayRecordShow;

	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

	/**
	 * fragments must hold at least one entry, and its order must match the RadioGroup's child
	 * order, because child i selects fragments.get(i).
	 */
	public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments, int fragmentContentId, RadioGroup rgs) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;

		// init() must run before MainActivity calls wayRecordShow.onCreate
		wayRecordShow = new WayRecordShow(fragmentActivity);
		wayRecordShow.init();

		fragmentActivity.getSupportFragmentManager().beginTransaction().add(fragmentContentId, fragments.get(0)).commit();
		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// The way tab shows the map layer and checks the previous tab again, which lands here too.
		if (wayRecordShow.onCheckedChanged(radioGroup, checkedId) || checkedId != radioGroup.getCheckedRadioButtonId()) {
			return;
		}
		for (int i = 0; i < rgs.getChildCount(); i++) {
			if (rgs.getChildAt(i).getId() == checkedId) {
				showTab(i);
				if (onRgsExtraCheckedChangedListener != null) {
					onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, i);
				}
			}
		}
	}

	/**
	 * 显示序号为idx的页面，隐藏其它页面
	 */
	public void showTab(int idx) {
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			if (i == idx) {
				// Fragments are added only on their first show; after that they are only hidden
				// and shown, so their views and state stay alive between switches.
				if (!fragment.isAdded()) {
					ft.add(fragmentContentId, fragment);
				}
				ft.show(fragment);
			} else if (fragment.isAdded()) {
				ft.hide(fragment);
			}
		}
		ft.commit();
	}

	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}

	/**
	 * tab切换后的额外处理
	 */
	public interface OnRgsExtraCheckedChangedListener {
		void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
	}
}
