/*
 * Holds the state of one route recording as static fields and mirrors most of it to
 * SharedPreferences and cache files, so that reinit can rebuild it after the process restarts.
 * Each raw location goes through addLocInfo. It is appended to the raw list and its file, then
 * smoothed by a GpsKalmanFilter, and any result is appended to the filtered list, its file and a
 * thinned list used for display. Waypoints, boolean flags, the current location, the chosen route,
 * a per-recording uuid that names the cache files, and Kalman tuning values are kept the same way.
 * clear wipes everything and restores the start-up flag values. init only loads tuning values, so
 * reinit must run to restore a recording.
 */
package com.duowan.android.xianlu.biz.way.model;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;
import com.duowan.android.xianlu.biz.way.listenner.LocalConfig;
import com.duowan.android.xianlu.biz.way.processer.GpsKalmanFilter;
import com.duowan.android.xianlu.biz.way.utils.SharedPreferencesUtils;
import com.duowan.android.xianlu.util.DeviceUtil;
import com.duowan.android.xianlu.util.collection.ListUtil;
import com.duowan.android.xianlu.util.file.FilePathUtil;
import com.duowan.android.xianlu.util.file.FileUtil;
import com.duowan.android.xianlu.util.log.Log;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every member is static, so all callers in the process share one recording state. The lists
 * created here are CopyOnWriteArrayList, so readers can iterate while points are appended.
 */
public class WayConstants {
    public static final String infoFileName = "wayInfo.txt";
    public static final String tempInfoFileName = "wayInfoTmp.txt";
    private static final String TAG = WayConstants.class.getSimpleName();
    /**
     * Latest raw location and, on the next line, the latest improved one. Both setters persist
     * them as strings, but reinit restores only the raw one.
     */
    private static LocInfoManager currenLocInfo;
    private static LocInfoManager currenBetterLocInfo;
    /**
     * Route currently chosen. setWayDirect persists its local save path so that reinit can reload
     * it.
     */
    private static WayManager wayDirect;
    /**
     * Wall-clock millis when setStartTime last got a positive start time, or -1 when it has none.
     * Unlike startTime, it is not persisted.
     */
    private static long startDirectTime = -1;
    private static long firstLocInfoTime;
    /**
     * Identifier of the current recording. getUuid uses it to name the raw and filtered pose
     * files, and clear discards it so that a new one is generated.
     */
    private static String uuid;
    private static long startTime;

    /**
     * Appends a raw point to locInfos and appends its text plus ';' to this recording's raw-pose
     * file. A null point is still added to the list but writes an empty string, so the file gains
     * nothing. locInfos must already exist, because this method does not create it.
     */
    private static void addOrgPoint(Context mContext, LocInfoManager newLocInfo) {
        locInfos.add(newLocInfo);
        String posDatas = "";
        if (null != newLocInfo)
            posDatas = newLocInfo.toNewString() + ";";
        FileUtil.writeInPathFile(mContext, FilePathUtil.getInstance().getWayCacheDir(),
                WayManager.getSavePosesFileName(getUuid(mContext)), posDatas, true);
    }

    /**
     * fixLocInfos holds every filtered point; showFixLocInfos holds a thinned subset of them for
     * drawing.
     */
    private static List<LocInfoManager> fixLocInfos;
    private static List<LocInfoManager> showFixLocInfos;

    private static int lastFixLocInfosSize = 0;
    private static long lastFixLocInfosSizePrintTime = 0;

    /**
     * Creates the filtered list on first use, but returns the thinned display list from
     * getShowFixLocInfos rather than fixLocInfos itself. Callers drawing the track therefore get
     * roughly MAX_SHOW_POSES points at most.
     */
    public static List<LocInfoManager> getFixLocInfos() {
        if (null != fixLocInfos && fixLocInfos.size() != 0) {
            if (lastFixLocInfosSize != fixLocInfos.size()
                    || System.currentTimeMillis() - lastFixLocInfosSizePrintTime > 10000) {
                lastFixLocInfosSizePrintTime = System.currentTimeMillis();
                lastFixLocInfosSize = fixLocInfos.size();
            }
        } else {
            if (null == fixLocInfos) {
                fixLocInfos = new CopyOnWriteArrayList<LocInfoManager>();
            }
        }
        return getShowFixLocInfos();
    }

