/*
 * Links the local way cache and the way server. Ways saved as WAY_TEMP_ or WAY_SAVE_ files in the
 * way cache directory are found and loaded through WayManager, then filtered by owner, import and
 * download status. Way data is read back from several server endpoints. Uploading runs in stages:
 * media references on the way are replaced by generated keys, and each local file is uploaded with
 * its status and URL kept in shared maps. A collector callback then posts the compressed way JSON
 * once every file has a URL. Server replies arrive as strings, failures as strings starting with
 * ERROR, and progress and errors go out through WaySyncApi callbacks keyed by way uuid.
 */
package com.duowan.android.xianlu.biz.way.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.duowan.android.xianlu.biz.way.listenner.CommonCallback;
import com.duowan.android.xianlu.biz.way.model.Way;
import com.duowan.android.xianlu.biz.way.model.WayEditAndShowConstants;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.biz.way.model.WayPointManager;
import com.duowan.android.xianlu.biz.way.utils.CommonTask;
import com.duowan.android.xianlu.biz.way.utils.HttpSyncClient;
import com.duowan.android.xianlu.biz.way.utils.ImgUtils;
import com.duowan.android.xianlu.biz.way.utils.StringZipUtil;
import com.duowan.android.xianlu.common.store.StoreFileClient;
import com.duowan.android.xianlu.common.store.bs2.Bs2ClientUtil;
import com.duowan.android.xianlu.util.MD5Utils;
import com.duowan.android.xianlu.util.ServicePath;
import com.duowan.android.xianlu.util.ToastUtil;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.file.FilePathUtil;
import com.duowan.android.xianlu.util.file.FileUtil;
import com.duowan.android.xianlu.util.log.Log;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public class WayApi {
    private static final String TAG = WayApi.class.getSimpleName();

    /**
     * Read once when the class loads; every endpoint used below is this base followed by a path.
     */
    private static final String SERVER_URL = ServicePath.getBaseUrl();

    /**
     * Collects uuids from both temporary and saved way files using one directory listing; the Set
     * merges a uuid that has both files, so each way appears once.
     */
    public static Set<String> queryAllLocalWayUuid() {
        List<String> filePerfix = FileUtil.getDirFileList(FilePathUtil
                .getInstance().getWayCacheDir());
        Set<String> waysUuid = new HashSet<String>();
        waysUuid.addAll(queryDownloadWayUuid(filePerfix,
                "WAY_TEMP_"));
        waysUuid.addAll(queryDownloadWayUuid(filePerfix,
                "WAY_SAVE_"));
        return waysUuid;
    }

    /**
     * True when either a WAY_TEMP_ or a WAY_SAVE_ file exists for the uuid; the file is not
     * parsed.
     */
    public static boolean isWayInLocalByUuid(String uuid) {
        return wayFileNameInLocalByUuid(uuid) != null;
    }

    /**
     * A way counts as synced once it carries a server id; a null or empty id means it exists only
     * locally.
     */
    public static boolean isWayHasSync(WayManager way) {
        return !StringUtil.isEmpty(way.getId())
                ;
    }

    /**
     * 
     * @param uuid
     * @return 返回路线所在的文件名字
     */
    public static String wayFileNameInLocalByUuid(String uuid) {
        // Returns only the bare file name, not the full path. The temporary file is checked first,
        // so when both WAY_TEMP_abc and WAY_SAVE_abc exist the result is WAY_TEMP_abc; null means
        // neither file exists.
        String wayFilename = null;
        wayFilename = "WAY_TEMP_" + uuid;
        File file = new File(
                FileUtil.getInPathFileName(FilePathUtil.getInstance()
                        .getWayCacheDir(), wayFilename));
        if (!file.exists()) {
            wayFilename = "WAY_SAVE_" + uuid;
            file = new File(FileUtil.getInPathFileName(FilePathUtil
                    .getInstance().getWayCacheDir(), wayFilename));
            if (!file.exists()) {
                wayFilename = null;
            }
        }
        return wayFilename;
    }

    public static WayManager queryShowingWay() {
        // Starts from the in-memory showing way and swaps in the cached copy with the same uuid
        // when one loads, read without pose and audio data; if nothing is showing, null is
        // returned.
        WayManager showingWay = WayEditAndShowConstants.WAY_SHOWING;
        if (showingWay != null) {
            WayManager localWay = WayApi.queryLocalWayByUuid(
                    showingWay.getUuid(), false);
            if (localWay != null) {
                showingWay = localWay;
            }
        }
        return showingWay;
    }

    /**
     * 得到本地uuid Set
     */
    public static Set<String> queryDownloadWayUuid() {
        // Uses only the saved prefix, so ways that exist only as temporary files are left out,
        // unlike queryAllLocalWayUuid.
        return queryDownloadWayUuid(FileUtil.getDirFileList(FilePathUtil
                .getInstance().getWayCacheDir()),
                "WAY_SAVE_");
    }

    /**
     * 得到本地uuid Set
     */
    public static Set<String> queryDownloadWayUuid(List<String> filePerfix,
            String PrePerName) {
        Set<String> waysUuid = new HashSet<String>();
        // For each name FileUtil.getDirPerfixFile yields for the prefix, the uuid is what remains
        // after the prefix is removed, so WAY_SAVE_abc gives abc; String.replace removes every
        // occurrence of the prefix, not only the leading one.
        for (String file : FileUtil.getDirPerfixFile(filePerfix, PrePerName)) {
            waysUuid.add(file.replace(PrePerName, ""));
        }
        return waysUuid;
    }

    public static WayManager queryLocalWayInfoByUuid(String wayUuid) {
        // Lighter load: pose and audio data are not read.
        return queryLocalWayByUuid(wayUuid, false);
    }

    public static WayManager queryLocalWayByUuid(String wayUuid) {
        // Full load, including pose and audio data.
        return queryLocalWayByUuid(wayUuid, true);
    }

    public static WayManager queryLocalWayByUuid(String wayUuid,
            boolean readPoseAudio) {
        // The file check comes first, so WayManager is only asked to load uuids that have a cache
        // file; a missing file returns null without any load.
        String wayFilename = wayFileNameInLocalByUuid(wayUuid);
        Log.i(null, "wayUuid " + wayUuid + " " + wayFilename);
        WayManager localWay = null;
        if (wayFilename != null) {
            localWay = WayManager.getLocalObjectByUuid(wayUuid, readPoseAudio);
            // A loaded object without a uuid is treated as unreadable and null is returned. On
            // success the bare file name is stored as the local save path, which tells callers
            // whether the temporary or the saved copy was used.
            if (localWay != null && localWay.getUuid() != null) {
                if (wayFilename != null) {
                    localWay.setLocalSavePath(wayFilename);
                }
                return localWay;
            }
        }
        return null;
    }

    public static List<WayManager> queryLocalWayListByUuid(
            List<String> uuidList) {
        List<WayManager> wayls = new ArrayList<WayManager>();

        // Each uuid is loaded without pose and audio data. An exception on one uuid is printed and
        // that uuid skipped, but a uuid with no cache file adds a null entry, so the result can
        // hold nulls.
        for (String wayUuid : uuidList) {
            try {
                wayls.add(queryLocalWayInfoByUuid(wayUuid));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return wayls;
    }

    public static List<WayManager> queryAllLocalWayList() {
        List<WayManager> wayls = new ArrayList<WayManager>();

        // Loads every cached way without poses or audio and drops uuids whose file could not be
        // loaded.
        for (String wayUuid : WayApi.queryAllLocalWayUuid()) {
            WayManager way = WayApi.queryLocalWayInfoByUuid(wayUuid);
            if (way != null) {
                wayls.add(way);
            }
        }
        Log.i(TAG, "wayls:" + wayls.size());
        return wayls;
    }

    public static List<WayManager> queryMyLocalWayList(final String uid) {
        List<WayManager> wayls = new ArrayList<WayManager>();

        for (String wayUuid : WayApi.queryAllLocalWayUuid()) {
            WayManager way = WayApi.queryLocalWayInfoByUuid(wayUuid);
            // Keeps only ways that WayManager.isMyWay accepts for this uid.
            if (way == null || !way.isMyWay(uid)) {
                continue;
            }
            Log.i(TAG, "queryMyLocalWayList:" + wayUuid);
            wayls.add(way);
        }
        Log.i(TAG, "wayls:" + wayls.size());
        return wayls;

    }

    public static List<WayManager> queryRecordLocalWayList(final String uid) {
        List<WayManager> wayls = new ArrayList<WayManager>();

        // Starts from the caller's own ways and removes those isImportMe marks as imported by this
        // uid; rejected ways are logged with their authority value.
        for (WayManager way : queryMyLocalWayList(uid)) {
            if (way.isMyWay(uid) && !way.isImportMe(uid)) {
                wayls.add(way);
            } else {
                Log.e(TAG, "way.getAuthority()=" + way.getAuthority() + " uid="
                        + uid);
            }
        }
        return wayls;
    }

    public static List<WayManager> queryImportLocalWayList(final String uid) {
        
        List<WayManager> wayls = new ArrayList<WayManager>();
        
        // The other part of the caller's own ways: only those isImportMe accepts for this uid.
        for (WayManager way : queryMyLocalWayList(uid)) {
            if (way.isImportMe(uid)) {
                wayls.add(way);
            } else {
                Log.e(TAG, "way.getAuthority()=" + way.getAuthority() + " uid="
                        + uid);
            }
        }
        return wayls;
        
    }


    public static List<WayManager> queryDownloadLocalWayList(final String uid) {
        // Login state is read once before the loop. When logged in, a way is listed if it is
        // downloaded, not owned by uid and not imported by uid; when logged out, the ownership
        // test is skipped.
        boolean isLogin = UserUtil.isLogin();
        List<WayManager> wayls = new ArrayList<WayManager>();

        for (String wayUuid : WayApi.queryAllLocalWayUuid()) {
            WayManager way = WayApi.queryLocalWayInfoByUuid(wayUuid);
            if (way == null) {
                continue;
            }
            if (isLogin) {
                if (!way.isMyWay(uid) && way.isDownload() && !way.isImportMe(uid)) {
                    wayls.add(way);
                }
            } else {
                if (way.isDownload()&& !way.isImportMe(uid)) {
                    wayls.add(way);
                }
            }

        }
        Log.i(TAG, "wayls:" + wayls.size());
        return wayls;
    }



    /**
     * Prepares a way for upload by rewriting its media references in place and returning a map
     * from generated key to local path, the set of files still to upload. Keys are a prefix plus
     * the MD5 of the local path, so one path used by two waypoints gives one key and one map
     * entry. Each key is later passed to way.imgUploaded with the URL of its file.
     */
    private static Map<String, String> extarWayFiles(final Way tmpWay) {
        Map<String, String> fileName2ImgPath = new HashMap<String, String>();

        for (WayPointManager way : tmpWay.getWayPointList()) {

            List<String> imgs = way.getImgs();

            // A new list replaces the old one; each entry ends up as either a generated key or a
            // remote URL.
            List<String> imgnames = new ArrayList<String>();
            if (imgs != null) {
                for (String img : imgs) {
                    if (!StringUtil.isEmpty(img)
                            && ImgUtils.isLocalPath(img)
                            && ImgUtils.isImgExist(img)) {
                        String imgName = "WAYPOINT_IMG_" + MD5Utils.getMD5(img);
                        imgnames.add(imgName);
                        fileName2ImgPath.put(imgName, img);
                        continue;
                    }
                    // An http URL counts as already uploaded and is kept unchanged without an
                    // upload entry.
                    if (isAvalableUrl(img)) {
                        imgnames.add(img);
                        continue;
                    }
                    Log.e(null, "wayPointImg not in LocalPath" + img);
                }
                // The list written back holds remote URLs and images that were non-empty, local and
                // present on disk. Every other entry is left out of the waypoint's image list.
                way.setImgs(imgnames);
            }

            String audioFile = way.getAudio();
            // Audio follows the image rule, except that a reference that is not an existing local
            // file stays on the waypoint unchanged and is only logged, instead of being dropped.
            if (audioFile != null && audioFile.length() > 0) {
                if (ImgUtils.isLocalPath(audioFile)
                        && ImgUtils.isImgExist(audioFile)) {
                    String audioImgName = "WAYPOINT_AUDIO_"
                            + MD5Utils.getMD5(audioFile);
                    fileName2ImgPath.put(audioImgName, audioFile);
                    way.setAudio(audioImgName);
                } else {
                    Log.e(null, "audioFile not in LocalPath" + audioFile);
                }
            }
        }

        String frontImg = tmpWay.getFrontImg();
        // The front image is replaced only when it is an existing local file; any other value,
        // including a remote URL, is left as it is without logging.
        if (!StringUtil.isEmpty(frontImg) && ImgUtils.isLocalPath(frontImg)
                && ImgUtils.isImgExist(frontImg)) {
            String frontImgName = "WAY_FRONT_IMG_" + MD5Utils.getMD5(frontImg);
            fileName2ImgPath.put(frontImgName, frontImg);
            tmpWay.setFrontImg(frontImgName);
        }

        return fileName2ImgPath;

    }

    /**
     * 返回线路附件的fileUrl集合
     */
    public static List<String> extarWayFilesToLs(final Way tmpWay) {
        // Read-only counterpart of extarWayFiles: it changes nothing and lists every image, audio
        // and front-image reference that already starts with http, in waypoint order with the
        // front image last. Local paths and generated keys are not included.
        List<String> fileUrls = new ArrayList<String>();

        for (WayPointManager way : tmpWay.getWayPointList()) {

            List<String> imgs = way.getImgs();

            if (imgs != null) {
                for (String img : imgs) {
                    if (isAvalableUrl(img)) {
                        fileUrls.add(img);
                    }
                }
            }

            String audioFile = way.getAudio();
            if (isAvalableUrl(audioFile)) {
                fileUrls.add(audioFile);
            }
        }

        String frontImg = tmpWay.getFrontImg();
        if (isAvalableUrl(frontImg)) {
            fileUrls.add(frontImg);
        }

        return fileUrls;

    }

    public static boolean isAvalableUrl(String url) {
        // Prefix test only, so https addresses pass as well; null and empty strings are rejected.
        return url != null && url.length() > 0 && url.startsWith("http");
    }

    /**
     * 上传线路
     * 
     */
    public static void uploadWay(final Context ctx, final WayManager way,
            final WaySyncStatus waySyncStatus) {
        // Runs before any upload: it mutates way so its media fields hold keys, and the returned
        // map drives the file uploads below.
        Map<String, String> fileKey2ImgPath = extarWayFiles(way);

        // Final handler for the server reply to the way post. Every failure, whether an ERROR
        // string, an empty reply, unparsable JSON, a null parse or a reply without a result
        // object, ends in WaySyncApi.errorCb for this uuid. Only a reply with a result map reaches
        // successUpload, and an exception thrown there is reported as an error too.
        final CommonCallback uploadWayFinishCb = new CommonCallback() {

            @Override
            public void exec(final Object ret) {
                if (ERROR_TYPE(ret) < 0) {
                    String msg = ERROR_TYPE_MSG(ret);
                    WaySyncStatus.WaySyncMsg syncMsg = new WaySyncStatus.WaySyncMsg(
                            WaySyncStatus.WaySyncMsgType.error, msg);
                    WaySyncApi.errorCb(way.getUuid(), syncMsg);
                } else {
                    // ERROR_TYPE gives 0 for null, so a null reply skips the branch above and is
                    // reported here along with empty strings.
                    if (ret == null || ret.toString().length() == 0) {
                        String errorInfo = "上传失败:" + way.getUuid();
                        WaySyncStatus.WaySyncMsg syncMsg = new WaySyncStatus.WaySyncMsg(
                                WaySyncStatus.WaySyncMsgType.error, errorInfo);
                        WaySyncApi.errorCb(way.getUuid(), syncMsg);
                        return;
                    }
                    String rs = (String) ret;
                    Map<String, Object> map = null;
                    try {
                        map = (Map<String, Object>) JSON
                                .parse(((String) ret));
                    } catch (Exception e) {
                        String errorInfo = "服务器返回结果解析异常：JSON.parse " + rs;
                        WaySyncStatus.WaySyncMsg syncMsg = new WaySyncStatus.WaySyncMsg(
                                WaySyncStatus.WaySyncMsgType.error, errorInfo);
                        WaySyncApi.errorCb(way.getUuid(), syncMsg);
                        e.printStackTrace();
                        return;
                    }

                    if (map == null) {
                        String errorInfo = "服务器返回结果异常：Map=null uuid=" + way.getUuid()
                                + " ret=" + ret;
                        WaySyncStatus.WaySyncMsg syncMsg = new WaySyncStatus.WaySyncMsg(
                                WaySyncStatus.WaySyncMsgType.error, errorInfo);
                        WaySyncApi.errorCb(way.getUuid(), syncMsg);
                        return;
                    }
                    // The payload is read from the key result; when it is absent the raw reply
                    // goes into the error message.
                    @SuppressWarnings("unchecked")
                    Map<String, Object> result = (Map<String, Object>) map
                            .get("result");
                    if (result != null) {
                        try {
                            WaySyncApi.successUpload(way.getUuid(), result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            String errorInfo = "上传时异常 WaySyncApi.successUpload："
                                    + e.getMessage();
                            WaySyncStatus.WaySyncMsg syncMsg = new WaySyncStatus.WaySyncMsg(
                                    WaySyncStatus.WaySyncMsgType.error, errorInfo);
                            WaySyncApi.errorCb(way.getUuid(), syncMsg);
                        }
                    } else {
                        Object success = map.get("success");
                        String errorInfo = "服务器返回结果不正确:way=null uuid=" + way.getUuid()
                                + " ret=" + ret;
                        WaySyncStatus.WaySyncMsg syncMsg = new WaySyncStatus.WaySyncMsg(
                                WaySyncStatus.WaySyncMsgType.error, errorInfo);
                        WaySyncApi.errorCb(way.getUuid(), syncMsg);
                    }

                }

            }

        };

        // Summary for a media round with failures: it receives the path-to-status map and logs the
        // file count, successes and failures, at error level if any failed. For example, 3 files
        // with 2 successes and 1 failure log 3, 2 and 1 as an error.
        final CommonCallback uploadImgWithFailedTask = new CommonCallback() {

            @Override
            public void exec(Object filePath2TaskStatu) {
                int errorCnt = 0;
                int successCnt = 0;
                @SuppressWarnings("unchecked")
                Map<String, Integer> fileStatus = (Map<String, Integer>) filePath2TaskStatu;
                for (Integer task : fileStatus.values()) {
                    if (task != null) {
                        // Map values are Integer and the constants are int, so == unboxes and
                        // compares values; null statuses are skipped by the check above.
                        if (task == TASK_TYPE_RESULT.FAILED) {
                            errorCnt++;
                        } else if (task == TASK_TYPE_RESULT.SUCCESS) {
                            successCnt++;
                        }
                    }
                }
                String msg = String.format("文件：%s，成功：%s，失败：%s",
                        fileStatus.size(), successCnt, errorCnt);
                if (errorCnt != 0) {
                    waySyncStatus.logMsg(new WaySyncStatus.WaySyncMsg(
                            WaySyncStatus.WaySyncMsgType.error, msg));
                } else {
                    waySyncStatus.logMsg(new WaySyncStatus.WaySyncMsg(WaySyncStatus.WaySyncMsgType.info,
                            msg));
                }

            }
        };
        // Only exceptions thrown out of the upload call are caught here and logged to
        // waySyncStatus; problems with the server reply arrive through uploadWayFinishCb instead.
        try {
            uploadWay(ctx, way, fileKey2ImgPath, uploadWayFinishCb,
                    uploadImgWithFailedTask);
        } catch (Exception e) {
            e.printStackTrace();
            WaySyncStatus.WaySyncMsg msg2 = new WaySyncStatus.WaySyncMsg(
                    WaySyncStatus.WaySyncMsgType.error, "uploadWay Exception:"
                    + e.getMessage());
            waySyncStatus.logMsg(msg2);
        }

    }

    private static void uploadWay(final Context ctx, final WayManager way,
            final Map<String, String> fileKey2ImgPath,
            CommonCallback uploadWayFinishCb,
            CommonCallback uploadImgWithFailedTask) {
        // Created fresh for each upload and shared by every file upload and the collector: status
        // by local path, and URL by local path once uploaded. ConcurrentHashMap accepts no null
        // keys or values.
        ConcurrentHashMap<String, Integer> filePath2TaskStatus = new ConcurrentHashMap<String, Integer>();
        ConcurrentHashMap<String, String> filePath2Url = new ConcurrentHashMap<String, String>();
        if (fileKey2ImgPath != null && fileKey2ImgPath.size() != 0) {
            // Progress of the way post itself, moved into the last slice of the bar by
            // countNewProcess because the media files count as the earlier tasks.
            CommonCallback progressCb = new CommonCallback() {

                @Override
                public void exec(Object process) {
                    if (process instanceof Integer) {
                        // the way data itself is one more task after the media files
                        int newProcess = WayApi.countNewProcess(
                                (Integer) process, fileKey2ImgPath.size() + 1);
                        if (WaySyncApi.getProgressCb(way.getUuid()) != null) {
                            WaySyncApi.getProgressCb(way.getUuid()).exec(
                                    newProcess);
                        }
                    }
                }
            };
            // Each file upload ends by calling the FinshUploadImgTask, which posts the way once
            // every file has succeeded, so in this branch the way post is made from inside that
            // callback.
            uploadMultiMedia(ctx, fileKey2ImgPath, filePath2TaskStatus,
                    filePath2Url, new FinshUploadImgTask(ctx, way,
                            fileKey2ImgPath, filePath2TaskStatus,
                            filePath2Url, progressCb, uploadWayFinishCb,
                            uploadImgWithFailedTask));
        } else {
            Log.i(null, "no img to upload");
            // With no files to upload, post progress is passed through unscaled and the way post
            // is started as a CommonTask, since startTask is true.
            CommonCallback progressCb = new CommonCallback() {

                @Override
                public void exec(Object process) {
                    if (WaySyncApi.getProgressCb(way.getUuid()) != null) {
                        WaySyncApi.getProgressCb(way.getUuid()).exec(process);
                    }
                }
            };
            // The pose string is sent both as poses and as fixPoses.
            uploadWay(ctx, way.toNoPosesJsonString(), way.getPosesString(),
                    way.getPosesString(), progressCb, uploadWayFinishCb, true);
        }
    }

    /**
     * Collector called after each file upload with the status map. On every call it counts
     * statuses; only when successes equal the number of keys does it copy URLs into the way and
     * post the way. Until then it reports partial progress, and calls uploadImgWithFailedTask when
     * every recorded status is a success or a failure.
     */
    static class FinshUploadImgTask implements CommonCallback {

        Context ctx;

        WayManager way;

        CommonCallback progressCb;

        Map<String, String> fileKey2ImgPath;

        /**
         * Keyed by local path, whereas fileKey2ImgPath is keyed by generated key; the image path
         * links the two.
         */
        Map<String, Integer> filePath2TaskStatus;

        Map<String, String> filePath2Url;

        CommonCallback uploadWayFinishCb;

        CommonCallback uploadImgWithFailedTask;

        public FinshUploadImgTask(Context ctx, WayManager way,
                Map<String, String> fileKey2ImgPath,
                Map<String, Integer> filePath2TaskStatus,
                Map<String, String> filePath2Url,
                CommonCallback progressCb,
                CommonCallback uploadWayFinishCb,
                CommonCallback uploadImgWithFailedTask) {
            this.ctx = ctx;
            this.way = way;
            this.progressCb = progressCb;
            this.fileKey2ImgPath = fileKey2ImgPath;
            this.filePath2TaskStatus = filePath2TaskStatus;
            this.filePath2Url = filePath2Url;
            this.uploadWayFinishCb = uploadWayFinishCb;
            this.uploadImgWithFailedTask = uploadImgWithFailedTask;
        }

        @Override
        public void exec(final Object o) {

            int dealingCnt = 0;
            int undealCnt = 0;
            int successCnt = 0;
            int errorCnt = 0;

            // Only paths recorded so far are counted, so on early calls this map can be smaller
            // than fileKey2ImgPath.
            for (String filePath : filePath2TaskStatus.keySet()) {
                Integer status = filePath2TaskStatus.get(filePath);
                if (status.equals(TASK_TYPE_RESULT.SUCCESS)) {
                    successCnt++;
                } else if (status.equals(TASK_TYPE_RESULT.FAILED)) {
                    errorCnt++;
                    Log.e(TAG, "failed on uploadImg way:" + way.getUuid()
                            + " filePath:" + filePath + " status:" + status);
                } else if (status.equals(TASK_TYPE_RESULT.DEALING)) {
                    dealingCnt++;
                } else if (status.equals(TASK_TYPE_RESULT.UNDEAL)) {
                    undealCnt++;
                    Log.i(TAG, "waitting on uploadImg way:" + way.getUuid()
                            + " filePath:" + filePath + " status:" + status);
                } else {
                    Log.e(TAG, "unknow status on uploadImg way:" + way.getUuid()
                            + " filePath:" + filePath + " status:" + status);
                }
            }
            Log.i(TAG, "uploadImg way undeal/dealing  success/failed/statusSize/totalSize:"
                    + undealCnt + "/"
                    + dealingCnt
                    + " || " + successCnt + "/" + errorCnt
                    + " /" + filePath2TaskStatus.size()
                    + "/" + fileKey2ImgPath.size());

            // Worked example with 3 files uploaded one after another: after the first success 1 is
            // not 3, so progress 1*100/3 = 33 is reported; after the third success the way is
            // posted.
            boolean allUploadSuccess = successCnt == fileKey2ImgPath.size();
            // The failure summary below fires only when no entry is still UNDEAL or DEALING, that
            // is when successes plus failures cover every recorded status.
            if (!allUploadSuccess) {
                // 上传图片后，而已结束任务
                if (uploadImgWithFailedTask != null
                        && successCnt + errorCnt == filePath2TaskStatus.size()) {
                    uploadImgWithFailedTask.exec(filePath2TaskStatus);
                }
            }

            if (allUploadSuccess) {
                // Each key's URL is found through its local path and passed to way.imgUploaded
                // with the key; this has to happen before the way is serialised below, so the
                // posted JSON reflects those calls.
                for (String fileKey : fileKey2ImgPath.keySet()) {
                    String imgPath = fileKey2ImgPath.get(fileKey);
                    way.imgUploaded(fileKey, filePath2Url.get(imgPath));
                }
                // startTask is false, so the post and its reply handler run inside this call, and
                // the 100 below is reported only after both have finished.
                WayApi.uploadWay(ctx, way.toNoPosesJsonString(),
                        way.getPosesString(),
                        way.getPosesString(), progressCb, uploadWayFinishCb,
                        false);
                if (WaySyncApi.getProgressCb(way.getUuid()) != null) {
                    WaySyncApi.getProgressCb(way.getUuid()).exec(100);
                }

            } else {

                // Integer percentage of files done; the divisor is never zero here because this
                // collector is only built when the key map is non-empty.
                if (WaySyncApi.getProgressCb(way.getUuid()) != null) {
                    WaySyncApi.getProgressCb(way.getUuid()).exec(
                            successCnt * 100
                                    / fileKey2ImgPath.size());
                }
            }
        }

    }

    /**
     * Maps a 0-100 progress of the last of taskCount equal tasks onto the whole bar, counting the
     * first taskCount-1 tasks as done. With taskCount 4 and process 40: slice 25, 25*40/100 = 10,
     * plus 3*25 = 75, giving 85. With taskCount 1 the result equals process; taskCount 0 or below
     * returns -1.
     */
    public static int countNewProcess(int process, int taskCount) {
        if (taskCount <= 0) {
            return -1;
        }
        double uploadingProportion = (float) 100 / taskCount;
        double uploadAjProgress = uploadingProportion * process / 100.0;
        double lastPercentOfOldP = (taskCount - 1) * uploadingProportion;
        return (int) (uploadAjProgress + lastPercentOfOldP);
    }

    /**
     * Prints the result for each taskCount from 1 to 10 and each process from 0 to 100, with a
     * separator line after each taskCount.
     */
    public static void countNewProcessTest() {

        for (int taskCount = 1; taskCount <= 10; taskCount++) {
            for (int i = 0; i <= 100; i++) {
                System.out.println(countNewProcess(i, taskCount));
            }
            System.out
                    .println("=============================================");
        }
    };

    /**
     * Starts uploads one path at a time in key order. A path is queued only when it has no status
     * yet or a failed one, and it is marked UNDEAL first, so a path shared by two keys is uploaded
     * once. isImg is only logged; the store is chosen again inside uploadMediaOldSync by the same
     * .mp3 suffix test.
     */
    private static void uploadMultiMedia(Context ctx,
            Map<String, String> fileKey2ImgPath,
            Map<String, Integer> filePath2TaskStatus,
            Map<String, String> filePath2Url,
            CommonCallback finishUploadImgTask) {
        for (String fileKey : fileKey2ImgPath.keySet()) {
            String imgPath = fileKey2ImgPath.get(fileKey);
            boolean isImg = !imgPath.endsWith(".mp3");

            Log.i(TAG, String.format("uploadMultiMedia, isImg=%s", isImg));
            Integer status = filePath2TaskStatus.get(imgPath);
            if (status == null || status == TASK_TYPE_RESULT.FAILED) {
                filePath2TaskStatus.put(imgPath, TASK_TYPE_RESULT.UNDEAL);
                if (isImg) {
                    WayApi.uploadMediaOldSync(ctx, imgPath,
                            filePath2TaskStatus, filePath2Url,
                            finishUploadImgTask);
                } else {
                    WayApi.uploadMediaOldSync(ctx, imgPath,
                            filePath2TaskStatus, filePath2Url,
                            finishUploadImgTask);
                }
            }
        }

    }

    /**
     * Same per-file upload as uploadMediaOldSync but wrapped in a CommonTask; it returns an empty
     * string at once, and results reach the shared maps and the finish callback only from inside
     * the task.
     */
    private static String uploadMediaOld(final Context ctx,
            final String filePath, final Map<String, Integer> filePath2TaskStatus,
            final Map<String, String> filePath2Url,
            final CommonCallback finishUploadImgTask) {
        CommonCallback uploadMediaTask = new CommonCallback() {

            // Holds the URL from the latest upload made by this callback instance.
            public String fileUrl;

            @Override
            public void exec(final Object none) {
                try {

                    filePath2TaskStatus.put(filePath, TASK_TYPE_RESULT.DEALING);

                    if (StringUtils.isNotEmpty(filePath)) {
                        byte[] fileBytes = FileUtil.file2Byte(
                                filePath.replace("file:/", ""));

                        String fileName = Bs2ClientUtil.sha1Encode(fileBytes);
                        long s = System.currentTimeMillis();
                        Log.i(TAG, "上传媒体文件开始:" + fileName);

                        if (filePath.endsWith(".mp3")) {
                            fileUrl = StoreFileClient.getVideoBs2SecClient()
                                    .uploadVideo(fileBytes, fileName,
                                            "audio/mp3");
                            if (fileUrl == null || fileUrl.length() <= 10) {
                            }
                        } else {
                            fileUrl = StoreFileClient.getImageBs2SecClient()
                                    .uploadImage(fileBytes, fileName, true);
                        }
                        Log.i(TAG,
                                String.format(
                                        "上传媒体文件结束, cost %s millisecond, fileUrl=%s",
                                        (System.currentTimeMillis() - s),
                                        fileUrl));

                        if (fileUrl != null && fileUrl.length() > 0) {
                            filePath2Url.put(filePath, fileUrl);
                            filePath2TaskStatus.put(filePath,
                                    TASK_TYPE_RESULT.SUCCESS);
                        } else {
                            filePath2TaskStatus.put(filePath,
                                    TASK_TYPE_RESULT.FAILED);
                        }

                    } else {
                        filePath2TaskStatus.put(filePath,
                                TASK_TYPE_RESULT.FAILED);
                    }

                } catch (Exception e) {
                    Log.e(TAG, "上传媒体文件时发生异常:" + e.getMessage(), e);
                    filePath2TaskStatus.put(filePath, TASK_TYPE_RESULT.FAILED);
                } finally {
                    finishUploadImgTask.exec(filePath2TaskStatus);
                }
            };
        };
        CommonTask task = new CommonTask(ctx, uploadMediaTask, "开始上传媒体文件",
                "上传媒体文件成功");
        task.execute();

        return "";

    }

    /**
     * Uploads one local file and records the outcome in the shared maps: DEALING while it runs,
     * then SUCCESS with its URL, or FAILED for an empty path, a null or empty URL, or any
     * exception. The finish callback runs in finally, so it is called once per file whatever the
     * outcome. The return value is an empty string.
     */
    private static String uploadMediaOldSync(final Context ctx,
            final String filePath, final Map<String, Integer> filePath2TaskStatus,
            final Map<String, String> filePath2Url,
            final CommonCallback finishUploadImgTask) {
        String fileUrl;

        try {

            filePath2TaskStatus.put(filePath, TASK_TYPE_RESULT.DEALING);

            if (StringUtils.isNotEmpty(filePath)) {
                // A file:/ prefix is removed so file URIs become plain paths; the upload name is
                // computed from the file bytes by Bs2ClientUtil.sha1Encode.
                byte[] fileBytes = FileUtil.file2Byte(
                        filePath.replace("file:/", ""));

                String fileName = Bs2ClientUtil.sha1Encode(fileBytes);
                long s = System.currentTimeMillis();
                Log.i(TAG,
                        String.format("上传媒体文件开始, filePath=%s, fileName=%s:",
                                filePath, fileName));

                // A .mp3 suffix selects the video store client with content type audio/mp3; every
                // other file goes to the image store client.
                if (filePath.endsWith(".mp3")) {
                    fileUrl = StoreFileClient.getVideoBs2SecClient()
                            .uploadVideo(fileBytes, fileName, "audio/mp3");
                    if (fileUrl == null || fileUrl.length() <= 10) {
                    }
                } else {
                    fileUrl = StoreFileClient.getImageBs2SecClient()
                            .uploadImage(fileBytes, fileName, true);
                }
                Log.i(TAG, String.format(
                        "上传媒体文件结束, cost %s millisecond, fileUrl=%s",
                        (System.currentTimeMillis() - s), fileUrl));

                // Only a non-null, non-empty URL is stored, which also keeps null out of the
                // ConcurrentHashMap.
                if (fileUrl != null && fileUrl.length() > 0) {
                    filePath2Url.put(filePath, fileUrl);
                    filePath2TaskStatus.put(filePath,
                            TASK_TYPE_RESULT.SUCCESS);
                } else {
                    filePath2TaskStatus.put(filePath,
                            TASK_TYPE_RESULT.FAILED);
                }

            } else {
                filePath2TaskStatus.put(filePath, TASK_TYPE_RESULT.FAILED);
            }

        } catch (Exception e) {
            Log.e(TAG, "上传媒体文件时发生异常:" + e.getMessage(), e);
            filePath2TaskStatus.put(filePath, TASK_TYPE_RESULT.FAILED);
        } finally {
            finishUploadImgTask.exec(filePath2TaskStatus);
        }
        return "";
    }

    /**
     * Posts a way to /way/uploadwayzip: the way JSON as inf, poses and fixPoses are each passed
     * through StringZipUtil.compress, and type is fixed to WAY. With startTask true the request is
     * wrapped in a CommonTask and executed; with false it runs at once in the calling code, which
     * is how the media collector posts after its files.
     */
    private static void uploadWay(final Context ctx, String way,
            String poses, String fixPoses,
            CommonCallback progressCb, final CommonCallback finishTask,
            boolean startTask) {

        way = StringZipUtil.compress(way);
        poses = StringZipUtil.compress(poses);
        fixPoses = StringZipUtil.compress(fixPoses);

        Map<String, String> map = new HashMap<String, String>();
        map.put("inf", way);
        map.put("poses", poses);
        map.put("fixPoses", fixPoses);
        map.put("type", "WAY");

        CommonCallback runTask = WayApi._syncWayToServer(ctx, SERVER_URL
                + "/way/uploadwayzip", map, finishTask, progressCb);
        if (startTask) {
            CommonTask task = new CommonTask(ctx, runTask, "开始上传", "上传完成");
            task.execute();
        } else {
            runTask.exec(null);
        }
    }

    /**
     * Asks /way/downloadway with only wayId and hands the raw reply string, or an ERROR string,
     * straight to finishTask; the task returned has already been executed.
     */
    public static CommonTask readWayInfoOld(final Context ctx,
            final CommonCallback finishTask, String wayId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("wayId", wayId);

        CommonCallback runTask = WayApi._queryServer(ctx, SERVER_URL
                + "/way/downloadway", map, finishTask, null);

        CommonTask task = new CommonTask(ctx, runTask, "访问线路", null);
        task.execute();
        return task;
    }

    /**
     * Same endpoint with withWaypoint set to true, but the reply is parsed into a WayManager by
     * the private readWay, and HTTP progress goes to progressCb.
     */
    public static CommonTask readWayWithPoses(final Context ctx,
            final String wayUuid, final CommonCallback finishTask,
            CommonCallback progressCb) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("wayId", wayUuid);
        map.put("withWaypoint", "true");
        return WayApi.readWay(ctx, wayUuid, "/way/downloadway", map,
                finishTask, progressCb);
    }

    /**
     * Way with waypoints from /way/readwayinfo; readWayInfo below differs only by sending
     * withWaypoint as false.
     */
    public static CommonTask readWay(final Context ctx,
            final CommonCallback finishTask, String wayId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("wayId", wayId);
        map.put("withWaypoint", "true");
        return readWay(ctx, wayId, "/way/readwayinfo", map, finishTask, null);
    }

    public static CommonTask readWayInfo(final Context ctx,
            final CommonCallback finishTask, String wayId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("wayId", wayId);
        map.put("withWaypoint", "false");
        return readWay(ctx, wayId, "/way/readwayinfo", map, finishTask, null);
    }

    /**
     * Shared reader: it posts map to SERVER_URL plus url, and finishTask receives either a
     * WaySyncErrorMsg for ERROR replies and for unparsable or null JSON, or the WayManager built
     * from the reply's result object.
     */
    private static CommonTask readWay(final Context ctx, final String wayUuid,
            String url, Map<String, String> map,
            final CommonCallback finishTask, CommonCallback progressCb) {
        CommonCallback handleResult = new CommonCallback() {

            @Override
            public void exec(final Object obj) {

                // Network and exception failures arrive as ERROR strings; their detail is replaced
                // by the generic text from ERROR_TYPE_MSG.
                if (WayApi.ERROR_TYPE(obj) < 0) {
                    Log.e(null, WayApi.ERROR_TYPE_MSG(obj));
                    finishTask.exec(new WaySyncApi.WaySyncErrorMsg(null, WayApi.ERROR_TYPE_MSG(obj)));
                    return;
                }
                // Keeps the parse exception message so the null-map error below can include it.
                String error = "";
                String ret = (String) obj;
                Map<String, Object> map = null;
                try {
                    map = (Map<String, Object>) JSON.parse(ret);
                } catch (Exception e) {
                    error = e.getMessage();
                    e.printStackTrace();
                }
                if (map == null) {
                    finishTask.exec(new WaySyncApi.WaySyncErrorMsg(null,
                            "JSON.parse return null " + error));
                    return;
                }

                WayManager way = WayManager.toObject((Map<String, Object>) map
                        .get("result"));

                finishTask.exec(way);

            }
        };

        CommonCallback runTask = WayApi._queryServer(ctx, SERVER_URL + url,
                map, handleResult, progressCb);
        CommonTask task = new CommonTask(ctx, runTask, "访问线路", null);
        task.execute();
        return task;
    }

    /**
     * Fetches poses from /way/readwayposes and passes the raw reply string to finishTask, or null
     * for an ERROR reply; unlike the readers above, no task handle is returned.
     */
    public static void readWayPoses(final Context ctx,
            final CommonCallback finishTask, String wayId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("wayId", wayId);

        CommonCallback handleResult = new CommonCallback() {

            @Override
            public void exec(final Object obj) {

                if (WayApi.ERROR_TYPE(obj) < 0) {
                    Log.e(null, WayApi.ERROR_TYPE_MSG(obj));
                    finishTask.exec(null);
                    return;
                }
                String ret = (String) obj;

                finishTask.exec(ret);

            }
        };

        CommonCallback runTask = WayApi._queryServer(ctx, SERVER_URL
                + "/way/readwayposes", map, handleResult, null);
        CommonTask task = new CommonTask(ctx, runTask, "访问线路", null);
        task.execute();
    }

    /**
     * Posts the given parameters to /way/downloadway and passes the raw reply to finishTask, with
     * a loading message shown for the task.
     */
    private static void downloadWayToCache(final Context ctx,
            final CommonCallback finishTask, Map<String, String> map) {
        CommonCallback runTask = WayApi._queryServer(ctx, SERVER_URL
                + "/way/downloadway", map, finishTask, null);

        CommonTask task = new CommonTask(ctx, runTask, "读取线路中...", null);
        task.execute();
    }



    /**
     * Builds, but does not run, a callback that posts params to url when executed. finishTask
     * always receives a string: the reply, ERROR:network return null when the client returns null,
     * or ERROR: plus the exception message. Because finishTask is called inside the try, an
     * exception thrown by finishTask is caught and finishTask is called a second time with an
     * ERROR string.
     */
    private static CommonCallback _queryServer(final Context ctx,
            final String url, final Map<String, String> params,
            final CommonCallback finishTask, final CommonCallback progressCb) {

        Log.w(TAG, String.format("WayApi _queryServer url=%s", url));

        return new CommonCallback() {

            @Override
            public void exec(Object o) {

                final int MAX_LEN_LOG_ONE_LINE = 1000;
                String requesturl = "bad url";
                long s = System.currentTimeMillis();
                try {
                    // url passes through String.format with an empty argument; a url without %
                    // signs comes back unchanged.
                    requesturl = String.format(url, "");

                    String ret = HttpSyncClient.post(requesturl, params,
                            new java.util.Date(), progressCb);

                    if (ret != null) {
                        finishTask.exec(ret);
                    } else {
                        finishTask.exec("ERROR:network return null");
                    }
                    if (StringUtil.isNotEmpty(ret)) {
                        // Parameters are logged only after a non-empty reply and cut to the first
                        // 1000 characters, so a long compressed payload logs at most 1000
                        // characters.
                        String logParams = params.toString();
                        logParams = logParams.substring(
                                0,
                                logParams.length() <= MAX_LEN_LOG_ONE_LINE ? logParams
                                        .length() : MAX_LEN_LOG_ONE_LINE);
                        Log.d(TAG, String
                                .format("WayApi _queryServer requesturl=%s, params=%s",
                                        requesturl, logParams));
                        Log.d(TAG, String.format(
                                "WayApi _queryServer ret.size()=%s",
                                ret != null ? ret.length() : 0));
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                    if (finishTask != null) {
                        finishTask.exec("ERROR:" + e.getMessage());
                    }
                }
                // Elapsed time is logged for every outcome, failures included.
                long e = System.currentTimeMillis();
                Log.w(TAG,
                        String.format(
                                "WayApi _queryServer total used %s millisecond.",
                                (e - s)));
            }
        };
    }

    /**
     * Same request and reply rules as _queryServer, differing only in log text; the compressed way
     * post in uploadWay goes through this one.
     */
    private static CommonCallback _syncWayToServer(final Context ctx,
            final String url, final Map<String, String> params,
            final CommonCallback finishTask, final CommonCallback progressCb) {

        Log.w(TAG, String.format("WayApi _syncWayToServer url=%s", url));

        return new CommonCallback() {

            @Override
            public void exec(Object o) {

                final int MAX_LEN_LOG_ONE_LINE = 1000;
                String requesturl = "bad url";
                long s = System.currentTimeMillis();
                try {
                    requesturl = String.format(url, "");

                    String ret = HttpSyncClient.post(requesturl, params,
                            new java.util.Date(), progressCb);

                    if (ret != null) {
                        finishTask.exec(ret);
                    } else {
                        finishTask.exec("ERROR:network return null");
                    }
                    if (StringUtil.isNotEmpty(ret)) {
                        String logParams = params.toString();
                        logParams = logParams.substring(
                                0,
                                logParams.length() <= MAX_LEN_LOG_ONE_LINE ? logParams
                                        .length() : MAX_LEN_LOG_ONE_LINE);
                        Log.d(TAG, String
                                .format("WayApi _syncWayToServer requesturl=%s, params=%s",
                                        requesturl, logParams));
                        Log.d(TAG, String.format(
                                "WayApi _syncWayToServer ret.size()=%s",
                                ret != null ? ret.length() : 0));
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                    if (finishTask != null) {
                        finishTask.exec("ERROR:" + e.getMessage());
                    }
                }
                long e = System.currentTimeMillis();
                Log.w(TAG,
                        String.format(
                                "WayApi _syncWayToServer total used %s millisecond.",
                                (e - s)));
            }
        };
    }

    /**
     * Classifies a reply: null gives 0, anything whose string form starts with ERROR gives -1, and
     * everything else, an empty string included, gives 1. Callers test for a value below 0 to
     * detect failure.
     */
    public static int ERROR_TYPE(Object result) {
        int t = 0;
        if (result == null) {
            t = 0;
        } else if (("" + result).startsWith("ERROR")) {
            t = -1;
        } else {
            t = 1;
        }
        return t;
    }

    /**
     * Maps the ERROR_TYPE result to a fixed message: network connection error for -1, no error for
     * 1 and other error for 0. The actual exception text is not carried over.
     */
    public static String ERROR_TYPE_MSG(Object result) {
        String t = "";
        int type = ERROR_TYPE(result);
        if (type < 0) {
            t = "网络连接异常";
        } else if (type > 0) {
            t = "无异常";
        } else {
            t = "其他异常";
        }
        return t;
    }

    

    /**
     * Editing is allowed only when a cached copy exists and WayManager reports it as sync_done or
     * sync_upload_unsync for the logged-in uid against remoteWay. On success it sets the shared
     * WAY_LOCAL and the showing remote way and returns true; otherwise it shows a sync-first toast
     * and returns false.
     */
    public static boolean trytoEditWay(Context ctx, String wayUuid, WayManager remoteWay) {
        boolean isOk = false;
        WayManager localWay = WayApi.queryLocalWayInfoByUuid(wayUuid);
        if (localWay == null) {
            ToastUtil.show(ctx, "请同步线路后再编辑");
        } else {
            WayManager.MyLocalWayFileStatus status = localWay.myLocalWayFileStatus(UserUtil.getLoginUid(),remoteWay);
            if (status == WayManager.MyLocalWayFileStatus.sync_done
                    || status == WayManager.MyLocalWayFileStatus.sync_upload_unsync) {
                WayEditAndShowConstants.WAY_LOCAL = localWay;
                WayEditAndShowConstants.setWayShowingRemote(remoteWay);
                isOk = true;
            } else {
                ToastUtil.show(ctx, "请同步线路后再编辑");
            }

        }
        return isOk;
    }

    /**
     * Status codes kept, boxed as Integer, in the path-to-status maps: UNDEAL when queued, DEALING
     * while uploading, and SUCCESS or FAILED when done.
     */
    private class TASK_TYPE_RESULT {
        public static final int UNDEAL = 0;

        public static final int DEALING = 1;

        public static final int SUCCESS = 2;

        public static final int FAILED = -1;
    }

}
