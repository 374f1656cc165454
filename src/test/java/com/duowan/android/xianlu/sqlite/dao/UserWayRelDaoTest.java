/*
 * Exercises UserWayRelDao on the Robolectric application in one ordered test. Three relations are
 * added, two of them identical. The test then checks existence, per-type counts and deletion on
 * the same dao, so each assertion depends on the adds and deletes before it.
 */
package com.duowan.android.xianlu.sqlite.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.duowan.android.xianlu.sqlite.domain.UserWayRel;
import com.duowan.android.xianlu.util.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserWayRelDaoTest {

	/**
	 * Builds a relation for this device with no uid set. The way id, uuid and type are passed
	 * through unchanged.
	 */
	private UserWayRel rel(Context context, String wayId, String uuid, int type) {
		UserWayRel uwr = new UserWayRel();
		uwr.setDeviceId(DeviceUtil.getDeviceId(context));
		uwr.setWayId(wayId);
		uwr.setWayUuid(uuid);
		uwr.setType(type);
		return uwr;
	}

	@Test
	public void addCheckCountAndDeleteRelations() {
		Context context = RuntimeEnvironment.getApplication();
		UserWayRelDao dao = new UserWayRelDao(context);
		assertTrue(dao.addOne(rel(context, "0", "u1", 1)) > 0);
		// This adds the same relation again. The later count of "1" for type 1 means the repeat
		// must not raise that count.
		dao.addOne(rel(context, "0", "u1", 1));
		dao.addOne(rel(context, "0", "u2", 4));

		assertTrue(dao.checkIfExist(null, "u1", 1));
		assertFalse(dao.checkIfExist(null, "u1", 4));
		Map<String, String> counts = dao.getAllWayTypeNum();
		assertEquals("1", counts.get("1"));
		assertEquals("1", counts.get("4"));
		assertEquals(1, dao.getWayTypeNum(4, null));
		// The only type-4 relation has uuid u2. Passing "'u2'" drops the count from 1 to 0, so
		// this argument names uuids to leave out, with the quotes as part of the string.
		assertEquals(0, dao.getWayTypeNum(4, "'u2'"));

		assertTrue(dao.delete(null, "u2", 4));
		assertFalse(dao.checkIfExist(null, "u2", null));
		// A second delete of the same relation returns false, so delete reports whether anything
		// was removed.
		assertFalse(dao.delete(null, "u2", 4));
	}
}