    /**
     * Once the display list grows past MAX_SHOW_POSES, it is rebuilt by thinning the full filtered
     * list, which brings it back under the limit. For example, with 20001 filtered points the step
     * is 2 and 6667 points remain.
     */
    private static List<LocInfoManager> getShowFixLocInfos() {
        if (null != showFixLocInfos && showFixLocInfos.size() > MAX_SHOW_POSES) {
            showFixLocInfos = getShowLocInfos(fixLocInfos);
        }
        if (null == showFixLocInfos) {
            showFixLocInfos = new CopyOnWriteArrayList<LocInfoManager>();
        }
        return showFixLocInfos;
    }

    /**
     * Thins the given poses so that roughly at most MAX_SHOW_POSES of them are kept.
     */
    public static List<LocInfoManager> getShowLocInfos(List<LocInfoManager> poses) {
        // step is len / MAX_SHOW_POSES, and the loop keeps every (step+1)-th element, starting at
        // index step. Example: 25000 poses give step 2, keeping indices 2, 5, 8, and so on, 8333
        // entries in all. Under 10000 poses the step is 0 and every pose is kept. A null input
        // returns null; any other input returns a new list holding the same element objects.
        List<LocInfoManager> temp = null;
        if (null == poses) {
            temp = null;
        } else {
            int len = poses.size();
            int max = MAX_SHOW_POSES;
            int step = len / max;

            temp = new CopyOnWriteArrayList<LocInfoManager>();

            int i = 0;
            for (LocInfoManager pos : poses) {
                if (i == step) {
                    temp.add(pos);
                    i = 0;
                } else {
                    ++i;
                }
            }
        }
        return temp;
    }

    /**
     * Counts the filtered points skipped since the last one added to the display list. It carries
     * over between calls, and clear does not reset it.
     */
    private static int jumpIdx = 0;

    /**
     * Does nothing until fixLocInfos exists; getFixLocInfos, reinit or clear create it. The point
     * is written to the filtered-pose file, then jumpIdx is compared with the same step that
     * getShowLocInfos uses, so the display list grows along with the full list instead of being
     * rebuilt for each point. Example: with 15000 filtered points the step is 1, so starting from
     * jumpIdx 0 one point is skipped and the next is added, alternately.
     */
    private static void addFixPoint(Context mContext, LocInfoManager newLocInfo) {
        if (null != fixLocInfos) {
            fixLocInfos.add(newLocInfo);
            String posDatas = newLocInfo.toNewString() + ";";
            FileUtil.writeInPathFile(mContext, FilePathUtil.getInstance().getWayCacheDir(),
                    WayManager.getSaveFixPosesFileName(getUuid(mContext)), posDatas, true);

            int len = fixLocInfos.size();
            int max = MAX_SHOW_POSES;
            int step = len / max;
            if (jumpIdx != step) {
                ++jumpIdx;
            } else {
                jumpIdx = 0; // reset
                if (null == showFixLocInfos) {
                    showFixLocInfos = new CopyOnWriteArrayList<LocInfoManager>();
                }
                showFixLocInfos.add(newLocInfo);
            }
        }
    }

    /**
     * The raw point is stored whatever the filter returns. Only a non-null result from mFSmooth
     * becomes a filtered point, so the filtered list can be shorter than the raw one. mFSmooth
     * must not be null.
     */
    public static void addLocInfo(Context mContext, LocInfoManager newLocInfo, GpsKalmanFilter mFSmooth) {
        addOrgPoint(mContext, newLocInfo);
        LocInfoManager fixLocxInfo = mFSmooth.newPos(newLocInfo);
        if (null != fixLocxInfo) {
            addFixPoint(mContext, fixLocxInfo);
        }
    }

    /**
     * Replaces the waypoint at index; an index outside the list makes set throw. The stored form
     * is append-only, so the whole stored list is then rewritten.
     */
    public static void setWayPoint(Context mContext, int index, WayPointManager wpm) {
        getWayPointList().set(index, wpm);
        resetWaypointList(mContext);
    }

