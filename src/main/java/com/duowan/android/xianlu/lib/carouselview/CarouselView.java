/*
 * An auto-advancing pager driven by one Runnable, mNextPage. It is posted every PLAY_DELAY ms,
 * moves to the next page (wrapping to 0) and reposts itself. Every state change goes through
 * schedule, which removes any pending post and reposts only if the carousel is playing, not
 * paused, not being touched, and the adapter has more than one page. The adapter's data observer
 * rewinds to page 0 and restarts playback.
 */
package com.duowan.android.xianlu.lib.carouselview;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.duowan.android.xianlu.lib.carouselview.adapter.DynamicPagerAdapter;
import com.duowan.android.xianlu.util.log.Log;

import java.lang.reflect.Field;

/**
 * 图片轮播：每隔 PLAY_DELAY 毫秒翻到下一页，最后一页之后回到第一页。
 * 手指按住时不翻；stopPlay 停止，直到适配器数据再次变化；pausePlay/resumePlay 暂停和继续。
 */
public class CarouselView extends ViewPager {
	private static final String TAG = "CarouselView";
	private static final int PLAY_DELAY = 4000;

	private boolean mPlaying = true;
	private boolean mPaused;
	private boolean mTouching;

	private final Runnable mNextPage = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				// The modulo wraps the last page to the first: with 3 pages, page 2 goes to
				// (2+1)%3 = 0.
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
			}
			// Rescheduling through schedule rechecks the flags, so a stop, pause or touch that
			// arrived in the meantime ends the loop.
			schedule();
		}
	};

	public CarouselView(Context context) {
		super(context);
	}

	public CarouselView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The parameter is DynamicPagerAdapter because only it can hold the observer that restarts
	 * play when data changes.
	 */
	public void setAdapter(DynamicPagerAdapter adapter) {
		super.setAdapter(adapter);
		adapter.setDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// A data change rewinds to page 0 and also clears any earlier stopPlay.
				setCurrentItem(0, false);
				mPlaying = true;
				schedule();
			}
		});
		schedule();
	}

	/** 翻页动画的时长（毫秒） */
	public void setAnimationDurtion(final int duration) {
		try {
			// Swaps ViewPager's private scroller by reflection. If that fails, the exception is
			// logged and the default duration stays.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(this, new Scroller(getContext(), new DecelerateInterpolator()) {
				@Override
				public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
					// Ignores the duration ViewPager asks for and always uses the given one.
					super.startScroll(startX, startY, dx, dy, duration);
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "setAnimationDurtion", e);
		}
	}

	public void stopPlay() {
		mPlaying = false;
		schedule();
	}

	public void pausePlay() {
		mPaused = true;
		schedule();
	}

	public void resumePlay() {
		mPaused = false;
		schedule();
	}

	private void schedule() {
		// Removing first keeps at most one pending callback, however often schedule runs.
		removeCallbacks(mNextPage);
		PagerAdapter adapter = getAdapter();
		if (mPlaying && !mPaused && !mTouching && adapter != null && adapter.getCount() > 1) {
			postDelayed(mNextPage, PLAY_DELAY);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// Because this hook sees touches aimed at child pages too, a finger anywhere stops
		// advancing. Lifting it starts a fresh full delay.
		if (action == MotionEvent.ACTION_DOWN) {
			mTouching = true;
			schedule();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mTouching = false;
			schedule();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		schedule();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the callback on detach stops an off-screen view from paging. onAttachedToWindow
		// reschedules it.
		removeCallbacks(mNextPage);
		super.onDetachedFromWindow();
	}
}
