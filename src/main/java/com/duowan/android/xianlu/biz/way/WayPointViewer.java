/*
 * Shows the way points of the route being viewed as swipeable image pages, with a position
 * counter, time, tags, comment text and an optional audio button below the pager. initData loads
 * the point list and starting index from WayEditAndShowConstants into WayPointViewerAdapter. Every
 * page selection then passes through dispCurrentPoint, which stores the index in selectedp and
 * back into WayEditAndShowConstants, then refreshes the text panels and the audio player. The more
 * menu reads selectedp to offer the current point's first image, and onEvent reruns initData for
 * two event codes.
 */
package com.duowan.android.xianlu.biz.way;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.NoProguardInterface;
import com.duowan.android.xianlu.biz.bus.CommonEvent;
import com.duowan.android.xianlu.biz.detail.BaseActivity;
import com.duowan.android.xianlu.biz.way.menu.WayPointShowTopPopMenu;
import com.duowan.android.xianlu.biz.way.model.WayEditAndShowConstants;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.biz.way.model.WayPointManager;
import com.duowan.android.xianlu.lib.selecttime.ScreenInfo;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.Utils;
import com.duowan.android.xianlu.util.collection.ListUtil;
import com.duowan.android.xianlu.util.dialog.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 路点查看
 * 
 */
public class WayPointViewer extends BaseActivity implements NoProguardInterface{

	private static final String tag = WayPointViewer.class.getName();
	private Activity activity;
	private WayPointViewerAdapter wpvAdapter;
	private ViewPager mPager;
	private RelativeLayout moreButton;
	private RelativeLayout returnButton;
	private RelativeLayout commentsLayout;
	private RelativeLayout allCommentsLayout;
	private RelativeLayout tagLayout;
	private WayPointShowTopPopMenu topPopMenu; // 更多
	RelativeLayout.LayoutParams topLayoutParams;
	RelativeLayout.LayoutParams commentsLayoutParams;
	private RelativeLayout titleLayout;
	private TextView mTimeText;
	private TextView mAllComments;
	private TextView mComments;
	private TextView mWtag;
	private TextView mPointNumTitle;
	private RelativeLayout tagAndTimeLayout;
	RelativeLayout.LayoutParams tagAndTimeLayoutParams;
	/**
	 * Index of the point on screen. Only dispCurrentPoint sets it, after a range check, and the
	 * more button reads it to find that point's images.
	 */
	private int selectedp;
	/**
	 * Screen size in pixels, taken once in initView and reused by every comments-height
	 * calculation.
	 */
	int width;
	int height;
	/** 语音文件播放 **/
	private RelativeLayout mPointVoiceBtnLayout;
	/**
	 * Player for the current point's audio. A new one is built for each point that has audio, and
	 * onDestroy releases it.
	 */
	private WayShowAtyAudioPlayer mp3AudioPlayer;
	/**
	 * Audio path of the latest point that had one; StartPlayListener passes it back to the player
	 * before each tap.
	 */
	private String audioPath;

