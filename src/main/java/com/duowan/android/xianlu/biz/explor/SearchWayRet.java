/*
 * Shows the route search results for the keyword passed in the "kw" extra, and lets the user
 * narrow them with four drop-down filter panels: destination area and city, days, labels and sort.
 * Every filter choice writes a key and display-name pair into the shared static params map,
 * updates the button titles, closes the panel and reruns the first-page search. That search POSTs
 * the whole map to the gosearch service with start 0 and replaces the list. Scrolling to the end
 * asks for the next page, with start set to the current row count, and appends it. onCreate must
 * build the views before initFilter, because initFilter fills adapters that initCompoment creates.
 */
package com.duowan.android.xianlu.biz.explor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.biz.detail.BaseActivity;
import com.duowan.android.xianlu.biz.way.model.CommonKV;
import com.duowan.android.xianlu.biz.way.model.Way;
import com.duowan.android.xianlu.common.location.GpsLocationHelper;
import com.duowan.android.xianlu.common.location.LocationHelper;
import com.duowan.android.xianlu.common.location.domain.GpsLocation;
import com.duowan.android.xianlu.common.page.BlankContentPage;
import com.duowan.android.xianlu.common.page.ErrorNetworkPage;
import com.duowan.android.xianlu.common.page.LoadingPage;
import com.duowan.android.xianlu.common.page.PageUtil;
import com.duowan.android.xianlu.common.view.listener.NoDoubleItemClickListener;
import com.duowan.android.xianlu.common.volley.BaseStringRequest;
import com.duowan.android.xianlu.lib.fallslayout.FallsLayout;
import com.duowan.android.xianlu.lib.fallslayout.TagAdapter;
import com.duowan.android.xianlu.lib.fallslayout.TagFallsLayout;
import com.duowan.android.xianlu.lib.xlistview.XListView;
import com.duowan.android.xianlu.lib.xlistview.comm.XListViewMode;
import com.duowan.android.xianlu.lib.xlistview.listener.XListViewOnScrollListener;
import com.duowan.android.xianlu.util.BaseTools;
import com.duowan.android.xianlu.util.BuildServerResult;
import com.duowan.android.xianlu.util.Result;
import com.duowan.android.xianlu.util.ServicePath;
import com.duowan.android.xianlu.util.ToastUtil;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.collection.ListUtil;
import com.duowan.android.xianlu.util.dialog.DialogUtil;
import com.duowan.android.xianlu.util.file.FileUtil;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * All filter handlers, both request builders and the title logic share the static params map,
 * which becomes the form body of every search POST. onCreate replaces it with a fresh map each
 * time the screen opens.
 */
public class SearchWayRet extends BaseActivity {
	private static final String TAG = SearchWayRet.class.getName();

	/**
	 * Index of the open filter panel: 0 area, 1 day, 2 label, 3 sort, or -1 when none is open.
	 * popFilter compares it with the tapped index, so tapping the open panel's button closes the
	 * panel instead of reopening it.
	 */
	private static int dispFilterTypeId = -1;
	/**
	 * Set in onCreate; the anonymous handlers use it for toasts, dialogs, finish and resource
	 * colours.
	 */
	protected static Activity mContext = null;
	/**
	 * Sent as "len" by load-more requests; the start offset advances by however many rows actually
	 * arrived, not by this value.
	 */
	private static final int wayPagesize = 20;
	/**
	 * getAreaFilterList puts these two labels first in the area list, so area index 0 is unlimited
	 * and 1 is nearby. areaType carries that index, and getCityFilterList matches an area name
	 * against these strings to choose its branch.
	 */
	private static String nearStr = "附近";
	private static String unlimitStr = "不限";

	private XListView mXListView;
	private View popFilterPanelView;
	private RelativeLayout mAreaPanel;
	private ListView mCityListView;
	private RelativeLayout mDayPanel;
	private RelativeLayout mLabelPanel;
	private RelativeLayout mSortPanel;
	private ListView mAreaListView;
	private ListView mSortListView;
	private LinearLayout mAreaBtnLayout;
	private LinearLayout mDayBtnLayout;
	private LinearLayout mLabelBtnLayout;
	private LinearLayout mSortBtnLayout;
	private TextView mAreaBtn;
	private TextView mDayBtn;
	private TextView mLabelBtn;
	private TextView mSortBtn;
	private ImageView mAreaArrorTop;
	private ImageView mAreaArrorBottom;
	private ImageView mDayArrorTop;
	private ImageView mDayArrorBottom;
	private ImageView mLabelArrorTop;
	private ImageView mLabelArrorBottom;
	private ImageView mSortArrorTop;
	private ImageView mSortArrorBottom;
	private AreaAdapter mAreaAdapter;
	private SortFilterAdapter mSortFilterAdapter;
	private Button errorNetworkReloadBtn;
	private SearchWayListAdapter mWayListAdapter;
	private DayFilterAdapter mDayFilterAdapter;
	private GridView mDayGridview;
	/**
	 * Same object as mXListView; popFilter disables it while a panel covers it and
	 * closeFilterPanel enables it again.
	 */
	private ListView mWayListView;
	private ImageView mClearTextBtn;
	private EditText mSContent;
	private TextView mSearchBtn;
	private ImageView mBackBtn;
	
