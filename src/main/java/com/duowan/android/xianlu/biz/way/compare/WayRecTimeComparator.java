package com.duowan.android.xianlu.biz.way.compare;

import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.util.log.Log;

import java.util.Date;

/**
 * 先返回前面一个time，如果比后面一个time小就返回-1，如果大就返回1
 */
public class WayRecTimeComparator extends WayComparator {
    private static final String tag = WayRecTimeComparator.class.getName();

    /**
     * Orders by each way's recorded "START" date. A null only on this side gives -1, a null only on
     * the other gives 1, and two nulls or equal instants give 0.
     */
    @Override
    public int compare(WayManager thisObj, WayManager otherObj) {
        int rest = -1;
        // 那条路的开始时间
        Date recStartDateThis = thisObj.getRecDate("START", thisObj);
        Date recStartDateOther = otherObj.getRecDate("START", otherObj);
        // This runs on every comparison, so a sort logs once per compared pair.
        Log.i(tag, String.format("recStartDateThis=%s, recStartDateOther=%s", recStartDateThis, recStartDateOther));
        if (recStartDateThis != null) {
            if (recStartDateOther == null) {
                rest = 1;
            } else {
                if (recStartDateThis.before(recStartDateOther)) {
                    rest = -1;
                } else if (recStartDateThis.after(recStartDateOther)) {
                    rest = 1;
                } else {
                    rest = 0;
                }
            }
        } else if (recStartDateOther == null) {
            rest = 0;
        }
        return rest;
    }
}
