/*
 * Runs and tracks sync tasks for ways, each keyed by its uuid. startSync stores a WaySyncStatus in
 * a shared map and hands the work to a ten-thread pool. A single-thread monitor loop wakes every
 * 500 ms: it refreshes the network and login flags and moves finished statuses to stop. The loop
 * exits once ready is set and every status is stopped. On the task thread, syncWork reads the way
 * info, then _syncWork picks an action from MyLocalWayFileStatus: finish at once, fail, or
 * register callbacks with WaySyncApi and start an upload or download. init must be called first,
 * because the monitor, the tasks and onEvent all use the stored Context.
 */
package com.duowan.android.xianlu.biz.way.api;

import android.content.Context;

import com.duowan.android.xianlu.biz.NoProguardInterface;
import com.duowan.android.xianlu.biz.bus.NetworkChangeEvent;
import com.duowan.android.xianlu.biz.my.util.MyInfoHelper;
import com.duowan.android.xianlu.biz.way.api.WaySyncApi.WaySyncErrorMsg;
import com.duowan.android.xianlu.biz.way.api.WaySyncStatus.RunStatus;
import com.duowan.android.xianlu.biz.way.api.WaySyncStatus.WaySyncMsg;
import com.duowan.android.xianlu.biz.way.api.WaySyncStatus.WaySyncMsgCode;
import com.duowan.android.xianlu.biz.way.api.WaySyncStatus.WaySyncMsgType;
import com.duowan.android.xianlu.biz.way.listenner.CommonCallback;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.biz.way.model.WayManager.MyLocalWayFileStatus;
import com.duowan.android.xianlu.biz.way.utils.HttpSyncClient;
import com.duowan.android.xianlu.util.BaseTools;
import com.duowan.android.xianlu.sqlite.util.UserWayRelHelper;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.log.Log;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;

/** 多任务线程管理同步情况 */
public class WaySyncTaskManagerApi implements NoProguardInterface {
    private static final String TAG = null;
    /**
     * Set only by init and read by checkSystemStatus, every task thread and onEvent, so init has
     * to run before startMainThread or any start call.
     */
    private static Context ctx;

    /**
     * Runs the syncWork body of each task; up to ten run at once and further submissions wait in
     * the executor's queue.
     */
    private static ExecutorService taskThreadExecutor = Executors.newFixedThreadPool(10);
    /**
     * One thread for the monitor loop, so loop bodies never run in parallel; a later submission
     * queues behind a loop that is still running.
     */
    private static ExecutorService mainThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Status of every task keyed by way uuid; entries are removed only when startSync replaces a
     * non-live one, so finished tasks stay queryable.
     */
    private static ConcurrentHashMap<String, WaySyncStatus> waySyncStatusMap = new ConcurrentHashMap<String, WaySyncStatus>();
    private static final int MAX_TASK = 5;// 默认最大同时任务数

    /**
     * Set by the loop when it starts and cleared by the loop to exit; startMainThread reads it to
     * decide whether to submit a loop.
     */
    private static boolean isWorking = false;
    /**
     * Cleared by startMainThread and set again by ready() once startSync has submitted its task,
     * so a running loop can't end in the gap between the two.
     */
    private static boolean ready = false;

    /**
     * 系统状态
     */
    public static class SystemStatus {
        /**
         * Cached flags refreshed by checkSystemStatus; checkNetwork and _syncWork read these
         * instead of querying the system themselves.
         */
        public static boolean isNetWorkOk = false;
        public static boolean isUserLogin = false;
    }

    public synchronized static void init(Context ctx) {
        WaySyncTaskManagerApi.ctx = ctx;
    }