    /**
     * Appends the waypoint both to the in-memory list and to the string list stored under
     * WAY_POINTLIST. A null waypoint is kept in memory but stored as an empty string, which reinit
     * skips on reload.
     */
    public static void addWayPoint(Context mContext, WayPointManager way) {
        if (getWayPointList() != null) {
            getWayPointList().add(way);
            String dataJson = "";
            if (null != way) {
                dataJson = way.toString();
            }
            SharedPreferencesUtils.writeStringAtLast(mContext, DATA_KEY.WAY_POINTLIST.name(), dataJson);
            ++wayPointListIdx;
        }
    }

    /**
     * Swaps in an empty list before re-adding the old entries. This way addWayPoint appends to the
     * new list rather than the snapshot being iterated, and the cleared stored entries are
     * rewritten in order. wayPointListIdx keeps counting up, since only clear resets it.
     */
    private static void resetWaypointList(Context context) {
        List<WayPointManager> tmp = wayPointList;
        wayPointList = new CopyOnWriteArrayList<WayPointManager>();
        SharedPreferencesUtils.clear(context, DATA_KEY.WAY_POINTLIST.name());
        for (WayPointManager t : tmp) {
            addWayPoint(context, t);
        }
        ++WayEditAndShowConstants.wayPointMarkerChange;
    }

    /**
     * An empty list, or an index outside 0..size-1, leaves everything unchanged.
     */
    public static void clearWayPoint(Context context, int index) {
        if (ListUtil.isNullOrEmpty(getWayPointList()) || index < 0 || index > getWayPointList().size() - 1) {
            return;
        }
        getWayPointList().remove(index);
        resetWaypointList(context);
    }

    /**
     * Both flags start false. setWayDirect sets only canRenewWayDirectShow, while
     * enableCanRenewWayDirectShow sets both to the same value.
     */
    private static boolean canRenewWayDirectShow = false;
    public static boolean canRenewWayDirectPointShow = false;

    public static boolean canRenewWayDirectShow() {
        return canRenewWayDirectShow;
    }

    public static void enableCanRenewWayDirectShow(boolean canRenewWayDirectShow) {
        WayConstants.canRenewWayDirectShow = canRenewWayDirectShow;
        WayConstants.canRenewWayDirectPointShow = canRenewWayDirectShow;
    }

    /**
     * A null route, or one without a save path, updates only the field. The stored path and the
     * flag are left as they were.
     */
    public static void setWayDirect(Context context, WayManager wayDirect) {
        WayConstants.wayDirect = wayDirect;
        if (null != wayDirect) {
            String val = wayDirect.getLocalSavePath();
            if (null != val && val.length() != 0) {
                canRenewWayDirectShow = true;
                SharedPreferencesUtils.writeString(context, DATA_KEY.WAY.name(), DATA_KEY.WAY_DIRECT.name(), val);
            }
        }
    }

    private static List<WayPointManager> wayPointList;

    /**
     * Created lazily, so callers never receive null.
     */
    public static List<WayPointManager> getWayPointList() {
        if (null == wayPointList) {
            wayPointList = new CopyOnWriteArrayList<WayPointManager>();
        }
        return wayPointList;
    }

    private static void setWayPointList(List<WayPointManager> wayPointList) {
        WayConstants.wayPointList = wayPointList;
    }

    /**
     * Raw points in arrival order, including any null passed to addOrgPoint.
     */
    private static List<LocInfoManager> locInfos;

    public static List<LocInfoManager> getLocInfos() {
        if (null == locInfos) {
            locInfos = new CopyOnWriteArrayList<LocInfoManager>();
        }
        return locInfos;
    }

    /**
     * Incremented for each waypoint written by addWayPoint and for each stored entry read by
     * reinit, empty entries included. clear sets it back to 0.
     */
    private static int wayPointListIdx = 0;

    public static long getFirstLocInfoTime() {
        return firstLocInfoTime;
    }

    public static WayManager getWayDirect() {
        return wayDirect;
    }

