/*
 * Shows a fragment with a carousel of featured ways above a paged list of popular ways, plus a
 * search bar whose background fades in as the list scrolls. On startup initData first fills both
 * views from file caches. It then asks the server only for the parts whose cache is missing or
 * older than 300 seconds, or shows the network error page when offline with nothing cached. The
 * first-page and carousel requests replace their view's data, cache file and timestamp only on a
 * successful non-empty result. The static start field carries the offset for the next page
 * request, and events reaching onEvent refresh everything, pause or resume the carousel, or remove
 * or replace one way by uuid.
 */
package com.duowan.android.xianlu.biz.explor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.NoProguardInterface;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.biz.bus.BaseFragment;
import com.duowan.android.xianlu.biz.bus.CommonEvent;
import com.duowan.android.xianlu.biz.my.adapter.WayListAdapter;
import com.duowan.android.xianlu.biz.my.util.MyWayUtil;
import com.duowan.android.xianlu.biz.way.api.WayApi;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.common.page.ErrorNetworkPage;
import com.duowan.android.xianlu.common.page.PageUtil;
import com.duowan.android.xianlu.common.view.listener.NoDoubleItemClickListener;
import com.duowan.android.xianlu.common.volley.BaseStringRequest;
import com.duowan.android.xianlu.lib.carouselview.CarouselView;
import com.duowan.android.xianlu.lib.carouselview.RPVOnItemClickListener;
import com.duowan.android.xianlu.lib.xlistview.XListView;
import com.duowan.android.xianlu.lib.xlistview.comm.XListViewMode;
import com.duowan.android.xianlu.lib.xlistview.comm.XListViewState;
import com.duowan.android.xianlu.lib.xlistview.listener.XListViewOnScrollListener;
import com.duowan.android.xianlu.util.BaseTools;
import com.duowan.android.xianlu.util.BuildServerResult;
import com.duowan.android.xianlu.util.Result;
import com.duowan.android.xianlu.util.ServicePath;
import com.duowan.android.xianlu.util.ToastUtil;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.collection.ListUtil;
import com.duowan.android.xianlu.util.collection.MapUtil;
import com.duowan.android.xianlu.util.date.DateUtils;
import com.duowan.android.xianlu.util.file.FileCacheType;
import com.duowan.android.xianlu.util.file.FileCacheUtil;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class PopList extends BaseFragment implements NoProguardInterface {
	private static final String TAG = PopList.class.getName();
	private Activity mContext;
	/**
	 * Items behind the carousel; initFlashView swaps in a single placeholder entry with null id
	 * and uuid when this is null or empty, so after that call it is never empty.
	 */
	private List<WayManager> titleWay;
	private WayListAdapter mListAdapter;
	private CarouselViewAdapter mRollViewPagerAdapter;
	private CarouselView mRollViewPager;
	private XListView mPopWayXListView;

	private FrameLayout wayLoadingTips;
	private FrameLayout titleWayLoadingTips;
	private RelativeLayout wayPanel;
	private ErrorNetworkPage errorNetworkPage;

	private Button errorNetworkReloadBtn;

	private View mSearchBgr;
	private View mSearchBtn;
	private FrameLayout mFrameLayoutSearch;

	/**
	 * Offset of the first item in the next page request; static, so it is shared by all instances
	 * of this fragment. First-page loads reset it to 0 and load-more sets it to the adapter's item
	 * count.
	 */
	private static int start = 0;
	/**
	 * Items per page; formatted into the list URL together with start.
	 */
	private static final int PAGE_SIZE = 10;

	/**
	 * Created in onActivityCreated and used only to delay pull-down refresh by 500 ms.
	 */
	private Handler handler;

	/**
	 * Which loading tips closeLoadingTips hides
	 */
	private static final class TipsType {
		static final int TITLEWAY = 1;
		static final int WAY = 2;
		/**
		 * closeLoadingTips hides both tips for any value other than TITLEWAY or WAY; ALL is the
		 * value passed for that.
		 */
		static final int ALL = 3;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent the root's layout params from the XML are dropped.
		return inflater.inflate(R.layout.poplist_fragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initBase();
		this.mContext = getActivity();
		errorNetworkPage = new ErrorNetworkPage(mContext, PageUtil.getErrorNetworkPageParamMap("当前网络不可用！"));
		handler = new Handler();
		// Order matters: initView creates the adapters and views that initCompoment wires
		// listeners to and that initData fills.
		initView();
		initCompoment();
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("InflateParams")
	private void initView() {
		this.wayPanel = (RelativeLayout) this.getView().findViewById(R.id.wayPanel);
		this.titleWayLoadingTips = (FrameLayout) this.getView().findViewById(R.id.loading_titleway_tips);
		this.wayLoadingTips = (FrameLayout) this.getView().findViewById(R.id.loading_way_tips);
		this.errorNetworkReloadBtn = (Button) this.getView().findViewById(R.id.f_error_network_btn);

		// 搜索框
		this.mSearchBgr = this.getView().findViewById(R.id.searchBgr);
		this.mSearchBtn = this.getView().findViewById(R.id.searchBtn);
		this.mFrameLayoutSearch = (FrameLayout) getView().findViewById(R.id.frameLayoutsearch);

		// 路线列表
		this.mListAdapter = new WayListAdapter(getActivity(), MyWayUtil.getWaySortType(-1));
		this.mPopWayXListView = (XListView) this.getView().findViewById(R.id.pop_ptr_list_view);

		// 轮播
		View popListHeader = LayoutInflater.from(getActivity()).inflate(R.layout.poplist_header, null);
		// The header is added before setAdapter below; older ListView versions reject
		// addHeaderView after an adapter is set.
		mPopWayXListView.addHeaderView(popListHeader);
		this.mRollViewPager = (CarouselView) this.getView().findViewById(R.id.roll_view_pager);
		this.mRollViewPagerAdapter = new CarouselViewAdapter();
		this.mRollViewPager.setAdapter(this.mRollViewPagerAdapter);

		this.mPopWayXListView.setAdapter(mListAdapter);
	}

	private void initCompoment() {
		mPopWayXListView.setPullLoadEnable(true);
		mPopWayXListView.setXListViewListener(new PopXListViewListener());
		mPopWayXListView.setOnScrollListener(new PopXListOnScrollListener(mPopWayXListView));
		mPopWayXListView.setOnItemClickListener(onItemClickListener);
		mPopWayXListView.setOnPullEventListener(new PopXListOnPullEventListener());

		this.mRollViewPager.setAnimationDurtion(500);
		this.mRollViewPagerAdapter.setRPVOnItemClickListener(new RPVOnItemClickListener() {
			@Override
			public void onClick(int position) {
				// position indexes the carousel adapter's list. The placeholder entry has a null
				// id, so tapping it does nothing; an id of "-1" opens the entry's address in a web
				// view instead of a way page.
				List<WayManager> l = mRollViewPagerAdapter.getList();
				if (!ListUtil.isNullOrEmpty(l)) {
					WayManager w = l.get(position);
					String wayId = w.getId();
					String wayUuid = w.getUuid();
					if (StringUtil.isNotEmpty(wayId)) {
						if ("-1".equals(wayId)) {
							UiSwitchUtil.toWebView(mContext, w.getAddress());
						} else {
							UiSwitchUtil.toWayShow(mContext, wayId, wayUuid);
						}
					}
				}
			}
		});
		this.mSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goSearchIndex();
			}
		});

		this.errorNetworkReloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// initData shows the error page again if the device is still offline with nothing
				// cached.
				errorNetworkPage.hide(wayPanel);
				initData();
			}
		});
	}

	private void initData() {
		// Cached raw responses are parsed with the same BuildServerResult call as live responses,
		// so the views fill before any request returns.
		String popWayListCache = FileCacheUtil.readCacheFile(mContext, FileCacheType.POP_WAY_LIST);
		String popTitleWayListCache = FileCacheUtil.readCacheFile(mContext, FileCacheType.POP_TITLE_WAY_LIST);
		String lastPwUpdate = UserUtil.fetchData("popwaylist_cache_lastupdate_time");
		String lastPtwUpdate = UserUtil.fetchData("poptitlewaylist_cache_lastupdate_time");
		// hasCacheData ends true only when both caches are non-empty: an empty carousel cache
		// clears it even if the list cache was loaded.
		boolean hasCacheData = false;
		if (StringUtils.isNotEmpty(popWayListCache)) {
			List<WayManager> plist = BuildServerResult.buildWayManager(popWayListCache).getResultList();
			// Cached list data is always the first page, so the offset starts at 0.
			start = 0;
			this.updatePopWayList(plist, false);
			this.closeLoadingTips(TipsType.WAY);
			hasCacheData = true;
		}
		if (StringUtils.isNotEmpty(popTitleWayListCache)) {
			this.titleWay = BuildServerResult.buildWayManager(popTitleWayListCache).getResultList();
			this.initFlashView();
			this.closeLoadingTips(TipsType.TITLEWAY);
		} else {
			hasCacheData = false;
		}

		// Offline: a toast if cached data is shown, otherwise the error page and both loading tips
		// hidden.
		if (!BaseTools.isNetworkAvailable(mContext)) {
			if (hasCacheData) {
				ToastUtil.show(mContext, "当前网络不可用！");
			} else {
				errorNetworkPage.show(this.wayPanel);
				this.closeLoadingTips(TipsType.ALL);
			}
		} else {
			if (hasCacheData) {
				// 判断是否过期
				if (StringUtils.isEmpty(lastPtwUpdate)) {// 传空则直接更新
					this.updatePopTitleWayFromServer();
				} else {
					// Age check: stored 10:00:00 and now 10:06:00 gives 360 s, over 300, so the
					// carousel is refetched; at 10:04:00 it is 240 s and the cache is kept.
					Date t = DateUtils.stringToDate(lastPtwUpdate, "yyyy-MM-dd HH:mm:ss");
					Long nowTimeL = new Date().getTime();
					Long tL = t.getTime();
					long intervals = TimeUnit.MILLISECONDS.toSeconds(nowTimeL - tL);
					if (intervals > 300) {
						// 已经过期
						this.updatePopTitleWayFromServer();
					}
				}
				if (StringUtils.isEmpty(lastPwUpdate)) {// 传空则直接更新
					this.getPopWayListFromServer(false);
				} else {
					// Same 300-second rule, applied separately to the list cache's own timestamp.
					Date t = DateUtils.stringToDate(lastPwUpdate, "yyyy-MM-dd HH:mm:ss");
					Long nowTimeL = new Date().getTime();
					Long tL = t.getTime();
					long intervals = TimeUnit.MILLISECONDS.toSeconds(nowTimeL - tL);
					if (intervals > 300) {
						// 已经过期
						this.getPopWayListFromServer(false);
					}
				}
			} else {
				// Without both caches, both parts are fetched whatever their timestamps say.
				this.updatePopTitleWayFromServer();
				this.getPopWayListFromServer(false);
			}
		}
	}

	/**
	 * Only a successful, non-empty result replaces the carousel and rewrites the cache and its
	 * timestamp. Otherwise the current carousel and cache stay, and an empty carousel shows the
	 * placeholder. The loading tip is hidden on success, failure and error alike.
	 */
	private void updatePopTitleWayFromServer() {
		String url = String.format(ServicePath.getInstance().getPopListAD);
		BaseStringRequest bsr = new BaseStringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Result re = BuildServerResult.buildWayManager(response);
				if (re.isSuccess()) {
					if (!ListUtil.isNullOrEmpty(re.getResultList())) {
						titleWay = re.getResultList();
						initFlashView();
						FileCacheUtil.writeCacheFile(mContext, FileCacheType.POP_TITLE_WAY_LIST, response);
						UserUtil.storeData("poptitlewaylist_cache_lastupdate_time",
								DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
					} else if (ListUtil.isNullOrEmpty(titleWay)) {
						// nothing shown yet: the placeholder
						initFlashView();
					}
				}
				closeLoadingTips(TipsType.TITLEWAY);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				closeLoadingTips(TipsType.TITLEWAY);
			}
		});

		// mQueue comes from BaseFragment; when it is null the request is never sent, neither
		// callback runs and the loading tip stays visible.
		if (mQueue != null)
			mQueue.add(bsr);
	}

	private void initFlashView() {
		if (ListUtil.isNullOrEmpty(titleWay)) {
			titleWay = new ArrayList<WayManager>();
			WayManager wayManager = new WayManager();
			wayManager.setId(null);
			wayManager.setUuid(null);
			wayManager.setFrontImg("drawable://2130837611");
			titleWay.add(wayManager);
		}
		// Clearing first keeps a rebuilt list from being appended to the previous one.
		this.mRollViewPagerAdapter.clearList();
		this.mRollViewPagerAdapter.addList(titleWay);
		this.mRollViewPagerAdapter.notifyDataSetChanged();
	}

	/**
	 * Loads the first page; pulldown says whether a pull-to-refresh animation must be ended when
	 * the request finishes, whether it succeeds, comes back empty or fails.
	 */
	private void getPopWayListFromServer(final boolean pulldown) {
		Log.d(TAG, String.format("getPopWayListFromServer pulldown=%s", pulldown));
		// Reset here so the URL asks for offset 0 regardless of how far load-more had advanced.
		start = 0;
		String url = String.format(ServicePath.getInstance().getPopWayList, start, PAGE_SIZE);
		BaseStringRequest bsr = new BaseStringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Result re = BuildServerResult.buildWayManager(response);
				if (re.isSuccess()) {
					if (!ListUtil.isNullOrEmpty(re.getResultList())) {
						List<WayManager> lWayManager = re.getResultList();
						updatePopWayList(lWayManager, false);
						// Undoes the true that getPopWayList sets when a later page comes back
						// empty, so load-more works again after a refresh.
						mPopWayXListView.setNoMoreFromEnd(false);
						FileCacheUtil.writeCacheFile(mContext, FileCacheType.POP_WAY_LIST, response);
						UserUtil.storeData("popwaylist_cache_lastupdate_time",
								DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
					}
				}
				closeLoadingTips(TipsType.WAY);
				if (pulldown) {
					mPopWayXListView.onRefreshComplete();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.show(mContext, "无法连接服务器！");
				closeLoadingTips(TipsType.WAY);
				if (pulldown) {
					mPopWayXListView.onRefreshComplete();
				}
			}
		});

		if (mQueue != null)
			mQueue.add(bsr);
	}

	/**
	 * isAdd false replaces the contents (first page or cache); true appends (load-more).
	 */
	private void updatePopWayList(List<WayManager> l, boolean isAdd) {
		if (!isAdd) {
			this.mListAdapter.clearList();
		}
		mListAdapter.addList(l);
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * Reloads both carousel and list; carousel play is stopped before its data is replaced.
	 */
	private void refreshPopWayListFromServer() {
		start = 0;
		// 图片轮播
		if (this.mRollViewPager != null) {
			this.mRollViewPager.stopPlay();
		}
		updatePopTitleWayFromServer();
		// 图文列表
		getPopWayListFromServer(true);
	}

	/**
	 * Appends the page at the current start without resetting it, so callers set start first. A
	 * failed or empty page sets the no-more state, and pages are never cached.
	 */
	private void getPopWayList() {
		String url = String.format(ServicePath.getInstance().getPopWayList, start, PAGE_SIZE);
		BaseStringRequest bsr = new BaseStringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Result re = BuildServerResult.buildWayManager(response);
				if (re.isSuccess()) {
					if (!ListUtil.isNullOrEmpty(re.getResultList())) {
						List<WayManager> lWayManager = re.getResultList();
						updatePopWayList(lWayManager, true);
						mPopWayXListView.setNoMoreFromEnd(false);
					} else {
						mPopWayXListView.setNoMoreFromEnd(true);
					}
				} else {
					mPopWayXListView.setNoMoreFromEnd(true);
				}
				mPopWayXListView.onRefreshComplete();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mPopWayXListView.onRefreshComplete();
				ToastUtil.show(mContext, "无法连接服务器!");
			}
		});

		if (mQueue != null)
			mQueue.add(bsr);
	}

	/**
	 * Any exception from hiding the views is ignored.
	 */
	private void closeLoadingTips(int ttype) {
		try {
			if (ttype == TipsType.TITLEWAY) {
				titleWayLoadingTips.setVisibility(View.GONE);
			} else if (ttype == TipsType.WAY) {
				wayLoadingTips.setVisibility(View.GONE);
			} else {
				wayLoadingTips.setVisibility(View.GONE);
				titleWayLoadingTips.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}

	private void goSearchIndex() {
		Intent i = new Intent(getActivity(), SearchWay.class);
		startActivity(i);
		// The same animation is used for entering and leaving.
		getActivity().overridePendingTransition(R.anim.push_no, R.anim.push_no);
	}

	// ///////////////////////////////////////////监听///////////////////////////////////////
	/**
	 * 监听器
	 */
	private class PopXListViewListener implements XListView.IXListViewListener {
		@Override
		public void onRefresh() {
			// The network check runs when the delayed task fires, 500 ms after the pull, not at
			// pull time.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (BaseTools.isNetworkAvailable(mContext)) {
						// This key differs from the cache timestamp keys, so it does not affect
						// the 300-second expiry check in initData.
						UserUtil.storeData("popwaylist_lastupdate_time",
								DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
						start = 0;
						refreshPopWayListFromServer();
					} else {
						ToastUtil.show(mContext, "当前网络不可用！");
						mPopWayXListView.onRefreshComplete();
					}
				}

			}, 500);
		}

		@Override
		public void onLoadMore() {
			if (BaseTools.isNetworkAvailable(mContext)) {
				// Offset equals items already shown: with 20 items it requests from 20 for
				// PAGE_SIZE 10 more.
				start = mListAdapter.getList().size();
				getPopWayList();
			} else {
				ToastUtil.show(mContext, "当前网络不可用！");
				mPopWayXListView.onRefreshComplete();
			}
		}
	}

	private class PopXListOnPullEventListener implements XListView.OnPullEventListener {

		@Override
		public void onPullEvent(XListViewMode mode, XListViewState state) {
			// Only pulls from the start matter: READY or REFRESHING hide the search bar, any other
			// state shows it again.
			if (mode == XListViewMode.PULL_FROM_START) {
				if (state == XListViewState.STATE_READY || state == XListViewState.STATE_REFRESHING) {
					mFrameLayoutSearch.setVisibility(View.GONE);
				} else {
					mFrameLayoutSearch.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * 滚动时调整搜索栏背景透明度
	 */
	private class PopXListOnScrollListener extends XListViewOnScrollListener {
		public PopXListOnScrollListener(XListView xListView) {
			super(xListView);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			// scrollY is how far the first visible child has moved above the list top: a child top
			// of -40 gives 40.
			View c = xListView.getChildAt(0);
			int scrollY = 0;
			if (c != null) {
				scrollY = -c.getTop();
			}
			// From first visible position 2 onward the bar is fully opaque whatever the child
			// offset.
			if (view.getFirstVisiblePosition() >= 2) {
				mSearchBgr.setBackgroundColor(mContext.getResources().getColor(R.color.green_0f));
				mSearchBgr.setAlpha(1f);
			} else {
				if (scrollY < 10) {// 小于 10
					mSearchBgr.setBackgroundColor(0x000000);// 透明
				} else if (scrollY > 100) {// 大于100
					mSearchBgr.setBackgroundColor(mContext.getResources().getColor(R.color.green_0f));
					mSearchBgr.setAlpha(1f);
				} else {
					mSearchBgr.setBackgroundColor(mContext.getResources().getColor(R.color.green_0f));
					// Between 10 and 100 the alpha grows linearly: scrollY 50 gives 0.5, 100 would
					// give 1.0.
					mSearchBgr.setAlpha((float) (scrollY / 100.0));
				}
			}
		}
	}

	NoDoubleItemClickListener onItemClickListener = new NoDoubleItemClickListener() {
		@Override
		public void noDoubleClick(AdapterView<?> parent, View view, int position, long id) {
			// The row id, not position, is the adapter index; a negative id, as header and footer
			// rows report, is skipped.
			if (id >= 0) {
				try {
					WayManager w = (WayManager) mListAdapter.getItem((int) id);
					UiSwitchUtil.toWayShow(getActivity(), w.getId(), w.getUuid());
				} catch (Exception e) {
					ToastUtil.show(mContext, "发生异常！");
				}
			}
		}
	};

	/**
	 * Event codes are matched by value; any code not listed is ignored.
	 */
	public void onEvent(CommonEvent event) {
		if (event.getEventCode() == 1001) {
			UserUtil.storeData("popwaylist_lastupdate_time", DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
			// When offline this event only stores the timestamp and leaves the list as it is.
			if (BaseTools.isNetworkAvailable(mContext)) {
				start = 0;
				refreshPopWayListFromServer();
			}
		} else if (event.getEventCode() == 1008) {
			// true resumes carousel play, false pauses it.
			if (event.isTrue()) {
				this.mRollViewPager.resumePlay();
			} else {
				this.mRollViewPager.pausePlay();
			}
		} else if (event.getEventCode() == 1006) {
			// A missing uuid becomes "", which is passed on to deleteByUuid unchanged.
			String puuid = MapUtil.getString(event.getParaMap(), "wayUuid", "");
			Log.i(TAG, String.format("wayUuid=%s", puuid));
			this.mListAdapter.deleteByUuid(puuid);
			this.mListAdapter.notifyDataSetChanged();
		} else if (event.getEventCode() == 1003
				|| event.getEventCode() == 1004
				|| event.getEventCode() == 1005
				|| event.getEventCode() == 1007) {
			String puuid = MapUtil.getString(event.getParaMap(), "wayUuid", "");
			// The updated way is read from local storage; the list is left unchanged if it is not
			// found or has no uuid.
			WayManager w = WayApi.queryLocalWayByUuid(puuid);
			Log.i(TAG, String.format("wayUuid=%s, way is null(%s)", puuid, w == null));
			if (w != null && StringUtil.isNotEmpty(w.getUuid())) {
				mListAdapter.replace(w);
				mListAdapter.notifyDataSetChanged();
			}
		}
	}
}
