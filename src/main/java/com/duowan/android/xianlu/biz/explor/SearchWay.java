/*
 * Search entry screen: the user types a keyword or taps a hot or past keyword, the choice is saved
 * to search history through UserUtil, and goSearch hands it to SearchWayRet as the "kw" extra
 * before closing this screen. History is read from UserUtil as a JSON string array before the
 * views are built. Hot keywords arrive later from a server request and refill the grid. The list
 * view wraps the history rows with a header and a footer, and showhideHistKey shows or hides the
 * footer and history title together whenever history appears or is cleared.
 */
package com.duowan.android.xianlu.biz.explor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.detail.BaseActivity;
import com.duowan.android.xianlu.common.location.GpsLocationHelper;
import com.duowan.android.xianlu.common.volley.BaseStringRequest;
import com.duowan.android.xianlu.util.BuildServerResult;
import com.duowan.android.xianlu.util.Result;
import com.duowan.android.xianlu.util.ServicePath;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.dialog.DialogUtil;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

public class SearchWay extends BaseActivity {

	/**
	 * Set to the current instance in onCreate; the listeners and goSearch finish and animate the
	 * screen through it.
	 */
	protected static Activity mContext = null;

	// 头
	private EditText mSContent;
	private TextView mSearchBtn;
	private ImageView mClearTextBtn;
	private ImageView mBackBtn;
	// 热门关键字
	private TextView mKeywordTitle;
	private GridView hotKeyGrid;
	private HotKeyAdapter hotKeyAdapter;
	private List<String> hotKeyList = new ArrayList<String>();
	// 搜索历史
	private ListView histKeyListView;
	private HistKeyAdapter histKeyAdapter;
	private List<String> histKeyList = new ArrayList<String>();
	private View foot;
	private TextView mClearHistBtn;
	private LinearLayout histKeyTitleLayout;