    /**
     * Returns whatever list the chosen route's getFixPoses gives. It returns a new empty list when
     * there is no route or that call yields null.
     */
    public static List<LocInfoManager> getOldFixLocInfos() {
        List<LocInfoManager> oldFixLocInfos = new CopyOnWriteArrayList<LocInfoManager>();
        if (null != getWayDirect()) {
            List<LocInfoManager> temp = getWayDirect().getFixPoses();
            if (null != temp) {
                oldFixLocInfos = temp;
            }
        }
        return oldFixLocInfos;
    }

    /**
     * Same as getOldFixLocInfos, but with the route's raw poses from getPoses.
     */
    public static List<LocInfoManager> getOldLocInfos() {
        List<LocInfoManager> oldLocInfos = new CopyOnWriteArrayList<LocInfoManager>();
        if (null != getWayDirect()) {
            List<LocInfoManager> temp = getWayDirect().getPoses();
            if (null != temp) {
                oldLocInfos = temp;
            }
        }
        return oldLocInfos;
    }

    public static boolean isFirstLoc(Context context) {
        return WayConstants.isBoolean(context, DATA_KEY.WAY_IS_FIRSTLOC.name());
    }

    /**
     * Target size of the display list. getShowLocInfos and addFixPoint both divide by it to get
     * the thinning step.
     */
    private static final int MAX_SHOW_POSES = 10000;

    public static LocInfoManager getCurrenLocInfo() {
        return currenLocInfo;
    }

    /**
     * @return the currenLatLng
     */
    public static LatLng getCurrenLatLng() {
        // Null while no current location has been set or restored.
        LatLng LatLng = null;
        if (null != currenLocInfo) {
            LatLng = currenLocInfo.getLatLng();
        }
        return LatLng;
    }

    public static LocInfoManager getCurrenBetterLocInfo() {
        return currenBetterLocInfo;
    }

    /**
     * Null while no improved location has been set; reinit does not restore it.
     */
    public static LatLng getCurrenBetterLatLng() {
        LatLng LatLng = null;
        if (null != currenBetterLocInfo) {
            LatLng = currenBetterLocInfo.getLatLng();
        }
        return LatLng;
    }

    /**
     * Kept in memory only. Nothing here persists it, and neither reinit nor clear touches it.
     */
    private static double recordDistance = 0.0;

    public static double getRecordDistance() {
        return recordDistance;
    }

    public static void setRecordDistance(double recordDistance) {
        WayConstants.recordDistance = recordDistance;
    }

    /**
     * Cache of the boolean flags stored in the WAY preference group, keyed by DATA_KEY names. A
     * key enters it on its first isBoolean or setBoolean call.
     */
    private static Map<String, Boolean> booleanMap = new ConcurrentHashMap<String, Boolean>();

    /**
     * Only loads the Kalman and filter settings; reinit is what restores the recording itself.
     */
    public static void init(Context mContext) {
        Log.d(TAG, "init......" + mContext);
        initKalmanSetting(mContext);
    }

