package com.duowan.android.xianlu.util.file;

import android.content.Context;
import android.os.Environment;

import com.duowan.android.xianlu.util.log.Log;
import com.duowan.android.xianlu.util.string.StringUtil;

/**
 * A process-wide singleton created on first getInstance. All path getters read the context stored
 * by initContext.
 */
public class FilePathUtil {
    private static final String tag = FilePathUtil.class.getName();
    private FilePathUtil() {}
    private Context ctx;
    private static FilePathUtil instance;
    public static FilePathUtil getInstance() {
        if(null == instance) {
            instance = new FilePathUtil();
        }
        return instance;
    }
    /**
     * Must run before the path getters are used. It stores the context and creates every directory
     * this class hands out.
     */
    public void init(Context ctx) {
        initContext(ctx);
        FileUtil.mkdirs(getImageOtherCacheDir());
        FileUtil.mkdirs(getLogCacheDir());
        FileUtil.mkdirs(getCrashCacheDir());
        FileUtil.mkdirs(getPhotoSaveDir());
        FileUtil.mkdirs(getPachageFilesDirPath());
        String wayCacheDir = getWayCacheDir();
        // keep media scanners out of the way cache directory
        if(FileUtil.mkdirs(wayCacheDir)) {
            FileUtil.writeInPathFile(this.ctx, wayCacheDir, ".nomedia", "", false);
        } else if(!FileUtil.isExists(wayCacheDir + "/.nomedia")) {
            FileUtil.writeInPathFile(this.ctx, wayCacheDir, ".nomedia", "", false);
        }
    }
    public void initContext(Context ctx) {
        // The first non-null context is kept; later calls cannot replace it.
        if(null == this.ctx) {
            this.ctx = ctx;
        }
    }

    /**
     * @desc 拼接下载图片的缓存目录, 拼接在外置 cache 或 packageCacheDirPath 目录下
     * @return
     */
    public String getImageOtherCacheDir() {
        // Uses the external cache directory when storage is mounted, otherwise the package cache
        // directory.
        return getExternalCachePath(ctx, "/image_other/");
    }

    public String getLogCacheDir() {
        return getExternalFilesPath(ctx, "/logs/");
    }

    public String getCrashCacheDir() {
        return getExternalFilesPath(ctx, "/crash/");
    }

    public String getPhotoSaveDir() {
        // Resolves against the shared external storage root, not an app-specific directory.
        return getRealStoragePath(ctx, "/DCIM/duowanxianlu/");
    }

    public String getWayCacheDir() {
        return getRealStoragePath(ctx, "/wildman/");
    }


    /**
     * @desc 获取 /data/data/包名/files/xianlu_other/ 目录,
     * @desc 此处文件存储是在内置sd卡中
     * @return
     */
    public String getPachageFilesDirPath() {
        return getPachageFilesDirPath(ctx, "/xianlu_other/");
    }

    /**
     * @desc 获取 /data/data/包名/files/[dir]/ 目录,
     * @desc 此处文件存储是在内置sd卡中
     * @param ctx
     * @param dir
     * @return
     */
    public String getPachageFilesDirPath(Context ctx, String dir) {
        // Returns "" when external storage is not mounted, even though the path is internal. An
        // empty dir becomes "/xianlu_other/", and a leading slash is added if missing, so "a/"
        // becomes files + "/a/". No trailing slash is added.
        String path = "";
        if (hasSDCard()) {
            if (StringUtil.isEmpty(dir)) {
                dir = "/xianlu_other/";
            }
            path = getPackageFilesPath(ctx) +
                    (((dir == null) || (!dir.startsWith("/"))) ? ("/" + dir) : dir);
        }
        return path;
    }

    /**
     * @desc 获取外置sd卡中的 [dir] 目录,
     * @desc 此处文件存储是在外置sd卡中, 如果返回"", 表示无法使用外置sd卡
     * @param dir
     * @return
     */
    public String getSdcardCacheDirPath(String dir) {
        String path = "";
        if (hasSDCard()) {
            if (StringUtil.isEmpty(dir)) {
                dir = "/xianlu_other/";
            }
            path = getSdcardPath() +
                    (((dir == null) || (!dir.startsWith("/"))) ? ("/" + dir) : dir);
        }
        return path;
    }

