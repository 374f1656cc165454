/*
 * Way holds a route book's metadata, its track poses and its waypoints, and converts them to and
 * from a string-keyed map and fastjson JSON. The map constructor reads each field through
 * ToTypeUtils, decodes the waypoint strings with WayPointManager.toObject and sorts them, and
 * rebuilds the poses from the "poses" string. toInfoMap writes the metadata and a capped list of
 * waypoint strings, toFullMap adds the encoded poses, and the JSON methods serialize one of these
 * maps. address, fixPoints and wayPointCount are never read from or written to a map. Derived
 * getters turn spendMinute and length into hours, kilometres and a level from 1 to 5.
 */
package com.duowan.android.xianlu.biz.way.model;

import com.alibaba.fastjson.JSON;
import com.duowan.android.xianlu.biz.NoProguardInterface;
import com.duowan.android.xianlu.biz.way.utils.ToTypeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Way 路书信息
 */
public class Way implements NoProguardInterface {

    private static final String LTAG = Way.class.getSimpleName();

    protected String id;//路书Id
    protected String uuid;//路书Id
    protected String title = "";//路书名字

    protected String comments = "";
    protected String address = "";//起始地
    protected String frontImg = "";//路书首图url

    protected String recStartTime;//开始时间
    protected String recEndTime;//结束时间
    protected String createTime;//创建时间


    protected String authority = "";
    protected String authorityNick = "";//路书作者昵称
    protected String authorityLogo = "";//路书作者logo

    protected String uwRelCreateTime;//上一次更新时间


    protected int spendMinute = 0; //单位：分钟，路书总时间
    protected int spendDays = 0;


    protected int length = 0; //路书距离(单位：米)

    protected int wayPointCount = 0;//路书兴趣点（本地可能没有这些信息，只是一个计数）
    protected int status = 0;//路书状态
    protected int version = 0;//路书版本号
    protected boolean localChanged = false;//本地是否有变化，（这个一般是编辑过）


    protected String localSavePath = "";//路书文件的路径
    /**
     * The default applies only to the no-arg constructor; the map constructor always overwrites it
     * with whatever ToTypeUtils.toString returns for the "mod" key.
     */
    protected String mod = "PUBLIC";


    protected boolean isDownload = false;//判断路书是否下载
    protected int importSource;

    protected List<LocInfoManager> poses; //路书路线

    /**
     * Cleared by setPoses, so replacing the route drops any fix points set earlier.
     */
    protected List<LocInfoManager> fixPoints;//路书定位点
    protected List<String> tags;
    /**
     * After a map load this list is sorted in WayPointManager's natural order, which
     * Collections.sort requires it to define.
     */
    protected List<WayPointManager> wayPointList;

    /**
     * Leaves poses, tags, fixPoints and wayPointList null, and the string fields at their declared
     * defaults.
     */
    public Way() {

    }

    /**
     * A null map leaves every field at its default. For a non-null map, wayPointList is never null
     * and is empty when the key is absent. A "tags" or "wayPointList" value that is not a List
     * fails the unchecked cast with ClassCastException.
     */
    protected Way(Map<String, Object> map) {
        if (map != null) {
            id = ToTypeUtils.toString(map.get("id"));//路书Id
            uuid = ToTypeUtils.toString(map.get("uuid"));//路书Id

            comments = ToTypeUtils.toString(map.get("comments"));
            recStartTime = ToTypeUtils.toString(map.get("recStartTime"));//开始时间
            recEndTime = ToTypeUtils.toString(map.get("recEndTime"));//结束时间
            createTime = ToTypeUtils.toString(map.get("createTime"));//创建时间


            title = ToTypeUtils.toString(map.get("title"));

            frontImg = ToTypeUtils.toString(map.get("frontImg"));

            authority = ToTypeUtils.toString(map.get("authority"));
            authorityNick = ToTypeUtils.toString(map.get("authorityNick"));
            authorityLogo = ToTypeUtils.toString(map.get("authorityLogo"));


            uwRelCreateTime = ToTypeUtils.toString(map.get("uwRelCreateTime"));


            localSavePath = ToTypeUtils.toString(map.get("localSavePath"));
            mod = ToTypeUtils.toString(map.get("mod"));


            tags = (List<String>) map.get("tags");
            List<String> slist = (List<String>) map.get("wayPointList");
            wayPointList = new ArrayList<WayPointManager>();


            spendMinute = ToTypeUtils.toInt(map.get("spendMinute"));
            spendDays = ToTypeUtils.toInt(map.get("spendDays"));
            length = ToTypeUtils.toInt(map.get("length"));

            status = ToTypeUtils.toInt(map.get("status"));
            version = ToTypeUtils.toInt(map.get("version"));
            localChanged = ToTypeUtils.toBoolean(map.get("localChanged"));
            isDownload = ToTypeUtils.toBoolean(map.get("isDownload"));

            importSource = ToTypeUtils.toInt(map.get("importSource"));


            if (slist != null) {
                for (String w : slist) {
                    WayPointManager wayP = WayPointManager.toObject(w);

                    wayPointList.add(wayP);
                }
                // The sort runs after every entry has been added, so the stored order follows
                // WayPointManager's comparison rather than the order of the incoming list.
                Collections.sort(wayPointList);
            }
            // Reads the same "poses" key that toFullMap writes with
            // PosUtils.getLocInfoStringBuffer.
            poses = PosUtils.xyrFromString(ToTypeUtils.toString(map.get("poses")));
        }
    }

