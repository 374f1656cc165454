/*
 * File helpers over java.io that read and write text as UTF-8. Paths given as a folder plus a file
 * name go through getInPathFileName, which merges repeated slashes and creates the parent folders.
 * This happens even before a read. Failures are logged and reported through the return value,
 * null, "" or false depending on the method, instead of being thrown. The private readAll, copy
 * and close methods do the stream work for all the public ones.
 */
package com.duowan.android.xianlu.util.file;

import android.content.Context;

import com.duowan.android.xianlu.util.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件读写工具, 文本一律按 UTF-8 读写. 写文件时会先创建所在的文件夹.
 */
public class FileUtil {
    private static final String tag = FileUtil.class.getName();

    /**
     * @return 新建了文件夹时为 true, 文件夹已存在或创建失败时为 false
     */
    public static boolean mkdirs(String dir) {
        // Because mkdirs returns false when the folder already exists, false does not by itself
        // mean failure.
        return new File(dir).mkdirs();
    }

    public static void checkFileDirExists(String dir) {
        File file = new File(dir);
        // Creation failures are not reported here. Callers find out when they use the folder.
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public static boolean isExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * 把多个连续的 "/" 合并为一个
     */
    public static List<String> formatFilePath(List<String> pathList) {
        if (pathList == null) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        for (String path : pathList) {
            // Null entries stay null. "a//b///c" becomes "a/b/c".
            list.add(path == null ? null : path.replaceAll("/{2,}", "/"));
        }
        return list;
    }

    /**
     * 拼接文件夹与文件名 (文件名可带子文件夹, 如 "uuid/WAY_IMG_xx"), 并创建文件所在的文件夹
     */
    public static String getInPathFileName(String dir, String fileName) {
        // With dir "/sdcard/x/" and fileName "uuid/WAY_IMG_1", the path is
        // "/sdcard/x/uuid/WAY_IMG_1", and the folder "/sdcard/x/uuid" is created if missing.
        String path = (dir + "/" + fileName).replaceAll("/{2,}", "/");
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return path;
    }

    /**
     * 覆盖写入
     */
    public static String writeInPathFile(Context ctx, String dir, String fileName, String content) {
        return writeInPathFile(ctx, dir, fileName, content, false);
    }

    /**
     * @return 文件全路径, 失败时为 ""
     */
    public static String writeInPathFile(Context ctx, String dir, String fileName, String content, boolean append) {
        // The parent folders exist after this call, so opening the stream does not fail for a
        // missing folder.
        String path = getInPathFileName(dir, fileName);
        OutputStream out = null;
        try {
            // append=false truncates an existing file. append=true adds to its end.
            out = new FileOutputStream(path, append);
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return path;
        } catch (IOException e) {
            Log.e(tag, e.getMessage(), e);
            return "";
        } finally {
            close(out);
        }
    }

    /**
     * @return 文件内容, 文件不存在或读取失败时为 null
     */
    public static String readInPathFile(String dir, String fileName) {
        // Because getInPathFileName creates parent folders, reading a missing file can still leave
        // new empty folders behind.
        byte[] data = file2Byte(getInPathFileName(dir, fileName));
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /**
     * @return 文件内容, 文件不存在或读取失败时为 ""
     */
    public static String readFile(String path) {
        byte[] data = file2Byte(path);
        // Unlike readInPathFile, a missing file gives "" here, not null.
        return data == null ? "" : new String(data, StandardCharsets.UTF_8);
    }

    /**
     * 读取应用私有目录 (getFilesDir) 下的文件, 文件不存在时为 ""
     */
    public static String readFile(Context ctx, String fileName) {
        return readFile(new File(ctx.getFilesDir(), fileName).getPath());
    }

    /**
     * 覆盖写入应用私有目录 (getFilesDir) 下的文件
     */
    public static void writeFile(Context ctx, String fileName, String content) {
        writeInPathFile(ctx, ctx.getFilesDir().getPath(), fileName, content, false);
    }

    /**
     * 读取 saveLocInf 写下的 "标题=内容" 行
     */
    public static void readLocConf(List<String> infos, List<String> titles, Context ctx, String fileName) {
        // Lines split on the first "=", so "a=b=c" gives title "a" and info "b=c". Lines without
        // "=" are skipped. Titles and infos grow together, so equal indexes match. A missing file
        // reads as "" and adds nothing.
        for (String line : readFile(ctx, fileName).split("\r?\n")) {
            int idx = line.indexOf('=');
            if (idx >= 0) {
                titles.add(line.substring(0, idx));
                infos.add(line.substring(idx + 1));
            }
        }
    }

    /**
     * 读取 assets 下的文本文件, 失败时为 null
     */
    public static String getFileContent(Context ctx, String assetName) {
        InputStream in = null;
        try {
            in = ctx.getAssets().open(assetName);
            // The asset stream is closed in finally whether or not the read succeeds.
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(tag, e.getMessage(), e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * @return 文件内容, 文件不存在或读取失败时为 null
     */
    public static byte[] file2Byte(String path) {
        File file = new File(path);
        // isFile rejects both missing paths and folders, so either gives null without an
        // exception.
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return readAll(in);
        } catch (IOException e) {
            Log.e(tag, e.getMessage(), e);
            return null;
        } finally {
            close(in);
        }
    }

    public static long fileSize(String path) {
        // A missing file gives 0, the same as an empty one.
        return new File(path).length();
    }

    public static boolean createFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            // Returns false when the file already exists, and also after a failure that has been
            // logged.
            return file.createNewFile();
        } catch (IOException e) {
            Log.e(tag, e.getMessage(), e);
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /**
     * 在文件名前加上前缀, 文件留在原文件夹
     *
     * @return 新的全路径
     */
    public static String addPerfixRename(String prefix, String path) {
        File from = new File(path);
        File to = new File(from.getParentFile(), prefix + from.getName());
        // Only logs a failed rename. The target path is returned either way, so the result does
        // not show whether the file moved. For example, prefix "DEL_" on "/d/a.jpg" gives
        // "/d/DEL_a.jpg".
        if (!from.renameTo(to)) {
            Log.e(tag, "rename failed: " + path + " => " + to.getPath());
        }
        return to.getPath();
    }

    /**
     * 复制后关闭输入流
     */
    public static boolean copyFile(InputStream in, String dest) {
        // getAbsoluteFile ensures a parent even for a bare file name, so checkFileDirExists never
        // gets null.
        checkFileDirExists(new File(dest).getAbsoluteFile().getParent());
        OutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            copy(in, out);
            return true;
        } catch (IOException e) {
            Log.e(tag, e.getMessage(), e);
            return false;
        } finally {
            // Closes both streams, so callers hand over ownership of the input stream and must not
            // close it again.
            close(out);
            close(in);
        }
    }

    /**
     * @return 文件夹下的文件名 (不含路径, 不含子文件夹), 文件夹不存在时为空列表
     */
    public static List<String> getDirFileList(String dir) {
        List<String> list = new ArrayList<String>();
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                // Subfolders are left out, and a missing folder yields null from listFiles, so the
                // result is an empty list.
                if (file.isFile()) {
                    list.add(file.getName());
                }
            }
        }
        return list;
    }

    /**
     * @return 以 prefix 开头的文件名
     */
    public static List<String> getDirPerfixFile(List<String> fileNames, String prefix) {
        List<String> list = new ArrayList<String>();
        if (fileNames != null) {
            for (String name : fileNames) {
                // Null names are skipped. The match is case-sensitive.
                if (name != null && name.startsWith(prefix)) {
                    list.add(name);
                }
            }
        }
        return list;
    }

    /**
     * @return 文件夹及其各级子文件夹下所有文件的全路径 (不含文件夹本身)
     */
    public static List<String> getDirWithSubFileList(String dir) {
        List<String> list = new ArrayList<String>();
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Recurses into each subfolder, so every file at any depth is included with
                    // its full path, while the folders themselves are not.
                    list.addAll(getDirWithSubFileList(file.getPath()));
                } else {
                    list.add(file.getPath());
                }
            }
        }
        return list;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int len;
        // Copies 8 KB at a time until read returns -1 at end of stream. The streams are left open
        // for the caller to close.
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                // Close errors are only logged, so a failure to close never hides the method's own
                // result.
                c.close();
            } catch (IOException e) {
                Log.e(tag, e.getMessage(), e);
            }
        }
    }
}
