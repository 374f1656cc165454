package com.duowan.android.xianlu.util.log;

import android.os.Environment;
import android.text.TextUtils;

import com.duowan.android.xianlu.util.file.FilePathUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 日志 <br>
 * 1
 * .输出文件名yyyy/MM/dd.log，每天一个文件<br>
 * 2
 * .输出内容格式yyyy-MM-dd HH:mm:ss SSS LEVEL:ClassName.MethodName(Line
 * :Number) message
 */
public class Log {
    /**
     * 使用自定义的log
     */
    public static CustomLogger customLogger;

    /**
     * Checked together with isSDAva in _print; both must be true for a line to be queued at all.
     */
    private static final boolean isSaveLog = true;// 保存日志

    public static String ROOT = "";

    /**
     * Set by initLogDirectory. getLogFilePath appends the year/month/day part directly, with no
     * separator, so the value must already end with one for files to land inside this directory.
     */
    private static String PATH_LOG_INFO = "";
    private static final String TAG = Log.class.getName();

    /**
     * Runs the endless drain loop from initLogSaveThreadExecutor, so its single thread stays
     * occupied by that one task.
     */
    private static ExecutorService singleThreadExecutor = Executors
            .newSingleThreadExecutor();

    /**
     * Many logging threads add to this queue and only the drain thread polls it; it has no size
     * limit, so lines pile up if nothing drains them.
     */
    private static ConcurrentLinkedQueue<String> queue = new ConcurrentLinkedQueue<String>();

    /**
     * Read on every call; setting a flag to false skips console, CustomLogger and file output for
     * that level.
     */
    public static boolean allowD = true;
    public static boolean allowE = true;
    public static boolean allowI = true;
    public static boolean allowV = true;
    public static boolean allowW = true;
    public static boolean allowWtf = true;

    /**
     * getLogRelativePath swaps this pattern on each call; in the shown code only the drain thread
     * calls that method.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("",
            Locale.SIMPLIFIED_CHINESE);
    /**
     * Shared by every thread that logs, so _print formats under a lock on it, because
     * SimpleDateFormat is not thread-safe.
     */
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss SSS", Locale.SIMPLIFIED_CHINESE);

    /**
     * When customLogger is non-null it replaces android.util.Log for console output; file output
     * through print still happens.
     */
    public interface CustomLogger {
        public void d(String tag, String message);

        public void d(String tag, String message, Throwable t);

        public void e(String tag, String message);

        public void e(String tag, String message, Throwable t);

        public void i(String tag, String message);

        public void i(String tag, String message, Throwable t);

        public void v(String tag, String message);

        public void v(String tag, String message, Throwable t);

        public void w(String tag, String message);

        public void w(String tag, String message, Throwable t);

        public void w(String tag, Throwable t);

        public void wtf(String tag, String message);

        public void wtf(String tag, String message, Throwable t);

        public void wtf(String tag, Throwable t);
    }

    private Log() {
    }

    /**
     * 初始化 Log日志
     */
    public static void init() {
        // The directory is set first, so the cleaner started last receives the real log path
        // rather than the empty default.
        initLogDirectory();
        initLogSaveThreadExecutor();
        initLogCleanerThreadExecutor();
    }

    private static void initLogDirectory() {
        PATH_LOG_INFO = FilePathUtil.getInstance().getLogCacheDir();
        android.util.Log.i(TAG, "PATH_LOG_INFO=" + PATH_LOG_INFO);
    }