	private CityAdapter mCityAdapter;
	
	private Handler handler;
	private LayoutInflater inflater;
	private TagFallsLayout mFlowLayout;
	private BlankContentPage blankContentPage;
	private ErrorNetworkPage errorNetworkPage;
	private LoadingPage loadingPage;
	private String itoken;
	private String url;
	/**
	 * Last location read from file when "nearby" is chosen; changeFilterTitle copies its
	 * coordinate system, longitude and latitude into params.
	 */
	private GpsLocation gpsLocation;
	// Bumped by every first-page search; a load-more response from an earlier search is dropped.
	private int searchGeneration = 0;
	
	/**
	 * Keyword from the launching intent; it is put into params as "kw" once in onCreate and shown
	 * in the search box.
	 */
	private static String keyword;
	/**
	 * Keys written here: kw, day/dayname, label/labelname, sort/sortname, areaType,
	 * areaValue/cityname, coordSys/longitude/latitude, start and len. The requests return the
	 * whole map, so the display names are sent along with the keys.
	 */
	private static Map<String, String> params;

	/**
	 * Holds only the most recent page from the server; the adapter keeps the accumulated rows that
	 * load-more appends to.
	 */
	private List<Way> wayListData = new ArrayList<>();
	/**
	 * Parallel to the tag texts built in createFilter_label, so a tag position taps straight into
	 * this list.
	 */
	private List<CommonKV> filterLabels = new ArrayList<>();
	private List<CommonKV> dayFilterList = new ArrayList<>();
	private List<CommonKV> sortFilterList = new ArrayList<>();
	/**
	 * Index 0 is unlimited, 1 is nearby, and the provinces follow; the area click handler stores
	 * the tapped index as areaType.
	 */
	private List<CommonKV> areaFilterList = new ArrayList<>();
	/**
	 * Holds nearby radius buckets or the cities of one province. The province branch of
	 * getCityFilterList replaces the list object, so the city adapter must be refilled from this
	 * field, as changeCityListViewData does.
	 */
	private List<CommonKV> cityFilterList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.searchwayret);
		super.initBase();

		mContext = this;
		handler = new Handler();
		inflater = LayoutInflater.from(this);
		blankContentPage =  new BlankContentPage(mContext, PageUtil.getBlankContentPageParamMap("无符合条件的线路。", false, null, true, null, null));
		errorNetworkPage = new ErrorNetworkPage(mContext, PageUtil.getErrorNetworkPageParamMap("当前网络不可用！"));
		loadingPage = new LoadingPage(mContext, "努力搜索中...");

		// A missing or empty extra leaves "kw" out of params, so the search then runs on filters
		// alone.
		keyword = getIntent().getStringExtra("kw");
		params = new HashMap<>();
		if (StringUtils.isNotEmpty(keyword)){
			params.put("kw", keyword);
		}
		
		// The order matters. initFilter needs the adapters created here, and the first search
		// needs the default day, label and sort entries that initFilter puts into params.
		initCompoment(); //初始化整个布局组件
		initFilter();
		getWayListByKeyword(); //初始获取线路数据
	}

	/**
	 * 初始化页面组件
	 */
	private void initCompoment() {
		itoken = UserUtil.getIToken();
		mBackBtn = (ImageView) findViewById(R.id.backBtn);
		mSearchBtn = (TextView) findViewById(R.id.searchBtn);
		errorNetworkReloadBtn = (Button) findViewById(R.id.f_error_network_btn);
		mClearTextBtn = (ImageView) findViewById(R.id.clearTextBtn);
		mSContent = (EditText) findViewById(R.id.sContent);
		if(StringUtils.isNotEmpty(keyword)){
			mSContent.setText(keyword);
		}
		
		mAreaBtn = (TextView) findViewById(R.id.area_btn);
		mDayBtn = (TextView) findViewById(R.id.day_btn);
		mLabelBtn = (TextView) findViewById(R.id.label_btn);
		mSortBtn = (TextView) findViewById(R.id.sort_btn);
		mAreaArrorTop = (ImageView) findViewById(R.id.area_arrow_top);
		mAreaArrorBottom = (ImageView) findViewById(R.id.area_arrow_bottom);
		mDayArrorTop = (ImageView) findViewById(R.id.day_arrow_top);
		mDayArrorBottom = (ImageView) findViewById(R.id.day_arrow_bottom);
		mLabelArrorTop = (ImageView) findViewById(R.id.label_arrow_top);
		mLabelArrorBottom = (ImageView) findViewById(R.id.label_arrow_bottom);
		mSortArrorTop = (ImageView) findViewById(R.id.sort_arrow_top);
		mSortArrorBottom = (ImageView) findViewById(R.id.sort_arrow_bottom);
		mAreaBtnLayout = (LinearLayout) findViewById(R.id.area_btn_layout);
		mDayBtnLayout = (LinearLayout) findViewById(R.id.day_btn_layout);
		mLabelBtnLayout = (LinearLayout) findViewById(R.id.label_btn_layout);
		mSortBtnLayout = (LinearLayout) findViewById(R.id.sort_btn_layout);
		popFilterPanelView = findViewById(R.id.pop_filter_panel);
		mAreaPanel = (RelativeLayout) findViewById(R.id.area_panel);
		mDayPanel = (RelativeLayout) findViewById(R.id.day_panel);
		mLabelPanel = (RelativeLayout) findViewById(R.id.label_panel);
		mSortPanel = (RelativeLayout) findViewById(R.id.sort_panel);

		
		mWayListAdapter = new SearchWayListAdapter(this);
		mXListView = (XListView) findViewById(R.id.wayListView);
		// Only pulling from the end is enabled; it triggers onLoadMore, which fetches the next
		// page.
		mXListView.setMode(XListViewMode.PULL_FROM_END);
		mXListView.setPullLoadEnable(true);
		mXListView.setAdapter(mWayListAdapter);
		mXListView.setXListViewListener(new SearchWayRetXListViewListener()); // 加载更多
		mXListView.setOnScrollListener(new XListViewOnScrollListener(mXListView));
		// rowid is used as the index into the adapter list. The header row reports a negative
		// rowid and is skipped. Any lookup failure is shown as a toast instead of crashing.
		mXListView.setOnItemClickListener(new NoDoubleItemClickListener() { // 点击线路项
					@Override
					public void noDoubleClick(AdapterView<?> arg0, final View view, int position, long rowid) {
						if (rowid >= 0) {// 避免点击头部的特殊情况
							try{
								Way way = mWayListAdapter.getList().get((int) rowid);
								UiSwitchUtil.toWayShow(mContext, way.getId(), way.getUuid()); // 跳转到线路系列详情展示页
							}catch(Exception e){
								ToastUtil.show(mContext, "发生异常！");
							}
						}
					}
				});
		mWayListView = mXListView;
		
		mFlowLayout = (TagFallsLayout) findViewById(R.id.label_fallslayout);
		// The tapped position indexes filterLabels, which matches the tag order. changeFilterTitle
		// then closes the panel and reruns the search with the new label.
		mFlowLayout.setOnTagClickListener(new TagFallsLayout.OnTagClickListener() {
			@Override
			public boolean onTagClick(View view, int position, FallsLayout parent) {
				params.put("label", filterLabels.get(position).getKey());
				params.put("labelname", filterLabels.get(position).getVal());
				changeFilterTitle();
				return true;
			}
		});
				
		
		mDayGridview = (GridView) findViewById(R.id.dayGridView);
		mDayFilterAdapter = new DayFilterAdapter(this);
		mDayFilterAdapter.addList(dayFilterList);
		mDayGridview.setAdapter(mDayFilterAdapter);
		// The grid highlights the tapped day option, stores its key and name, and
		// changeFilterTitle starts a new first-page search.
		mDayGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long rowid) {
				mDayFilterAdapter.setSelection(position);
				mDayFilterAdapter.notifyDataSetChanged();
				params.put("day", mDayFilterAdapter.getList().get(position).getKey());
				params.put("dayname", mDayFilterAdapter.getList().get(position).getVal());
				changeFilterTitle();
			}
		});
		
		mAreaListView = (ListView) findViewById(R.id.areaListView);
		mAreaAdapter = new AreaAdapter(this);
		mAreaAdapter.addList(areaFilterList);
		mAreaListView.setAdapter(mAreaAdapter);
		// The tapped index becomes areaType. For index 0 (unlimited) any chosen city and its
		// areaValue are dropped and the search reruns at once. Any other area only loads its city
		// or radius list; no search happens until a city is picked. If that list cannot be loaded,
		// the city column is not refreshed.
		mAreaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long rowid) {
				mAreaAdapter.setSelection(position);
				mAreaAdapter.notifyDataSetChanged();
				// Kept in the static areaHitPosition, which changeCityListViewData reads to decide
				// whether to default to nearby.
				areaHitPosition = position;
				params.put("areaType", String.valueOf(position));
				if (position == 0) { // <不限>
					if (params.containsKey("cityname")) {
						params.remove("cityname");
						params.remove("areaValue");
					}
					mCityAdapter.clearList();
					cityFilterList.clear();
					changeFilterTitle();
				}else{
					if (getCityFilterList(areaFilterList.get(position).getVal()) ) {
						changeCityListViewData();
					}
				}
			}
		});

		mCityListView = (ListView) findViewById(R.id.cityListView);
		mCityAdapter = new CityAdapter(this);
		mCityAdapter.addList(cityFilterList);
		mCityListView.setAdapter(mCityAdapter);
		// areaValue is the item key and cityname its label. Under nearby that is a radius, for
		// example key "50" with label "50km"; otherwise it is a city from the province lookup.
		mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long rowid) {
				mCityAdapter.setSelection(position);
				mCityAdapter.notifyDataSetChanged();
				params.put("areaValue", cityFilterList.get(position).getKey());
				params.put("cityname", cityFilterList.get(position).getVal());
				changeFilterTitle();
			}
		});
		
		mSortListView = (ListView) findViewById(R.id.sortListView);
		mSortFilterAdapter = new SortFilterAdapter(this);
		mSortFilterAdapter.addList(sortFilterList);
		mSortListView.setAdapter(mSortFilterAdapter);
		// Same pattern as the day grid: highlight, store sort key and name, then search again.
		mSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long rowid) {
				mSortFilterAdapter.setSelection(position);
				mSortFilterAdapter.notifyDataSetChanged();
				params.put("sort", mSortFilterAdapter.getList().get(position).getKey());
				params.put("sortname", mSortFilterAdapter.getList().get(position).getVal());
				changeFilterTitle();
			}
		});		

		// The four button bars pass their panel index to popFilter: 0 area, 1 day, 2 label, 3
		// sort.
		mAreaBtnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popFilter(0);
			}
		});
		
		mDayBtnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popFilter(1);
			}
		});
		
		mLabelBtnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popFilter(2);
			}
		});
		
		mSortBtnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popFilter(3);
			}
		});
		
		// The retry button on the network error page repeats the first-page search with the
		// current params.
		errorNetworkReloadBtn.setOnClickListener(new View.OnClickListener() { // 重新加载
					@Override
					public void onClick(View v) {
						getWayListByKeyword();
					}
				});
		
		
		// The clear icon shows only when a keyword came in with the intent.
		mClearTextBtn.setVisibility(View.INVISIBLE);
		if (!StringUtil.isEmpty(keyword)) {
			mSContent.setText(keyword);
			mClearTextBtn.setVisibility(View.VISIBLE);
		}
		// 返回按键
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.finish(); // 退出该Activity
				mContext.overridePendingTransition(0, R.anim.base_slide_right_out);
			}
		});
		// 清除按键
		mClearTextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSContent.setText(null);
				goSearchIndex(null);
			}
		});
		// 搜索框
		mSContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goSearchIndex(keyword);
			}
		});
		// 搜索确认按键
		mSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeFilterPanel();
				getWayListByKeyword();
			}
		});
		
		//点击空白或者点击筛选内容,筛选内容消失
		popFilterPanelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeFilterPanel();
			}
		});
	}
	

	//显示指定位置，选定cityname的城市列表
	private void changeCityListViewData(){
		// With no city chosen and the area index still 0, the column defaults to nearby. It
		// highlights area row 1, sets areaType to "1", scrolls the area list to the top and
		// rebuilds the radius buckets.
		if (!params.containsKey("cityname") && areaHitPosition<1) { //参数中没有城市,且区域点击位置为0，此时给出默认值附近，给cityListView赋值
			mAreaAdapter.setSelection(1);
			params.put("areaType", "1");
			mAreaListView.setSelection(0);
			getCityFilterList(nearStr); //获取<附近>下可选列表
		}
		
		// The list is refilled from the field because getCityFilterList may have replaced the list
		// object.
		mCityAdapter.clearList();
		mCityAdapter.addList(cityFilterList);
		mCityAdapter.notifyDataSetChanged();
		
		/************下面语句显示选中的城市，在城市显示区里***************/
		boolean isFound = false;
		// Counts rows until the stored cityname matches. For example, cityname "50km" under nearby
		// stops at 1, so row 1 is scrolled to and highlighted.
		int namePosition = 0;
		String cityName;
		if (params.containsKey("cityname") && StringUtil.isNotEmpty(cityName = params.get("cityname"))) {
			for (CommonKV city : cityFilterList) {
				if (cityName.equals(city.getVal())) {
					isFound = true;
					break;
				}
				namePosition++;
			}
		}
		if (isFound) {
			mCityListView.setSelection(namePosition);
			mCityAdapter.setSelection(namePosition);
		}else{
			mCityListView.setSelection(0);
			// With no match, no row is highlighted (-1) and the list sits at its top.
			mCityAdapter.setSelection(-1);
		}
	}
	
	/**
	 * 选择标签触发事件，修改标题
	 */
	private void changeFilterTitle() {
		// Labels longer than this limit are shown as their first three characters plus "...".
		// Nearby raises the limit to 6 so radius labels fit. For example, "2000km及以上" has 9
		// characters, which is more than 6, so it becomes "200...".
		int areaNameLen = 4;
		// areaType always holds a numeric string, because it is only written from a list index or
		// as "1", so parseInt does not fail here.
		if (params.containsKey("areaType") && Integer.parseInt(params.get("areaType"))==1) {
			areaNameLen = 6;// 区域为<附近>
			// Location is read only while params lack coordSys, so the first successful read is
			// reused afterwards. When no location is stored, a toast is shown and the search still
			// runs without coordinates.
			if (!params.containsKey("coordSys")) {// 判断是否需要定位
				gpsLocation = GpsLocationHelper.getInstance().readGpsLocationFromFile();
				if (gpsLocation == null) {
					ToastUtil.show(mContext, "无法定位您的位置，请打开移动网络或GPS服务。");
				}else{
					params.put("coordSys", gpsLocation.getCoordSys());
					params.put("longitude", String.valueOf(gpsLocation.getLongitudeLong()));
					params.put("latitude", String.valueOf(gpsLocation.getLatitudeLong()));
				}
			}
		}
		String cityName;
		// No city chosen leaves the button on its default "目的地" title.
		if (params.containsKey("cityname") && StringUtil.isNotEmpty(cityName = params.get("cityname"))) {
			if (cityName.length()>areaNameLen) {
				cityName = cityName.substring(0, 3)+"...";
			}
			mAreaBtn.setText(cityName);
		}else{
			mAreaBtn.setText("目的地");
		}
		
		String temp;
		// For the day key "201" the button shows the generic "线路天数" title instead of the option
		// name; label "301" and sort "401" below are handled the same way.
		if (params.containsKey("day")) {
			temp = params.get("day");
			String t = params.get("dayname");
			if("201".equals(temp)){
				t = "线路天数";
			}
			mDayBtn.setText(t);
		}
		
		if (params.containsKey("label")) {
			temp = params.get("label");
			String t = params.get("labelname");
			if("301".equals(temp)){
				t = "线路标签";
			}
			mLabelBtn.setText(t);
		}
		
		if (params.containsKey("sort")) {
			temp = params.get("sort");
			String t = params.get("sortname");
			if("401".equals(temp)){
				t = "排序";
			}
			mSortBtn.setText(t);
		}
		
		// Every filter change ends here, so each selection closes the panel and triggers a fresh
		// first-page search.
		closeFilterPanel();
		getWayListByKeyword(); // 筛选后,点击标题获取线路
	}

	/**
	 * 关闭整个筛选板块
	 */
	private void closeFilterPanel() {
		mWayListView.setEnabled(true);
		dispFilterTypeId = -1;
		popFilterPanelView.setVisibility(View.GONE);
		mAreaPanel.setVisibility(View.GONE);
		mDayPanel.setVisibility(View.GONE);
		mLabelPanel.setVisibility(View.GONE);
		mSortPanel.setVisibility(View.GONE);
		mAreaBtn.setTextColor(mContext.getResources().getColor(R.color.black_33));
		mDayBtn.setTextColor(mContext.getResources().getColor(R.color.black_33));
		mLabelBtn.setTextColor(mContext.getResources().getColor(R.color.black_33));
		mSortBtn.setTextColor(mContext.getResources().getColor(R.color.black_33));

		mAreaArrorTop.setVisibility(View.GONE);
		mAreaArrorBottom.setVisibility(View.VISIBLE);
		mDayArrorTop.setVisibility(View.GONE);
		mDayArrorBottom.setVisibility(View.VISIBLE);
		mLabelArrorTop.setVisibility(View.GONE);
		mLabelArrorBottom.setVisibility(View.VISIBLE);
		mSortArrorTop.setVisibility(View.GONE);
		mSortArrorBottom.setVisibility(View.VISIBLE);
	}

	/*******************************范围筛选相关代码*******************************/
	private static int areaHitPosition = 0;
	/**
	 * Toggles a panel. Tapping the button of the panel that is already open closes it. Any other
	 * tap shows just the chosen panel, colours its title green, points its arrow up and resets the
	 * other three.
	 */
	private void popFilter(int fpos) {
		if ((popFilterPanelView.getVisibility() == View.VISIBLE)
				&& dispFilterTypeId == fpos) {
			closeFilterPanel();
		} else {
			// The result list stays disabled while a panel covers it; closeFilterPanel re-enables
			// it.
			mWayListView.setEnabled(false);
			popFilterPanelView.setVisibility(View.VISIBLE);
			dispFilterTypeId = fpos;
			switch(fpos) {
				case 0: 
					mAreaPanel.setVisibility(View.VISIBLE);
					mDayPanel.setVisibility(View.GONE);
					mLabelPanel.setVisibility(View.GONE);
					mSortPanel.setVisibility(View.GONE);
					
					mAreaBtn.setTextColor(mContext.getResources().getColor(R.color.green_0f)); // 选中时字体颜色为green_0f
					mDayBtn.setTextColor(mContext.getResources().getColor(R.color.black_33));
					mLabelBtn.setTextColor(mContext.getResources().getColor(R.color.black_33));
					mSortBtn.setTextColor(mContext.getResources().getColor(R.color.black_33));
					
					mAreaArrorTop.setVisibility(View.VISIBLE);
					mAreaArrorBottom.setVisibility(View.GONE);
					mDayArrorTop.setVisibility(View.GONE);
					mDayArrorBottom.setVisibility(View.VISIBLE);
					mLabelArrorTop.setVisibility(View.GONE);
					mLabelArrorBottom.setVisibility(View.VISIBLE);
					mSortArrorTop.setVisibility(View.GONE);
					mSortArrorBottom.setVisibility(View.VISIBLE);
					
					//重新填充城市列表并标出选中的城市
					changeCityListViewData();
					break;
				case 1: 
					mAreaPanel.setVisibility(View.GONE);
					mDayPanel.setVisibility(View.VISIBLE);
					mLabelPanel.setVisibility(View.GONE);
					mSortPanel.setVisibility(View.GONE);
					
					mAreaBtn.setTextColor(mContext.getResources().getColor(R.color.black_33));
					mDayBtn.setTextColor(mContext.getResources().getColor(R.color.green_0f));
					mLabelBtn.setTextColor(mContext.getResources().getColor(R.color.black_33));
					mSortBtn.setTextColor(mContext.getResources().getColor(R.color.black_33));
					
					mAreaArrorTop.setVisibility(View.GONE);
					mAreaArrorBottom.setVisibility(View.VISIBLE);
					mDayArrorTop.setVisibility(View.VISIBLE);
					mDayArrorBottom.setVisibility(View.GONE);
					mLabelArrorTop.setVisibility(View.GONE);
					mLabelArrorBottom.setVisibility(View.VISIBLE);
					mSortArrorTop.setVisibility(View.GONE);
					mSortArrorBottom.setVisibility(View.VISIBLE);
					break;
				case 2: 
					mAreaPanel.setVisibility(View.GONE);
					mDayPanel.setVisibility(View.GONE);
					mLabelPanel.setVisibility(View.VISIBLE);
					mSortPanel.setVisibility(View.GONE);
					
					mAreaBtn.setTextColor(mContext.getResources().getColor(R.color.black_33));
					mDayBtn.setTextColor(mContext.getResources().getColor(R.color.black_33));
					mLabelBtn.setTextColor(mContext.getResources().getColor(R.color.green_0f));
					mSortBtn.setTextColor(mContext.getResources().getColor(R.color.black_33));
					
					mAreaArrorTop.setVisibility(View.GONE);
					mAreaArrorBottom.setVisibility(View.VISIBLE);
					mLabelArrorTop.setVisibility(View.VISIBLE);
					mLabelArrorBottom.setVisibility(View.GONE);
					mDayArrorTop.setVisibility(View.GONE);
					mDayArrorBottom.setVisibility(View.VISIBLE);
					mSortArrorTop.setVisibility(View.GONE);
					mSortArrorBottom.setVisibility(View.VISIBLE);
					break;
				case 3: 
					mAreaPanel.setVisibility(View.GONE);
					mDayPanel.setVisibility(View.GONE);
					mLabelPanel.setVisibility(View.GONE);
					mSortPanel.setVisibility(View.VISIBLE);
					
					mAreaBtn.setTextColor(mContext.getResources().getColor(R.color.black_33));
					mDayBtn.setTextColor(mContext.getResources().getColor(R.color.black_33));
					mLabelBtn.setTextColor(mContext.getResources().getColor(R.color.black_33));
					mSortBtn.setTextColor(mContext.getResources().getColor(R.color.green_0f));
					
					mAreaArrorTop.setVisibility(View.GONE);
					mAreaArrorBottom.setVisibility(View.VISIBLE);
					mSortArrorTop.setVisibility(View.VISIBLE);
					mSortArrorBottom.setVisibility(View.GONE);
					mLabelArrorTop.setVisibility(View.GONE);
					mLabelArrorBottom.setVisibility(View.VISIBLE);
					mDayArrorTop.setVisibility(View.GONE);
					mDayArrorBottom.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 初始化筛选数据
	 */
	private void initFilter() {//优先读取UserUtil缓存，缓存为空时读取本地文件
		String searchFilterItemDataDay = UserUtil.fetchData("searchFilterItemDataDay");//获取缓存数据
		String searchFilterItemDataLabel = UserUtil.fetchData("searchFilterItemDataLabel");//获取缓存数据
		String searchFilterItemDataSort = UserUtil.fetchData("searchFilterItemDataSort");//获取缓存数据
		
		if (StringUtil.isEmpty(searchFilterItemDataDay)) {
			searchFilterItemDataDay = FileUtil.getFileContent(mContext, "search_filter_day.json");//读取到缓存失败，在本地读取
		}
		if (StringUtil.isEmpty(searchFilterItemDataLabel)) {
			searchFilterItemDataLabel = FileUtil.getFileContent(mContext, "way_label.json");//读取到缓存失败,在本地读
		}
		if (StringUtil.isEmpty(searchFilterItemDataSort)) {
			searchFilterItemDataSort = FileUtil.getFileContent(mContext, "search_filter_sort.json");//读取到缓存失败,在本地读
		}
		initFilter_dataDisplay(searchFilterItemDataDay, searchFilterItemDataLabel, searchFilterItemDataSort);
	}

	/**
	 * <初始化筛选数据，并显示第一个数据>
	 */
	private void initFilter_dataDisplay(String searchFilterItemDataDay, String searchFilterItemDataLabel, String searchFilterItemDataSort) {
		// If parsing gives a null or empty list, that filter gets no default entry in params and
		// its adapter keeps its earlier contents.
		dayFilterList = JSON.parseObject(searchFilterItemDataDay, new TypeReference<List<CommonKV>>() {});
		if (!ListUtil.isNullOrEmpty(dayFilterList)) {
			// 第一个值为选中值,params中放入day和dayname
			params.put("day", dayFilterList.get(0).getKey());
			params.put("dayname", dayFilterList.get(0).getVal());
			mDayFilterAdapter.clearList();
			mDayFilterAdapter.addList(dayFilterList);
			mDayFilterAdapter.notifyDataSetChanged();
			mDayFilterAdapter.setSelection(0);
		}
		
		// Labels go to the tag layout instead of an adapter list; createFilter_label builds it and
		// preselects tag 0 to match the default stored here.
		filterLabels = JSON.parseObject(searchFilterItemDataLabel, new TypeReference<List<CommonKV>>() {});
		if (!ListUtil.isNullOrEmpty(filterLabels)) {
			// 第一个值为选中值,params中放入label和labelname
			params.put("label", filterLabels.get(0).getKey());
			params.put("labelname", filterLabels.get(0).getVal());
			createFilter_label();
		}
		
		sortFilterList = JSON.parseObject(searchFilterItemDataSort, new TypeReference<List<CommonKV>>() {});
		if(!ListUtil.isNullOrEmpty(sortFilterList)){
			// 第一个值为选中值,params中放入sort和sortname
			params.put("sort", sortFilterList.get(0).getKey());
			params.put("sortname", sortFilterList.get(0).getVal());
			
			mSortFilterAdapter.clearList();
			mSortFilterAdapter.addList(sortFilterList);
			mSortFilterAdapter.notifyDataSetChanged();
			mSortFilterAdapter.setSelection(0);
		}
		
		// Nearby (index 1) is highlighted and its radius buckets are loaded. areaType is not put
		// into params here, so the first search carries no area filter.
		if (getAreaFilterList()) {
			mAreaAdapter.clearList();
			mAreaAdapter.addList(areaFilterList);
			mAreaAdapter.notifyDataSetChanged();
			
			//默认<区域>对应<附近>,所对应<城市>列表为<附近>
			mAreaAdapter.setSelection(1);
			// Index 1 is always nearStr, because getAreaFilterList adds unlimited and then nearby
			// before the provinces.
			getCityFilterList(areaFilterList.get(1).getVal());
		}
		
	}
	
	/**
	 * 获取选中的area对应的CityFilter的列表
	 * @param areaName
	 * @return 列表是否有数据
	 */
	private boolean getCityFilterList(String areaName){
		boolean flag = false;
		if (unlimitStr.equals(areaName)) {
			
		}else if(nearStr.equals(areaName)){
			cityFilterList.clear();
			CommonKV myKV = new CommonKV();
			myKV.setKey("10");
			myKV.setVal("10km");
			cityFilterList.add(myKV);
			
			myKV = new CommonKV();
			myKV.setKey("50");
			myKV.setVal("50km");
			cityFilterList.add(myKV);
			
			myKV = new CommonKV();
			myKV.setKey("100");
			myKV.setVal("100km");
			cityFilterList.add(myKV);
			
			myKV = new CommonKV();
			myKV.setKey("250");
			myKV.setVal("250km");
			cityFilterList.add(myKV);
			
			myKV = new CommonKV();
			myKV.setKey("500");
			myKV.setVal("500km");
			cityFilterList.add(myKV);
			
			myKV = new CommonKV();
			myKV.setKey("2000");
			myKV.setVal("2000km");
			cityFilterList.add(myKV);
			
			myKV = new CommonKV();
			// The open-ended last bucket uses key 100000, since every other key is its radius in
			// km.
			myKV.setKey("100000");
			myKV.setVal("2000km及以上");
			cityFilterList.add(myKV);
			
			flag = true;
		}else{
			try {
				cityFilterList.clear();
				cityFilterList = LocationHelper.getInstance(this).getCityArrKV(areaName); //取得某省下所有城市
				if (!ListUtil.isNullOrEmpty(cityFilterList)) {
					flag = true;
				}
			} catch (Exception e) {
				flag = false;
			}
			
		}
		return flag;
	}


	/**
	 * 获取区域列表：<不限>、<附近>及所有省份
	 * @return 列表是否有数据
	 */
	private boolean getAreaFilterList(){
		boolean flag = false;
		try {
			String[] provinceArr = LocationHelper.getInstance(this).getProvinceArr();
			areaFilterList.clear();
			
			CommonKV myKV = new CommonKV();
			myKV.setKey(unlimitStr);
			myKV.setVal(unlimitStr);
			areaFilterList.add(myKV);
			
			myKV = new CommonKV();
			myKV.setKey(nearStr);
			myKV.setVal(nearStr);
			areaFilterList.add(myKV);
			
			for (String province : provinceArr) {
				myKV = new CommonKV();
				myKV.setKey(province);
				myKV.setVal(province);
				areaFilterList.add(myKV);
			}
			
			if (!ListUtil.isNullOrEmpty(areaFilterList)) {
				flag = true;
			}
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	
	/****************************根据关键词搜线路列表相关代码***************************/
	/*
	 * 创建滤镜:标签
	 */
	private void createFilter_label() {
		List<String> filterLabelsText = new ArrayList<>();
		for(CommonKV kv : filterLabels){
			filterLabelsText.add(kv.getVal());
		}
		
		TagAdapter<String> adapter = new TagAdapter<String>(filterLabelsText) {
			@Override
			public View getView(FallsLayout parent, int position, String t) {
				// The view is inflated with attachToRoot false because the tag layout adds the
				// returned view itself.
				TextView tv = (TextView) inflater.inflate(R.layout.searchret_filter_tag_view, mFlowLayout, false);
				tv.setText(t);
				return tv;
			}
		};

		mFlowLayout.setAdapter(adapter);
		adapter.setSelectedList(new int[] { 0 });
	}

	/*
	 * 获取线路
	 */
	private void getWayListByKeyword() {
		loadingPage.show(mXListView);
		String url = ServicePath.getInstance().gosearch;
		searchGeneration++;
		BaseStringRequest gwlbkStringRequest = new BaseStringRequest(Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						loadingPage.hide(mXListView);
						
						errorNetworkPage.hide(mXListView);
						
						if (StringUtils.isNotEmpty(response)) {
							Result result = BuildServerResult.buildWay(response);
							if (result.isSuccess()) {
								mWayListAdapter.clearList();
								if (!ListUtil.isNullOrEmpty(result.getResultList())) {
									wayListData = result.getResultList();
									mWayListAdapter.addList(wayListData);
									mWayListAdapter.notifyDataSetChanged();
									blankContentPage.hide(mXListView);
									mXListView.setNoMoreFromEnd(false);
									// 设置选择视图。主要用于把列表视图滚回顶部
									mXListView.setSelection(0);
								} else {
									mWayListAdapter.notifyDataSetChanged();
									blankContentPage.show(mXListView);
								}
							} else {
								DialogUtil.info(mContext, result.getMessage());
							}
						} else {
							DialogUtil.info(mContext, "服务器发生异常了");
						}
						mXListView.onRefreshComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mXListView.onRefreshComplete();// 取消加载状态
						errorNetworkPage.show(mXListView); // 网络非正常状态下的显示界面
						loadingPage.hide(mXListView);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// Load-more leaves its offset in the shared map, so it must be reset to 0 here.
				// Volley reads getParams when it builds the body, so the map is read at send time.
				params.put("start", "0");
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> header = new HashMap<>();
				// The body is sent as URL-encoded form fields built from params.
				header.put("Content-Type", "application/x-www-form-urlencoded");
				return header;
			}
		};
		mQueue.add(gwlbkStringRequest);
	}

	/**
	 * 获取更多线路
	 */
	private void getMoreQueryResult() {
		if (!BaseTools.isNetworkAvailable(mContext)) { // 当前网络不可用
			errorNetworkPage.show(mXListView);
		} else {
			// The offset is the number of rows already shown. For example, after one page of 20
			// rows the request asks for start 20 and len 20.
			int startPos = mWayListAdapter.getList().size();
			params.put("start", String.valueOf(startPos));
			params.put("len", String.valueOf(wayPagesize));
			// The generation is captured now. If the user changes a filter before this reply
			// arrives, the counter has moved on, so the reply is discarded rather than appended to
			// the new results.
			final int generation = searchGeneration;
			
			String url = ServicePath.getInstance().gosearch;
			BaseStringRequest moreSearchListStringRequest = new BaseStringRequest(Request.Method.POST, url, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if (generation != searchGeneration) {
								return;
							}
							errorNetworkPage.hide(mXListView); // 加载更多时候不需要显示
							if (StringUtils.isNotEmpty(response)) {
								Result result = BuildServerResult.buildWay(response);
								if (result.isSuccess()) {
									// A non-empty page is appended. An empty page sets the no-more
									// flag so the list stops offering to load further.
									if (!ListUtil.isNullOrEmpty(result.getResultList())) {
										wayListData = result.getResultList();
										mWayListAdapter.addList(wayListData);
										mWayListAdapter.notifyDataSetChanged();
										mXListView.setNoMoreFromEnd(false);
									} else {
										mXListView.setNoMoreFromEnd(true);
									}
								} else {
									DialogUtil.info(mContext, result.getMessage());
								}
							} else {
								DialogUtil.info(mContext, "服务器发生异常了");
							}
							mXListView.onRefreshComplete();
							// Any panel opened while the page was loading is closed once the reply
							// is handled.
							closeFilterPanel();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							mXListView.onRefreshComplete();
							closeFilterPanel();
							ToastUtil.show(mContext, "服务器被刷爆了");
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					// Returns the map with the start and len just set; as above, it is read when
					// Volley builds the body.
					return params;
				}

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> header = new HashMap<>();
					header.put("Content-Type", "application/x-www-form-urlencoded");
					return header;
				}
			};
			mQueue.add(moreSearchListStringRequest);
		}
	}

	/**
	 * Reopens the keyword input screen with the given text and finishes this one, so going back
	 * does not return to these results.
	 */
	private void goSearchIndex(String keyword1) {
		Intent searchWayIntent = new Intent(SearchWayRet.this, SearchWay.class);
		Bundle bundle = new Bundle();
		bundle.putString("kw", keyword1);
		searchWayIntent.putExtras(bundle);
		startActivity(searchWayIntent);
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_rigth);
		finish();
	}
	
	/**
	 * Pulling to refresh just ends the refresh state at once; only reaching the end triggers a
	 * request, through getMoreQueryResult.
	 */
	private class SearchWayRetXListViewListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			mXListView.onRefreshComplete();
		}

		@Override
		public void onLoadMore() {
			getMoreQueryResult();
		}
	}

}
