/*
 * Reads typed values from loosely typed maps, such as parsed JSON, with a fallback default.
 */
package com.duowan.android.xianlu.util.collection;

import java.util.Map;

/**
 * null 安全的取值: map 为 null、没有这个 key 或值为 null 时返回默认值
 */
public class MapUtil {

    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    public static String getString(Map<String, ?> map, String key) {
        return getString(map, key, null);
    }

    public static String getString(Map<String, ?> map, String key, String defaultValue) {
        Object value = map == null ? null : map.get(key);
        // Non-string values are turned into text, so an Integer 5 gives "5".
        return value == null ? defaultValue : String.valueOf(value);
    }

    public static boolean getBooleanValue(Map<String, ?> map, String key, boolean defaultValue) {
        Object value = map == null ? null : map.get(key);
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Any text other than "true", in any case, gives false, so "1" or "yes" read as false and
        // not as the default.
        return Boolean.parseBoolean(String.valueOf(value));
    }

    public static int getIntValue(Map<String, ?> map, String key, int defaultValue) {
        Object value = map == null ? null : map.get(key);
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Number) {
            // Numbers are truncated, so 3.9 gives 3.
            return ((Number) value).intValue();
        }
        try {
            // Text is trimmed first, so " 12 " gives 12. Text that is not a number, such as "abc",
            // gives the default.
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
