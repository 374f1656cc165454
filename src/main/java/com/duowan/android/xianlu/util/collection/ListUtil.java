/*
 * Null-tolerant list helpers: an emptiness check, and comma-joining strings.
 */
package com.duowan.android.xianlu.util.collection;

import java.util.Collection;
import java.util.List;

public class ListUtil {

    public static boolean isNullOrEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * 以逗号连接, 如 [a, b] 得到 "a,b", null 或空列表得到 ""
     */
    public static String parseListToString(List<String> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (String s : list) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                // A null element is appended as the text "null", so [a, null] gives "a,null". No
                // spaces are added around the commas.
                sb.append(s);
            }
        }
        return sb.toString();
    }
}
