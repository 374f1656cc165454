/*
 * Packs share content into a map under the keys TITLE, CONTENT, IMG_PATH, URL and COPY_TEXT and
 * opens a ShareDialog with it. shareWay derives all five values from a WayManager. The
 * six-argument share only builds the map, and the two-argument share logs the map as JSON and
 * shows the dialog.
 */
package com.duowan.android.xianlu.util.dialog;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.my.util.MyWayUtil;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.common.dialog.ShareDialog;
import com.duowan.android.xianlu.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class ShareUtil {
    private static final String tag = ShareUtil.class.getName();

    /**
     * @desc 分享
     * @param activity
     * @param title
     * @param description
     * @param imgPath
     * @param shareUrl
     * @param copyText
     */
    public static void share(Activity activity, String title, String description, String imgPath, String shareUrl, String copyText) {
        // HashMap accepts null values, so missing fields are stored as null entries rather than
        // being left out.
        Map<String, Object> shareContentMap = new HashMap<String, Object>();
        shareContentMap.put("TITLE", title);
        shareContentMap.put("CONTENT", description);
        shareContentMap.put("IMG_PATH", imgPath);
        shareContentMap.put("URL", shareUrl);
        shareContentMap.put("COPY_TEXT", copyText);

        share(activity, shareContentMap);
    }

    /**
     * @desc 分享
     * @param activity
     * @param shareContentMap
     *            键值对: { TITLE, CONTENT, IMG_PATH, URL, COPY_TEXT }
     */
    public static void share(Activity activity, Map<String, Object> shareContentMap) {
        // The whole map is serialized to JSON on every share for the log line.
        Log.i(tag, "shareContentMap=" + JSON.toJSONString(shareContentMap));
        ShareDialog dialog = new ShareDialog(activity, shareContentMap);
        // builder() runs before show(), the same order the AlertDialog helpers use.
        dialog.builder();
        dialog.show();
    }

    /**
     * @desc 对当前线路进行分享
     * @param activity
     * @param curWay
     */
    public static void shareWay(Activity activity, WayManager curWay) {
        // A null way shows a toast and returns without opening any dialog.
        if (null == curWay) {
            ToastUtil.show(activity, "当前线路为空");
            return;
        }
        String appName = activity.getResources().getString(R.string.app_name);
        String recommendTitle = "推荐  " + appName + "：" + curWay.getTitle();
        // The description is the way title followed by MyWayUtil.getCompositeComment in
        // parentheses: for title "A" and comment "B" it is "A(B)".
        String description = curWay.getTitle() + "(" + MyWayUtil.getCompositeComment(curWay) + ")";
        String frontImg = curWay.getFrontImg();
        // The share link is a fixed base with the way's id appended as the wayId query parameter.
        String shareUrl = "http://share.example/detail.html?wayId=" + curWay.getId();
        // copyText joins the app name, the way title and the share link on one line for pasting.
        String copyText = appName + "：" + curWay.getTitle() + "  " + shareUrl;
        // Ways for which MyWayUtil.isSelfWay is true get a first-person title; all others reuse
        // recommendTitle.
        String title = MyWayUtil.isSelfWay(curWay) ? ("我用  " + appName +"  记录了一条线路：" + curWay.getTitle()) : recommendTitle;
        share(activity, title, description, frontImg, shareUrl, copyText);
    }
}