    private static void initLogSaveThreadExecutor() {
        Runnable logRunnable = new Runnable() {
            @Override
            public void run() {
                // Each pass writes at most one queued line and then sleeps 50 ms, so the loop
                // drains roughly 20 lines per second at most.
                while (true) {
                    String logString = queue.poll();
                    if (logString != null) {
                        // The path is recomputed for every line, so lines written after midnight
                        // go to the next day's file.
                        String filePath = getLogFilePath();
                        File logFile = new File(filePath);
                        if (!logFile.exists()) {
                            // Creates the missing year/month folders and the empty file before the
                            // append stream opens it.
                            createDipPath(filePath);
                        }
                        BufferedWriter fileWriter = null;

                        try {
                            // Opens the file in append mode and closes it after one line, so each
                            // line is flushed to disk before the next poll.
                            fileWriter = new BufferedWriter(
                                    new OutputStreamWriter(
                                            new FileOutputStream(logFile, true)));
                            fileWriter.write(logString);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (fileWriter != null) {
                                try {
                                    fileWriter.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                    }
                }
            }
        };
        singleThreadExecutor.submit(logRunnable);
    }

    private static void initLogCleanerThreadExecutor() {
        // Every call to init builds a new executor here, and its single task returns after one
        // cleaning pass.
        ExecutorService logCleanerThreadExecutor = Executors
                .newSingleThreadExecutor();
        Runnable logRunnable = new Runnable() {
            @Override
            public void run() {
                // LogCleaner inserts its own "/" after this root when it builds the paths to keep.
                LogCleaner logCleaner = new LogCleaner(PATH_LOG_INFO);
                logCleaner.cleanLogHistory();
            }
        };
        logCleanerThreadExecutor.submit(logRunnable);
    }

    private static String generateTag(StackTraceElement caller, String tag) {
        String callerClazzName = caller.getClassName();
        // lastIndexOf returns -1 for a class with no package, and adding 1 then keeps the whole
        // name.
        callerClazzName = callerClazzName.substring(callerClazzName
                .lastIndexOf(".") + 1);
        String callerTag = String.format("%s.%s(Line:%d)", callerClazzName,
                caller.getMethodName(), caller.getLineNumber());

        if (!TextUtils.isEmpty(tag)) {
            if (!callerTag.startsWith(tag)) {
                callerTag = tag + ":" + callerTag;
            }
        }

        return callerTag;
    }

    public static void d(String tag, String msg) {
        if (allowD) {
            // getCaller is called directly from this method so that its fixed stack depth lands on
            // this method's caller.
            StackTraceElement caller = getCaller();

            tag = generateTag(caller, tag);

            if (customLogger != null) {
                customLogger.d(tag, msg);
            } else {
                android.util.Log.d(tag, msg);
            }

            print(PATH_LOG_INFO, "D", tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (allowD) {
            StackTraceElement caller = getCaller();

            tag = generateTag(caller, tag);

            if (customLogger != null) {
                customLogger.d(tag, msg, tr);
            } else {
                android.util.Log.d(tag, msg, tr);
            }

            // The file line holds msg followed directly by the throwable's message, with no
            // separator and no stack trace.
            print(PATH_LOG_INFO, "D", tag, msg + tr.getMessage());
        }
    }

    /**
     * 输出错误日志
     *
     * @param caller
     *            错误发生的位置，可以直接传递给你一个异常的StackTrace元素，由他来告诉你错误发生的真实位置
     * @param errorMsg
     *            错误信息
     */
    public static void ee(StackTraceElement caller, String errorMsg) {
        if (allowE) {
            // Uses the supplied frame instead of getCaller and passes no tag, so the tag is only
            // the Class.method(Line:n) form.
            String tag = generateTag(caller, null);

            if (customLogger != null) {
                customLogger.e(tag, errorMsg);
            } else {
                android.util.Log.e(tag, errorMsg);
            }

            print(PATH_LOG_INFO, "E", tag, errorMsg);
        }
    }

    public static void e(String tag, String msg) {
        if (allowE) {
            StackTraceElement caller = getCaller();

            tag = generateTag(caller, tag);

            if (customLogger != null) {
                customLogger.e(tag, msg);
            } else {
                android.util.Log.e(tag, msg);
            }

            print(PATH_LOG_INFO, "E", tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (allowE) {
            StackTraceElement caller = getCaller();

            tag = generateTag(caller, tag);

            if (customLogger != null) {
                customLogger.e(tag, msg, tr);
            } else {
                android.util.Log.e(tag, msg, tr);
            }

            print(PATH_LOG_INFO, "E", tag, msg + tr.getMessage());
        }
    }

    /**
     * 输出普通信息
     *
     * @param caller
     *            信息输出的位置，可以直接传递一个StackTrace元素，由它来告诉你真实位置
     * @param infoMsg
     *            普通信息
     */
    public static void ii(StackTraceElement caller, String infoMsg) {
        if (allowI) {
            // As in ee, the supplied frame decides the location and no user tag is prefixed.
            String tag = generateTag(caller, null);

            if (customLogger != null) {
                customLogger.i(tag, infoMsg);
            } else {
                android.util.Log.i(tag, infoMsg);
            }

            print(PATH_LOG_INFO, "I", tag, infoMsg);
        }
    }

    public static void i(String tag, String msg) {
        if (allowI) {
            StackTraceElement caller = getCaller();

            tag = generateTag(caller, tag);

            if (customLogger != null) {
                customLogger.i(tag, msg);
            } else {
                android.util.Log.i(tag, msg);
            }

            print(PATH_LOG_INFO, "I", tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (allowI) {
            StackTraceElement caller = getCaller();

            tag = generateTag(caller, tag);

            if (customLogger != null) {
                customLogger.i(tag, msg, tr);
            } else {
                android.util.Log.i(tag, msg, tr);
            }

            print(PATH_LOG_INFO, "I", tag, msg + tr.getMessage());
        }
    }

    /**
     * Verbose output goes to the console or CustomLogger only; print is not called, so it never
     * reaches the log file.
     */
    public static void v(String tag, String msg) {
        if (allowV) {
            StackTraceElement caller = getCaller();

            tag = generateTag(caller, tag);

            if (customLogger != null) {
                customLogger.v(tag, msg);
            } else {
                android.util.Log.v(tag, msg);
            }
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (allowV) {
            StackTraceElement caller = getCaller();

            tag = generateTag(caller, tag);

            if (customLogger != null) {
                customLogger.v(tag, msg, tr);
            } else {
                android.util.Log.v(tag, msg, tr);
            }
        }
    }

    public static void w(String tag, String msg) {
        if (allowW) {
            StackTraceElement caller = getCaller();

            tag = generateTag(caller, tag);

            if (customLogger != null) {
                customLogger.w(tag, msg);
            } else {
                android.util.Log.w(tag, msg);
            }

            print(PATH_LOG_INFO, "W", tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (allowW) {
            StackTraceElement caller = getCaller();

            tag = generateTag(caller, tag);

            if (customLogger != null) {
                customLogger.w(tag, msg, tr);
            } else {
                android.util.Log.w(tag, msg, tr);
            }

            print(PATH_LOG_INFO, "W", tag, msg + tr.getMessage());
        }
    }

    /**
     * The file line contains only the throwable's message, because there is no separate msg.
     */
    public static void w(String tag, Throwable tr) {
        if (allowW) {
            StackTraceElement caller = getCaller();

            tag = generateTag(caller, tag);

            if (customLogger != null) {
                customLogger.w(tag, tr);
            } else {
                android.util.Log.w(tag, tr);
            }

            print(PATH_LOG_INFO, "W", tag, tr.getMessage());
        }
    }

    /**
     * The wtf variants, like v, never call print, so they leave no trace in the log file.
     */
    public static void wtf(String tag, String msg) {
        if (allowWtf) {
            StackTraceElement caller = getCaller();

            tag = generateTag(caller, tag);

            if (customLogger != null) {
                customLogger.wtf(tag, msg);
            } else {
                android.util.Log.wtf(tag, msg);
            }
        }
    }

    public static void wtf(String tag, String msg, Throwable tr) {
        if (allowWtf) {
            StackTraceElement caller = getCaller();

            tag = generateTag(caller, tag);

            if (customLogger != null) {
                customLogger.wtf(tag, msg, tr);
            } else {
                android.util.Log.wtf(tag, msg, tr);
            }
        }
    }

    public static void wtf(String tag, Throwable tr) {
        if (allowWtf) {
            StackTraceElement caller = getCaller();

            tag = generateTag(caller, tag);

            if (customLogger != null) {
                customLogger.wtf(tag, tr);
            } else {
                android.util.Log.wtf(tag, tr);
            }
        }
    }

    public static StackTraceElement getCaller() {
        // Depth 2 skips getCaller and the public log method, so it only gives the right frame
        // when called directly from one of the d/e/i/v/w/wtf methods.
        return new Throwable().getStackTrace()[2];
    }

    /***
     * 根据日期获取log文件的相对路径<br/>
     * 统一使用".log"后缀
     */
    private static String getLogRelativePath() {
        String logRelativePath = "";
        // One Date feeds all three patterns, so year, month and day come from the same instant.
        // Zero-padded MM and dd turn month 3, day 7 into "03/07.log".
        Date currentDateTime = new Date();
        dateFormat.applyPattern("yyyy");
        String strYear = dateFormat.format(currentDateTime);

        logRelativePath += strYear + "/";

        dateFormat.applyPattern("MM");
        String strMonth = dateFormat.format(currentDateTime);
        logRelativePath += strMonth + "/";

        dateFormat.applyPattern("dd");
        String strDay = dateFormat.format(currentDateTime);
        logRelativePath += strDay + ".log";

        return logRelativePath;
    }

    /**
     * 获取log文件的完整路径
     */
    private static String getLogFilePath() {
        // Joins the root directory and the dated relative path by plain string concatenation.
        return PATH_LOG_INFO + getLogRelativePath();
    }

    /**
     * 格式化成标准的log格式并写入缓冲队列，队列数据由后台线程写入文件
     *
     * @param msg
     */
    public static void print(String log_path, String levelName, String tag,
            String msg) {
        // Any exception from formatting or queueing is swallowed, so a log call never throws into
        // its caller.
        try {
            _print(log_path, levelName, tag, msg);
        } catch (Exception e) {
        }
    }

    public static void _print(String log_path, String levelName, String tag,
            String msg) throws IOException {
        // When storage is unavailable, the line is dropped rather than held in the queue.
        if (isSDAva() && isSaveLog) {
            // 输出内容格式yyyy-MM-dd HH:mm:ss SSS LEVEL:tag message
            Date currentDateTime = new Date();
            String strLogLine;
            synchronized (dateTimeFormat) {
                strLogLine = dateTimeFormat.format(currentDateTime) + " ";
            }
            strLogLine += levelName + ":";
            strLogLine += tag + " ";
            // Every line ends in CRLF, which keeps one entry per line in the appended file.
            strLogLine += msg + "\r\n";
            queue.offer(strLogLine);
        }
    }

    /**
     * 创建完整路径
     *
     * @param filePath
     */
    public static void createDipPath(String filePath) {
        // dirPath is everything before the last "/", that is the month folder for a
        // year/month/day.log path.
        String dirPath = filePath.substring(0, filePath.lastIndexOf("/"));
        File logFile = new File(filePath);
        File file = new File(dirPath);

        if (!logFile.exists()) {
            // mkdirs creates the year and month folders together and does nothing if they already
            // exist.
            file.mkdirs();
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                android.util.Log.e(TAG, "log file nofound: " + filePath);
            }
        }
    }

    /**
     * Wraps one Formatter that writes into its own StringBuilder. format copies the text out and
     * resets the builder's length to 0, so each call starts empty and the objects are reused.
     */
    private static class ReusableFormatter {

        private Formatter formatter;
        private StringBuilder builder;

        public ReusableFormatter() {
            builder = new StringBuilder();
            formatter = new Formatter(builder);
        }

        public String format(String format, Object... args) {
            formatter.format(format, args);
            String res = builder.toString();
            builder.setLength(0);
            return res;
        }
    }

    /**
     * Each thread gets its own ReusableFormatter, because neither Formatter nor StringBuilder is
     * thread-safe.
     */
    private static final ThreadLocal<ReusableFormatter> thread_local_formatter = new ThreadLocal<ReusableFormatter>() {
        protected ReusableFormatter initialValue() {
            return new ReusableFormatter();
        }
    };

    /**
     * 使用当前线程可复用的Formatter格式化字符串
     */
    public static String format(String format, Object... args) {
        return thread_local_formatter.get().format(format, args);
    }

    // 判断手机内存卡是否可以使用
    public static boolean isSDAva() {
        // Returns true if external storage is mounted or its directory exists; any exception from
        // the check leaves the result false.
        boolean isEnable = false;
        try {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)
                    || Environment.getExternalStorageDirectory().exists()) {
                isEnable = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isEnable;
    }
}
