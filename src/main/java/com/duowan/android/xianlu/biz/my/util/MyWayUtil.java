/*
 * Static helpers that prepare WayManager route lists for display and counting. They build joined
 * id or quoted uuid strings and format distance, duration and waypoint counts as Chinese unit
 * text. They also load local route lists by a numeric type code, and merge, deduplicate, insert
 * into and sort route lists keyed by uuid. Type codes tie the pieces together: getWaySortType
 * turns a code into a sort-type string, which sortList maps to a comparator. The insertion helpers
 * rebuild a uuid set from the target list on every call, so duplicates are judged against its
 * current contents, and the counting methods add local query sizes to counts from the passed
 * UserWayRelDao.
 */
package com.duowan.android.xianlu.biz.my.util;

import com.duowan.android.xianlu.biz.way.api.WayApi;
import com.duowan.android.xianlu.biz.way.compare.UserWayRelTimeComparator;
import com.duowan.android.xianlu.biz.way.compare.WayComparator;
import com.duowan.android.xianlu.biz.way.compare.WayCreateTimeComparator;
import com.duowan.android.xianlu.biz.way.compare.WayRecTimeComparator;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.sqlite.dao.UserWayRelDao;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.collection.ListUtil;
import com.duowan.android.xianlu.util.date.DateUtils;
import com.duowan.android.xianlu.util.log.Log;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyWayUtil {
    private static final String tag = MyWayUtil.class.getSimpleName();

    public static boolean isSelfWay(WayManager way) {
        // Short-circuits to false when nobody is logged in or the route has no authority;
        // otherwise the authority string must equal the login uid exactly.
        return UserUtil.isLogin() && StringUtil.isNotEmpty(way.getAuthority()) && way.getAuthority().equals(UserUtil.getLoginUid());
    }

    public static String getWayIds(List<WayManager> list) {
        // Routes with an empty id are skipped, and each kept id gets a trailing comma, so ids 7
        // and 9 give "7,9" after trimming. A null or empty list, or one whose ids are all empty,
        // yields "".
        StringBuffer wayIdsSb = new StringBuffer("");
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                WayManager way = list.get(i);
                if (!StringUtil.isEmpty(way.getId())) {
                    wayIdsSb.append(way.getId()).append(",");
                }
            }
        }

        String wayIds = wayIdsSb.toString();
        if (StringUtil.isNotEmpty(wayIds)) {
            // A non-empty buffer always ends in the separator comma, so dropping the last
            // character removes exactly that comma.
            wayIds = wayIds.substring(0, wayIds.length() - 1);
        }
        Log.i(tag, "getWayIds wayIds=" + wayIds);
        return wayIds;
    }

    public static String getWayUuids(List<WayManager> list) {
        // Works like getWayIds but wraps each uuid in single quotes, e.g. "'a','b'";
        // getRecordWayNum passes this quoted string on to userWayRelDao.getWayTypeNum.
        StringBuffer wayUuidsSb = new StringBuffer("");
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                WayManager way = list.get(i);
                if (!StringUtil.isEmpty(way.getUuid())) {
                    wayUuidsSb.append("'").append(way.getUuid()).append("',");
                }
            }
        }

        String wayUuids = wayUuidsSb.toString();
        if (StringUtil.isNotEmpty(wayUuids)) {
            wayUuids = wayUuids.substring(0, wayUuids.length() - 1);
        }
        Log.i(tag, "getWayUuids wayUuids=" + wayUuids);
        return wayUuids;
    }

    public static String getCompositeComment(WayManager way) {
        // Each of the three parts is built in its own try, so a failing getter only blanks its own
        // segment. The parts are joined with full-width commas, e.g. "1.5公里，2小时，12个路点", and a
        // failed part leaves an empty segment between commas.
        String distance = "";
        try {
            distance = getWayDistanceWithUnit(way);
        } catch (Exception e) {
            Log.e(tag, e.getMessage(), e);
        }

        String spendDay = "";
        try {
            spendDay = getSpendDayWithUnit(way);
        } catch (Exception e) {
            Log.e(tag, e.getMessage(), e);
        }

        String wayPointNum = "";
        try {
            wayPointNum = getWayPointNumWithUnit(way);
        } catch (Exception e) {
            Log.e(tag, e.getMessage(), e);
        }

        return String.format("%s，%s，%s", distance, spendDay, wayPointNum);
    }

    public static String getWayDistanceWithUnit(double wayLength) {
        String distance;
        // Lengths above 1000 are divided by 1000 and shown with at most one fraction digit in the
        // default locale, so 1549 gives "1.5公里". Lengths of 1000 or less are truncated to whole
        // meters, so 999.9 gives "999米" and exactly 1000 gives "1000米".
        if (wayLength > 1000) {
            NumberFormat format = NumberFormat.getInstance();
            format.setMaximumFractionDigits(1);
            distance = String.format("%s公里", format.format(wayLength / 1000));
        } else {
            distance = String.format("%s米", Integer.valueOf((int) wayLength));
        }
        return distance;
    }

    public static String getWayDistanceWithUnit(WayManager way) {
        return getWayDistanceWithUnit(way.getLength());
    }

    public static String getWayPointNumWithUnit(WayManager way) {
        String wayPointNum = getWayPointNum(way);
        return wayPointNum + "个路点";
    }

    public static String getWayPointNum(WayManager way) {
        String wayPointNum;
        // getWayPointNum is tried first, and getWayPointCount is used instead when that value
        // prints as "0" or when reading it throws.
        try {
            wayPointNum = String.valueOf(way.getWayPointNum());
            if ("0".equals(wayPointNum)) {
                wayPointNum = String.valueOf(way.getWayPointCount());
            }
        } catch (Exception e) {
            Log.e(tag, "获取路点数目getWayPointNum 错误，接着执行操作 getWayPointCount获取");
            wayPointNum = String.valueOf(way.getWayPointCount());
        }
        return wayPointNum;
    }

    public static String getSpendDayWithUnit(long spendMinute) {
        // Minutes above 1440 show the integer day quotient plus one, so 1500 gives 1+1 = "2天" and
        // exactly 2880 gives 2+1 = "3天". Above 60, hours are computed the same way, so 90 gives
        // "2小时" and 120 gives "3小时". Above 1, the raw minutes are shown; 1 or less, including
        // negative values, stays "0天".
        String spendDay = "0天";
        if (spendMinute > 24 * 60) {
            spendDay = String.format("%s天", Integer.valueOf((int) (spendMinute / (24 * 60)) + 1));
        } else if (spendMinute > 60) {
            spendDay = String.format("%s小时", Integer.valueOf((int) (spendMinute / (60)) + 1));
        } else if (spendMinute > 1) {
            spendDay = String.format("%s分钟", Integer.valueOf((int) (spendMinute)));
        }
        return spendDay;
    }

    public static String getSpendDayWithUnit(WayManager way) {
        return getSpendDayWithUnit(way.getSpendMinute());
    }

    public static String getUserHeadUrl(WayManager way) {
        // The author's logo is preferred. Without one, a controller URL is built from the author
        // uid and the current user's token, but only when UserUtil.isUidValid accepts that uid;
        // otherwise the result is "".
        String userHeadUrl = "";
        if (StringUtil.isNotEmpty(way.getAuthorityLogo())) {
            userHeadUrl = way.getAuthorityLogo();
        } else {
            String uid = way.getAuthority();
            if (UserUtil.isUidValid(uid)) {
                String token = UserUtil.getUserToken();
                userHeadUrl = UserUtil.getUserHeadControllerUrl(uid, token);
            }
        }
        return userHeadUrl;
    }

    public static List<WayManager> getLocalWayList(int wayType, UserWayRelDao userWayRelDao) {
        // Only types 1 and 3 load anything; every other type returns an empty list. Type 1 queries
        // the user's own local routes and then filters them, while type 3 queries downloaded
        // routes and keeps them unfiltered. An exception is logged, and whatever localWayList held
        // before the failure is returned.
        List<WayManager> localWayList = new ArrayList<WayManager>();

        long start = System.currentTimeMillis();
        try {
            if (wayType == 1 || wayType == 3) {
                String uid = UserUtil.getLoginUid();
                List<WayManager> queriedWayList;
                if (wayType == 1) {
                    queriedWayList = WayApi.queryMyLocalWayList(uid);
                } else {

                    queriedWayList = WayApi.queryDownloadLocalWayList(uid);
                }
                // 记录的线路只保留当前用户自己的线路
                if (wayType != 3) {
                    // The outer test excludes type 3, so in practice only type 1 results are
                    // filtered.
                    if (wayType == 1) {
                        String loginUid = String.valueOf(uid);
                        List<WayManager> filteredWayList = new ArrayList<WayManager>();
                        // Ownership is decided by isMyWay with the raw uid; loginUid exists only
                        // for the log message about each dropped route.
                        for (WayManager way : queriedWayList) {
                            if (way.isMyWay(uid)) {
                                filteredWayList.add(way);
                            } else {
                                Log.e(tag, "way.getAuthority()=" + way.getAuthority() + " uid=" + loginUid);
                            }
                        }
                        queriedWayList = filteredWayList;
                    }
                }
                localWayList = queriedWayList;
            }

            Log.i(tag, String.format("getLocalWayList step 1 localWayList.size()=%s, total used %s ms", localWayList.size(), (System.currentTimeMillis() - start)));
        } catch (Exception e) {
            Log.e(tag, "获取本地线路列表失败");
            Log.e(tag, e.getMessage(), e);
        }

        Log.i(tag, "getLocalWayList localWayList.size()=" + localWayList.size());
        return localWayList;
    }

    /**
     * 按类型获取本地线路
     */
    public static List<WayManager> getLocalWayListByType(int wayType) {
        // Codes 3, 1 and 2 select the download, record and import queries respectively. Any other
        // code, or a query that throws, leaves the empty list in place.
        List<WayManager> localTypeWayList = new ArrayList<WayManager>();

        String uid = UserUtil.getLoginUid();
        try {
            if (wayType == 3) {
                localTypeWayList = WayApi.queryDownloadLocalWayList(uid);
            } else if (wayType == 1) {
                localTypeWayList = WayApi.queryRecordLocalWayList(uid);
            } else if (wayType == 2) {
                localTypeWayList = WayApi.queryImportLocalWayList(uid);
            }
        } catch (Exception e) {
            Log.e(tag, "获取本地线路列表失败");
            Log.e(tag, e.getMessage(), e);
        }

        Log.i(tag, "getLocalWayListByType localTypeWayList.size()=" + localTypeWayList.size());
        return localTypeWayList;
    }

    /**
     * 合并本地与服务器线路列表，按uuid去重
     */
    public static List<WayManager> mergeWayList(List<WayManager> localWayList, List<WayManager> serverWayList) {
        // Local entries go into the map first and server entries second, so when both share a uuid
        // the server object replaces the local one. Within one list the last entry with a given
        // uuid wins. Null entries and entries with empty uuids are dropped, and because the map is
        // a HashMap the output order does not follow the input order.
        List<WayManager> allWayList = new ArrayList<WayManager>();

        Map<String, WayManager> wayMap = new HashMap<String, WayManager>();
        if (localWayList != null && localWayList.size() > 0) {
            Log.i(tag, "mergeWayList localWayList.size()=" + localWayList.size());
            for (WayManager wm : localWayList) {
                if (wm != null && StringUtil.isNotEmpty(wm.getUuid())) {
                    wayMap.put(wm.getUuid(), wm);
                }
            }
        }

        if (serverWayList != null && serverWayList.size() > 0) {
            Log.i(tag, "mergeWayList serverWayList.size()=" + serverWayList.size());
            for (WayManager wm : serverWayList) {
                if (wm != null && StringUtil.isNotEmpty(wm.getUuid())) {
                    wayMap.put(wm.getUuid(), wm);
                }
            }
        }

        if (wayMap.size() > 0) {
            WayManager[] values = wayMap.values().toArray(new WayManager[]{});
            if (values != null && values.length > 0) {
                for (int i = 0; i < values.length; i++) {
                    allWayList.add(values[i]);
                }
            }
        }
        Log.i(tag, "mergeWayList allWayList.size()=" + allWayList.size());
        return allWayList;
    }

    public static Set<String> getUuidSet(List<WayManager> wmList) {
        // The uuid of each element is added as is, so a null or empty uuid becomes a set member
        // too. A null list yields an empty set.
        Set<String> uuids = new HashSet<String>();
        if (wmList == null) {
            Log.w(tag, "addToList list is null");
        } else {
            for (WayManager wm : wmList) {
                uuids.add(wm.getUuid());
            }
        }
        return uuids;
    }

    public static String getWaySortType(int wayType) {
        // Code 1 maps to record time, 2 to import time, 3 to download time and 4 to favorite time.
        // Any other code, such as 0, falls back to "POP_LIST", and these strings are exactly what
        // sortList compares against.
        String sortType = "POP_LIST";
        if (1 == wayType) {
            sortType = "RECORD_TIME";
        } else if (3 == wayType) {
            sortType = "DOWNLOAD_TIME";
        } else if (4 == wayType) {
            sortType = "FAVORITE_TIME";
        } else if (2 == wayType) {
            sortType = "IMPORT_TIME";
        }
        return sortType;
    }

    /**
     * 将线路添加到链表尾部，idx = list.size() - 1
     */
    public static void addToList(List<WayManager> list, WayManager way) {
        if (list == null || way == null) {
            Log.w(tag, "addToList list or way is null");
        } else {
            // The way is appended only when no current element has the same uuid. The set is
            // rebuilt from the whole list on each call, so the cost grows linearly with list size.
            Set<String> wmUuidSet = getUuidSet(list);
            if (!wmUuidSet.contains(way.getUuid())) {
                list.add(way);
            } else {
                Log.w(tag, String.format("addToList uuid=%s already exist.", way.getUuid()));
            }
        }
    }

    /**
     * 加入到指定位置，idx从0开始，
     */
    public static void addToList(List<WayManager> list, int idx, WayManager way) {
        if (list == null || way == null) {
            Log.w(tag, "addToList list or way is null");
        } else {
            int size = list.size();
            // The index is clamped into [0, size], so with size 3 an idx of 10 becomes 3 (an
            // append) and -2 becomes 0; list.add therefore never gets an out-of-range index.
            if (idx >= size) {
                idx = size;
            } else if (idx < 0) {
                idx = 0;
            }

            Set<String> wmUuidSet = getUuidSet(list);
            if (!wmUuidSet.contains(way.getUuid())) {
                list.add(idx, way);
            } else {
                Log.w(tag, String.format("addToList uuid=%s already exist.", way.getUuid()));
            }
        }
    }

    /**
     * 添加到链表中，去重
     */
    public static void addToList(List<WayManager> destList, List<WayManager> addList) {
        if (destList == null || addList == null || addList.isEmpty()) {
            Log.w(tag, "addToList destList or addList is null");
        } else {
            // The set is built once from destList before the loop and never updated. As a result,
            // two addList elements that share a uuid absent from destList are both appended.
            Set<String> wmUuidSet = getUuidSet(destList);
            for (WayManager wm : addList) {
                if (!wmUuidSet.contains(wm.getUuid())) {
                    destList.add(wm);
                } else {
                    Log.w(tag, String.format("addToList uuid=%s already exist.", wm.getUuid()));
                }
            }
        }
    }

    /**
     * 添加到链表中，去重，将addList的元素按原顺序插入到destList的idx位置
     */
    public static void addToList(List<WayManager> destList, int idx, List<WayManager> addList) {
        if (destList == null || addList == null || addList.isEmpty()) {
            Log.w(tag, "addToList destList or addList is null");
        } else {
            int size = destList.size();
            if (idx >= size) {
                idx = size;
            } else if (idx < 0) {
                idx = 0;
            }

            Set<String> wmUuidSet = getUuidSet(destList);
            // Iterating addList from its end and inserting each element at the same idx pushes the
            // earlier ones in front. Tracing [a,b] into [x,y] at 1: b gives [x,b,y], then a gives
            // [x,a,b,y], so the original order is kept.
            for (int i = addList.size() - 1; i >= 0; i--) {
                WayManager wm = addList.get(i);
                if (!wmUuidSet.contains(wm.getUuid())) {
                    destList.add(idx, wm);
                } else {
                    Log.w(tag, String.format("addToList uuid=%s already exist.", wm.getUuid()));
                }
            }
        }
    }

    public static void removeDuplicateElement(List<WayManager> list) {
        // The list is rebuilt in place from getWayMap, which removes nulls and empty-uuid entries.
        // For a repeated uuid, the last element wins but takes the slot of the first occurrence,
        // so [a1,b,a2] becomes [a2,b]. An empty or null list is left as it is.
        if (!ListUtil.isNullOrEmpty(list)) {
            try {
                List<WayManager> wms = new ArrayList<WayManager>();
                Map<String, WayManager> wmMap = getWayMap(list);
                for (String wmUuid : wmMap.keySet()) {
                    wms.add(wmMap.get(wmUuid));
                }
                list.clear();
                list.addAll(wms);
            } catch (Exception e) {
                Log.e(tag, e.getMessage(), e);
            }
        }
    }

    private static Map<String, WayManager> getWayMap(List<WayManager> wmList) {
        // LinkedHashMap keeps the position of a key's first insertion when it is put again, which
        // is the ordering removeDuplicateElement depends on.
        Map<String, WayManager> wayMap = new LinkedHashMap<String, WayManager>();
        for (WayManager wm : wmList) {
            if (wm != null) {
                String uuid = wm.getUuid();
                if (StringUtil.isNotEmpty(uuid)) {
                    wayMap.put(uuid, wm);
                }
            }
        }
        return wayMap;
    }

    public static void sortList(String sortType, List<WayManager> wmList) {

        // A null or empty list returns before anything else runs, so nothing is sorted or printed.
        if (wmList == null || wmList.isEmpty()) {
            Log.w(tag, "sortList fail, the reason: wmList is empty");
            return;
        }

        Log.i(tag, String.format("sortType=%s, wmList.size()=%s", sortType, wmList.size()));

        // DOWNLOAD_TIME, POP_LIST and unknown strings leave comp null, so the order stays
        // unchanged but the list is still printed.
        WayComparator comp = null;
        if ("RECORD_TIME".equals(sortType)) {
            comp = new WayRecTimeComparator();
        } else if ("DOWNLOAD_TIME".equals(sortType)) {

        } else if ("FAVORITE_TIME".equals(sortType)) {
            comp = new UserWayRelTimeComparator();
        } else if ("IMPORT_TIME".equals(sortType)) {
            comp = new WayCreateTimeComparator();
        } else if ("POP_LIST".equals(sortType)) {

        }

        if (comp != null) {
            // Sorting ascending and then reversing produces descending order by the comparator's
            // key. Because the sort is stable, elements that compare equal end up in the reverse
            // of their original relative order.
            Collections.sort(wmList, comp); // 升序排序
            Collections.reverse(wmList); // 降序排序
        }

        printWayList(wmList);
    }

    private static void printWayList(List<WayManager> wmList) {
        if (wmList != null && !wmList.isEmpty()) {
            for (int i = 0; i < wmList.size(); i++) {
                WayManager wm = wmList.get(i);
                // Each route's record start date comes from getRecDate("START", wm) and is
                // formatted to the minute for the log line.
                String recStartTime = DateUtils.dateToString(wm.getRecDate("START", wm), "yyyy-MM-dd HH:mm");
                Log.i(tag, String.format("wayUuid=%s, wayId=%s, wayTitle=%s, recStartTime=%s, createTime=%s", wm.getUuid(), wm.getId(), wm.getTitle(), recStartTime, wm.getCreateTime()));
            }
        }
    }

    public static Map<String, Object> getParamMap(String queryUid, int wayType) {
        // Packs the query uid and the type code into a fresh HashMap, with wayType autoboxed to
        // Integer.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("queryUid", queryUid);
        param.put("wayType", wayType);
        return param;
    }

    public static int getDownloadWayNum(UserWayRelDao userWayRelDao) {
        int downloadNum = 0;
        // Counts downloaded routes for the login uid; a null query result counts as 0.
        List<WayManager> wmList = WayApi.queryDownloadLocalWayList(UserUtil.getLoginUid());
        if (wmList != null) downloadNum = wmList.size();
        return downloadNum;
    }

    public static int getRecordWayNum(UserWayRelDao userWayRelDao) {
        int recordNum = 0;

        String uid = UserUtil.getLoginUid();

        // The same list serves twice: its size is the local count, and its quoted uuid string is
        // passed to the DAO query.
        List<WayManager> recLocalWayList = WayApi.queryMyLocalWayList(uid);
        String recLocalWayUuids = getWayUuids(recLocalWayList);

        int recordInLocalNum = 0;
        if (recLocalWayList != null && !recLocalWayList.isEmpty()) {
            recordInLocalNum = recLocalWayList.size();
        }

        Log.i(tag, "getRecordWayNum recordInLocalNum=" + recordInLocalNum);

        int recordInServerNum = 0;
        if (UserUtil.isLogin()) {
            // The server-side type-1 count is added only for a logged-in user, so a guest's total
            // equals the local count. With 3 local routes and a DAO count of 5, the result is 8.
            recordInServerNum = userWayRelDao.getWayTypeNum(1, recLocalWayUuids);
        }

        recordNum = recordInLocalNum + recordInServerNum;

        Log.i(tag, String.format("getRecordWayNum recordInLocalNum=%s, recordInServerNum=%s", recordInLocalNum, recordInServerNum));
        return recordNum;
    }

    /**
     * 获取本地未同步的线路数量
     */
    public static int getLocalUnSyncRecordWayNum() {
        int unSyncRecordWayNum = 0;
        // A local recorded route with an empty id counts as unsynced; this is the same emptiness
        // test getWayIds uses to skip routes.
        List<WayManager> recLocalWayList = WayApi.queryMyLocalWayList(UserUtil.getLoginUid());
        if (recLocalWayList != null && !recLocalWayList.isEmpty()) {
            for (WayManager way : recLocalWayList) {
                if (StringUtil.isEmpty(way.getId())) {
                    unSyncRecordWayNum++;
                }
            }
        }

        Log.i(tag, "getLocalUnSyncRecordWayNum unSyncNum=" + unSyncRecordWayNum);
        return unSyncRecordWayNum;
    }

    public static int getFavoriteWayNum(UserWayRelDao userWayRelDao) {
        int favoriteNum = 0;
        // The DAO is asked for type 4 with a null uuid string, and only when logged in; otherwise
        // the count stays 0.
        if (UserUtil.isLogin()) {
            favoriteNum = userWayRelDao.getWayTypeNum(4, null);
        }
        Log.i(tag, String.format("getFavoriteWayNum favoriteNum=%s", favoriteNum));
        return favoriteNum;
    }
}
