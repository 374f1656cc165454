/*
 * Pull state lives in two places: the header TextView's layout height and the footer's extra
 * bottom padding (mFooterPull). onTouchEvent turns finger movement into pull on MOVE and decides
 * on release whether to start a refresh or a load. setHeaderHeight and setFooterPull derive each
 * end's state by comparing its pull with mThreshold. Every state change goes through
 * setHeaderState or setFooterState, which refresh the hint texts and notify the
 * OnPullEventListener. An end stays in STATE_REFRESHING until onRefreshComplete is called, and
 * while either end is refreshing no new load starts.
 */
package com.duowan.android.xianlu.lib.xlistview;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.lib.xlistview.comm.XListViewMode;
import com.duowan.android.xianlu.lib.xlistview.comm.XListViewState;

/**
 * 带下拉刷新头部和加载更多底部的 ListView。
 * 顶部下拉超过门限后松开调用 onRefresh；底部上拉超过门限后松开、点底部或滚到最后一项
 * （XListViewOnScrollListener）调用 onLoadMore，没有更多时不再调用。
 * 刷新或加载结束后调用 onRefreshComplete。
 */
public class XListView extends ListView {
	/** 手指移动距离与头部/底部拉开距离之比 */
	private static final float PULL_RATIO = 1.8f;

	private TextView mHeaderView;
	private TextView mFooterView;
	/** 拉开超过这个高度（像素）松开才刷新/加载 */
	private int mThreshold;
	/**
	 * Extra bottom padding of the footer in pixels; 0 when not pulled.
	 */
	private int mFooterPull;
	/**
	 * -1 means there is no starting point yet, so the next MOVE uses its own position.
	 */
	private float mLastY = -1;
	/** 提示：未到位、松开、进行中；底部第 4 个是没有更多 */
	private String[] mHeaderHints;
	private String[] mFooterHints;

	private XListViewMode mMode = XListViewMode.BOTH;
	private XListViewState mHeaderState = XListViewState.STATE_NORMAL;
	private XListViewState mFooterState = XListViewState.STATE_NORMAL;
	private boolean mPullLoadEnable;
	private boolean mNoMore;
	private IXListViewListener mListener;
	private OnPullEventListener mPullEventListener;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = context.getResources();
		// 60 dp in pixels; at density 2.0 that is 120.
		mThreshold = (int) (60 * res.getDisplayMetrics().density);
		mHeaderHints = new String[] { res.getString(R.string.xlistview_header_hint_normal),
				res.getString(R.string.xlistview_header_hint_ready),
				res.getString(R.string.xlistview_header_hint_loading) };
		mFooterHints = new String[] { res.getString(R.string.xlistview_footer_hint_normal),
				res.getString(R.string.xlistview_footer_hint_ready),
				res.getString(R.string.xlistview_header_hint_loading),
				res.getString(R.string.xlistview_footer_hint_nomore) };