    /**
     * Restores a recording after a restart, from the cache files named by the uuid and from
     * preferences. Any exception ends the restore and makes clear wipe the whole recording,
     * including a failed cast of a stored value to Boolean or Long. A null context does nothing.
     */
    public static void reinit(Context mContext) {
        Log.d(TAG, "reinit......");
        if (null != mContext) {
            try {
                locInfos = WayManager.getLocalPosesLsByUuid(getUuid(mContext));
                Log.i(TAG, "locInfos:" + getLocInfos().size());

                fixLocInfos = WayManager.getLocalFixPosesByUuid(getUuid(mContext));
                // getFixLocInfos creates fixLocInfos if loading gave null, so the thinning on the
                // next line receives a list.
                Log.i(TAG, "fixLocInfos:" + getFixLocInfos().size());
                showFixLocInfos = getShowLocInfos(fixLocInfos);
                if (null != showFixLocInfos) {
                    Log.i(TAG, "showFixLocInfos:" + getShowFixLocInfos().size());
                }
                List<String> pointListJson = SharedPreferencesUtils.readStringList(mContext,
                        DATA_KEY.WAY_POINTLIST.name());
                wayPointList = new CopyOnWriteArrayList<WayPointManager>();
                for (String json : pointListJson) {
                    // Every stored entry is counted here, even empty ones and ones toObject cannot
                    // parse. Only parsed waypoints are kept.
                    ++wayPointListIdx;
                    if (json == null || json.length() == 0) {
                        continue;
                    }
                    WayPointManager pointManager = WayPointManager.toObject(json);
                    if (pointManager != null) {
                        wayPointList.add(pointManager);
                    }
                }
                Log.i(TAG, "wayPointList:" + wayPointList.size());

                Map<String, ?> obj = SharedPreferencesUtils.readMap(mContext, DATA_KEY.WAY.name());
                // Only flags already in the cache are refreshed from the stored map, and each
                // value found is cast to Boolean.
                for (String key : booleanMap.keySet()) {
                    Object bool = obj.get(key);
                    if (null != bool) {
                        setBoolean(mContext, key, (Boolean) bool);
                    }
                }

                Object currentLocInfoObj = obj.get(DATA_KEY.WAY_CURRENT_LOCINFO.name());
                if (null != currentLocInfoObj) {
                    currenLocInfo = LocInfoManager.toObject(currentLocInfoObj + "");
                    Log.i(TAG, "currenLocInfo:" + currentLocInfoObj);
                }
                Object wayDirectFileNameObj = obj.get(DATA_KEY.WAY_DIRECT.name());
                if (null != wayDirectFileNameObj) {
                    Log.i(TAG, "wayDirectFileNameObj:" + wayDirectFileNameObj);
                    String wayDirectFileName = wayDirectFileNameObj + "";
                    if (null != wayDirectFileName && wayDirectFileName.length() > 0) {
                        // The stored value is the local save path written by setWayDirect. A route
                        // that loads is also made WayEditAndShowConstants.WAY_SHOWING.
                        wayDirect = WayManager.getLocalObjectByFilename(wayDirectFileName, true);
                        if (wayDirect != null) {
                            WayEditAndShowConstants.WAY_SHOWING = wayDirect;
                        }
                    }
                } else {
                    Log.i(TAG, "wayDirectFileNameObj:[" + wayDirectFileNameObj + "]");
                }
                Object timeOjb = obj.get(DATA_KEY.WAY_FIRSTLOC_TIME.name());
                if (null != timeOjb) {
                    // setFirstLocTime stores this value as a long, hence the cast.
                    firstLocInfoTime = (Long) timeOjb;
                    Log.i(TAG, "firstLocInfoTime:" + timeOjb);
                }

                timeOjb = obj.get(DATA_KEY.WAY_START_TIME.name());
                if (null != timeOjb) {
                    // Only startTime is restored here; startDirectTime keeps its in-memory value.
                    startTime = (Long) timeOjb;
                    Log.i(TAG, "startTime:" + timeOjb);
                }

            } catch (Exception e) {
                e.printStackTrace();
                clear(mContext);
            }
        }
    }

    /**
     * Existing lists are emptied in place, so code holding references to them sees them empty too.
     * The WAY preference group is cleared before the setters run, so the values they write are
     * what remains stored.
     */
    public static void clear(Context context) {
        Log.i(TAG, "clear()");
        if (null == fixLocInfos) {
            fixLocInfos = new CopyOnWriteArrayList<LocInfoManager>();
        } else {
            fixLocInfos.clear();
        }
        if (null == showFixLocInfos) {
            showFixLocInfos = new CopyOnWriteArrayList<LocInfoManager>();
        } else {
            showFixLocInfos.clear();
        }
        if (null == locInfos) {
            locInfos = new CopyOnWriteArrayList<LocInfoManager>();
        } else {
            locInfos.clear();
        }
        if (null == wayPointList) {
            wayPointList = new CopyOnWriteArrayList<WayPointManager>();
        } else {
            wayPointList.clear();
        }
        wayPointListIdx = 0;
        SharedPreferencesUtils.clear(context, DATA_KEY.WAY.name());
        // Every cached flag is reset to false first. The calls below then set the flags that need
        // a non-false value, and they are stored after the clear above.
        for (String key : booleanMap.keySet()) {
            setBoolean(context, key, false);
        }
        setFirstLoc(context, true);
        setRecording(context, false);
        setStarted(context, false);
        setCanClear(context, true);
        setFirstLocTime(context, 0);
        // With the uuid set to null, the next getUuid call generates a new identifier, so later
        // points go to new cache files. setStartTime(0) also sets startDirectTime to -1.
        setUuid(context, null);
        setStartTime(context, 0);
        setLastRecordTime(context, 0);
        setTotalRecordTime(context, 0);
        setCurrenLocInfo(context, null);
        setCurrenBetterLocInfo(context, null);
        setWayDirect(context, null);

        // These groups are separate from WAY, so the earlier clear of WAY does not reach them.
        SharedPreferencesUtils.clear(context, DATA_KEY.WAY_POINTLIST.name());
        SharedPreferencesUtils.clear(context, DATA_KEY.WAY_LOCINFOS.name());
        SharedPreferencesUtils.clear(context, DATA_KEY.WAY_FIXLOCINFOS.name());
        SharedPreferencesUtils.writeBoolean(context, DATA_KEY.WAY_SYS_NAVI_SETTING_KEY.toString(),
                DATA_KEY.NAVI_OPEN_SET.toString(), true);

        Log.i(TAG, "clear() ok");
    }

