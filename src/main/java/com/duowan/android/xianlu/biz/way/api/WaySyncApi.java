/*
 * Keeps a static registry of per-way callbacks and drives the sync of locally stored ways. doSync
 * and syncWay check the Wi-Fi setting, network and login, then _syncWay hands every local way to
 * WaySyncTaskManagerApi. Other code registers progress and finish callbacks by way uuid through
 * newWaySycCb. errorCb, successUpload and successDownload pass a message, map or WayManager to the
 * finish callback, and waySyncFinish drops both entries. saveWayAndQueryProgress reads a way and
 * downloads its cover, waypoint images and audio to local files. It reports percentages as it goes
 * and stores the way once the count of present files matches the expected count.
 */
package com.duowan.android.xianlu.biz.way.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.duowan.android.xianlu.biz.my.util.MySetHelper;
import com.duowan.android.xianlu.biz.way.api.WaySyncStatus.WaySyncMsg;
import com.duowan.android.xianlu.biz.way.api.WaySyncStatus.WaySyncMsgType;
import com.duowan.android.xianlu.biz.way.listenner.CommonCallback;
import com.duowan.android.xianlu.biz.way.model.Way;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.biz.way.model.WayPointManager;
import com.duowan.android.xianlu.biz.way.utils.ImgUtils;
import com.duowan.android.xianlu.util.BaseTools;
import com.duowan.android.xianlu.biz.way.utils.SharedPreferencesUtils;
import com.duowan.android.xianlu.util.NotificationUtil;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.file.FilePathUtil;
import com.duowan.android.xianlu.util.file.FileUtil;
import com.duowan.android.xianlu.util.img.BitmapUtil;
import com.duowan.android.xianlu.util.log.Log;
import com.duowan.android.xianlu.util.net.HttpUtil;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WaySyncApi {
    /**
     * Preference key under which addSyncWay appends way ids.
     */
    static final String KEY = "WaySyncTask";
    static final String TAG = "WaySyncApi";
    /**
     * Keeps syncWay from starting _syncWay again while a run is in progress; it is a plain static
     * flag that syncWay clears in its finally block.
     */
    static boolean isrunning = false;

    /**
     * 实时回调
     */
    public static ConcurrentHashMap<String, CommonCallback> progressCbMap = new ConcurrentHashMap<String, CommonCallback>();

    /**
     * 结束时回调
     */
    public static ConcurrentHashMap<String, CommonCallback> finishCbMap = new ConcurrentHashMap<String, CommonCallback>();

    /**
     * Runs syncWay only when the user setting for automatic sync on Wi-Fi is on and Wi-Fi is
     * connected. Any exception, including one from reading the settings, is logged and swallowed,
     * so callers never see it.
     */
    public static void doSync(Context ctx) {
        try {
            if (MySetHelper.getInstance(ctx).getMySetBean()
                    .isConnectWifiAutoSyncWay()) {
                if (BaseTools.isWifiConnected(ctx)) {
                    Log.d(TAG, "doSync call start");
                    syncWay(ctx);
                    Log.d(TAG, "doSync call return");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public static void syncWay(Context ctx) {
        // Needs a network and a logged-in user. When no run is flagged, it shows a notification,
        // sets isrunning and runs _syncWay on the calling thread; exceptions are printed, not
        // rethrown.
        if (!checkNetWorkAndLogin(ctx, true)) {
            return;
        }
        try {
            if (!isrunning) {
                NotificationUtil.showNotify("示例应用", "WiFi已连接，开始自动同步线路", "WiFi已连接，开始自动同步线路");
                isrunning = true;
                _syncWay(ctx);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            isrunning = false;
        }
    }

    /**
     * Returns false when no network is available, or when checkLogin is true and no user is logged
     * in. The network is checked first, so an offline user gets only the network log line.
     */
    private static boolean checkNetWorkAndLogin(Context ctx, boolean checkLogin) {
        if (!BaseTools.isNetworkAvailable(ctx)) {
            Log.d(TAG, "网络不可用");
            return false;
        } else if (checkLogin && !UserUtil.isLogin()) {
            Log.d(TAG, "用户未登录");
            return false;
        }
        return true;
    }

    public static void addSync(Context ctx) {

    }

    /**
     * 执行同步线路
     * 
     * @param ctx
     */
    private static void _syncWay(Context ctx) {
        // 获得本地所有线路
        List<WayManager> wayList = WayApi.queryAllLocalWayList();
        // init is called only when at least one local way exists, so an empty list starts nothing.
        if (wayList.size() > 0) {
            WaySyncTaskManagerApi.init(ctx);
        }
        for (WayManager wayManager : wayList) {
            // Each local way is queued with startSyncNormal; the task manager decides what happens
            // to it.
            WaySyncTaskManagerApi.startSyncNormal(wayManager);
        }
    }

    /**
     * 执行同步线路
     * 
     * @param ctx
     */
    private static void _syncWayOld(Context ctx) {
        // Splits local ways into those with a server id, collected in wayIds and wayidMap, and
        // those without one, whose presence triggers uploadAllLocalWay. Ids stored under the
        // WaySyncNeed preference list are appended before batchSync.
        Log.d(TAG, "syncWay......");
        // 获得本地所有线路
        List<WayManager> wayList = WayApi.queryAllLocalWayList();
        Map<String, WayManager> wayUuidMap = new HashMap<String, WayManager>();
        Map<String, WayManager> wayidMap = new HashMap<String, WayManager>();
        List<String> wayIds = new ArrayList<String>();
        boolean isNeedUploadAll = false;
        for (WayManager wayManager : wayList) {
            String wayUuid = wayManager.getUuid();
            Log.d(TAG, "uuid:" + wayUuid);
            wayUuidMap.put(wayUuid, wayManager);
            String wayid = wayManager.getId();
            // A null or empty id means the server has no copy. One such way is enough to upload
            // all temp files, and the way itself is left out of wayIds.
            if (wayid == null || wayid.length() == 0) {
                // 服务器端未存在的线路
                isNeedUploadAll = true;
                continue;
            }
            wayIds.add(wayid);
            wayidMap.put(wayid, wayManager);
        }

        if (isNeedUploadAll) {
            uploadAllLocalWay(ctx);
        }
        // These ids go into wayIds but not into wayidMap, so a lookup by them gives null unless
        // the same id also belongs to a local way.
        for (String wayid : SharedPreferencesUtils.readStringList(ctx, "WaySyncNeed")) {
            Log.d(TAG, "WaySyncNeed wayid:" + wayid);
            wayIds.add(wayid);
        }
        batchSync(ctx, wayidMap, wayIds);
    }

    private static void batchSync(Context ctx, Map<String, WayManager> wayidMap, List<String> wayIds) {
        for (String wayid : wayIds) {
            WayManager wm = wayidMap.get(wayid);
        }
    }

    /**
     * Appends the id to the string list stored in preferences under KEY.
     */
    public static void addSyncWay(Context ctx, String wayid) {
        SharedPreferencesUtils.writeStringAtLast(ctx, KEY, wayid);
    }

    /**
     * Collects the files in the way cache directory that start with WAY_TEMP_ and registers one
     * finish callback per way. Nothing is sent here; each callback runs only when other code calls
     * successUpload or errorCb for that uuid.
     */
    public static void uploadAllLocalWay(Context ctx) {
        Log.i(TAG, "start uploadAllLocalWay");
        List<String> fileList = FileUtil.getDirFileList(FilePathUtil.getInstance().getWayCacheDir());
        List<String> toUplodFileList = new ArrayList<String>();
        for (String fileName : fileList) {
            if (fileName != null && fileName.length() > 0) {
                // Only names with the WAY_TEMP_ prefix are kept, e.g. WAY_TEMP_abc is kept and
                // WAY_SAVE_abc is skipped.
                if (!fileName.startsWith("WAY_TEMP_")) {
                    continue;
                }
            }
            toUplodFileList.add(fileName);
        }
        if (toUplodFileList.size() == 0) {
            Log.i(TAG, "没有需要上传的线路");
            return;
        }
        Log.i(TAG, "开始上传");
        for (String fileName : toUplodFileList) {
            final String fileNameTemp = FileUtil.getInPathFileName(FilePathUtil.getInstance().getWayCacheDir(), fileName);
            final WayManager wm = WayManager.getLocalObjectByFilename(fileName, true);
            String uid = UserUtil.getLoginUid();
            // Skips a way that carries an owner other than the current uid, and skips every file
            // when no one is logged in. Otherwise the way is stamped with the current uid.
            if ((wm.hasAuthority() && !wm.isMyWay(uid)) || !UserUtil.isLogin()) {
                Log.e(TAG, "not my way:" + wm.toString());
                continue;
            }
            wm.setAuthority("" + uid);
            // On a Map result the temp file gets the UPLOADED_ prefix and is copied to WAY_SAVE_
            // plus the way uuid. A null result only logs, and any other result renames the file
            // with the ERROR_ON_RETURNVAL_ prefix.
            CommonCallback cb = new CommonCallback() {
                @Override
                public void exec(Object obj) {
                    if (obj == null) {
                        Log.e(TAG, "上传时异常：" + obj);
                    } else if (obj instanceof Map) {
                        String renameNameTemp = FileUtil.addPerfixRename("UPLOADED_",
                                fileNameTemp);

                        try {
                            // 复制为已保存的线路文件
                            String waySaveFileName = FileUtil.getInPathFileName(FilePathUtil
                                    .getInstance().getWayCacheDir(),
                                    "WAY_SAVE_" + wm.getUuid());
                            // Copies from the path returned by addPerfixRename, so the rename has
                            // to come first. A missing file is printed, and no WAY_SAVE_ copy is
                            // made.
                            FileUtil.copyFile(new FileInputStream(renameNameTemp),
                                    waySaveFileName);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        String renameNameTemp = FileUtil.addPerfixRename("ERROR_ON_RETURNVAL_",
                                fileNameTemp);
                        Log.e(TAG, "上传失败:" + fileNameTemp + "=>" + renameNameTemp + "=>" + obj);
                    }
                }
            };
            try {
                // Only stores cb as the finish callback for this uuid, replacing any earlier one;
                // the null progress callback leaves the progress map unchanged.
                WaySyncApi.newWaySycCb(wm.getUuid(), null, cb);
            } catch (Exception e) {
                Log.e(TAG, "上传时异常：" + fileNameTemp);
                e.printStackTrace();
            }
        }
        Log.i(TAG, "end uploadAllLocalWay");
    }

    /***
     * 是否已存在
     * 
     * @param filename
     */
    private static boolean isWayMediaExists(String filename) {
        File f = new File(filename);
        // A file counts as present only if it exists and is larger than 1024 bytes, so a file of
        // 1024 bytes or less is downloaded again.
        if (f.exists() && f.length() > 1024) {
            return true;
        }
        return false;
    }

    /***
     * 
     * @param url
     * @param dest 音频文件名称
     */
    private static boolean downloadWayAudio(String url, String dest) {
        // An existing file over 1 KB skips the download and counts as success.
        if (isWayMediaExists(dest)) {
            return true;
        }
        boolean isSuccessOnUpload = HttpUtil.httpDownload(url, dest);
        return isSuccessOnUpload;
    }

    /***
     * 
     * @param url
     * @param dest 图片名称
     */
    private static boolean downloadWayImg(String url, String dest) {
        // When the original already exists, the thumbnail is not fetched either. Otherwise the
        // thumbnail result is ignored, and only the original's download decides the return value.
        if (isWayMediaExists(dest)) {
            // 已存在
            return true;
        }
        // 首先下载缩略图
        saveThumbnail(url, dest, 150);
        // 下载原图
        boolean isSuccessOnUpload = HttpUtil.httpDownload(url, dest);
        return isSuccessOnUpload;
    }

    public static boolean saveThumbnail(String url, String dest, int size) {
        // The URL always asks for size 150 whatever size is passed, while the file name gets an
        // underscore and size, e.g. dest /a/b.jpg with size 150 becomes /a/b.jpg_150.
        boolean isSuccess = HttpUtil.httpDownload(url + "?size=150", dest + "_" + size);
        return isSuccess;
    }

    /**
     * 
     * @param url
     * @param dest
     * @param size 用于标记
     */
    public static boolean saveThumbnailFromImageLoader(String url, String dest, int size) {
        Bitmap thumbnamil = null;
        try {
            // Loads through the shared ImageLoader, which can serve the image from its cache. Any
            // exception leaves the bitmap null, and the method returns false.
            thumbnamil = ImageLoader.getInstance().loadImageSync(ImgUtils.forImageLoaderUrl(url + "?size=150"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (thumbnamil == null) {
            return false;
        }

        boolean isSuccess = BitmapUtil.saveBitmap(thumbnamil, dest + "_" + size);
        return isSuccess;
    }

    /**
     * 从imageloader 加载到的cache中获取图片
     * 
     * @param url
     * @param dest
     */
    private static boolean downloadWayImgFromImageLoader(String url, String dest) {
        if (isWayMediaExists(dest)) {
            // 已存在
            return true;
        }
        Bitmap bitmap = null;
        try {
            bitmap = ImageLoader.getInstance().loadImageSync(ImgUtils.forImageLoaderUrl(url));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no bitmap nothing is written, not even the thumbnail. Otherwise the thumbnail
        // result is ignored, and only saving the original decides the return value.
        if (bitmap == null) {
            return false;
        }
        // 首先保存缩略图
        saveThumbnailFromImageLoader(url, dest, 150);
        // 保存原图
        boolean isSuccessOnUpload = BitmapUtil.saveBitmap(bitmap, dest);
        return isSuccessOnUpload;
    }

    /**
     * A way counts as syncing exactly while it has a finish callback, from newWaySycCb with a
     * non-null finish callback until waySyncFinish. A null or empty uuid is never syncing.
     */
    public static boolean isWaySyncingWork(String wayUuid) {
        Log.i(TAG, "wayUuid=" + wayUuid + " " + finishCbMap);
        if (StringUtil.isEmpty(wayUuid)) {
            return false;
        }
        // 已存在
        if (finishCbMap.containsKey(wayUuid)) {
            return true;
        }
        return false;
    }

    /**
     * 发生错误时回调
     * 
     * @param wayUuid
     * @param waySyncMsg
     */
    public static void errorCb(String wayUuid, WaySyncStatus.WaySyncMsg waySyncMsg) {
        // Does nothing when no finish callback is registered. errorCb, successUpload and
        // successDownload share one finish callback, so it has to tell results apart by type:
        // WaySyncMsg, Map or WayManager.
        CommonCallback callback = finishCbMap.get(wayUuid);
        if (callback != null) {
            callback.exec(waySyncMsg);
        }
    }

    /**
     * 上传成功时回调
     * 
     * @param wayUuid
     * @param map
     */
    public static void successUpload(String wayUuid, Map<String, Object> map) {
        CommonCallback callback = finishCbMap.get(wayUuid);
        if (callback != null) {
            callback.exec(map);
        }
    }

    /**
     * 下载成功时回调
     * 
     * @param wayUuid
     * @param waym
     */
    public static void successDownload(String wayUuid, WayManager waym) {
        CommonCallback callback = finishCbMap.get(wayUuid);
        if (callback != null) {
            callback.exec(waym);
        }
    }

    /**
     * 进度回调
     * 
     * @param wayUuid
     */
    public static CommonCallback getProgressCb(String wayUuid) {
        // May return null; callers in this class check before calling exec.
        return progressCbMap.get(wayUuid);
    }

    /**
     * 同步完成 或 失败 时回调
     * 
     * @param wayUuid
     */
    public static void waySyncFinish(String wayUuid) {
        // Removing both entries makes isWaySyncingWork false and lets a later newWaySycCb start
        // clean.
        finishCbMap.remove(wayUuid);
        progressCbMap.remove(wayUuid);
    }

    /**
     * 生成一个同步任务，用以查询回调状态、以及进程
     * 
     * @param wayUuid
     * @param progressCb
     * @param finishCb
     */
    public static void newWaySycCb(final String wayUuid, final CommonCallback progressCb,
            final CommonCallback finishCb) {
        // A null callback leaves any existing entry for the uuid in place rather than clearing it.
        if (finishCb != null) {
            finishCbMap.put(wayUuid, finishCb);
        }
        if (progressCb != null) {
            progressCbMap.put(wayUuid, progressCb);
        }
    }

    /***
     * 同步策略的错误信息携带者
     * 
     */
    public static class WaySyncErrorMsg {
        public WaySyncErrorMsg(String wayUuid, String msg) {
            this.msg = msg;
            this.uuid = wayUuid;
        }

        public String msg;
        public String uuid;
    }

    /***
     * 读取指定线路并保存，包括对imgs、audio的同步
     * 
     * @param isCheck 是否只检测
     * @param isDownload 是不是服务器下载，默认false
     * @param waySyncStatus 同步状态跟踪
     */
    public static void saveWayAndQueryProgress(final Context ctx, String wayUuid,
            final boolean isCheck, final boolean isDownload, final WaySyncStatus waySyncStatus) {

        // ****************************** 查询
        if (!finishCbMap.contains(waySyncStatus.uuid)) {
            // Handles the result of readWayWithPoses. A WaySyncErrorMsg becomes an error message
            // for the finish callback of waySyncStatus.uuid, a WayManager goes to the synchronous
            // overload, and null or any other type is ignored.
            CommonCallback queryWayCb = new CommonCallback() {

                @Override
                public void exec(Object obj) {
                    if (obj != null) {
                        // 初始化-完成
                        if (obj instanceof WaySyncErrorMsg) {
                            WaySyncErrorMsg errMsg = (WaySyncErrorMsg) obj;
                            errorCb(waySyncStatus.uuid, new WaySyncMsg(WaySyncMsgType.error, errMsg.msg));
                        } else if (obj instanceof WayManager) {
                            // 初始化线路信息 ，下载路点信息图片和音频

                            WayManager wm = (WayManager) obj;
                            String wayUuid = wm.getUuid();

                            try {
                                // Exceptions from downloading and saving are caught here and
                                // reported through errorCb, so they do not escape exec.
                                saveWayAndQueryProgress(ctx, wm, waySyncStatus, isCheck,
                                        isDownload);
                            } catch (Exception e) {
                                e.printStackTrace();
                                errorCb(waySyncStatus.uuid,
                                        new WaySyncMsg(WaySyncMsgType.error, "同步时发生异常："
                                                + e.getMessage()));
                            }
                        }
                    }
                }
            };

            // Forwards Integer progress from reading, scaled by WayApi.countNewProcess with max 1,
            // to the registered progress callback; Long values are ignored.
            CommonCallback progressCb = new CommonCallback() {

                @Override
                public void exec(Object obj) {
                    // 初始化
                    if (obj instanceof Integer) {
                        int currentProgress = (Integer) obj;
                        int max = 1;
                        int progress = WayApi.countNewProcess(currentProgress, max);
                        // The callback is looked up on each report, so one registered after the
                        // read starts is still used.
                        if (getProgressCb(waySyncStatus.uuid) != null) {
                            getProgressCb(waySyncStatus.uuid).exec(progress);
                        }
                    } else if (obj instanceof Long) {
                    }
                }
            };
            // wayUuid picks the way to read, while waySyncStatus.uuid keys the callbacks, and the
            // result arrives through queryWayCb.
            WayApi.readWayWithPoses(ctx, wayUuid, queryWayCb, progressCb);
        } else {
            // When the check fails, the finish callback gets an error message and nothing is read.
            errorCb(waySyncStatus.uuid, new WaySyncMsg(WaySyncMsgType.error, "有任务未结束"));
        }
    }

    /**
     * 由于保存是同步，需要在方法返回时获取是否保存成功
     * 
     * @param ctx
     * @param wm
     * @param waySyncStatus
     * 
     * @param isCheck
     * @param isDownload
     */
    public static int saveWayAndQueryProgress(Context ctx, WayManager wm,
            WaySyncStatus waySyncStatus, final boolean isCheck,
            final boolean isDownload) {

        // 下载图片 totalCount图片 + 额外的线路文件数目
        List<String> extarWayFileList = WayApi.extarWayFilesToLs(wm);
        // totalCount is one more than the number of extra way files, or 1 when there is no list;
        // e.g. 4 extra files give 5. Success later needs doneCount to equal totalCount minus 1.
        int totalCount = 0;
        if (extarWayFileList != null) {
            totalCount = totalCount + 1 + extarWayFileList.size();
        } else {
            totalCount = totalCount + 1;
        }

        int doneCount = 0;
        // Stays -1 when no file was counted and the way was not stored.
        int progress = -1;
        // *****************************线路封面图片
        String frontImg = wm.getFrontImg();
        boolean isFrontImgSaved = true;
        String dest = WayManager.getSaveWayImgFileName(wm.getUuid(), frontImg);
        // In check mode nothing is downloaded; only files already on disk are counted. The cover
        // is fetched only for a URL that isAvalableUrl accepts, and on success the way points to
        // the local path.
        if (!isCheck && WayApi.isAvalableUrl(frontImg)) {
            isFrontImgSaved = downloadWayImg(frontImg, dest);
            if (isFrontImgSaved) {
                wm.setFrontImg(dest);
            } else {
                errorCb(waySyncStatus.uuid, new WaySyncMsg(WaySyncMsgType.error, "图片下载失败"));
            }
        }
        // Counts the cover only if its local file is over 1 KB; e.g. totalCount 5 and doneCount 1
        // give progress 20. Progress goes to the callback keyed by the way's own uuid, while
        // errors go to waySyncStatus.uuid.
        if (isFrontImgSaved && isWayMediaExists(dest)) {
            doneCount += 1;
            progress = countProgress(totalCount, doneCount);
            if (getProgressCb(wm.getUuid()) != null) {
                getProgressCb(wm.getUuid()).exec(progress);
            }
        }

        // ***********************************路点信息

        List<WayPointManager> poses = wm.getWayPointList();
        // Only waypoints with a non-empty image list are handled, and only their first image. A
        // waypoint's audio is considered only when it also has an image.
        for (WayPointManager wm2 : poses) {
            // 检查路点保存
            if (wm2 != null && wm2.getImgs() != null && wm2.getImgs().size() != 0) {
                // 保存图片
                boolean isImgsSaved = true;
                String imgUrl = wm2.getImgs().get(0);
                String wayPointImgsDest = WayManager.getSaveWayImgFileName(wm.getUuid(), imgUrl);
                final String imgdest = wayPointImgsDest;
                if (!isCheck && WayApi.isAvalableUrl(imgUrl)) {
                    isImgsSaved = downloadWayImg(imgUrl, imgdest);
                    if (isImgsSaved) {
                        waySyncStatus.logMsg(new WaySyncMsg(WaySyncMsgType.info, "保存路点图片成功"));
                        // Replaces the URL with the local path, so the stored way refers to the
                        // file.
                        wm2.getImgs().set(0, wayPointImgsDest);
                    } else {
                        errorCb(waySyncStatus.uuid, new WaySyncMsg(WaySyncMsgType.error, "路点图片下载失败:"
                                + imgUrl));
                    }
                }
                if (isImgsSaved && isWayMediaExists(wayPointImgsDest)) {
                    doneCount += 1;
                    progress = countProgress(totalCount, doneCount);
                    if (getProgressCb(wm.getUuid()) != null) {
                        getProgressCb(wm.getUuid()).exec(progress);
                    }
                }

                // 保存音频
                String audioUrl = wm2.getAudio();
                boolean isAudioSaved = true;
                String wayAudioDest = WayManager.getSaveWayAudioFileName(wm.getUuid(), audioUrl);
                final String audiodest = wayAudioDest;
                if (!isCheck && WayApi.isAvalableUrl(audioUrl)) {
                    isAudioSaved = downloadWayAudio(audioUrl, audiodest);
                    if (isAudioSaved) {
                        waySyncStatus.logMsg(new WaySyncMsg(WaySyncMsgType.info, "保存路点音频成功"));
                        wm2.setAudio(audiodest);
                    } else {
                        errorCb(waySyncStatus.uuid, new WaySyncMsg(WaySyncMsgType.error, "路点音频下载失败:"
                                + audioUrl));
                    }
                }
                // Audio is counted the same way as images: only when no download failed and the
                // local file is over 1 KB.
                if (isAudioSaved && isWayMediaExists(audiodest)) {
                    doneCount += 1;
                    progress = countProgress(totalCount, doneCount);
                    if (getProgressCb(wm.getUuid()) != null) {
                        getProgressCb(wm.getUuid()).exec(progress);
                    }
                }
            }
        }

        boolean isSavedWay = false;
        // Needs exactly totalCount minus 1 counted files, e.g. 4 extra files need 4 counted files;
        // any other count leaves the way unsaved.
        if (totalCount - 1 == doneCount) {
            waySyncStatus.logMsg(new WaySyncMsg(WaySyncMsgType.info, "下载保存路点图片音频成功"));
            isSavedWay = true;
        }
        boolean isWayStored = false;
        if (!isCheck && isSavedWay) {
            // isDownload chooses saveOnDownLoad for ways fetched from the server, otherwise
            // saveOnSyncNew.
            if (isDownload) {
                wm.saveOnDownLoad(ctx);
            } else {
                wm.saveOnSyncNew(ctx);
            }
            isWayStored = true;
        }

        // ****************************** 线路保存

        if (isWayStored) {
            // The extra 1 counts the stored way, so totalCount 5 with doneCount 4 gives 100.
            // successDownload then hands wm to the finish callback.
            progress = countProgress(totalCount, doneCount + 1);
            successDownload(wm.getUuid(), wm);
        }
        return progress;
    }

    private static int countProgress(int totalCount, int doneCount) {
        // Truncates toward zero, e.g. 2 of 3 gives 66. The caller above always passes a totalCount
        // of at least 1.
        return (int) (100 * (double) doneCount / totalCount);
    }

    /**
     * 判断本地线路是否有最新数据
     * 
     * @param way
     */
    public static boolean isWayNewestExits(Way way) {
        // Looks for the saved copy named WAY_SAVE_ plus the uuid. A missing or unreadable file
        // counts as up to date and returns true.
        String wmFileName = getWayFileName(way.getUuid(), "WAY_SAVE_");
        WayManager wm = null;
        try {
            wm = WayManager.getLocalObjectByFilename(wmFileName, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (wm == null) {
            return true;
        }
        // E.g. remote version 3 against local 3 gives true, and remote 4 against local 3 gives
        // false.
        if (way.getVersion() <= wm.getVersion()) {
            // 本地版本不低于该线路版本
            return true;
        } else {
            return false;
            // 版本更高，需要下载保存
        }
    }

    public static String getWayFileName(String wayUuid, String prestr) {
        // Plain concatenation, e.g. prefix WAY_SAVE_ and uuid abc give WAY_SAVE_abc.
        return prestr + wayUuid;
    }

}
