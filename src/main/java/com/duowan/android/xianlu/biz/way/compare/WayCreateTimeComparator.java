package com.duowan.android.xianlu.biz.way.compare;

import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.util.date.DateUtils;
import com.duowan.android.xianlu.util.log.Log;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.util.Date;

/**
 * 先返回前面一个time，如果比后面一个time小就返回-1，如果大就返回1
 */
public class WayCreateTimeComparator extends WayComparator {
    private static final String tag = WayCreateTimeComparator.class.getName();

    /**
     * Same rules as the relation-time comparator, applied to createTime. A missing time only on
     * this side gives -1, a missing time only on the other gives 1, missing on both gives 0, and
     * otherwise the order is chronological.
     */
    @Override
    public int compare(WayManager thisObj, WayManager otherObj) {
        int rest = -1;
        Date createDateThis = getCreateDate(thisObj.getCreateTime());
        Date createDateOther = getCreateDate(otherObj.getCreateTime());
        Log.v(tag, String.format("createDateThis=%s, createDateOther=%s", createDateThis, createDateOther));
        if (createDateThis != null) {
            if (createDateOther == null) {
                rest = 1;
            } else {
                if (createDateThis.before(createDateOther)) {
                    rest = -1;
                } else if (createDateThis.after(createDateOther)) {
                    rest = 1;
                } else {
                    rest = 0;
                }
            }
        } else if (createDateOther == null) {
            rest = 0;
        }
        return rest;
    }

    /**
     * An empty string is not parsed and maps to null.
     */
    private Date getCreateDate(String createTime) {
        // 格式为"yyyy-MM-dd HH:mm:ss"
        return !StringUtil.isEmpty(createTime) ? DateUtils.stringToDate(createTime, "yyyy-MM-dd HH:mm:ss") : null;
    }
}
