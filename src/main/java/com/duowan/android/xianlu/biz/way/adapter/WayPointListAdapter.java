/*
 * Binds the waypoints of the way currently being shown to list rows. initData must run first: it
 * loads the waypoint list and per-row day labels from WayEditAndShowConstants.WAY_SHOWING, and
 * getView uses those fields without null checks. For each row getView fills the image, comments,
 * tags, times and day label, wires the viewer, edit and audio controls, and then hands the row's
 * point and every other point to BaiduMapUtils.bigPosOnMap. Audio players are cached in audioMap
 * across view recycling, and destroyAudioPlayerObjs releases them.
 */
package com.duowan.android.xianlu.biz.way.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.app.AppApplication;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.biz.way.WayPointViewer;
import com.duowan.android.xianlu.biz.way.WayShowAtyAudioPlayer;
import com.duowan.android.xianlu.biz.way.model.WayEditAndShowConstants;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.biz.way.model.WayPointManager;
import com.duowan.android.xianlu.biz.way.utils.BaiduMapUtils;
import com.duowan.android.xianlu.biz.way.utils.ImgUtils;
import com.duowan.android.xianlu.biz.way.utils.WayPointUtil;
import com.duowan.android.xianlu.biz.way.viewholder.WayPointViewHolder;
import com.duowan.android.xianlu.common.view.listener.NoDoubleClickListener;
import com.duowan.android.xianlu.common.view.progressbar.CustomProgressBar;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.collection.ListUtil;
import com.duowan.android.xianlu.util.img.LoadLocalImageUtil;
import com.duowan.android.xianlu.util.log.Log;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WayPointListAdapter extends BaseAdapter {

	private static final String tag = WayPointListAdapter.class.getName();
	/**
	 * 当前地图中的bigPosDot
	 */
	private Overlay currentWayPointDots[] = new Overlay[3];
	/**
	 * 地图中已经存在的图层数组
	 */
	private List<Overlay[]> wayPointDots = new ArrayList<Overlay[]>();
	/**
	 * 所有的线路点集合
	 */
	private List<WayPointManager> wpmList;

	private Activity context;
	
	private BaiduMap mBaiduMap;
	
	private WayManager way;
	/**
	 * 每个线路点显示的day描述
	 */
	private List<String> dayStrList;
	
	private LayoutInflater mInflater;
	
	/**
	 * Keyed by position, audio path and waypoint hash (see initAudioPlayer); entries are added but
	 * never removed here, so a player outlives the row that created it.
	 */
	private Map<String, WayShowAtyAudioPlayer> audioMap;
	
	private DisplayImageOptions rectangleOptions;
	
	/**
	 * constructor
	 * @param context
	 * @param mBaiduMap
	 */
	public WayPointListAdapter(Activity context, BaiduMap mBaiduMap) {
		this.context = context;
		this.mBaiduMap = mBaiduMap;
		this.mInflater = LayoutInflater.from(context);
		audioMap = new HashMap<String, WayShowAtyAudioPlayer>();
		// Rows whose image fails to load fall back to img_loading_bg, the same drawable shown for
		// waypoints without images.
		this.rectangleOptions = AppApplication.getDisplayImageOptionsBuilder().showImageOnFail(R.drawable.img_loading_bg).build();
	}

	@Override
	public int getCount() {
		// Returns 0 until initData has found a non-null way, so the list stays empty instead of
		// failing in getView.
		return wpmList != null ? wpmList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return wpmList != null ? wpmList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * 初始化数据
	 */
	public void initData() {
		
		// When no way is being shown, wpmList and dayStrList keep their previous values, which are
		// null on the first call.
		way = WayEditAndShowConstants.WAY_SHOWING;

		if(null != way) {
			this.wpmList = way.getWayPointList();
			// dayStrList is read by row position, so setWayPointDayVisiable relies on it having at
			// least as many entries as wpmList.
			this.dayStrList = WayPointUtil.getDayDescList(wpmList);
		}
	}
	
	/**
	 * 隐藏没有编辑权限的视图
	 * @param holder
	 * @param way
	 */
	private void showHideNoPrivilegeViews(WayPointViewHolder holder, WayManager way) {
		
		// The edit button shows only if the logged-in uid owns the way; INVISIBLE keeps its space
		// so rows have the same layout either way.
		if(way.isMyWay(UserUtil.getLoginUid())) {
			holder.liWayPointLlEdit.setVisibility(View.VISIBLE);
		} else {
			holder.liWayPointLlEdit.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 更新当前线路点的day描述（描述为空时隐藏）
	 * @param holder
	 * @param position
	 * @param wpmList
	 */
	private void setWayPointDayVisiable(
			WayPointViewHolder holder, int position, List<WayPointManager> wpmList) {

		String dayDesc = null;
		if(dayStrList != null) {
			// A missing dayStrList yields a null label, which hides the day text below.
			dayDesc = dayStrList.get(position);
		}

		// %S upper-cases the value, so a null description logs as NULL.
		Log.v(tag, String.format("setWayPointDayVisiable position=%s, dayDesc=%S", position, dayDesc));

		holder.liWayPointTvDay.setText(dayDesc);
		if(StringUtil.isNotEmpty(dayDesc)) {
			holder.liWayPointTvDay.setVisibility(View.VISIBLE);
		} else {
			holder.liWayPointTvDay.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置线路点之间的连线的可视化
	 * @param holder
	 * @param position
	 * @param wayPointNum
	 */
	private void setLinkLineVisiable(WayPointViewHolder holder, int position, int wayPointNum) {
		Log.v(tag, "setLinkLineVisiable position=" + position + ", wayPointNum=" + wayPointNum);
		
		// With a single waypoint (wayPointNum 1), position 0 is both first and last and shows both
		// markers. With three waypoints, row 0 shows only the start marker, row 2 only the end
		// marker and row 1 neither.
		if(position == 0) {
			holder.liWayPointLlRecStart.setVisibility(View.VISIBLE);
			
			if(position == wayPointNum - 1) {
				holder.liWayPointLlRecEnd.setVisibility(View.VISIBLE);
			} else {
				holder.liWayPointLlRecEnd.setVisibility(View.GONE);
			}
			
		} else if(position ==  wayPointNum - 1) {
			holder.liWayPointLlRecEnd.setVisibility(View.VISIBLE);
			holder.liWayPointLlRecStart.setVisibility(View.GONE);
		} else {
			holder.liWayPointLlRecStart.setVisibility(View.GONE);
			holder.liWayPointLlRecEnd.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 至线路点编辑页面
	 * @param way
	 * @param wayPoint
	 */
	private void toWayPointEdit(WayManager way, WayPointManager wayPoint){
		
		UiSwitchUtil.toWayPointEdit(context, way.getUuid(), wayPoint);
	}
	
	/**
	 * 初始化事件
	 * @param position
	 * @param holder
	 * @param way
	 * @param wayPoint
	 */
	private void initEvent(final int position, WayPointViewHolder holder, final WayManager way, 
			final WayPointManager wayPoint) {
		
		holder.liWayPointIvFrontImg.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void noDoubleClick(View v) {
				
				//设置当前正在展示的线路点
				WayEditAndShowConstants.setWaypointShowing(false, wayPoint, wpmList, way);
				
				Intent intent = new Intent(context, WayPointViewer.class);
				context.startActivity(intent);
			}
		});
		
		//跳转到线路点编辑页
		holder.liWayPointLlEdit.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void noDoubleClick(View v) {
				//设置当前正在展示的线路点
				WayEditAndShowConstants.setWaypointShowing(false, wayPoint, wpmList, way);
				
				//线路点编辑页面
				toWayPointEdit(way, wayPoint);
			}
		});
		
		//初始化音频播放view
		initAudioPlayer(position, holder, wayPoint);
	}
	
	private void initAudioPlayer(int position, WayPointViewHolder holder, WayPointManager wp) {
		
		String audioPath = wp.getAudio();
			
		if(StringUtil.isNotEmpty(audioPath)) {
			
			// Example key: position 3 with path a.mp3 and hash 42 gives "3##a.mp3##42". The same
			// point at another position therefore gets a separate player.
			String key = position + "##" + audioPath + "##" + wp.hashCode();
			WayShowAtyAudioPlayer player = audioMap.get(key);
			View rootView = null;
			CustomProgressBar cpBar = null;
			ImageView voiceWave = null;
			// The first time a key is seen, a player view is inflated and cached. Later calls
			// reuse its root view and rebind the player to the same progress bar and wave views.
			if(player == null) {
				
				rootView = mInflater.inflate(R.layout.inc_audio_player, null);
				cpBar = (CustomProgressBar) rootView.findViewById(R.id.li_waypoint_cpb_progresbar);
				voiceWave = (ImageView) rootView.findViewById(R.id.li_waypoint_iv_voice_wave);

				player = new WayShowAtyAudioPlayer(context, cpBar, voiceWave, audioPath);
				player.setRootView(rootView);
				audioMap.put(key, player);
			} else {
				
				rootView = player.getRootView();
				cpBar = (CustomProgressBar) rootView.findViewById(R.id.li_waypoint_cpb_progresbar);
				voiceWave = (ImageView) rootView.findViewById(R.id.li_waypoint_iv_voice_wave);
				player.bindView(context, cpBar, voiceWave, audioPath);
			}	

			// A reused root view may still sit in the voice container of another recycled row. A
			// View can have only one parent, and addView throws IllegalStateException otherwise.
			// The old container is cleared completely because it only ever holds one player view.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}

			// The row's container is emptied before the player view is added, so a recycled row
			// never shows the previous row's player alongside the new one.
			holder.liWayPointLlVoice.removeAllViews();
			holder.liWayPointLlVoice.addView(rootView);
			holder.liWayPointLlVoice.setVisibility(View.VISIBLE);

			//播放器事件
			player.bindEvent();
		} else {
			// Rows without audio hide the container but keep any old child view, which the next
			// audio row clears before use.
			holder.liWayPointLlVoice.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 释放所有的MediaPlayer
	 */
	public void destroyAudioPlayerObjs() {
		
		// Players are released but stay in audioMap. A later getView with the same key would reuse
		// a released player through bindView.
		if(null != audioMap) {
			Collection<WayShowAtyAudioPlayer> players = audioMap.values();
			if(null != players && players.size() > 0) {
				for(WayShowAtyAudioPlayer player : players) {
					if(null != player) {
						//释放player
						player.releaseMediaPlayer();
					}
				}
			}
		}
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.v(tag, "------getView-------" + position);
		WayPointViewHolder holder = null;
		// Standard holder pattern: views are looked up once per inflated row and stored in its
		// tag, then reused when the ListView recycles convertView.
		if (convertView == null) {
			holder = new WayPointViewHolder();
			convertView = mInflater.inflate(R.layout.way_show_waypoints, null);
			holder.liWayPointIvFrontImg = (ImageView) convertView.findViewById(R.id.li_waypoint_iv_front_img);
			holder.liWayPointTvComments = (TextView) convertView.findViewById(R.id.li_waypoint_tv_comments);
			holder.liWayPointTvDay = (TextView) convertView.findViewById(R.id.li_waypoint_tv_day);
			holder.liWayPointLlEdit = (LinearLayout) convertView.findViewById(R.id.li_waypoint_ll_edit);
			holder.liWayPointLlTags = (LinearLayout) convertView.findViewById(R.id.li_waypoint_ll_tags);
			holder.liWayPointTvTags = (TextView) convertView.findViewById(R.id.li_waypoint_tv_tags);
			holder.liWayPointTvTime = (TextView) convertView.findViewById(R.id.li_waypoint_tv_time);
			holder.liWayPointVLinkLineBottom = convertView.findViewById(R.id.li_waypoint_v_linkline_bottom);
			holder.liWayPointVLinkLineCircle = convertView.findViewById(R.id.li_waypoint_v_linkline_circle);
			holder.liWayPointVLinkLineTop = convertView.findViewById(R.id.li_waypoint_v_linkline_top);
			holder.liWayPointLlVoice = (LinearLayout) convertView.findViewById(R.id.li_waypoint_ll_voice);
			
			holder.liWayPointLlRecStart = (LinearLayout) convertView.findViewById(R.id.li_waypoint_ll_recstart);
			holder.liWayPointVRecStartLinkLineBottom = convertView.findViewById(R.id.li_waypoint_v_recstart_linkline_bottom);
			holder.liWayPointTvRecStartTime = (TextView) convertView.findViewById(R.id.li_waypoint_tv_recstart_time);
			
			holder.liWayPointLlRecEnd = (LinearLayout) convertView.findViewById(R.id.li_waypoint_ll_recend);
			holder.liWayPointVRecEndLinkLineTop = convertView.findViewById(R.id.li_waypoint_v_recend_linkline_top);
			holder.liWayPointTvRecEndTime = (TextView) convertView.findViewById(R.id.li_waypoint_tv_recend_time);
			
			convertView.setTag(holder);
		} else {
			holder = (WayPointViewHolder) convertView.getTag();
		}
		
		//当前线路点
		WayPointManager wm = wpmList.get(position);
		//设置线路点之间的连线的可视化
		setLinkLineVisiable(holder, position, wpmList.size());
		//隐藏没有编辑权限的视图
		showHideNoPrivilegeViews(holder, way);
		//某一天(day)的描述
		setWayPointDayVisiable(holder, position, wpmList);

		Log.v(tag, "getView, way.getRecStartTime()=" + way.getRecStartTime());
		Log.v(tag, "getView, way.getRecEndTime()=" + way.getRecEndTime());
		Log.v(tag, "getView, wayPoint.getTime()=" + wm.getTime());
		Log.v(tag, "getView, wayPoint.getAudio()=" + wm.getAudio());

		//显示开始或者结束时间（HH:mm）
		if(StringUtil.isNotEmpty(way.getRecStartTime()) && way.getRecStartTime().length() >= 16) {
			holder.liWayPointTvRecStartTime.setText(way.getRecStartTime().substring(11, 16));
			holder.liWayPointTvRecStartTime.setVisibility(View.VISIBLE);
		} else {
			holder.liWayPointTvRecStartTime.setVisibility(View.GONE);
		}
		
		if(StringUtil.isNotEmpty(way.getRecEndTime()) && way.getRecEndTime().length() >= 16) {
			holder.liWayPointTvRecEndTime.setText(way.getRecEndTime().substring(11, 16));
			holder.liWayPointTvRecEndTime.setVisibility(View.VISIBLE);
		} else {
			holder.liWayPointTvRecEndTime.setVisibility(View.GONE);
		}
		
		// Only the waypoint time is set here, and its visibility is never changed.
		if(StringUtil.isNotEmpty(wm.getTime()) && wm.getTime().length() >= 16) {
			holder.liWayPointTvTime.setText(wm.getTime().substring(11, 16));
		}

		// Without images a local placeholder is shown. Otherwise only the first image is loaded,
		// with a width of 960 passed to ImgUtils.forImageLoaderUrl.
		if(wm.getImgs() == null || wm.getImgs().size() == 0) {
			LoadLocalImageUtil.getInstance().displayFromDrawable(R.drawable.img_loading_bg, 
					holder.liWayPointIvFrontImg, rectangleOptions);
		} else {
			String imgUrl = wm.getImgs().get(0);
			ImageLoader.getInstance().displayImage(ImgUtils.forImageLoaderUrl(imgUrl, 960), 
					holder.liWayPointIvFrontImg, rectangleOptions);
		}
		
		if(!StringUtil.isEmpty(wm.getComments())) {
			holder.liWayPointTvComments.setText(wm.getComments());
			holder.liWayPointTvComments.setVisibility(View.VISIBLE);
		} else {
			holder.liWayPointTvComments.setVisibility(View.GONE);
		}

		if(wm.getTags() != null && !wm.getTags().isEmpty()) {
			// Tags are joined into one string by ListUtil.parseListToString. The whole tags block
			// hides when the list is null or empty.
			holder.liWayPointTvTags.setText(ListUtil.parseListToString(wm.getTags()));
			holder.liWayPointLlTags.setVisibility(View.VISIBLE);
		} else {
			holder.liWayPointLlTags.setVisibility(View.GONE);
		}
		
		//初始化事件
		initEvent(position, holder, way, wm);
		
		// The other points are every waypoint not equal to this one, so any entry that equals wm
		// is left out too. The current point uses getLatLng, while the others are built from
		// latitude and longitude.
		LatLng currPos = wm.getLatLng();
		List<LatLng> otherPosList = new ArrayList<LatLng>();
		for(WayPointManager tmp : wpmList) {
			if(tmp.equals(wm)) {
				continue;
			}
			otherPosList.add(new LatLng(tmp.getLatitude(), tmp.getLongitude()));
		}
		
		// This runs on every getView, so whichever row was bound last is the one highlighted on
		// the map, for example after scrolling.
		BaiduMapUtils.bigPosOnMap(context, mBaiduMap, currPos, otherPosList, currentWayPointDots, wayPointDots);

		return convertView;
	}
	
}
