/*
 * Stores, reads, tests and deletes small text cache files, one per FileCacheType, in the directory
 * given by FilePathUtil.getPachageFilesDirPath(). Each path is that directory plus the type's file
 * name. Every method catches and logs exceptions and returns "" or false instead of throwing. The
 * directory comes from the context held by the FilePathUtil singleton, not from the ctx argument.
 */
package com.duowan.android.xianlu.util.file;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class FileCacheUtil {
    private static final String tag = FileCacheUtil.class.getName();

    /**
     * @desc 文件写入到内置sd卡中
     * @param ctx
     * @param fileCacheType
     * @param content
     * @return
     */
    public static String writeCacheFile(Context ctx, FileCacheType fileCacheType, String content) {
        // ctx is forwarded only to writeInPathFile; the directory path already ends in "/", so
        // appending the file name gives the full path.
        String pachageFilesDirPath = FilePathUtil.getInstance().getPachageFilesDirPath();
        String filePath = "";
        try {
            FileUtil.checkFileDirExists(pachageFilesDirPath);
            filePath = FileUtil.writeInPathFile(ctx, pachageFilesDirPath, fileCacheType.getFileName(), content);
        } catch (Exception e) {
            Log.e(tag, e.getMessage(), e);
        }
        // "" on failure, otherwise whatever writeInPathFile returned.
        return filePath;
    }

    /**
     * @desc 从缓存文件中读取数据
     * @param ctx
     * @param fileCacheType
     * @return
     */
    public static String readCacheFile(Context ctx, FileCacheType fileCacheType) {
        String content = "";
        try {
            // When external storage is not mounted, getPachageFilesDirPath returns "", and the
            // path shrinks to the bare file name.
            String filePath = FilePathUtil.getInstance().getPachageFilesDirPath() + fileCacheType.getFileName();
            // A missing file and a failed read both yield "", so callers cannot tell an absent
            // cache from empty content.
            if(isCacheFileExists(ctx, fileCacheType)) {
                content = FileUtil.readFile(filePath);
            }
        } catch (Exception e) {
            Log.e(tag, e.getMessage(), e);
        }
        return content;
    }

    /**
     * @desc 文件是否存在
     * @param ctx
     * @param fileCacheType
     * @return
     */
    public static boolean isCacheFileExists(Context ctx, FileCacheType fileCacheType) {
        try {
            // Builds the path the same way as readCacheFile and deleteCacheFile, so all three
            // always refer to the same file; ctx is not used.
            String filePath = FilePathUtil.getInstance().getPachageFilesDirPath() + fileCacheType.getFileName();
            if(new File(filePath).exists()) {
                return true;
            }
        } catch (Exception e) {
            Log.e(tag, e.getMessage(), e);
        }
        return false;
    }

    /**
     * @desc 删除缓存文件
     * @param ctx
     * @param fileCacheType
     */
    public static void deleteCacheFile(Context ctx, FileCacheType fileCacheType) {
        try {
            String filePath = FilePathUtil.getInstance().getPachageFilesDirPath() + fileCacheType.getFileName();
            // A failed delete is only logged, so the file may still exist afterwards.
            FileUtil.deleteFile(filePath);
        } catch (Exception e) {
            Log.e(tag, e.getMessage(), e);
        }
    }
}
