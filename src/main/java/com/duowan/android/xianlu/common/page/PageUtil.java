/*
 * Builds parameter maps for BlankContentPage. The one-argument overloads fill in defaults: image
 * and button shown, no image override, no button text and no jump target. The error-network
 * variants write the same six keys as string literals, so both families produce equal maps for
 * equal arguments.
 */
package com.duowan.android.xianlu.common.page;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 界面工具类
 */
public class PageUtil {

    /**
     * @Description: 得到一个默认的空内容页面参数集
     * @param noticeMsg
     * @return
     */
    public static Map<String, Object> getBlankContentPageParamMap(
            String noticeMsg) {

        // Nulls are stored as real entries, so the map always holds all six keys; BlankContentPage
        // then decides how an absent image id, text or target is treated.
        return getBlankContentPageParamMap(
                noticeMsg,
                false,
                null,
                false,
                null,
                null);
    }

    /**
     * @Description: 得到空内容页面参数集
     * @param noticeMsg
     * @param isHideImage
     * @param imageResId
     * @param isHideButton
     * @param buttonName
     * @param buttonGoActivity
     * @return
     */
    public static Map<String, Object> getBlankContentPageParamMap(
            String noticeMsg, boolean isHideImage, Integer imageResId,
            boolean isHideButton, String buttonName, String buttonGoActivity) {

        // A new map is built on each call, so a caller can change it without affecting other
        // pages.
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put(BlankContentPage.PARAM_MAP_KEY.NOTICE_MSG, noticeMsg);
        paramMap.put(BlankContentPage.PARAM_MAP_KEY.IS_HIDE_IMAGE, isHideImage);
        paramMap.put(BlankContentPage.PARAM_MAP_KEY.IMAGE_RES_ID, imageResId);
        paramMap.put(BlankContentPage.PARAM_MAP_KEY.IS_HIDE_BUTTON,
                isHideButton);
        paramMap.put(BlankContentPage.PARAM_MAP_KEY.BUTTON_TEXT, buttonName);
        paramMap.put(BlankContentPage.PARAM_MAP_KEY.BUTTON_GO_ACTIVITY,
                buttonGoActivity);
        return paramMap;
    }

    /**
     * @Description: 得到一个默认的网络错误"无网络"时空内容页面参数集
     * @param noticeMsg
     * @return
     */
    public static Map<String, Object> getErrorNetworkPageParamMap(
            String noticeMsg) {
        // Delegates with the same defaults as getBlankContentPageParamMap.
        return getErrorNetworkPageParamMap(
                noticeMsg,
                false,
                null,
                false,
                null,
                null);
    }

    /**
     * @Description: 得到网络错误"无网络"时空内容页面参数集
     * @param noticeMsg
     * @param isHideImage
     * @param imageResId
     * @param isHideButton
     * @param buttonName
     * @param buttonGoActivity
     * @return
     */
    public static Map<String, Object> getErrorNetworkPageParamMap(
            String noticeMsg, boolean isHideImage, Integer imageResId,
            boolean isHideButton, String buttonName, String buttonGoActivity) {

        Map<String, Object> paramMap = new HashMap<String, Object>();
        // These literals must match the PARAM_MAP_KEY values; if a constant is renamed, these keys
        // have to change with it, or BlankContentPage will fall back to its defaults.
        paramMap.put("NOTICE_MSG", noticeMsg);
        paramMap.put("IS_HIDE_IMAGE", isHideImage);
        paramMap.put("IMAGE_RES_ID", imageResId);
        paramMap.put("IS_HIDE_BUTTON",
                isHideButton);
        paramMap.put("BUTTON_TEXT", buttonName);
        paramMap.put("BUTTON_GO_ACTIVITY",
                buttonGoActivity);

        return paramMap;
    }
}
