/*
 * Base comparator that treats every pair of ways as equal; the time-based comparators override
 * compare.
 */
package com.duowan.android.xianlu.biz.way.compare;

import com.duowan.android.xianlu.biz.way.model.WayManager;

import java.util.Comparator;

public class WayComparator implements Comparator<WayManager> {
    public int compare(WayManager o1, WayManager o2) {
        return 0;
    }
}