    public String getRecStartTime() {
        return recStartTime;
    }

    public void setRecStartTime(String recStartTime) {
        this.recStartTime = recStartTime;
    }

    public String getRecEndTime() {
        return recEndTime;
    }

    public void setRecEndTime(String recEndTime) {
        this.recEndTime = recEndTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }


    public int getSpendMinute() {
        return spendMinute;
    }

    public void setSpendMinute(int spendMinute) {
        this.spendMinute = spendMinute;
    }


    public void setSpendDays(int spendDays) {
        this.spendDays = spendDays;
    }

    public int getSpendDays() {
        return spendDays;
    }

    /**
     * Integer division first, then plus one: 0 or 59 minutes give 1, 60 gives 2, 120 gives 3, so
     * whole hours still gain an extra hour.
     */
    public int getSpendHour() {
        return (spendMinute / 60 + 1);
    }

    /**
     * Counts the list live on each call, unlike getWayPointCount, which can return a cached
     * number.
     */
    public int getWayPointNum() {
        return wayPointList == null ? 0 : wayPointList.size();
    }

    /**
     * length is in metres; the integer division by 10 truncates to tens of metres before the
     * double division, so 12345 becomes 1234 and then 12.34 km.
     */
    public double getWayKM() {
        return getLength() / 10 / 100d;
    }

    /**
     * One level per started 10 km, capped at 5: 0 to 9999 m gives 1, 10000 m gives 2, and 40000 m
     * or more gives 5.
     */
    public double getLevel() {
        int level = getLength() / 10000 + 1;
        return level <= 5 ? level : 5;

    }


    public Map<String, Object> toInfoMap() {
        return toInfoMap(500);
    }

    /**
     * Always contains a wayPointList key, possibly an empty list, and never poses; localSavePath
     * appears only when non-empty. The counter breaks after adding the maxWayPointNum-th entry, so
     * 25 points with a limit of 10 yield the first 10. A limit of 0 or less still yields one
     * entry, because the check runs after the first add.
     */
    public Map<String, Object> toInfoMap(int maxWayPointNum) {
        Map<String, Object> map = new HashMap<String, Object>();


        map.put("id", id);//路书Id
        map.put("uuid", uuid);//路书Id
        map.put("title", title);//路书名字

        map.put("recStartTime", recStartTime);//开始时间
        map.put("recEndTime", recEndTime);//结束时间
        map.put("createTime", createTime);//创建时间


        map.put("frontImg", frontImg);//路书首图url
        map.put("comments", comments);//路书描述


        map.put("authority", authority);
        map.put("authorityNick", authorityNick);//路书作者昵称
        map.put("authorityLogo", authorityLogo);//路书作者logo

        map.put("uwRelCreateTime", uwRelCreateTime);//上一次更新时间


        map.put("tags", tags);

        map.put("spendMinute", spendMinute); //路书总时间
        map.put("spendDays", spendDays);

        map.put("length", length); //路书距离

        map.put("status", status);//路书状态
        map.put("version", version);//路书版本号
        map.put("localChanged", localChanged);//本地是否有变化，这个一般是否编辑过
        map.put("isDownload", isDownload);
        map.put("importSource", importSource);


        map.put("mod", mod);
        if (localSavePath != null && localSavePath.length() > 0) {
            map.put("localSavePath", localSavePath);//路书文件的路径
        }

        List<String> slist = new ArrayList<String>();
        if (wayPointList != null) {
            int i = 1;
            for (WayPointManager wayPoint : wayPointList) {
                slist.add(wayPoint.toString());
                if (i >= maxWayPointNum) {
                    break;
                }
                i++;
            }
        }
        map.put("wayPointList", slist);
        return map;
    }