    /** 主线程 */
    public synchronized static void startMainThread() {
        // Clearing ready before anything else keeps an already running loop from ending while the
        // caller is still registering a new task.
        ready = false;
        checkSystemStatus();
        if (!isWorking) {// 工作中的不再启动
            Runnable mainTask = new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "主线程开始");
                    isWorking = true;
                    do {
                        // 每个循环0.5s
                        checkSystemStatus();// 系统状态检查
                        checkWaySyncStatus();// 任务经常检查
                        // Ends the loop only when ready is set and allTaskStop is true; with an
                        // empty map allTaskStop is true, so an idle loop stops after one pass once
                        // ready is set.
                        if (ready && allTaskStop())
                            isWorking = false;
                        try {
                            // Fixes the 500 ms period; an interrupt only prints the trace and the
                            // loop goes on.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } while (isWorking);
                    Log.i(TAG, "主线程结束");
                }
            };
            mainThreadExecutor.submit(mainTask);
        }
    }

    public static void ready() {
        ready = true;
    }

    /** 检查全局下载任务情况 */
    private static void checkWaySyncStatus() {
        // A finishTime of 0 means the task hasn't finished and is skipped. Otherwise a success
        // becomes stop after 10 000 ms and a failure after 600 000 ms. Example: a success finished
        // at t=0 is still success at 9.9 s and becomes stop on the first pass after 10 s.
        for (WaySyncStatus status : waySyncStatusMap.values()) {
            if (status != null) {
                boolean isTaskTimeout = status.isTaskTimeout();
                if (isTaskTimeout)// 超时处理
                    ;
                if (status.isTaskSuccess() && status.finishTime != 0) {// 成功
                    if (System.currentTimeMillis() - status.finishTime > 10000L)
                        // 10秒后停止
                        status.setRunStatus(RunStatus.stop);
                }
                if (status.isTaskFailed() && status.finishTime != 0) {// 失败
                    if (System.currentTimeMillis() - status.finishTime > 600000L)
                        // 10分钟后停止
                        status.setRunStatus(RunStatus.stop);
                }
            }
        }
    }

    /** 任务完成后，允许新建任务注销 */
    private static void clearTask(String uuid) {
        // Lets WaySyncApi drop its registration for the uuid; a null uuid is ignored.
        if (uuid != null)
            WaySyncApi.waySyncFinish(uuid);
    }

    public static void stopTask(String uuid) {
        // An unknown uuid does nothing; a known one is marked failed, not stop, so the monitor
        // moves it to stop only by its failure rule.
        WaySyncStatus status = queryWaySyncTaskStatus(uuid);
        if (status != null) {
            WaySyncStatus.logMsg(new WaySyncMsg(WaySyncMsgType.notice,
                    "主动中断任务"), status);
            status.setRunStatus(RunStatus.failed);
            clearTask(uuid);
        }
    }

    /** SystemStatus */
    private static void checkSystemStatus() {
        // Samples network and login once per call; the monitor calls it every 500 ms and
        // startMainThread calls it once.
        if (BaseTools.isNetworkAvailable(ctx))
            SystemStatus.isNetWorkOk = true;
        else
            SystemStatus.isNetWorkOk = false;
        if (UserUtil.isLogin())
            SystemStatus.isUserLogin = true;
        else
            SystemStatus.isUserLogin = false;
    }

    public static WaySyncStatus queryWaySyncTaskStatus(String uuid) {
        // Null, empty and unknown uuids all give null.
        if (StringUtil.isNotEmpty(uuid)) {
            WaySyncStatus status = waySyncStatusMap.get(uuid);
            if (status != null)
                return status;
        }
        return null;
    }

    public static int queryWaySyncProcess(String uuid) {
        WaySyncStatus status = queryWaySyncTaskStatus(uuid);
        if (status != null)
            return status.process;
        // An untracked uuid reports 100, so callers see it as complete.
        return 100;
    }

    public static WaySyncStatus queryWaySyncStatus(String uuid) {
        WaySyncStatus status = queryWaySyncTaskStatus(uuid);
        if (status == null)
            return null;
        return status;
    }

    public static MyLocalWayFileStatus queryLocalWayStatus(String uuid) {
        WaySyncStatus status = queryWaySyncTaskStatus(uuid);
        if (status != null)
            return status.wayFileStatus;
        // An untracked uuid is reported as download_done.
        return MyLocalWayFileStatus.download_done;
    }

    /** 启动普通任务 */
    public static boolean startSyncNormal(WayManager needSyncWayInfo) {
        return startSync(needSyncWayInfo);
    }

    /** 启动最高优先级任务 */
    public static boolean startSyncToCurrentTop(WayManager needSyncWayInfo) {
        boolean result = false;
        // A null way returns false before the monitor is touched; otherwise stopOtherTask gets the
        // uuid and the normal start path follows.
        if (needSyncWayInfo == null)
            return result;
        stopOtherTask(needSyncWayInfo.getUuid());
        return startSync(needSyncWayInfo);
    }

    /** 启动任务 */
    private synchronized static boolean startSync(final WayManager needSyncWayInfo) {
        boolean result = false;
        // Must come before the new status goes into the map, since it clears ready and the map is
        // what the loop's exit test reads.
        startMainThread();
        WaySyncStatus status = queryWaySyncTaskStatus(needSyncWayInfo.getUuid());
        // A live task with the same uuid makes the call fail; any other leftover status is dropped
        // so a fresh one is built.
        if (isTaskLive(status))// 活动中不接收新任务
            return false;
        else if (status != null) { // 状态异常的，删除重建
            waySyncStatusMap.remove(needSyncWayInfo.getUuid());
            status = null;
        }

        // liveTask counts live statuses only, and the request is refused only when that count is
        // above MAX_TASK: with five live a sixth is accepted, with six it is refused.
        if (!canAddNewTask())
            return false;

        if (status == null) {
            status = new WaySyncStatus(needSyncWayInfo.getUuid());
            status.needSyncWayInfo = needSyncWayInfo;
            waySyncStatusMap.put(needSyncWayInfo.getUuid(), status);
        }
        // ready marks the task as queued until a pool thread runs syncWork.
        status.setRunStatus(RunStatus.ready);
        final WaySyncStatus waySyncStatus = status;// 给线程data赋值

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "任务线程启动");
                syncWork(ctx, needSyncWayInfo, waySyncStatus);
                Log.i(TAG, "任务线程结束");
            }
        };
        WaySyncTaskManagerApi.taskThreadExecutor.submit(task);
        // Sets the monitor's exit flag again only after the task is in the map and submitted.
        ready();
        result = true;
        return result;
    }

    /** Task Work */
    private static void syncWork(final Context ctx, final WayManager needSyncWayInfo,
            final WaySyncStatus waySyncStatus) {
        // Single end point of a task. A WayManager result is stored as newWay; a WaySyncMsg is
        // logged and marks the task failed. Any object, null included, then ends with clearTask.
        final CommonCallback finishCb = new CommonCallback() {
            @Override
            public void exec(Object obj) {
                if (obj != null && obj instanceof WayManager) {
                    WayManager way = (WayManager) obj;
                    waySyncStatus.newWay = way;
                }
                if (obj != null && obj instanceof WaySyncMsg) {
                    WaySyncMsg waySyncMsg = (WaySyncMsg) obj;
                    waySyncStatus.logMsg(waySyncMsg);
                    waySyncStatus.setRunStatus(RunStatus.failed);
                }
                clearTask(needSyncWayInfo.getUuid());// 结束任务
            }
        };
        final CommonCallback progressCb = new CommonCallback() {
            @Override
            public void exec(Object obj) {
                Log.i(TAG, "进度：" + obj);
                // Integer values become process, which queryWaySyncProcess returns, and refresh
                // lastActiveTime; Long values are ignored.
                if (obj instanceof Integer) {
                    waySyncStatus.process = (Integer) obj;
                    waySyncStatus.lastActiveTime = System.currentTimeMillis();
                } else if (obj instanceof Long) {
                }
            }
        };

        // An empty id marks a way that exists only locally: the read result is ignored and the
        // work runs with no online way.
        if (StringUtils.isEmpty(needSyncWayInfo.getId())) {
            // 本地任务
            WayApi.readWayInfo(ctx, new CommonCallback() {
                @Override
                public void exec(Object obj) {
                    syncWork(ctx, needSyncWayInfo, null, finishCb, progressCb, waySyncStatus);
                }
            }, needSyncWayInfo.getId());
        } else {
            // 线路任务
            WayApi.readWayInfo(ctx, new CommonCallback() {
                @Override
                public void exec(Object obj) {
                    // A WaySyncErrorMsg is logged, and only one that carries a uuid marks the task
                    // failed. In every case _syncWork still runs, with onlineWay null unless a
                    // WayManager came back.
                    WayManager onlineWay = null;
                    if (obj != null) {
                        if (obj instanceof WaySyncErrorMsg) {
                            WaySyncErrorMsg error = (WaySyncErrorMsg) obj;
                            waySyncStatus.logMsg(new WaySyncMsg(WaySyncMsgType.error,
                                    error.msg));
                            if (error.uuid != null)// 有uuid说明是本次请求的失败
                                waySyncStatus.setRunStatus(RunStatus.failed);
                        } else if (obj instanceof WayManager)
                            onlineWay = (WayManager) obj;
                    }
                    syncWork(ctx, needSyncWayInfo, onlineWay, finishCb, progressCb, waySyncStatus);
                }
            }, needSyncWayInfo.getId());
        }
    }

    private static WaySyncStatus.RunStatus syncWork(Context ctx, WayManager needSyncWayInfo,
            WayManager onlineWay, CommonCallback callback,
            CommonCallback progressCb, WaySyncStatus waySyncStatus) {
        // A result of ready means callbacks will finish the task later, so only other results are
        // written here, after finishCb has already run.
        WaySyncStatus.RunStatus status = _syncWork(ctx, needSyncWayInfo, onlineWay, callback, progressCb,
                waySyncStatus);
        if (status != RunStatus.ready)// 除了等待的，都定为最终状态
            waySyncStatus.setRunStatus(status);
        return status;
    }

    /**
     * 启发式任务流程安插，随时可执行
     */
    public static WaySyncStatus.RunStatus _syncWork(final Context ctx,
            final WayManager needSyncWayInfo,
            WayManager onlineWay, final CommonCallback finishCb,
            CommonCallback progressCb, final WaySyncStatus waySyncStatus) {
        // 检查本地时间和服务器时间
        long timeDifference = HttpSyncClient.getTimeDifference();
        // Any time difference above 480000, as getTimeDifference reports it, fails the task before
        // the file state is read.
        if (timeDifference > 480000L) {
            finishCb.exec(new WaySyncMsg(WaySyncMsgType.error,WaySyncMsgCode.timeTimeCheckError, "当前手机时间误差较大"));
            return RunStatus.failed;
        }
        // 获取状态
        MyLocalWayFileStatus status = needSyncWayInfo.myLocalWayFileStatus(
                UserUtil.getLoginUid(), onlineWay);
        // Stored before any branch, so queryLocalWayStatus reports it even for tasks that end in
        // this method.
        waySyncStatus.wayFileStatus = status;
        // Both done states end here: the way itself goes to finishCb as the result and the wrapper
        // records success.
        if (status == MyLocalWayFileStatus.download_done
                || status == MyLocalWayFileStatus.sync_done) {
            if (status == MyLocalWayFileStatus.sync_done)
                WaySyncStatus.logMsg(new WaySyncMsg(WaySyncMsgType.notice, "已同步"), waySyncStatus);
            else
                WaySyncStatus.logMsg(new WaySyncMsg(WaySyncMsgType.notice,
                        "已经下载成功"), waySyncStatus);
            finishCb.exec(needSyncWayInfo);
            return RunStatus.success;
        }
        // 访问网络的状态检查
        if (status == MyLocalWayFileStatus.download_update ||
                status == MyLocalWayFileStatus.download_updateing ||
                status == MyLocalWayFileStatus.sync_renew_unsync ||
                status == MyLocalWayFileStatus.sync_renew_unsyncing ||
                status == MyLocalWayFileStatus.sync_upload_unsync ||
                status == MyLocalWayFileStatus.sync_upload_unsyncing) {
            // Passing the way rather than a message means finishCb only stores newWay and clears;
            // the returned failed is what the wrapper writes as the status.
            if (!checkNetwork(waySyncStatus)) {
                finishCb.exec(needSyncWayInfo);
                return RunStatus.failed;
            }

            if (status == MyLocalWayFileStatus.sync_renew_unsync ||
                    status == MyLocalWayFileStatus.sync_renew_unsyncing ||
                    status == MyLocalWayFileStatus.sync_upload_unsync ||
                    status == MyLocalWayFileStatus.sync_upload_unsyncing
                    ) {
                // The four sync states also need a login; waitingLogin is set and the message
                // makes finishCb mark the task failed.
                if (!SystemStatus.isUserLogin) {
                    waySyncStatus.resourceStatus.waitingLogin = true;
                    finishCb.exec(new WaySyncMsg(WaySyncMsgType.error, "请先登录"));
                    return RunStatus.failed;
                }
            }

        }
        // 操作
        waySyncStatus.setRunStatus(RunStatus.running);
        // A WayManager result sets success before finishCb stores it; anything else is passed on,
        // so a WaySyncMsg still marks failure.
        final CommonCallback downloadCallback = new CommonCallback() {
            @Override
            public void exec(Object obj) {
                Log.i(TAG, "" + obj);
                if (obj != null && obj instanceof WayManager) {
                    waySyncStatus.setRunStatus(RunStatus.success);
                    WayManager way = (WayManager) obj;
                    finishCb.exec(way);

                } else
                    finishCb.exec(obj);
            }
        };
        final CommonCallback uploadCallback = new CommonCallback() {
            @Override
            public void exec(Object obj) {
                // A Map result is read only for its id. The way is reloaded by uuid from local
                // storage, and only if it has no id yet does it take the map's id, the login uid
                // as authority and a pass record.
                if (obj != null && obj instanceof Map) {
                    Map<String, Object> map = (Map<String, Object>) obj;
                    // 只用id、uuid
                    WayManager newWayManager = WayApi
                            .queryLocalWayInfoByUuid(needSyncWayInfo.getUuid());

                    // 登录数据,本地模拟
                    if (newWayManager.getId() == null
                            || newWayManager.getId().length() == 0) {
                        newWayManager.setId(map.get("id") + "");
                        try {
                            newWayManager.setAuthority(UserUtil.getLoginUid()
                                    + "");
                            UserWayRelHelper.savePassRecord(ctx,
                                    newWayManager.getAuthority(),
                                    newWayManager.getId(),
                                    newWayManager.getUuid());
                            WaySyncStatus.logMsg(new WaySyncMsg(WaySyncMsgType.info, "同步成功"), waySyncStatus);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            // A NumberFormatException reports an error through finishCb, which
                            // marks the task failed and clears it, but the save below still runs.
                            finishCb.exec(new WaySyncMsg(WaySyncMsgType.error, "登录用户信息异常"+e.getMessage()));
                        }
                    }
                    try {
                        newWayManager.saveOnLocalUpload(ctx);
                        // Success is set only after the local save returns; a save exception
                        // reports a failure through finishCb instead.
                        waySyncStatus.setRunStatus(RunStatus.success);
                    } catch (Exception e) {
                        e.printStackTrace();
                        finishCb.exec(new WaySyncMsg(WaySyncMsgType.error, "保存异常:"+e.getMessage()));
                    }
                    // Runs after the save attempt whatever its outcome, so newWay holds the
                    // reloaded way and clearTask runs again.
                    finishCb.exec(newWayManager);
                } else
                    finishCb.exec(obj);
            }
        };

        // Each pair of states shares a callback. The state without the -ing suffix starts the
        // transfer; the -ing state only registers callbacks for the uuid and logs that the
        // transfer is under way.
        if (status == MyLocalWayFileStatus.sync_upload_unsync ||
                status == MyLocalWayFileStatus.sync_upload_unsyncing) {
            // 上传同步
            WayManager targetWay = WayManager.getLocalObjectByUuid(
                    needSyncWayInfo.getUuid(), true);
            // The local copy is stamped with the current user's uid, logo and nick before it is
            // uploaded.
            targetWay
                    .setAuthority(UserUtil.getLoginUid()
                            + "");
            targetWay.setAuthorityLogo(UserUtil.getUserLogo());
            targetWay.setAuthorityNick(UserUtil.getUserNick());
            WaySyncApi.newWaySycCb(needSyncWayInfo.getUuid(),
                    progressCb, uploadCallback);
            if (status == MyLocalWayFileStatus.sync_upload_unsync) {// 执行同步，否则等待
                WaySyncStatus.logMsg(new WaySyncMsg(WaySyncMsgType.info, "开始上传同步"), waySyncStatus);
                WayApi.uploadWay(ctx, targetWay, waySyncStatus);
            } else
                WaySyncStatus.logMsg(new WaySyncMsg(WaySyncMsgType.info, "同步中"), waySyncStatus);
        } else if (status == MyLocalWayFileStatus.sync_renew_unsync ||
                status == MyLocalWayFileStatus.sync_renew_unsyncing) {
            // 下载同步
            WaySyncApi.newWaySycCb(needSyncWayInfo.getUuid(),
                    progressCb, downloadCallback);
            if (status == MyLocalWayFileStatus.sync_renew_unsync) {// 执行同步，否则等待
                WaySyncStatus.logMsg(new WaySyncMsg(WaySyncMsgType.info, "开始下载同步"), waySyncStatus);
                // Renew and offline download call the same method and differ only in the fourth
                // argument.
                WaySyncApi.saveWayAndQueryProgress(ctx, needSyncWayInfo.getId(), false, false,
                        waySyncStatus);
            } else
                WaySyncStatus.logMsg(new WaySyncMsg(WaySyncMsgType.info, "同步中"), waySyncStatus);
        } else if (status == MyLocalWayFileStatus.download_update ||
                status == MyLocalWayFileStatus.download_updateing) {
            // 离线下载
            WaySyncApi.newWaySycCb(needSyncWayInfo.getUuid(),
                    progressCb, downloadCallback);
            if (status == MyLocalWayFileStatus.download_update) {// 执行同步，否则等待
                WaySyncStatus.logMsg(new WaySyncMsg(WaySyncMsgType.info, "开始下载"), waySyncStatus);
                WaySyncApi.saveWayAndQueryProgress(ctx, needSyncWayInfo.getId(), false, true,
                        waySyncStatus);
            } else
                WaySyncStatus.logMsg(new WaySyncMsg(WaySyncMsgType.info, "下载中"), waySyncStatus);
        } else if (status == MyLocalWayFileStatus.unknow)
            finishCb.exec(new WaySyncMsg(WaySyncMsgType.error, "无法确定线路状态，请检查网络连接是否正常"));
        else
            finishCb.exec(new WaySyncMsg(WaySyncMsgType.error, "未处理的状态"));
        // Returned for every path that reaches this point. The wrapper then leaves the status to
        // the callbacks; for unknow and unhandled states finishCb has already marked it failed.
        return RunStatus.ready;
    }

    /** 网络事件 */
    public static void onEvent(NetworkChangeEvent e) {
        Log.i(TAG, "NetworkChangeEvent e=" + e.isSuccess());
        System.out.println("NetworkChangeEvent e=" + e.isSuccess());
        if (e.isSuccess()) { // 恢复网络
            int mNetWorkState = e.getNetworkType();
            // Types 1, 2 and 3 each call saveUserInfoWaitingSubmit; -1 and any other value do
            // nothing, and a failed event skips the switch.
            switch (mNetWorkState) {
            case -1:
                break;
            case 1:
                MyInfoHelper.saveUserInfoWaitingSubmit(ctx);
                break;
            case 2:
                MyInfoHelper.saveUserInfoWaitingSubmit(ctx);
                break;
            case 3:
                MyInfoHelper.saveUserInfoWaitingSubmit(ctx);
                break;
            default:
                break;
            }
        }
    }

    /** 检查网络 */
    private static boolean checkNetwork(WaySyncStatus waySyncStatus) {
        // Reads the cached flag, which can be up to one monitor period old; on failure it also
        // sets waitingNetwork and logs a message.
        if (!SystemStatus.isNetWorkOk) {
            waySyncStatus.resourceStatus.waitingNetwork = true;
            waySyncStatus.logMsg(new WaySyncMsg(WaySyncMsgType.error, "请先联网"));
        }
        return SystemStatus.isNetWorkOk;
    }

    /** 能否新建任务 */
    private static boolean canAddNewTask() {
        if (liveTask() > MAX_TASK) {
            return false;
        }
        return true;
    }

    /** 活动线程数 */
    private static int liveTask() {
        int num = 0;
        // Counts the statuses for which isTaskLive holds; callers use it as the concurrency limit.
        for (WaySyncStatus status : waySyncStatusMap.values())
            if (isTaskLive(status))
                num++;
        return num;
    }

    /** 是否全部任务已停止 */
    private static boolean allTaskStop() {
        int count = 0;
        Set<String> uuidKeys = waySyncStatusMap.keySet();
        for (String uuid : uuidKeys) {
            WaySyncStatus waySyncStatus = waySyncStatusMap.get(uuid);
            // Null values count as stopped, and an empty map gives 0 == 0, so the result is true.
            if (waySyncStatus == null
                    || waySyncStatus.getRunStatus() == RunStatus.stop)
                count++;
        }
        return waySyncStatusMap.size() == count;
    }

    /** 是否活动中 */
    private static boolean isTaskLive(WaySyncStatus status) {
        // Null-safe wrapper, so a missing status counts as not live.
        if (status != null && status.isTaskLive())
            return true;
        else
            return false;
    }

    /** 任务执行 */
    public static boolean isTaskRunning(String uuid) {
        WaySyncStatus status = queryWaySyncStatus(uuid);
        // True only in the running state; ready, success and failed all give false, as does an
        // unknown uuid.
        if (status != null)
            return status.getRunStatus() == RunStatus.running;
        return false;
    }

    /** 遍历其他运行中的任务，暂不做处理 */
    private static void stopOtherTask(String notDelTaskUUid) {
        Set<String> keys = waySyncStatusMap.keySet();
        for (String uuid : keys) {
            if (notDelTaskUUid.equals(uuid))
                continue;
            WaySyncStatus status = waySyncStatusMap.get(uuid);
            if (status != null && status.getRunStatus() == RunStatus.running) {
            }
        }
    }

}
