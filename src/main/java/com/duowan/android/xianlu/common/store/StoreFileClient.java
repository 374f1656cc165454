/*
 * Builds Bs2SecClient instances for the image and video buckets. Each public factory passes a
 * bucket name to getBs2SecClient, which asks getAppInfo for an AppInfo and throws an Exception
 * before constructing a client if the name is not recognised.
 */
package com.duowan.android.xianlu.common.store;

import com.duowan.android.xianlu.common.store.bs2.AppInfo;
import com.duowan.android.xianlu.common.store.bs2.Bs2Constant;
import com.duowan.android.xianlu.common.store.bs2.Bs2SecClient;

public class StoreFileClient {

    private static Bs2SecClient getBs2SecClient(String bucketName) throws Exception {
        AppInfo appInfo = getAppInfo(bucketName);
        // A null here means the name is not one of the four known buckets, so the caller gets a
        // checked Exception instead of a client.
        if (appInfo == null)
            throw new Exception(bucketName + "为无效的bucket");
        return new Bs2SecClient(appInfo);
    }

    /**
     * Returns a new AppInfo only for the four Bs2Constant bucket names and null otherwise; calling
     * equals on the constant makes a null name return null rather than throw.
     */
    private static AppInfo getAppInfo(String bucketName) {

        AppInfo appInfo = null;

        if (Bs2Constant.PIC.BUCKETNAME.equals(bucketName)) {
            appInfo = new AppInfo(bucketName);
        } else if (Bs2Constant.VIDEO.BUCKETNAME.equals(bucketName)) {
            appInfo = new AppInfo(bucketName);
        } else if (Bs2Constant.PIC_XIANLU.BUCKETNAME.equals(bucketName)) {
            appInfo = new AppInfo(bucketName);
        } else if (Bs2Constant.VIDEO_XIANLU.BUCKETNAME.equals(bucketName)) {
            appInfo = new AppInfo(bucketName);
        }

        return appInfo;
    }

    /**
     * 获取bs2图片客户端
     */
    public static Bs2SecClient getImageBs2SecClient() throws Exception {
        return getBs2SecClient(Bs2Constant.PIC_XIANLU.BUCKETNAME);
    }

    /**
     * 获取bs2视频客户端
     */
    public static Bs2SecClient getVideoBs2SecClient() throws Exception {
        return getBs2SecClient(Bs2Constant.VIDEO_XIANLU.BUCKETNAME);
    }
}
