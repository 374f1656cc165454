/*
 * Lets the user pick route tags and hands the picks back through the shared set
 * WayEditAndShowConstants.SEL_TAGS_CODE. onCreate sets up the title bar, then calls initView
 * before initData, because initData puts the adapter on the layout that initView finds. initData
 * parses the tag list from stored user data, or from way_label.json when that data is empty. It
 * preselects tags whose value is already in the shared set. Tapping save (onRightClick) writes the
 * selected values back into that set and closes the screen.
 */
package com.duowan.android.xianlu.biz.way;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.detail.BaseActivity;
import com.duowan.android.xianlu.biz.way.model.CommonKV;
import com.duowan.android.xianlu.biz.way.model.WayEditAndShowConstants;
import com.duowan.android.xianlu.lib.fallslayout.FallsLayout;
import com.duowan.android.xianlu.lib.fallslayout.TagAdapter;
import com.duowan.android.xianlu.lib.fallslayout.TagFallsLayout;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.file.FileUtil;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WayEditTags extends BaseActivity {
	Activity mContext;
	private LayoutInflater inflater;
	private TagFallsLayout mFlowLayout;
	private List<CommonKV> labels = new ArrayList<CommonKV>();
	private List<String> labelsName = new ArrayList<String>();
	/**
	 * A copy of the shared selection taken in initData, so clearing the shared set in onRightClick
	 * does not change it.
	 */
	Set<String> EDIT_SEL_TAGS_CODE = new HashSet<String>();
	/**
	 * Positions here index labelsName, not labels.
	 */
	private Set<Integer> chosenItem = new HashSet<Integer>();// 需要选中的tag数组
	private TagAdapter<String> mTagAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.way_edit_tags);
		mContext = this;
		initBase();
		inflater = LayoutInflater.from(this);
		setLeftImageViewVisible(View.VISIBLE);
		setRightTextVisible(View.VISIBLE);
		setRightText("保存");
		setTitle("添加线路标签");
		initView();
		initData();
	}

	@Override
	public void onRightClick() {
		// Clearing first makes the shared set hold exactly the current selection; with nothing
		// selected it ends up empty.
		WayEditAndShowConstants.SEL_TAGS_CODE.clear();
		chosenItem.clear();
		// The field now holds the layout's own selection set, and each position is mapped back
		// through the adapter to its tag value.
		chosenItem = mFlowLayout.getSelectedList();
		for (Integer index : chosenItem) {
			String tag = mTagAdapter.getItem(index);
			WayEditAndShowConstants.SEL_TAGS_CODE.add(tag);
		}
		finish();
	}

	private void initView() {
		mFlowLayout = (TagFallsLayout) findViewById(R.id.label_fallslayout);
		mFlowLayout.setOnTagClickListener(new TagFallsLayout.OnTagClickListener() {
			@Override
			public boolean onTagClick(View view, int position, FallsLayout parent) {
				return true;
			}
		});
	}

	private void initData() {
		EDIT_SEL_TAGS_CODE.addAll(WayEditAndShowConstants.SEL_TAGS_CODE);
		String searchFilterItemData = UserUtil.fetchData("searchFilterItemDataLabel");
		// Stored data takes precedence; the file is read only when that data is null or empty.
		if (StringUtil.isEmpty(searchFilterItemData)) {
			searchFilterItemData = FileUtil.getFileContent(mContext, "way_label.json");
		}
		labels = JSON.parseObject(searchFilterItemData, new TypeReference<List<CommonKV>>() {
		});
		labelsName = new ArrayList<String>();
		// Starting at 1 skips the first parsed entry, so position p in labelsName is index p+1 in
		// labels. For entries A, B, C, D with C already selected, labelsName is B, C, D and
		// chosenItem gets 1.
		for (int i = 1; i < labels.size(); i++) {
			CommonKV label = labels.get(i);
			String _value = label.getVal();
			labelsName.add(label.getVal());
			if ((EDIT_SEL_TAGS_CODE != null) && EDIT_SEL_TAGS_CODE.contains(_value)) {
				chosenItem.add(i - 1);
			}
		}
		mTagAdapter = new TagAdapter<String>(labelsName) {
			@Override
			public View getView(FallsLayout parent, int position, String mTag) {
				// Inflated against mFlowLayout without attaching, so that layout's params apply
				// while the layout adds the view itself.
				TextView mView = (TextView) inflater.inflate(R.layout.searchret_filter_tag_view,
						mFlowLayout, false);
				mView.setText(mTag);
				return mView;
			}
		};
		mFlowLayout.setAdapter(mTagAdapter);
		mTagAdapter.setSelectedList(chosenItem);
	}
}