	/**
	 * Keyword passed in as the "kw" extra, used only to pre-fill the search box.
	 */
	private String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchway);
		super.initBase();
		mContext = this;
		// History must be loaded before initCompoment, which copies histKeyList into its adapter
		// and decides whether the history area is visible from the resulting count.
		initHistKeyData();
		// The request is queued before initCompoment runs, and its callback uses hotKeyAdapter,
		// mKeywordTitle and hotKeyGrid, so initCompoment must stay in this same onCreate call.
		initHotKeyData();
		initCompoment();
		// Opens the soft keyboard on the search box 300 ms after creation, from a Timer thread, so
		// typing can start without tapping the box.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mSContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mSContent, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 300);
		// Starts a location lookup through the shared GpsLocationHelper; nothing in this screen
		// reads the result.
		GpsLocationHelper.getInstance().initCurrentLocation();
	}

	private void initCompoment() {
		histKeyListView = (ListView) findViewById(R.id.keywordHistListView);
		mBackBtn = (ImageView) findViewById(R.id.backBtn);
		mSearchBtn = (TextView) findViewById(R.id.searchBtn);
		mClearTextBtn = (ImageView) findViewById(R.id.clearTextBtn);
		mSContent = ((EditText) findViewById(R.id.sContent));

		keyword = getIntent().getStringExtra("kw");
		mClearTextBtn.setVisibility(View.INVISIBLE);
		if (!StringUtil.isEmpty(keyword)) {
			mSContent.setText(keyword);
			// Puts the cursor after the pre-filled text, e.g. after the fourth character for a
			// four-letter keyword.
			mSContent.setSelection(mSContent.getText().length());
			mClearTextBtn.setVisibility(View.VISIBLE);
		}

		LayoutInflater inflater = LayoutInflater.from(this);
		View headerView = inflater.inflate(R.layout.searchway_header, null);
		// Once a header and footer are added, the list wraps the adapter and reports id -1 for
		// clicks on those extra rows, which the click listeners use to skip them; both are added
		// before setAdapter, as older Android versions require.
		histKeyListView.addHeaderView(headerView);
		foot = inflater.inflate(R.layout.searchway_foot, null);
		histKeyListView.addFooterView(foot);

		mKeywordTitle = (TextView) findViewById(R.id.keywordTitle);
		hotKeyGrid = (GridView) findViewById(R.id.hotKeywordGridView);
		histKeyTitleLayout = (LinearLayout) findViewById(R.id.histTitleLayout);

		hotKeyAdapter = new HotKeyAdapter(this);
		hotKeyAdapter.addList(hotKeyList);
		hotKeyGrid.setAdapter(hotKeyAdapter);
		hotKeyGrid.setOnItemClickListener(onHotKeyClickListener);

		histKeyAdapter = new HistKeyAdapter(this);
		histKeyAdapter.addList(histKeyList);
		histKeyListView.setAdapter(histKeyAdapter);
		histKeyListView.setOnItemClickListener(onHistKeyClickListener);

		mClearHistBtn = (TextView) findViewById(R.id.clearHistBtn);
		// Hides the history title and footer when there is no saved history, e.g. on first use.
		if (histKeyAdapter.getCount() == 0) {
			showhideHistKey(false);
		} else {
			showhideHistKey(true);
		}

		//事件监听
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager) mSContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				mContext.finish();
				mContext.overridePendingTransition(0, R.anim.base_slide_right_out);
			}
		});

		mClearTextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires the TextWatcher below, which hides this button again.
				mSContent.setText(null);
			}
		});

		mSContent.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button is visible exactly while the box holds text.
				if (StringUtil.isEmpty(mSContent.getText())) {
					mClearTextBtn.setVisibility(View.INVISIBLE);
				} else {
					mClearTextBtn.setVisibility(View.VISIBLE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		mSContent.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only on key release, so one Enter press starts one search; the key press
				// itself returns false and is passed on.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
					InputMethodManager inputManager = (InputMethodManager) mSContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(mSContent.getWindowToken(), 0);
					// Saves the typed text to history before leaving, then shows the history area
					// in case it was hidden.
					UserUtil.setSearchHisKeyword(mSContent.getText().toString());
					showhideHistKey(true);
					goSearch(mSContent.getText().toString());
					return true;
				}
				return false;
			}
		});

		mSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				InputMethodManager inputManager = (InputMethodManager) mSContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(mSContent.getWindowToken(), 0);
				// Same steps as the Enter key handler above.
				UserUtil.setSearchHisKeyword(mSContent.getText().toString());
				showhideHistKey(true);
				goSearch(mSContent.getText().toString());
			}
		});

		mClearHistBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Storage is cleared first; the list and adapter are emptied and the area hidden
				// only when UserUtil reports success, otherwise an error dialog shows and the rows
				// stay.
				if (UserUtil.clearSearchHisKeyword()) {
					histKeyList = new ArrayList<String>();
					histKeyAdapter.clearList();
					histKeyAdapter.notifyDataSetChanged();
					showhideHistKey(false);
				} else {
					DialogUtil.info(mContext, "清除失败！");
				}
			}
		});
	}

	private void initHistKeyData() {
		String strHis = UserUtil.getSearchHisKeyword();
		if (!StringUtil.isEmpty(strHis)) {
			// The stored history is a JSON array of strings, e.g. ["a","b"] gives a two-item list;
			// when nothing is stored the empty list from the field remains.
			histKeyList = JSON.parseArray(strHis, String.class);
		}
	}

	private void initHotKeyData() {
		String url = String.format(ServicePath.getInstance().searchHotKeyword);
		BaseStringRequest stringRequest = new BaseStringRequest(url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (StringUtils.isNotEmpty(response)) {
					// The grid and its title become visible only when the response is non-empty,
					// reports success and carries a non-empty result; any other outcome, including
					// a network error, leaves them unchanged.
					Result result = BuildServerResult.buildResult(response);
					if (result.isSuccess()) {
						String resultJSONStr = String.valueOf(result.getResult());
						if (!StringUtil.isEmpty(resultJSONStr)) {
							// The adapter is cleared before the new list is added, so a repeated
							// response replaces keywords instead of appending them.
							hotKeyList = JSON.parseArray(resultJSONStr, String.class);
							hotKeyAdapter.clearList();
							hotKeyAdapter.addList(hotKeyList);
							hotKeyAdapter.notifyDataSetChanged();
							mKeywordTitle.setVisibility(View.VISIBLE);
							hotKeyGrid.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		mQueue.add(stringRequest);
	}

	AdapterView.OnItemClickListener onHotKeyClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (id >= 0) {
				try {
					// The try block turns any failure in the lookup or search into an error dialog
					// instead of a crash.
					String item = (String) hotKeyAdapter.getItem((int) id);
					UserUtil.setSearchHisKeyword(item);
					goSearch(item);
				} catch (Exception e) {
					DialogUtil.info(mContext, "发生异常");
				}
			}
		}
	};

	AdapterView.OnItemClickListener onHistKeyClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Header and footer clicks arrive with id -1 and are ignored; for history rows the id
			// is passed to histKeyAdapter.getItem.
			if (id >= 0) {
				try {
					String item = (String) histKeyAdapter.getItem((int) id);
					UserUtil.setSearchHisKeyword(item);
					goSearch(item);
				} catch (Exception e) {
					DialogUtil.info(mContext, "发生异常");
				}
			}
		}
	};

	/**
	 * Opens the results screen with the keyword in a "kw" extra and finishes this one, so going
	 * back from the results does not return here.
	 */
	public void goSearch(String keyword) {
		Intent intent = new Intent(this, SearchWayRet.class);
		Bundle bundle = new Bundle();
		bundle.putString("kw", keyword);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		mContext.finish();
	}

	/**
	 * true shows the history title and footer; false removes the title from the layout but keeps
	 * the footer's space, since the footer is only made INVISIBLE.
	 */
	private void showhideHistKey(boolean flag) {
		if (flag) {
			foot.setVisibility(View.VISIBLE);
			histKeyTitleLayout.setVisibility(View.VISIBLE);
		} else {
			foot.setVisibility(View.INVISIBLE);
			histKeyTitleLayout.setVisibility(View.GONE);
		}
	}

}
