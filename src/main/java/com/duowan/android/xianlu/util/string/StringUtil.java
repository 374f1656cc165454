/*
 * Null-tolerant string checks and conversions.
 */
package com.duowan.android.xianlu.util.string;

public class StringUtil {

    /**
     * Spaces count as content, so " " is not empty.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * null 安全的比较, 两个 null 相等
     */
    public static boolean equals(String str1, String str2) {
        // (null, null) gives true, while (null, "") and ("a", null) give false.
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    /**
     * null 转为 ""
     */
    public static String handlerNull(String str) {
        return str == null ? "" : str;
    }
}
