/*
 * Base for the welcome pages: it supplies the image options the pages decode with, plus a chained
 * slide-in animation over a list of views that a subclass registers. startAnimation hides the
 * registered views, builds one translate animation per view, and links them so that the end of one
 * animation shows its view and starts the next view's animation. The list must be registered
 * through initAnimationView(List) before startAnimation; otherwise only a warning is logged.
 */
package com.duowan.android.xianlu.biz.welcome.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.duowan.android.xianlu.app.AppApplication;
import com.duowan.android.xianlu.biz.bus.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class WelcomeFragment extends BaseFragment {
	private static final String tag = WelcomeFragment.class.getName();

	private List<View> animViewList; // 要产生动画的视图
	private DisplayImageOptions options;

	/**
	 * Keeps a reference to the caller's list, not a copy, so later changes to that list change
	 * which views animate.
	 */
	protected void initAnimationView(List<View> animViewList) {
		this.animViewList = animViewList;
	}

	/**
	 * 开始前景View动画
	 */
	public void startAnimation() {
		if (animViewList != null && !animViewList.isEmpty()) {

			// 将所有View重置隐藏
			reset();

			// 生成动画
			List<TranslateAnimation> animList = new ArrayList<TranslateAnimation>();
			for (int i = 0; i < animViewList.size(); i++) {
				TranslateAnimation tranAnim = genTranslateAnimation(i);
				animList.add(tranAnim);
			}

			// 设置动画监听事件
			for (int i = 0; i < animList.size(); i++) {
				TranslateAnimation tranAnim = animList.get(i);
				// The last animation has no successor, so its listener only reveals its view. The
				// earlier ones reveal theirs and start the following view. With three views: view
				// 0 ends and starts view 1, view 1 ends and starts view 2, and view 2 only becomes
				// visible.
				if (i == animList.size() - 1) {
					// 最后一个
					final int position = i;
					tranAnim.setAnimationListener(new WelcomeAnimationListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							animViewList.get(position).setVisibility(View.VISIBLE);
							Log.d(tag, "动画加载完成");
						}
					});
				} else {
					// 第一或中间
					final TranslateAnimation tranAnimNext = animList.get(i + 1);
					// The index is copied into a final local so the anonymous listener can read it
					// after the loop has moved on.
					final int position = i;
					tranAnim.setAnimationListener(new WelcomeAnimationListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							animViewList.get(position).setVisibility(View.VISIBLE);
							View v = animViewList.get(position + 1);
							v.startAnimation(tranAnimNext);
						}
					});
				}
			}

			// 开始动画
			View v = animViewList.get(0);
			// Only the first view is started here; the rest start from end callbacks, so the views
			// animate one after another rather than together.
			v.startAnimation(animList.get(0));
		} else {
			Log.w(tag, "startAnimation animViewList is null or empty");
		}
	}

	/**
	 * 生成移动动画
	 * 
	 * @param animViewPos
	 * @return
	 */
	private TranslateAnimation genTranslateAnimation(int animViewPos) {
		// 控制动画起始位置
		float fromYValue = -1f;
		Log.d(tag, "genTranslateAnimation fromYValue=" + fromYValue);

		// 平移动画
		TranslateAnimation tanimation = null;
		// RELATIVE_TO_SELF with a from-Y of -1 starts the view one full height of itself above its
		// layout position and slides it down into place, while X stays fixed. A 100 px tall view
		// starts 100 px higher.
		tanimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, fromYValue, Animation.RELATIVE_TO_SELF,
				0f);
		// Each step lasts 200 ms, so a chain of three views takes about 600 ms in all.
		tanimation.setDuration(200L);
		return tanimation;
	}

	/**
	 * DisplayImageOptions设置
	 * 
	 * @return
	 */
	protected DisplayImageOptions getDisplayImageOptions() {
		// Each call builds a new options object from the application's shared builder and
		// overwrites the field. The settings are no loading delay, no placeholder, plain display,
		// 32-bit ARGB_8888 pixels and no memory cache.
		options = AppApplication.getDisplayImageOptionsBuilder().delayBeforeLoading(0).showImageOnLoading((Drawable) null).displayer(new SimpleBitmapDisplayer()).bitmapConfig(Bitmap.Config.ARGB_8888)
				.cacheInMemory(false).build();
		return options;
	}

	/**
	 * Uses INVISIBLE rather than GONE, so hidden views keep their layout space. Null entries are
	 * skipped.
	 */
	private void reset() {
		if (animViewList != null && !animViewList.isEmpty()) {
			for (int i = 0; i < animViewList.size(); i++) {
				View v = animViewList.get(i);
				if (v != null) {
					v.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * 默认动画监听实现类
	 */
	protected class WelcomeAnimationListener implements Animation.AnimationListener {

		/**
		 * Empty callbacks let the chain override only onAnimationEnd.
		 */
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

}
