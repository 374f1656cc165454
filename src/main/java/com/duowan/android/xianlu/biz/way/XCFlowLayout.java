/*
 * Flow layout for the tags in the waypoint editor; it adds nothing to FallsLayout except a name
 * that XML layouts can use.
 */
package com.duowan.android.xianlu.biz.way;

import android.content.Context;
import android.util.AttributeSet;

import com.duowan.android.xianlu.lib.fallslayout.FallsLayout;

/**
 * WayPointEdit 的标签流式布局：子视图按 MarginLayoutParams 从左到右排列、自动换行（即 FallsLayout）。
 */
public class XCFlowLayout extends FallsLayout {

	public XCFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