    /**
     * @desc 是否有外置sdcard
     * @return
     */
    public static boolean hasSDCard() {
        // True only for the MEDIA_MOUNTED state of primary external storage; a read-only mount
        // counts as false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * @desc 获取外置sdcard路径
     * @return
     */
    public static String getSdcardPath() {
        String sdcardPath = "";
        if(hasSDCard()) {
            sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return sdcardPath;
    }

    /**
     * @desc 获取 file 文件夹路径, 内置sd卡中, 如:"/data/data/包名/files"
     * @param ctx
     * @return
     */
    public String getPackageFilesPath(Context ctx) {
        if(null == ctx || null == ctx.getFilesDir()) {
            return "";
        }
        return ctx.getFilesDir().toString();
    }

    /**
     * @desc 获取 cache 文件夹路径, 内置sd卡中, 如:"/data/data/包名/cache"
     * @param ctx
     * @return
     */
    public String getPackageCachePath(Context ctx) {
        if(null == ctx || null == ctx.getCacheDir()) {
            return "";
        }
        return ctx.getCacheDir().toString();
    }

    /**
     * @desc 获取外置 sd 卡中的 files 文件夹路径, 如:"/sdcard/Android/data/包名/files"
     * @return
     */
    public String getExternalFilesPath(Context ctx) {
        if(null == ctx || null == ctx.getExternalFilesDir(null)) {
            return "";
        }
        return ctx.getExternalFilesDir(null).getPath();
    }

    /**
     * @desc 获取外置 sd 卡中的 cache 文件夹路径, 如:"/sdcard/Android/data/包名/cache"
     * @return
     */
    public String getExternalCachePath(Context ctx) {
        if(null == ctx || null == ctx.getExternalCacheDir()) {
            return "";
        }
        return ctx.getExternalCacheDir().getPath();
    }

    /**
     * @desc 获取真实可用的存储路径, 如果有外置sdcard, 则保存在sdcard中, 如:"/sdcard/测试目录",
     * 否则保存到内置sd卡中, 如"/data/data/包名/files/测试目录"
     * @param subDir 如:"/image_cache"或"image_cache"
     * @return
     */
    public String getRealStoragePath(Context ctx, String subDir) {
        if(hasSDCard()) {
            // Adds a leading slash when subDir lacks one. A null subDir is concatenated as
            // "/null".
            return getSdcardPath() + ((subDir == null || !subDir.startsWith("/")) ? "/" + subDir : subDir);
        } else {
            return getPackageFilesPath(ctx) + ((subDir == null || !subDir.startsWith("/")) ? "/" + subDir : subDir);
        }
    }

    /**
     * @desc 获取外置 sd 卡中的 files 文件夹路径, 如果无法获取到外置sdcard, 则保存到内置sd卡中, 如"/data/data/包名/files"
     * @param subDir 如:"/image_cache"或"image_cache"
     * @return
     */
    public String getExternalFilesPath(Context ctx, String subDir) {
        if(hasSDCard()) {
            // If the external files directory is unavailable while storage is mounted, the base is
            // "" and only subDir is returned.
            return getExternalFilesPath(ctx) + ((subDir == null || !subDir.startsWith("/")) ? "/" + subDir : subDir);
        } else {
            return getPackageFilesPath(ctx) + ((subDir == null || !subDir.startsWith("/")) ? "/" + subDir : subDir);
        }
    }

    /**
     * @desc 获取外置 sd 卡中的 cache 文件夹路径,
     *  如果无法获取到外置sdcard, 则保存到内置sd卡中, 如:"/data/data/包名/cache"
     * @param subDir 如:"/image_cache"或"image_cache"
     * @return
     */
    public String getExternalCachePath(Context ctx, String subDir) {
        String realPath;
        if (hasSDCard()) {
            realPath = getExternalCachePath(ctx) + ((subDir == null || !subDir.startsWith("/")) ? "/" + subDir : subDir);
        } else {
            realPath = getPackageCachePath(ctx) + ((subDir == null || !subDir.startsWith("/")) ? "/" + subDir : subDir);
        }
        // Logs the resolved path on every call.
        Log.i(tag, "getExtenarCachePath realPath=" + realPath);
        return realPath;
    }
}
