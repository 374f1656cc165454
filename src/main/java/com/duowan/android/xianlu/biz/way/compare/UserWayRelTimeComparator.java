package com.duowan.android.xianlu.biz.way.compare;

import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.util.date.DateUtils;
import com.duowan.android.xianlu.util.log.Log;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.util.Date;

/**
 * 先返回前面一个time，如果比后面一个time小就返回-1，如果大就返回1
 */
public class UserWayRelTimeComparator extends WayComparator {
    private static final String tag = UserWayRelTimeComparator.class.getName();

    /**
     * Orders by relation creation time, oldest first. An empty time only on this side gives -1; an
     * empty time only on the other side gives 1; two empty times are equal. So entries with a date
     * sort after entries without one.
     */
    @Override
    public int compare(WayManager thisObj, WayManager otherObj) {
        int rest = -1;
        // 格式为"yyyy-MM-dd HH:mm:ss"
        Date uwRelCreateDateThis = getUwRelCreateDate(thisObj.getUwRelCreateTime());
        Date uwRelCreateDateOther = getUwRelCreateDate(otherObj.getUwRelCreateTime());
        Log.v(tag, String.format("uwRelCreateDateThis=%s, uwRelCreateDateOther=%s", uwRelCreateDateThis, uwRelCreateDateOther));
        if (uwRelCreateDateThis != null) {
            if (uwRelCreateDateOther == null) {
                rest = 1;
            } else {
                if (uwRelCreateDateThis.before(uwRelCreateDateOther)) {
                    rest = -1;
                } else if (uwRelCreateDateThis.after(uwRelCreateDateOther)) {
                    rest = 1;
                } else {
                    rest = 0;
                }
            }
        } else if (uwRelCreateDateOther == null) {
            rest = 0;
        }
        return rest;
    }

    /**
     * An empty string is not parsed and maps to null, which compare treats as the lower value.
     */
    private Date getUwRelCreateDate(String uwRelCreateTime) {
        // 格式为"yyyy-MM-dd HH:mm:ss"
        return !StringUtil.isEmpty(uwRelCreateTime) ? DateUtils.stringToDate(uwRelCreateTime, "yyyy-MM-dd HH:mm:ss") : null;
    }
}
