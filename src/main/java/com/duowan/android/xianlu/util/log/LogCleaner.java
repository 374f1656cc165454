/*
 * Removes log files older than about one month under a root laid out as year/month/day.log.
 * cleanLogHistory lists every file under the root and builds the keep list from
 * getNotNeedDeleteFilePathList. It normalizes both lists through FileUtil.formatFilePath so they
 * compare alike, then deletes each file that is not kept. testGenerateLogFiles creates daily files
 * for the past two months, giving the cleaner something to prune.
 */
package com.duowan.android.xianlu.util.log;

import com.duowan.android.xianlu.util.DataCleanUtil;
import com.duowan.android.xianlu.util.collection.ListUtil;
import com.duowan.android.xianlu.util.file.FileUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 删除过期的log文件
 *
 */
public class LogCleaner {

    private static final String tag = LogCleaner.class.getName();

    private String logRootPath;

    public LogCleaner(String logRootPath) {
        this.logRootPath = logRootPath;
    }

    /**
     * Keeps one path per day from one month ago up to and including today. calLast starts one
     * month back and steps a day at a time while it is before calCurrent, which is now plus one
     * day. For example, on the 15th this yields the previous month's 15th through today's 15th.
     */
    public List<String> getNotNeedDeleteFilePathList() {

        Calendar calCurrent = Calendar.getInstance();
        Calendar calLast = Calendar.getInstance();
        calLast.add(Calendar.MONTH, -1);
        calCurrent.add(Calendar.DAY_OF_MONTH, 1);

        List<String> list = new ArrayList<String>();

        SimpleDateFormat dateFormat = new SimpleDateFormat("",
                Locale.SIMPLIFIED_CHINESE);

        while (calLast.before(calCurrent)) {
            Date date = calLast.getTime();

            dateFormat.applyPattern("yyyy");
            String year = dateFormat.format(date);

            dateFormat.applyPattern("MM");
            String month = dateFormat.format(date);

            dateFormat.applyPattern("dd");
            String day = dateFormat.format(date);

            // Builds the same year/month/day.log layout the logger writes, so that kept paths
            // match real files once both lists are normalized.
            String filePath = logRootPath + "/" + year + "/" + month + "/"
                    + day + ".log";
            list.add(filePath);

            calLast.add(Calendar.DAY_OF_MONTH, 1);
        }

        return list;
    }

    public void cleanLogHistory() {
        try {
            // 1.列出文件夹下所有的文件
            List<String> fileList = FileUtil.getDirWithSubFileList(logRootPath);

            // A null or empty listing means there is nothing to compare, so only a message is
            // logged.
            if (ListUtil.isNullOrEmpty(fileList)) {
                android.util.Log.i(tag, "There is no log files need to be clean.");
            } else {
                // 2.列出不需要删除的文件，即一个月之内的log文件
                List<String> notNeedDeleteFilePathList = getNotNeedDeleteFilePathList();

                List<String> fileListTemp = FileUtil
                        .formatFilePath(fileList);
                List<String> notNeedDeleteFilePathListTemp = FileUtil
                        .formatFilePath(notNeedDeleteFilePathList);
                // 3.开始清理文件
                for (String filePath : fileListTemp) {
                    if (notNeedDeleteFilePathListTemp != null
                            && notNeedDeleteFilePathListTemp.contains(filePath)) {
                        android.util.Log.d(tag,
                                String.format("do not delete file=%s", filePath));
                    } else {
                        android.util.Log.d(tag, String.format("delete file=%s", filePath));
                        // Any file not in the keep list is deleted, including files whose names do
                        // not follow the dated pattern.
                        DataCleanUtil.deleteFolderFile(filePath, true);
                    }
                }
            }
        } catch (Exception e) {
            // All failures are caught and logged, so the cleaner thread finishes without throwing.
            android.util.Log.e(tag, e.getMessage(), e);
        }
    }

    public void testGenerateLogFiles() {
        Calendar calCurrent = Calendar.getInstance();
        Calendar calLast = Calendar.getInstance();
        // Starts two months back, so about half of the files created fall outside the one-month
        // window that cleanLogHistory keeps.
        calLast.add(Calendar.MONTH, -2);

        android.util.Log.i(tag, "testGenerateLogFiles, calLast=" + calLast.toString());

        List<String> list = new ArrayList<String>();

        SimpleDateFormat dateFormat = new SimpleDateFormat("",
                Locale.SIMPLIFIED_CHINESE);

        while (calLast.before(calCurrent)) {
            Date date = calLast.getTime();

            dateFormat.applyPattern("yyyy");
            String year = dateFormat.format(date);

            dateFormat.applyPattern("MM");
            String month = dateFormat.format(date);

            dateFormat.applyPattern("dd");
            String day = dateFormat.format(date);

            String filePath = logRootPath + "/" + year + "/" + month + "/"
                    + day + ".log";
            android.util.Log.i(tag, String.format(
                    "testGenerateLogFiles year=%s, month=%s, day=%s", year,
                    month, day));
            android.util.Log.i(tag, String
                    .format("testGenerateLogFiles filePath=%s", filePath));
            list.add(filePath);

            calLast.add(Calendar.DAY_OF_MONTH, 1);
        }

        for (int i = 0; i < list.size(); i++) {
            // Creates each dated file only after every path has been built and logged.
            FileUtil.createFile(list.get(i));
        }
    }
}