    public static boolean canClear(Context mContext) {
        return isBoolean(mContext, DATA_KEY.WAY_IS_CAN_CLEAR.name());
    }

    public static void setCanClear(Context mContext, boolean bool) {
        setBoolean(mContext, DATA_KEY.WAY_IS_CAN_CLEAR.name(), bool);
    }

    public static boolean isStarted(Context mContext) {
        return isBoolean(mContext, DATA_KEY.WAY_IS_STARTED.name());
    }

    public static void setStarted(Context mContext, boolean bool) {
        setBoolean(mContext, DATA_KEY.WAY_IS_STARTED.name(), bool);
    }

    public static boolean isRecording(Context mContext) {
        return isBoolean(mContext, DATA_KEY.WAY_IS_RECORDEDING.name());
    }

    public static void setRecording(Context mContext, boolean bool) {
        setBoolean(mContext, DATA_KEY.WAY_IS_RECORDEDING.name(), bool);
    }

    /**
     * Preferences are read only on the first lookup of a key. After that the cached value is
     * returned, even if preferences change by another path.
     */
    public static boolean isBoolean(Context mContext, String key) {
        if (booleanMap.get(key) == null) {
            booleanMap.put(key, SharedPreferencesUtils.readBoolean(mContext, DATA_KEY.WAY.name(), key));
        }
        return booleanMap.get(key).booleanValue();
    }

    /**
     * Updates the cache and preferences together, so isBoolean and reinit see the same value.
     */
    public static void setBoolean(Context mContext, String key, boolean bool) {
        Log.d(TAG, "setBoolean:" + key + "=" + bool);
        booleanMap.put(key, bool);
        SharedPreferencesUtils.writeBoolean(mContext, DATA_KEY.WAY.name(), key, bool);
    }

    public static void setFirstLoc(Context mContext, boolean bool) {
        setBoolean(mContext, DATA_KEY.WAY_IS_FIRSTLOC.name(), bool);
    }

    public static void setUuid(Context mContext, String uuid) {
        WayConstants.uuid = uuid;
        SharedPreferencesUtils.writeString(mContext, DATA_KEY.WAY.name(), DATA_KEY.WAY_UUID.name(), uuid);
    }

    /**
     * Checks the field first, then preferences, and otherwise builds a new value from the device
     * id plus a random UUID and persists it. A value found only in preferences is returned without
     * being stored in the field, so later calls read preferences again. The method is
     * synchronized, so two concurrent first calls cannot generate two different identifiers.
     */
    public static synchronized String getUuid(Context mContext) {
        String uuid_ = "";
        if (null != uuid && uuid.length() > 0) {
            return uuid;
        } else {
            uuid_ = SharedPreferencesUtils.readString(mContext, DATA_KEY.WAY.name(), DATA_KEY.WAY_UUID.name());
            if (null == uuid_ || uuid_.length() == 0) {
                uuid = DeviceUtil.getDeviceId(mContext) + UUID.randomUUID().toString();
                setUuid(mContext, uuid);
                uuid_ = uuid;
            }
        }
        return uuid_;
    }