		LinearLayout header = new LinearLayout(context);
		mHeaderView = newHintView(context);
		header.addView(mHeaderView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Not selectable, so taps on the header do nothing.
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		mFooterView = newHintView(context);
		// Hidden until setPullLoadEnable(true).
		mFooterView.setVisibility(View.GONE);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(mFooterView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
		updateHints();
	}

	private TextView newHintView(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(0xff888888);
		// With a 120 px threshold this gives 30 px of padding above and below and a 90 px minimum
		// height.
		int pad = mThreshold / 4;
		tv.setMinHeight(mThreshold * 3 / 4);
		tv.setPadding(0, pad, 0, pad);
		return tv;
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public interface OnPullEventListener {
		void onPullEvent(XListViewMode mode, XListViewState state);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setOnPullEventListener(OnPullEventListener listener) {
		mPullEventListener = listener;
	}

	public void setMode(XListViewMode mode) {
		mMode = mode;
	}

	/** 打开或关闭底部的加载更多 */
	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** true：底部显示没有更多，不再加载 */
	public void setNoMoreFromEnd(boolean noMore) {
		mNoMore = noMore;
		updateHints();
	}

	/** 换掉一端的三句提示：未到位、松开、进行中 */
	public void setHintTexts(XListViewMode mode, String normal, String ready, String refreshing) {
		// Every mode except PULL_FROM_END, including BOTH, edits the header hints.
		String[] hints = mode == XListViewMode.PULL_FROM_END ? mFooterHints : mHeaderHints;
		hints[0] = normal;
		hints[1] = ready;
		hints[2] = refreshing;
		updateHints();
	}

	/** 刷新或加载结束：收起头部，底部回到初始提示 */
	public void onRefreshComplete() {
		// Only an end that is refreshing is reset; the header, held open at threshold height
		// during a refresh, is collapsed to 0.
		if (mHeaderState == XListViewState.STATE_REFRESHING) {
			setHeaderState(XListViewState.STATE_NORMAL);
			setHeaderHeight(0);
		}
		if (mFooterState == XListViewState.STATE_REFRESHING) {
			setFooterState(XListViewState.STATE_NORMAL);
		}
	}

	/** 加载下一页（底部开着、有更多、没在刷新或加载时） */
	public void startLoadMore() {
		// canPullFromEnd is also false while the footer is refreshing, so repeated clicks or
		// scroll triggers do not call onLoadMore twice.
		if (!canPullFromEnd() || mHeaderState == XListViewState.STATE_REFRESHING) {
			return;
		}
		setFooterState(XListViewState.STATE_REFRESHING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private boolean canPullFromEnd() {
		return mPullLoadEnable && !mNoMore && mMode != XListViewMode.PULL_FROM_START
				&& mFooterState != XListViewState.STATE_REFRESHING;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			// Divided by 1.8 and truncated: a 90 px finger move gives 50 px of pull. When the
			// result truncates to 0, mLastY stays put, so small moves add up.
			int dy = (int) ((ev.getRawY() - mLastY) / PULL_RATIO);
			if (dy == 0) {
				break;
			}
			mLastY = ev.getRawY();
			int headerHeight = mHeaderView.getLayoutParams().height;
			// The header opens only when the list shows its first row; once open, it follows dy in
			// both directions until it is back to 0.
			if (mMode != XListViewMode.PULL_FROM_END && getFirstVisiblePosition() == 0 && (headerHeight > 0 || dy > 0)) {
				setHeaderHeight(headerHeight + dy);
				// Keeps the list pinned to the top while the header resizes.
				setSelection(0);
			} else if (canPullFromEnd() && getLastVisiblePosition() == getCount() - 1 && (mFooterPull > 0 || dy < 0)) {
				// dy is negative when dragging up, so subtracting it grows the footer pull.
				setFooterPull(mFooterPull - dy);
			}
			break;
		default: // 松开或取消
			mLastY = -1;
			// On release a READY header starts the refresh; the header then stays at threshold
			// height while refreshing, or collapses otherwise.
			if (mHeaderView.getLayoutParams().height > 0) {
				if (mHeaderState == XListViewState.STATE_READY) {
					setHeaderState(XListViewState.STATE_REFRESHING);
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				setHeaderHeight(mHeaderState == XListViewState.STATE_REFRESHING ? mThreshold : 0);
			}
			if (mFooterPull > 0) {
				// Read before setFooterPull(0), which sets the state back to NORMAL.
				boolean ready = mFooterState == XListViewState.STATE_READY;
				setFooterPull(0);
				if (ready) {
					startLoadMore();
				}
			}
			break;
		}
		// super still scrolls the list with the same events.
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int height) {
		height = Math.max(0, height);
		mHeaderView.getLayoutParams().height = height;
		mHeaderView.requestLayout();
		if (mHeaderState != XListViewState.STATE_REFRESHING) {
			// READY only above the threshold: with a 120 px threshold, a height of exactly 120 px
			// stays NORMAL.
			setHeaderState(height > mThreshold ? XListViewState.STATE_READY : XListViewState.STATE_NORMAL);
		}
	}

	private void setFooterPull(int pull) {
		mFooterPull = Math.max(0, pull);
		mFooterView.setPadding(0, mThreshold / 4, 0, mThreshold / 4 + mFooterPull);
		if (mFooterState != XListViewState.STATE_REFRESHING) {
			setFooterState(mFooterPull > mThreshold ? XListViewState.STATE_READY : XListViewState.STATE_NORMAL);
		}
	}

	private void setHeaderState(XListViewState state) {
		// Repeated states are dropped, so the listener hears each change once.
		if (state == mHeaderState) {
			return;
		}
		mHeaderState = state;
		updateHints();
		if (mPullEventListener != null) {
			mPullEventListener.onPullEvent(XListViewMode.PULL_FROM_START, state);
		}
	}

	private void setFooterState(XListViewState state) {
		if (state == mFooterState) {
			return;
		}
		mFooterState = state;
		updateHints();
		if (mPullEventListener != null) {
			mPullEventListener.onPullEvent(XListViewMode.PULL_FROM_END, state);
		}
	}

	private void updateHints() {
		mHeaderView.setText(mHeaderHints[mHeaderState.ordinal()]);
		// The no-more hint overrides whatever state the footer is in.
		mFooterView.setText(mNoMore ? mFooterHints[3] : mFooterHints[mFooterState.ordinal()]);
	}
}
