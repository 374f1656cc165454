/*
 * Walks directories recursively with listFiles, which returns null for plain files and for paths
 * that cannot be listed, so those end the recursion. getCacheSize sums the sizes and formats them,
 * and deleteFolderFile removes children before their parent.
 */
package com.duowan.android.xianlu.util;

import android.content.Context;

import java.io.File;

/**
 * 缓存大小统计与清理
 */
public class DataCleanUtil {

    /**
     * @return 这些文件(夹)的总大小, 如 "0.0Byte", "12.5KB", "1.2MB"
     */
    public static String getCacheSize(File[] files) throws Exception {
        long size = 0;
        for (File file : files) {
            size += getFolderSize(file);
        }
        return getFormatSize(size);
    }

    /**
     * 删除文件夹里的内容, 文件夹本身保留
     */
    public static void deleteFile(Context context, File dir) {
        deleteFolderFile(dir.getPath(), false);
    }

    /**
     * 删除文件夹里的全部内容; deleteThisPath 为 true 时再删除这个路径本身 (文件或文件夹)
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        File file = new File(filePath);
        // Children go first because a folder can only be deleted once it is empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolderFile(child.getPath(), true);
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }

    private static long getFolderSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            // A missing or unreadable folder counts as 0.
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    private static String getFormatSize(double size) {
        String[] units = {"Byte", "KB", "MB", "GB", "TB"};
        int i = 0;
        // Divides by 1024 until the value is under 1024 or the unit is TB: 1536 gives 1.5KB, and
        // 5000000 gives 4.8MB.
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        return String.format("%.1f%s", size, units[i]);
    }
}