    public static void setFirstLocTime(Context context, long firstLocInfoTime) {
        WayConstants.firstLocInfoTime = firstLocInfoTime;
        SharedPreferencesUtils.writeLong(context, DATA_KEY.WAY.name(), DATA_KEY.WAY_FIRSTLOC_TIME.name(),
                firstLocInfoTime);
    }

    /**
     * Reads preferences on each call, with v as the default when nothing is stored; no in-memory
     * copy of this value exists.
     */
    public static long getTotalRecordTime(Context mContext, long v) {
        return SharedPreferencesUtils.readLong(mContext, DATA_KEY.WAY.name(), DATA_KEY.WAY_TOTAL_RECORD_TIME.name(), v);
    }

    public static void setTotalRecordTime(Context mContext, long totalRecordTime) {
        SharedPreferencesUtils.writeLong(mContext, DATA_KEY.WAY.name(), DATA_KEY.WAY_TOTAL_RECORD_TIME.name(),
                totalRecordTime);
    }

    public static long getLastRecordTime(Context mContext, long v) {
        return SharedPreferencesUtils.readLong(mContext, DATA_KEY.WAY.name(), DATA_KEY.WAY_LAST_RECORD_TIME.name(), v);
    }

    public static void setLastRecordTime(Context mContext, long lastRecordTime) {
        SharedPreferencesUtils.writeLong(mContext, DATA_KEY.WAY.name(), DATA_KEY.WAY_LAST_RECORD_TIME.name(),
                lastRecordTime);
    }

    /**
     * Reads the stored value, not the startTime field; v is returned when nothing is stored.
     */
    public static long getStartTime(Context mContext, long v) {
        return SharedPreferencesUtils.readLong(mContext, DATA_KEY.WAY.name(), DATA_KEY.WAY_START_TIME.name(), v);
    }

    public static long getStartDirectTime() {
        return startDirectTime;
    }

    /**
     * A positive start time stamps startDirectTime with the current wall-clock time; zero or a
     * negative value sets it to -1.
     */
    public static void setStartTime(Context mContext, long startTime) {
        if (startTime > 0) {
            startDirectTime = System.currentTimeMillis();
        } else {
            startDirectTime = -1;
        }
        WayConstants.startTime = startTime;
        SharedPreferencesUtils.writeLong(mContext, DATA_KEY.WAY.name(), DATA_KEY.WAY_START_TIME.name(), startTime);
    }

    /**
     * A null location is stored as an empty string.
     */
    public static void setCurrenLocInfo(Context mContext, LocInfoManager currenLocInfo) {
        WayConstants.currenLocInfo = currenLocInfo;
        String newLocInfoJsonStr = "";
        if (null != currenLocInfo) {
            newLocInfoJsonStr = currenLocInfo.toNewString().toString();
        }
        SharedPreferencesUtils.writeString(mContext, DATA_KEY.WAY.name(),
                DATA_KEY.WAY_CURRENT_LOCINFO.name(), newLocInfoJsonStr);
    }

    public static void setCurrenBetterLocInfo(Context mContext, LocInfoManager currenBetterLocInfo) {
        WayConstants.currenBetterLocInfo = currenBetterLocInfo;
        String newLocInfoJsonStr = "";
        if (null != WayConstants.currenBetterLocInfo) {
            newLocInfoJsonStr = WayConstants.currenBetterLocInfo.toNewString().toString();
        }
        SharedPreferencesUtils.writeString(mContext, DATA_KEY.WAY.name(),
                DATA_KEY.WAY_CURRENT_BETTER_LOCINFO.name(), newLocInfoJsonStr);
    }

    /**
     * Kalman tuning values that initKalmanSetting overwrites. The 0.5 default of dt holds only
     * until init runs, which uses 0.1 when nothing is stored.
     */
    public static double dt = 0.5d;

    public static double measurementNoise = 1000.0d;

    public static double accelNoise = 100.0d;
    public static double thk = 100.0d;

