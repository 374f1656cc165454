/*
 * Exercises a UserWayRelDao built from the test context by adding, updating, deleting and querying
 * UserWayRel rows, all with uid "1". Each test creates its own DAO and asserts nothing, so results
 * are read from printed output. Because delete and update target every row with uid "1", what the
 * query prints depends on which tests ran before it.
 */
package com.duowan.android.xianlu.test.sqlite;

import android.test.AndroidTestCase;

import com.alibaba.fastjson.JSON;
import com.duowan.android.xianlu.sqlite.dao.UserWayRelDao;
import com.duowan.android.xianlu.sqlite.domain.UserWayRel;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class UserWayRelDaoTest extends AndroidTestCase {

    public void testAddOne() {
        UserWayRelDao xlUwrDao = new UserWayRelDao(getContext());
        UserWayRel uwr = new UserWayRel();
        uwr.setRemark("第一条SQLite记录");
        uwr.setState("S0A");
        uwr.setType(1);
        uwr.setUid("1");
        uwr.setWayId("1");
        uwr.setWayUuid("adbcddkdakdjfkdsakjf");
        uwr.setDeviceId("dasfasfsdafd");

        // Prints whatever id addOne returns.
        long id = xlUwrDao.addOne(uwr);
        System.out.println("id=" + id);
    }

    public void testAddList() {
        UserWayRelDao xlUwrDao = new UserWayRelDao(getContext());

        List<UserWayRel> uwrList = new ArrayList<UserWayRel>();

        for (int i = 0; i < 5; i++) {
            UserWayRel uwr = new UserWayRel();
            // Remark numbering starts at 2 to follow testAddOne's first record. Each wayId wraps i
            // in 1s, e.g. i = 3 gives "131". A fresh random int, possibly negative, prefixes each
            // wayUuid, and deviceId is left unset.
            uwr.setRemark("第" + (i+2) + "条SQLite记录");
            uwr.setState("S0A");
            uwr.setType(1);
            uwr.setUid("1");
            uwr.setWayId("1" + i + "1");
            uwr.setWayUuid(new Random().nextInt() + "adbcddkdakdjfkdsakjf");

            uwrList.add(uwr);
        }

        xlUwrDao.addList(uwrList);
    }

    public void testDelete() {
        UserWayRelDao xlUwrDao = new UserWayRelDao(getContext());
        String whereClause = "uid=?";
        String[] whereArgs = new String[]{"1"};
        xlUwrDao.delete(whereClause,whereArgs);
    }

    public void testUpdate() {
        UserWayRelDao xlUwrDao = new UserWayRelDao(getContext());
        String whereClause = "uid=?";
        String[] whereArgs = new String[]{"1"};

        UserWayRel uwr = new UserWayRel();
        uwr.setRemark("第二条SQLite记录");
        uwr.setState("S0A");
        uwr.setType(1);
        uwr.setUid("1");
        uwr.setWayId("1");
        uwr.setWayUuid("ADIFJKLADSJFKDASF");

        // Writes this one object's values over every row matching uid = 1.
        xlUwrDao.update(uwr,whereClause,whereArgs);
    }

    public void testQuereyList() {
        UserWayRelDao xlUwrDao = new UserWayRelDao(getContext());

        List<UserWayRel> uwrList = xlUwrDao.queryList("uid=?", new String[]{"1"});

        for(UserWayRel uwr : uwrList) {
            System.out.println("uwr:" + JSON.toJSONString(uwr));
        }
    }
}
