/*
 * Holds the changing state of one way sync task: its ids, run status, timings, the resources it
 * waits for, the way snapshots involved and a message log. setRunStatus records finishTime the
 * first time a given taskId reaches success or failed. isTaskTimeout uses lastActiveTime to flag a
 * live task idle for more than ten minutes. logMsg writes each message to the log at error or info
 * level and appends it to waySyncMsgs.
 */
package com.duowan.android.xianlu.biz.way.api;

import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.util.log.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于保存同步状态
 */
public class WaySyncStatus {
    /**
     * Built from the creation time and a random part below 100000000; isThisTask compares ids
     * against it.
     */
    public long taskId = System.currentTimeMillis() * 100000000 + ((long) (Math.random() * 100000000)); // 同步任务的标识

    /**
     * Remembers which taskId already has a finishTime, so setting success or failed again for the
     * same task keeps the first time.
     */
    public long lastFinishTskId = 0;
    public long startTime = 0;
    /**
     * Set at creation; isTaskTimeout measures idle time from this value.
     */
    public long lastActiveTime = System.currentTimeMillis();
    public long finishTime = 0;
    private RunStatus runStatus = RunStatus.ready;
    public int priority;
    public ResourceStatus resourceStatus = new ResourceStatus();
    public String uuid;
    public WayManager.MyLocalWayFileStatus wayFileStatus;
    public WayManager needSyncWayInfo; // 本地需要同步的线路file
    public WayManager newWay; // 本次新线路
    public int process = -1;
    public List<WaySyncMsg> waySyncMsgs = new ArrayList<WaySyncMsg>();

    public WaySyncStatus(String wayUuid) {
        this.uuid = wayUuid;
    }

    /**
     * 获得当前状态
     */
    public RunStatus getRunStatus() {
        Log.ii(Log.getCaller(), String.format("读取状态 %s %s", uuid, runStatus));
        return runStatus;
    }

    /**
     * 修改状态值，首次进入成功或失败状态时记录完成时间
     * 
     * @param runStatus
     */
    public void setRunStatus(RunStatus runStatus) {
        Log.ii(Log.getCaller(), String.format("设置状态 taskId=%s %s=%s", taskId, uuid,
                runStatus));
        this.runStatus = runStatus;
        // Assigning a new taskId and then a final status records a new finishTime.
        if (isTaskSuccessOrFailed() && lastFinishTskId != taskId) {
            Log.ii(Log.getCaller(), "finishTime=" + finishTime);
            lastFinishTskId = taskId;
            finishTime = System.currentTimeMillis();
        } else {
            Log.ii(Log.getCaller(), "taskId" + taskId);
        }
    }

    public static void logMsg(WaySyncMsg waySyncMsg, WaySyncStatus status) {
        logMsg(waySyncMsg, status, Log.getCaller());
    }

    /**
     * 记录一条消息
     * 
     * @param waySyncMsg
     */
    private static void logMsg(WaySyncMsg waySyncMsg, WaySyncStatus status,
            StackTraceElement callerStack) {
        String str = waySyncMsg.msg;
        // log, when present, is appended to msg with no separator, e.g. msg failed and log 404
        // give failed404.
        if (waySyncMsg.log != null) {
            str = waySyncMsg.msg + waySyncMsg.log;
        }
        if (waySyncMsg.type == WaySyncMsgType.error) {
            Log.ee(callerStack, str);
        } else {
            Log.ii(callerStack, str);
        }
        status.waySyncMsgs.add(waySyncMsg);
    }

    /**
     * 记录一条消息
     * 
     * @param waySyncMsg
     */
    public void logMsg(WaySyncMsg waySyncMsg) {
        // Passes the caller's stack frame on, so the log line names this method's caller rather
        // than logMsg.
        logMsg(waySyncMsg, this, Log.getCaller());
    }

    /***
     * 超时检查
     */
    public boolean isTaskTimeout() {
        // Ten minutes in milliseconds (600000). Only ready, running or pause tasks can time out,
        // because isTaskLive excludes success, failed and stop.
        long timeout = 10 * 60000;
        if (isTaskLive() && System.currentTimeMillis() - lastActiveTime > timeout) {
            return true;
        }
        return false;
    }

    public boolean isTaskFailed() {
        return runStatus == RunStatus.failed;
    }

    public boolean isTaskSuccess() {
        return runStatus == RunStatus.success;
    }

    public boolean isTaskSuccessOrFailed() {
        return runStatus == RunStatus.success || runStatus == RunStatus.failed;
    }

    public boolean isTaskStop() {
        return runStatus == RunStatus.stop;
    }

    public boolean isTaskLive() {
        // ready and pause count as live as well as running.
        return runStatus != RunStatus.success && runStatus != RunStatus.failed
                && runStatus != RunStatus.stop;
    }

    public boolean isFailed() {
        return runStatus == RunStatus.failed;
    }

    public boolean isStop() {
        return runStatus == RunStatus.stop;
    }

    public boolean isTaskRunning() {
        return runStatus == RunStatus.running;
    }

    /**
     * 是否为当前任务
     * 
     * @param taskId
     */
    public boolean isThisTask(long taskId) {
        if (taskId == this.taskId) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 同步的每个阶段
     */
    public enum RunStatus {
        ready, // 初始化
        running, // 运行中
        pause, // 暂停
        success, // 成功
        failed, // 失败
        stop, // 停止
    }

    /**
     * 同步时的资源状态
     */
    public static class ResourceStatus {
        public boolean waitingNetwork = false; // 等待网络
        public boolean waitingLogin = false; // 等待登陆
    }

    /**
     * 同步时的消息类 给用户与程序共同查阅
     */
    public static class WaySyncMsg {
        public WaySyncMsgType type;
        public WaySyncMsgCode code;
        public String msg;
        public String log;
        public boolean noticed = false; // 已通知

        /**
         * This constructor sets code to empty and leaves log null.
         */
        public WaySyncMsg(WaySyncMsgType type, String msg) {
            this.type = type;
            this.code = WaySyncMsgCode.empty;
            this.msg = msg;
        }

        public WaySyncMsg(WaySyncMsgType type, WaySyncMsgCode code, String msg) {
            this.type = type;
            this.code = code;
            this.msg = msg;
        }

        public WaySyncMsg(WaySyncMsgType type, WaySyncMsgCode code, String msg, String log) {
            this.type = type;
            this.code = code;
            this.msg = msg;
            this.log = log;
        }
    }

    public static enum WaySyncMsgType {
        error,
        info,
        notice; // 一般提示类消息
    }

    public static enum WaySyncMsgCode {
        empty,
        timeTimeCheckError,
    }
}