    private static void initKalmanSetting(Context mContext) {
        // dt is stored as an int number of tenths. A stored 5 gives 0.5, and a missing value falls
        // back to 1, giving 0.1. The other values use their current field values as defaults.
        dt = SharedPreferencesUtils.readInt(mContext, "KALMAN", "DT", 1) / 10.0d;
        measurementNoise = SharedPreferencesUtils.readInt(mContext, "KALMAN", "MN", (int) measurementNoise);
        accelNoise = SharedPreferencesUtils.readInt(mContext, "KALMAN", "AN", (int) accelNoise);
        thk = SharedPreferencesUtils.readInt(mContext, "KALMAN", "THK", (int) thk);
        LocalConfig.useRadiusSet = SharedPreferencesUtils.readInt(mContext, "FILTER", "RADIUS",
                LocalConfig.useRadiusSet);
    }

    public static void writeKalmanSetting(Context mContext) {
        // Values are truncated to ints when written. dt 0.5 is written as 5 and reads back as 0.5,
        // but dt 0.25 is written as 2 and reads back as 0.2, and a noise of 12.7 becomes 12.
        SharedPreferencesUtils.writeInt(mContext, "KALMAN", "DT", (int) (dt * 10));
        SharedPreferencesUtils.writeInt(mContext, "KALMAN", "MN", (int) measurementNoise);
        SharedPreferencesUtils.writeInt(mContext, "KALMAN", "AN", (int) accelNoise);
        SharedPreferencesUtils.writeInt(mContext, "KALMAN", "THK", (int) thk);
        SharedPreferencesUtils.writeInt(mContext, "FILTER", "RADIUS", LocalConfig.useRadiusSet);
    }

    public static final String WAY_TEMP = "WAY_TEMP_";
    public static final String WAY_SAVE = "WAY_SAVE_";
    public static final String UPLOADED = "UPLOADED_";
    public static final String UPLOADED_WAY_TEMP = "UPLOADED_WAY_TEMP_";

    public static final String WAY_POSES = "WAY_POSES";
    public static final String WAY_FIX_POSES = "WAY_FIX_POSES";

    /**
     * Every use in this class passes name() or toString(), and since toString is not overridden
     * both return the constant's identifier. The strings held in the name field are therefore not
     * the stored keys: for example, WAY stores under "WAY", not "WayConstants".
     */
    public enum DATA_KEY {
        WAY_UUID("WAY_UUID"), WAY_IS_CAN_CLEAR("WAY_IS_CAN_CLEAR"), WAY_IS_RECORDEDING("WAY_IS_RECORDEDING"), WAY_IS_STARTED(
                "WAY_IS_STARTED"), WAY_LAST_RECORD_TIME("WayConstants.WAY_LAST_RECORD_TIME"), WAY_TOTAL_RECORD_TIME(
                "WayConstants.WAY_TOTAL_RECORD_TIME"), WAY_START_TIME("WayConstants.WAY_START_TIME"),

        WAY_IS_FIRSTLOC("WAY_IS_FIRSTLOC"), WAY_IS_USER_FORCE_RECORDEDING("WAY_IS_USER_FORCE_RECORDEDING"), WAY_CURRENT_LOCINFO(
                                                                                                                   "WAY_CURRENT_LOCINFO"),
        /** 优化后的点 */
        WAY_CURRENT_BETTER_LOCINFO("WAY_CURRENT_BETTER_LOCINFO"), WAY_DIRECT("WAY_DIRECT"),

        WAY("WayConstants"),

        WAY_LOCINFOS("WayConstants.WAY_LOCINFOS"), WAY_FIXLOCINFOS("WayConstants.WAY_FIXLOCINFOS"),

        WAY_POINTLIST("WayConstants.WAY_POINTLIST"), WAY_FIRSTLOC_TIME("WayConstants.WAY_FIRSTLOC_TIME"),

        WAY_SYS_NAVI_SETTING_KEY("WAY_SYS_NAVI_SETTING"), NAVI_GPS_ACCURACY_SET("NAVI_GPS_ACCURACY_SET"), NAVI_OPEN_SET(
                                                                                                                          "NAVI_OPEN_SET");

        private String name;

        private DATA_KEY(String name) {
            this.name = name;
        }
    }

}