    /**
     * Same as toInfoMap(500), plus the poses list encoded into a single string.
     */
    public Map<String, Object> toFullMap() {
        Map<String, Object> map = toInfoMap();
        map.put("poses", PosUtils.getLocInfoStringBuffer(poses).toString());
        return map;
    }


    public String toJsonString() {
        return JSON.toJSONString(toFullMap());
    }

    /**
     * Removing "poses" leaves the same keys that toInfoMap(500) produces.
     */
    public String toNoPosesJsonString() {
        Map<String, Object> map = toFullMap();
        map.remove("poses");
        return JSON.toJSONString(map);
    }

    public String getPosesString() {
        return PosUtils.getLocInfoStringBuffer(poses).toString();
    }


    @Override
    public String toString() {
        // A short form for logs: at most 10 waypoints and no poses.
        Map<String, Object> map = toInfoMap(10);
        map.remove("poses");
        return JSON.toJSONString(map);
    }


    /**
     * A top-level JSON value that is not an object fails the cast; JSON that parses to null yields
     * a null Way through the map overload.
     */
    private static Way toObject(String string) {
        return Way.toObject((Map<String, Object>) JSON.parse(string));
    }

    private static Way toObject(Map<String, Object> map) {
        return map == null ? null : new Way(map);
    }


    public String getMod() {
        return mod;
    }

    public void setMod(String mod) {
        this.mod = mod;
    }


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getVersion() {
        return version;
    }


    public boolean isLocalChanged() {
        return localChanged;
    }

    public void setLocalChanged(boolean localChanged) {
        this.localChanged = localChanged;
    }


    public boolean isDownload() {
        return isDownload;
    }

    public void setIsDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }


    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public List<LocInfoManager> getFixPoses() {
        return fixPoints;
    }

    public void setFixPoints(List<LocInfoManager> fixPoints) {
        this.fixPoints = fixPoints;
    }

    public String getLocalSavePath() {
        return localSavePath;
    }

    public void setLocalSavePath(String localSavePath) {
        this.localSavePath = localSavePath;
    }

    public String getFrontImg() {
        return frontImg;
    }

    public void setFrontImg(String frontImg) {
        this.frontImg = frontImg;
    }

    public String getAuthority() {
        // Normalizes the sentinel values "-1", "" and "null" to null; toInfoMap still writes the
        // raw field.
        if (authority == null || authority.equals("-1") || authority.length() == 0 || authority.equals("null")) {
            return null;
        }
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }


    public String getAuthorityNick() {
        return authorityNick;
    }

    public void setAuthorityNick(String authorityNick) {
        this.authorityNick = authorityNick;
    }

    public String getAuthorityLogo() {
        return authorityLogo;
    }

    public void setAuthorityLogo(String authorityLogo) {
        this.authorityLogo = authorityLogo;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public List<WayPointManager> getWayPointList() {
        return wayPointList;
    }

    public void setWayPointList(List<WayPointManager> wayPointList) {
        this.wayPointList = wayPointList;
    }


    public List<LocInfoManager> getPoses() {
        return poses;
    }

    public void setPoses(List<LocInfoManager> poses) {
        fixPoints = null;
        this.poses = poses;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }


    /**
     * The list size is cached only while the stored count is zero. With a count of 0 and 3
     * waypoints, this returns 3 and keeps it, so it still returns 3 if the list later grows to 5;
     * setWayPointCount(0) forces a recount.
     */
    public int getWayPointCount() {

        if (wayPointCount == 0 && wayPointList != null) {
            wayPointCount = wayPointList.size();
        }
        return wayPointCount;
    }

    public void setWayPointCount(int wayPointCount) {
        this.wayPointCount = wayPointCount;
    }

    public String getUwRelCreateTime() {
        return uwRelCreateTime;
    }

    public void setUwRelCreateTime(String uwRelCreateTime) {
        this.uwRelCreateTime = uwRelCreateTime;
    }

    public int getImportSource() {
        return importSource;
    }

    public void setImportSource(int importSource) {
        this.importSource = importSource;
    }
}