	private List<WayPointManager> wayPointList;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.way_point_viewer);
		activity = this;
		// initView must run first, because initData uses mPager and topPopMenu, which initView
		// creates.
		initView();
		initData();
	}

	private void initView() {
		ScreenInfo screen = new ScreenInfo(activity);
		width = screen.getWidth();
		height = screen.getHeight();
		moreButton = (RelativeLayout) findViewById(R.id.moreButton);
		titleLayout = (RelativeLayout) findViewById(R.id.topTitle);
		tagAndTimeLayout = (RelativeLayout) findViewById(R.id.tagAndTimeLayout);
		commentsLayout = (RelativeLayout) findViewById(R.id.commentsLayout);
		allCommentsLayout = (RelativeLayout) findViewById(R.id.allCommentsLayout);
		tagLayout = (RelativeLayout) findViewById(R.id.tagLayout);
		mPointVoiceBtnLayout = (RelativeLayout) findViewById(R.id.pointVoiceBtnLayout);
		mTimeText = (TextView) findViewById(R.id.timeText);
		mComments = (TextView) findViewById(R.id.comments);
		mAllComments = (TextView) findViewById(R.id.allComments);
		mWtag = (TextView) findViewById(R.id.wtag);
		mPointNumTitle = (TextView) findViewById(R.id.pointNumTitle);

		topPopMenu = new WayPointShowTopPopMenu(activity);

		topLayoutParams = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
		commentsLayoutParams = (RelativeLayout.LayoutParams) commentsLayout.getLayoutParams();
		tagAndTimeLayoutParams = (RelativeLayout.LayoutParams) tagAndTimeLayout.getLayoutParams();
		int topHeight = topLayoutParams.height;
		int tagAndTimeHeight = tagAndTimeLayoutParams.height;
		// The comments area gets what is left of the screen height after the screen width, the
		// title bar, the tag-and-time bar and a 25 dp margin. For example, 1920 - 1080 - 150 - 150
		// - 75 = 465 px when the margin converts to 75 px.
		commentsLayoutParams.height = height - width - topHeight - tagAndTimeHeight - Utils.dip2px(activity, 25);
		commentsLayout.setLayoutParams(commentsLayoutParams);

		mPager = (ViewPager) findViewById(R.id.pager);
		// The 10 dp page gap is converted to pixels by hand, so density 3.0 gives 30 px.
		final int pageMargin = (int) (getResources().getDisplayMetrics().density * 10);
		mPager.setPageMargin(pageMargin);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Every swipe passes through dispCurrentPoint, so the text panels and audio follow
				// the visible page.
				dispCurrentPoint(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the menu only when selectedp falls inside the adapter list. The menu gets
				// the point's first image, or null when the point has none.
				if (wpvAdapter.getList() != null && wpvAdapter.getList().size() > selectedp) {
					List<String> imgs = wpvAdapter.getList().get(selectedp).getImgs();
					if (imgs != null && imgs.size() >= 1) {
						topPopMenu.initData(imgs.get(0));
					} else {
						topPopMenu.initData(null);
					}
					topPopMenu.showMenu(v);
				}
			}
		});

		returnButton = (RelativeLayout) findViewById(R.id.cancelButton);
		returnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

		mComments.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Expands only when the text runs past two lines.
				if (mComments.getLineCount() > 2) {
					ShowHideAllComments(true);
				}

			}
		});

		// Tapping the expanded panel or the tag-and-time bar collapses the comment again.
		allCommentsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowHideAllComments(false);
			}
		});
		
		tagAndTimeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShowHideAllComments(false);
			}
		});
	}

	/**
	 * With true, it copies the short comment into the full panel and hides the short view as
	 * INVISIBLE, so the short view keeps its place in the layout. With false, it empties the full
	 * panel, removes it with GONE and shows the short view again.
	 */
	private void ShowHideAllComments(boolean tag) {
		if (tag) {
			allCommentsLayout.setVisibility(View.VISIBLE);
			mAllComments.setText(mComments.getText());
			mComments.setVisibility(View.INVISIBLE);
		} else {
			mAllComments.setText("");
			allCommentsLayout.setVisibility(View.GONE);
			mComments.setVisibility(View.VISIBLE);
		}
	}

	private WayPointManager getTestWayPoint(String imgUrl, String time, String comments) {
		WayPointManager w = new WayPointManager();
		List<String> tags = new ArrayList<String>();
		tags.add("顿发生的"+time);
		w.setTags(tags);
		w.setTime(time);
		w.setComments(comments);
		List<String> imgs = new ArrayList<String>();
		imgs.add(imgUrl);
		w.setImgs(imgs);
		w.setAudio("http://file.example/group1/M01/BB/20/tz0MDVHC46KQtrCDAAOsZ4gXXl4583.mp3");
		return w;
	}

	/**
	 * Can run again from onEvent: the adapter list is cleared before the fresh list is added, so
	 * points are not duplicated.
	 */
	private void initData() {
		wpvAdapter = new WayPointViewerAdapter(activity);
		mPager.setAdapter(wpvAdapter);
		wayPointList = WayEditAndShowConstants.getWaypointShowingList();
		if(ListUtil.isNullOrEmpty(wayPointList)){
			DialogUtil.info(activity, "这条线路没有路点。");
			activity.finish();
		}else{
		wpvAdapter.clearList();
		wpvAdapter.addList(wayPointList);
		wpvAdapter.notifyDataSetChanged();
		int index = WayEditAndShowConstants.getWayPointShowingIdx();
		// The stored starting index must fall within 0..size-1; otherwise the screen closes
		// instead of showing a point.
		if(index >= 0 && index <= wayPointList.size()-1){
			dispCurrentPoint(index);
		}else{
			activity.finish();
		}
		WayManager w = WayEditAndShowConstants.getWayShowing();
		String uid = UserUtil.getLoginUid();
		// The menu is set to not-mine only when a route is shown and its owner check fails for the
		// logged-in uid. A null route counts as the user's own.
		if(w!=null && !w.isMyWay(uid)){
			topPopMenu.setMyWay(false);
		}else{
			topPopMenu.setMyWay(true);
		}
		}
	}

	private void dispCurrentPoint(int position) {
		// Negative or out-of-range positions and an empty list return early, so selectedp is only
		// set to an index of a real point.
		if(position < 0 || ListUtil.isNullOrEmpty(wpvAdapter.getList()) || position >= wpvAdapter.getList().size()){
			return;
		}
		selectedp = position;
		mPager.setCurrentItem(position);
		WayPointManager viewerPoint = wpvAdapter.getList().get(selectedp);
		// Writes the index back to the same store that initData reads the starting index from.
		WayEditAndShowConstants.setWayPointShowingByIdx(selectedp);
		// The counter is 1-based, so selectedp 2 of 7 points shows "3/7".
		mPointNumTitle.setText((selectedp + 1) + "/" + wpvAdapter.getList().size());
		String time = viewerPoint.getTime();
		mTimeText.setText(time);
		// Any comment left expanded from the previous point is collapsed before the new text is
		// set.
		allCommentsLayout.setVisibility(View.GONE);
		mAllComments.setText("");
		String commenst = viewerPoint.getComments();
		mComments.setText(commenst);
		List<String> tags = viewerPoint.getTags();
		if (!ListUtil.isNullOrEmpty(tags)) {
			tagLayout.setVisibility(View.VISIBLE);
			// With tags, the bar is 85 dp high so the tag row fits; without tags it is 50 dp. In
			// both cases the comments height is recomputed with the same formula as in initView.
			tagAndTimeLayoutParams.height = Utils.dip2px(activity, 85);
			tagAndTimeLayout.setLayoutParams(tagAndTimeLayoutParams);
			int topHeight = topLayoutParams.height;
			int tagAndTimeHeight = tagAndTimeLayoutParams.height;
			commentsLayoutParams.height = height - width - topHeight - tagAndTimeHeight - Utils.dip2px(activity, 25);
			StringBuilder sb = new StringBuilder();
			// Joins the tags with commas and no trailing separator, so [a, b, c] gives a,b,c.
			for (int i = 0; i < tags.size(); i++) {
				sb.append(tags.get(i));
				if (i != tags.size() - 1) {
					sb.append(",");
				}
			}
			mWtag.setText(sb.toString());
		} else {
			tagLayout.setVisibility(View.GONE);
			tagAndTimeLayoutParams.height = Utils.dip2px(activity, 50);
			tagAndTimeLayout.setLayoutParams(tagAndTimeLayoutParams);
			int topHeight = topLayoutParams.height;
			int tagAndTimeHeight = tagAndTimeLayoutParams.height;
			commentsLayoutParams.height = height - width - topHeight - tagAndTimeHeight - Utils.dip2px(activity, 25);
		}

		// 初始化语音文件
		if (mp3AudioPlayer != null) {
			// Resets the previous point's player before it is replaced or the audio button is
			// hidden.
			mp3AudioPlayer.reset();
		}
		if (StringUtils.isNotEmpty(viewerPoint.getAudio())) {
			mPointVoiceBtnLayout.setVisibility(View.VISIBLE);
			audioPath = viewerPoint.getAudio();
			mp3AudioPlayer = new WayShowAtyAudioPlayer(this, mPointVoiceBtnLayout, audioPath);
			mPointVoiceBtnLayout.setOnClickListener(new StartPlayListener());
		} else {
			mPointVoiceBtnLayout.setVisibility(View.GONE);
		}
		return;
	}

	@Override
	protected void onDestroy() {
		// Releases the player's media resources before the base class tears the activity down.
		if(mp3AudioPlayer != null){
			mp3AudioPlayer.releaseMediaPlayer();
			mp3AudioPlayer = null;
		}
		super.onDestroy();
	}

	class StartPlayListener implements View.OnClickListener {
		public void onClick(View view) {
			// Sets the path again on the current player before each tap, then lets the player
			// handle the tap.
			mp3AudioPlayer.setAudioPath(audioPath);
			mp3AudioPlayer.doClick();
		}
	}

	public void onEvent(CommonEvent e) {
		// Reloads the point list and the index for event codes 1005 and 1007; all other codes are
		// ignored.
		if (e.getEventCode() == 1005 || e.getEventCode() == 1007) {
			initData();
		}
	}
}
