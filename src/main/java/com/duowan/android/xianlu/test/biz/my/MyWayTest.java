/*
 * Builds sample route data in memory for tests and screens. getMyWayList returns four fixed raw
 * maps, and getSingleWayInfo returns one map with the same keys. getWayManagerList and
 * getSingleWayManager fill WayManager objects, mixing text derived from the caller's startID with
 * Random values. The methods read no shared mutable state, so they can be called in any order, and
 * each call builds new objects.
 */
package com.duowan.android.xianlu.test.biz.my;

import android.util.Log;

import com.duowan.android.xianlu.biz.way.model.WayManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MyWayTest {
    /**
     * Class name used as the Android log tag when building a WayManager throws.
     */
    private static final String tag = MyWayTest.class.getName();

    private static int count = 0;

    /**
     * Every map carries the same ten keys, and spendMinute is hours times 60, e.g. 48 * 60 = 2880
     * for the first entry; length and wayPointNum repeat the numbers written into each comments
     * text, and all four share one wayUuid value.
     */
    public static List<Map> getMyWayList() {
        List<Map> myWayList = new ArrayList<Map>();
        Map map1 = new HashMap();
        map1.put("ID", 1);
        map1.put("frontImg", "http://g.hiphotos.baidu.com/baike/c0%3Dbaike150%2C5%2C5%2C150%2C50/sign=12f73e6fd31b0ef478e5900cbcad3abf/f636afc379310a55052ca8b5b64543a982261062.jpg");
        map1.put("title", "丹霞山徒步穿越");
        map1.put("comments", "50公里|2天，29路点");
        map1.put("length", 50);
        map1.put("spendMinute", 48 * 60);
        map1.put("wayPointNum", 29);
        map1.put("wayId", 1);
        map1.put("wayUuid", "ADFADSF");
        map1.put("userHead", "http://images.example/avatar/default-head");

        myWayList.add(map1);

        Map map2 = new HashMap();
        map2.put("ID", 2);
        map2.put("frontImg", "http://g.hiphotos.baidu.com/baike/c0%3Dbaike150%2C5%2C5%2C150%2C50/sign=12f73e6fd31b0ef478e5900cbcad3abf/f636afc379310a55052ca8b5b64543a982261062.jpg");
        map2.put("title", "大夫山徒步穿越");
        map2.put("comments", "8公里|0.5天，10路点");
        map2.put("length", 8);
        map2.put("spendMinute", 12 * 60);
        map2.put("wayPointNum", 10);
        map2.put("wayId", 2);
        map2.put("wayUuid", "ADFADSF");
        map2.put("userHead", "http://images.example/avatar/default-head");
        myWayList.add(map2);

        Map map3 = new HashMap();
        map3.put("ID", 3);
        map3.put("frontImg", "http://g.hiphotos.baidu.com/baike/c0%3Dbaike150%2C5%2C5%2C150%2C50/sign=12f73e6fd31b0ef478e5900cbcad3abf/f636afc379310a55052ca8b5b64543a982261062.jpg");
        map3.put("title", "东西冲徒步穿越");
        map3.put("comments", "10公里|1天，12路点");
        map3.put("length", 10);
        map3.put("spendMinute", 24 * 60);
        map3.put("wayPointNum", 12);
        map3.put("wayId", 3);
        map3.put("wayUuid", "ADFADSF");
        map3.put("userHead", "http://images.example/avatar/default-head");
        myWayList.add(map3);

        Map map4 = new HashMap();
        map4.put("ID", 4);
        map4.put("frontImg", "http://g.hiphotos.baidu.com/baike/c0%3Dbaike150%2C5%2C5%2C150%2C50/sign=12f73e6fd31b0ef478e5900cbcad3abf/f636afc379310a55052ca8b5b64543a982261062.jpg");
        map4.put("title", "武当山徒步穿越");
        map4.put("comments", "80公里|3天，45路点");
        map4.put("length", 80);
        map4.put("spendMinute", 72 * 60);
        map4.put("wayPointNum", 45);
        map4.put("wayId", 4);
        map4.put("wayUuid", "ADFADSF");
        map4.put("userHead", "http://images.example/avatar/default-head");
        myWayList.add(map4);

        return myWayList;
    }

    /**
     * Only ID, the count query parameter appended to frontImg, title and comments vary with the
     * argument, e.g. ID 7 appends count=7; length, wayId and the other values stay fixed.
     */
    public static Map<String, Object> getSingleWayInfo(int ID) {
        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("ID", ID);
        map1.put("frontImg", "http://g.hiphotos.baidu.com/baike/c0%3Dbaike150%2C5%2C5%2C150%2C50/sign=12f73e6fd31b0ef478e5900cbcad3abf/f636afc379310a55052ca8b5b64543a982261062.jpg?count=" + ID);
        map1.put("title", "丹霞山徒步穿越" + ID);
        map1.put("comments", "50公里|2天，29路点" + ID);
        map1.put("length", 50);
        map1.put("spendMinute", 48 * 60);
        map1.put("wayPointNum", 29);
        map1.put("wayId", 1);
        map1.put("wayUuid", "ADFADSF");
        map1.put("userHead", "http://images.example/avatar/default-head");

        ID++;
        return map1;
    }

    /**
     * Produces eight entries per call because i runs from startID to startID + 7, but the text
     * fields, the id and the spendMinute multiplier all come from startID, so the entries differ
     * only in their random values.
     */
    public static List<WayManager> getWayManagerList(int startID) {
        List<WayManager> myWayList = new ArrayList<>();
        Random lRandom = new Random();
        try {
            for (int i = startID; i < startID + 8; i++) {
                WayManager way = new WayManager();
                way.setAddress("丹霞山徒步穿越" + startID);
                way.setAuthority("1");
                way.setComments("50公里|2天，29路点" + startID);
                way.setFrontImg("http://g.hiphotos.baidu.com/baike/c0%3Dbaike150%2C5%2C5%2C150%2C50/sign=12f73e6fd31b0ef478e5900cbcad3abf/f636afc379310a55052ca8b5b64543a982261062.jpg?index=" + startID);
                // The id is startID + 1 as a string, e.g. startID 5 gives "6".
                way.setId(String.valueOf(startID + 1));
                way.setLocalSavePath("");
                // nextInt(200) yields 0..199, so spendMinute falls in 0..199 * startID; startID 0
                // always gives 0, and a negative startID gives non-positive minutes.
                way.setSpendMinute(lRandom.nextInt(200) * startID);
                way.setTags(null);
                way.setRecStartTime("2015-09-01 15:20:21");
                way.setTitle("丹霞山徒步穿越" + startID);
                // The current time in milliseconds plus a random long, written as a decimal
                // string; the sum can wrap, so the value may be negative.
                way.setUuid(String.valueOf(System.currentTimeMillis() + lRandom.nextLong()));
                // length ranges over 0..49, and the waypoint count on the next line over 0..39.
                way.setLength(lRandom.nextInt(50));
                way.setWayPointCount(lRandom.nextInt(40));
                myWayList.add(way);
            }
        } catch (Exception e) {
            // An exception from any setter is logged, and the entries added before it are still
            // returned.
            Log.e(tag, e.getMessage(), e);
        }

        return myWayList;
    }

    /**
     * Follows the same field rules as one entry of getWayManagerList, except that authority is a
     * random 0..3 as a string instead of a fixed "1"; on an exception, the partly filled object is
     * returned.
     */
    public static WayManager getSingleWayManager(int startID) {
        Random lRandom = new Random();
        WayManager way = new WayManager();
        try {
            way.setAddress("丹霞山徒步穿越" + startID);
            way.setAuthority(String.valueOf(lRandom.nextInt(4)));
            way.setComments("50公里|2天，29路点" + startID);
            way.setFrontImg("http://g.hiphotos.baidu.com/baike/c0%3Dbaike150%2C5%2C5%2C150%2C50/sign=12f73e6fd31b0ef478e5900cbcad3abf/f636afc379310a55052ca8b5b64543a982261062.jpg?index=" + startID);
            way.setId(String.valueOf(startID + 1));
            way.setLocalSavePath("");
            way.setSpendMinute(lRandom.nextInt(200) * startID);
            way.setTags(null);
            way.setRecStartTime("2015-09-01 15:20:21");
            way.setTitle("丹霞山徒步穿越" + startID);
            way.setUuid(String.valueOf(System.currentTimeMillis() + lRandom.nextLong()));
            way.setLength(lRandom.nextInt(50));
            way.setWayPointCount(lRandom.nextInt(40));
        } catch (Exception e) {
            Log.e(tag, e.getMessage(), e);
        }

        return way;
    }


}
