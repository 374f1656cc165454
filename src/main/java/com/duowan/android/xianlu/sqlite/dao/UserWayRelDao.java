/*
 * Data-access methods for the user–way relation table. Each method opens the helper's database,
 * runs one insert, update, delete or query, and closes the database again in a finally block.
 * Errors are caught and logged, so callers get a default result (-1, 0, false, an empty list or an
 * empty map) instead of an exception. Query filters start as "1=1" and add optional "and col=?"
 * parts, with a matching argument list. The delete and count methods also scope rows by the login
 * state from UserUtil: the current uid when logged in, or rows with an empty uid when logged out,
 * and the counts also limit those to this device.
 */
package com.duowan.android.xianlu.sqlite.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.duowan.android.xianlu.sqlite.WildManSQLiteOpenHelper;
import com.duowan.android.xianlu.sqlite.domain.UserWayRel;
import com.duowan.android.xianlu.util.DeviceUtil;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.date.DateUtils;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户线路关联表操作方法
 */
public class UserWayRelDao {

	private static final String tag = UserWayRelDao.class.getName();
	private static final String table = "tb_user_way_rel";

	/**
	 * Each DAO instance has one helper. Every method asks it for a database and closes that
	 * database before returning.
	 */
	private WildManSQLiteOpenHelper wmHelper;
	/**
	 * Read once, at construction. Only the counting queries use it, to limit rows to this device.
	 */
	private String deviceId;

	public UserWayRelDao(Context context) {
		wmHelper = new WildManSQLiteOpenHelper(context);
		deviceId = DeviceUtil.getDeviceId(context);
	}

	/**
	 * 添加一条用户线路关联记录
	 * 
	 * @param uwr
	 * @return
	 */
	public long addOne(UserWayRel uwr) {
		// Stays -1 when getWritableDatabase or the insert throws, which matches the value
		// SQLiteDatabase.insert itself returns on failure.
		long id = -1;
		SQLiteDatabase db = null;
		try {
			db = wmHelper.getWritableDatabase();
			id = db.insert(table, null, genContentValues(uwr));
		} catch (Exception e) {
			Log.e(tag, e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		Log.i(tag, "addOne, id=" + id);
		return id;
	}

	/**
	 * 检查线路是否存在
	 * 
	 * @param wayId
	 * @param wayUuid
	 * @param userWayRelType
	 * @return
	 */
	public boolean checkIfExist(String wayId, String wayUuid, Integer userWayRelType) {
		// Starting with "1=1" lets every optional filter begin with " and", whatever came before
		// it. When all three arguments are empty or null, the clause matches every row, so the
		// method returns true whenever the table holds any row at all.
		StringBuffer whereClause = new StringBuffer("1=1");
		List<String> argsList = new ArrayList<String>();
		if (StringUtil.isNotEmpty(wayId)) {
			whereClause.append(" and way_id=? ");
			argsList.add(wayId);
		}
		if (StringUtil.isNotEmpty(wayUuid)) {
			whereClause.append(" and way_uuid=? ");
			argsList.add(wayUuid);
		}
		if (userWayRelType != null) {
			whereClause.append(" and type=? ");
			argsList.add(String.valueOf(userWayRelType));
		}
		List<UserWayRel> uwrList = queryList(whereClause.toString(), argsList.toArray(new String[] {}));
		// queryList returns an empty list on error, so a failed query reads as "not found".
		boolean existRet = (uwrList == null || uwrList.isEmpty()) ? false : true;
		Log.i(tag, String.format("checkIfExist wayId=%s,wayUuid=%s,userWayRelType=%s,existRet=%s", wayId, wayUuid, userWayRelType,
				existRet));
		return existRet;
	}

	/**
	 * Maps the object's fields to columns and leaves ID to AUTOINCREMENT and mod_time unset.
	 * create_time is always the current time, formatted as "yyyy-MM-dd HH:mm:ss" text, whatever
	 * the object holds.
	 */
	private ContentValues genContentValues(UserWayRel uwr) {
		ContentValues cv = new ContentValues();
		cv.put("device_id", uwr.getDeviceId());
		cv.put("uid", uwr.getUid());
		cv.put("way_id", uwr.getWayId());
		cv.put("way_uuid", uwr.getWayUuid());
		cv.put("type", uwr.getType());
		cv.put("state", uwr.getState());
		cv.put("remark", uwr.getRemark());
		cv.put("create_time", DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
		return cv;
	}

	/**
	 * 添加用户线路关联列表
	 * 
	 * @param uwrList
	 */
	public void addList(List<UserWayRel> uwrList) {
		// Rows are inserted one by one with no transaction. A -1 result is only logged and the
		// loop goes on, while an exception ends the loop and keeps the rows already inserted.
		long id = -1;
		SQLiteDatabase db = null;
		if (uwrList != null && uwrList.size() > 0) {
			try {
				db = wmHelper.getWritableDatabase();
				for (UserWayRel uwr : uwrList) {
					id = db.insert(table, null, genContentValues(uwr));
					Log.i(tag, "addList, id=" + id);
				}
			} catch (Exception e) {
				Log.e(tag, e.getMessage());
			} finally {
				if (db != null) {
					db.close();
				}
			}
		} else {
			Log.e(tag, "addList fail, uwrList can not be null");
		}
	}

	/**
	 * 删除用户线路关联表记录
	 * 
	 * @param wayId
	 * @param wayUuid
	 * @param userWayRelType
	 * @return
	 */
	public boolean delete(String wayId, String wayUuid, Integer userWayRelType) {
		// When logged in, only rows with the current uid can match; when logged out, only rows
		// whose uid is empty or null. For example, uid "42" with wayUuid "abc" and type 2 gives "
		// 1=1 and uid=? and way_uuid=? and type=? " with args ["42","abc","2"].
		StringBuffer whereClause = new StringBuffer(" 1=1");
		List<String> argsList = new ArrayList<String>();
		if (UserUtil.isLogin()) {
			whereClause.append(" and uid=? ");
			argsList.add(String.valueOf(UserUtil.getLoginUid()));
		} else {
			whereClause.append(" and (uid='' or uid is null) ");
		}
		if (StringUtil.isNotEmpty(wayId)) {
			whereClause.append(" and way_id=? ");
			argsList.add(wayId);
		}
		if (StringUtil.isNotEmpty(wayUuid)) {
			whereClause.append(" and way_uuid=? ");
			argsList.add(wayUuid);
		}
		if (userWayRelType != null) {
			whereClause.append(" and type=? ");
			argsList.add(String.valueOf(userWayRelType));
		}
		Log.i(tag, String.format("delete sql=%s", whereClause.toString()));
		Log.i(tag, String.format("delete wayId=%s,wayUuid=%s,userWayRelType=%s", wayId, wayUuid, userWayRelType));
		String[] argsArr = argsList.toArray(new String[] {});
		Log.i(tag, "delete argsArr=" + argsArr);
		// The two-argument delete returns 0 both when nothing matched and on error, so both cases
		// come back as false here.
		int delRet = delete(whereClause.toString(), argsArr);
		boolean isDelete = delRet > 0 ? true : false;
		Log.i(tag, String.format("delete wayId=%s,wayUuid=%s,userWayRelType=%s,delRet=%s", wayId, wayUuid, userWayRelType, isDelete));
		return isDelete;
	}

	/**
	 * 删除用户线路关联表记录
	 * 
	 * @param sql
	 * @param argArr
	 */
	public void deleteBySql(String sql, String[] argArr) {
		SQLiteDatabase db = null;
		try {
			db = wmHelper.getWritableDatabase();
			// Runs the given statement text with its bind arguments. A failure is logged and not
			// reported to the caller.
			db.execSQL(sql, argArr);
		} catch (Exception e) {
			Log.e(tag, e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 删除用户线路关联表记录
	 * 
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public int delete(String whereClause, String[] whereArgs) {
		int delRet = 0;
		SQLiteDatabase db = null;
		try {
			db = wmHelper.getWritableDatabase();
			// Returns the number of rows removed. On Android, a null whereClause removes every row
			// of the table.
			delRet = db.delete(table, whereClause, whereArgs);
		} catch (Exception e) {
			Log.e(tag, e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		Log.i(tag, "delete, delRet=" + delRet);
		return delRet;
	}

	/**
	 * 修改用户线路关联表记录
	 * 
	 * @param uwr
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public int update(UserWayRel uwr, String whereClause, String[] whereArgs) {
		int uRet = 0;
		SQLiteDatabase db = null;
		try {
			db = wmHelper.getWritableDatabase();
			// Overwrites six columns and stamps mod_time with the current time, leaving device_id
			// and create_time as stored. A null field on uwr is written as NULL.
			ContentValues args = new ContentValues();
			args.put("uid", uwr.getUid());
			args.put("way_id", uwr.getWayId());
			args.put("way_uuid", uwr.getWayUuid());
			args.put("type", uwr.getType());
			args.put("state", uwr.getState());
			args.put("remark", uwr.getRemark());
			args.put("mod_time", DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
			uRet = db.update(table, args, whereClause, whereArgs);
		} catch (Exception e) {
			Log.e(tag, e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		Log.i(tag, "update, uRet=" + uRet);
		return uRet;
	}

	/**
	 * 查询用户线路关联表列表
	 * 
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public List<UserWayRel> queryList(String whereClause, String[] whereArgs) {
		return queryList(whereClause, whereArgs, null);
	}

	/**
	 * 查询用户线路关联表列表
	 * 
	 * @param whereClause
	 * @param whereArgs
	 * @param orderBy
	 * @return
	 */
	public List<UserWayRel> queryList(String whereClause, String[] whereArgs, String orderBy) {
		// Starts empty, so on error the caller gets an empty list, never null.
		List<UserWayRel> uwrList = new ArrayList<UserWayRel>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = wmHelper.getWritableDatabase();
			// A null column list selects every column, and a null orderBy leaves the order to
			// SQLite.
			c = db.query(table, null, whereClause, whereArgs, null, null, orderBy);
			while (c.moveToNext()) {
				UserWayRel uwr = new UserWayRel();
				// Both dates are stored as "yyyy-MM-dd HH:mm:ss" text by genContentValues and
				// update, and are parsed back here with the same pattern. mod_time stays empty
				// until the first update.
				String createTime = c.getString(c.getColumnIndex("create_time"));
				String modTime = c.getString(c.getColumnIndex("mod_time"));
				uwr.setCreateTime(DateUtils.stringToDate(createTime, "yyyy-MM-dd HH:mm:ss"));
				uwr.setId(c.getInt(c.getColumnIndex("ID")));
				uwr.setModTime(DateUtils.stringToDate(modTime, "yyyy-MM-dd HH:mm:ss"));
				uwr.setRemark(c.getString(c.getColumnIndex("remark")));
				uwr.setState(c.getString(c.getColumnIndex("state")));
				uwr.setType(c.getInt(c.getColumnIndex("type")));
				uwr.setUid(c.getString(c.getColumnIndex("uid")));
				uwr.setWayId(c.getString(c.getColumnIndex("way_id")));
				uwr.setWayUuid(c.getString(c.getColumnIndex("way_uuid")));
				uwr.setDeviceId(c.getString(c.getColumnIndex("device_id")));
				uwrList.add(uwr);
			}
		} catch (Exception e) {
			Log.e(tag, e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		Log.i(tag, "queryList, uwrList.size()=" + uwrList.size());
		return uwrList;
	}

	/**
	 * 查询用户线路关联表列表
	 * 
	 * @param type
	 */
	public List<UserWayRel> queryList(int type) {
		// Filters by type alone, with no uid or device condition, so rows of every user and device
		// are returned.
		List<UserWayRel> uwrList = queryList("type=?", new String[] { String.valueOf(type) });
		Log.i(tag, String.format("queryList, type=%s, uwrList.size()=%s", type, uwrList.size()));
		return uwrList;
	}

	/**
	 * 取户线路关联表中各个种类的数量
	 * 
	 * @return
	 */
	public Map<String, String> getAllWayTypeNum() {
		// Maps each type, as text, to its count of distinct way_uuid values, also as text. A type
		// with no matching rows is absent from the map rather than mapped to "0".
		Map<String, String> wayTypeNumMap = new HashMap<String, String>();
		SQLiteDatabase db = null;
		Cursor c = null;
		List<String> paramsList = new ArrayList<String>();
		try {
			String userId = UserUtil.getLoginUid();
			db = wmHelper.getWritableDatabase();
			StringBuffer sql = new StringBuffer();
			// Counting distinct way_uuid means a way stored several times under one type counts
			// once.
			sql.append("select t.type, count(distinct t.way_uuid) total from tb_user_way_rel t");

			if (UserUtil.isLogin()) {
				// When logged in, two sets of rows are counted. The first is the user's rows that
				// carry a way_id other than '0'. The second is this device's rows with no way_id
				// (null, empty or '0') that belong to the user or to nobody. For uid "42" on
				// device "d1" the args are ["42","42","d1"].
				sql.append(" where (uid=? and (t.way_id is not null and t.way_id != '0')) ");
				sql.append(" or ((uid=? or uid='' or uid is null) and (way_id='0' or way_id='' or way_id is null) and device_id=?) ");

				paramsList.add(String.valueOf(userId));
				paramsList.add(String.valueOf(userId));
				paramsList.add(deviceId);
			} else {
				// When logged out, only rows with no uid on this device are counted.
				sql.append(" where (uid='' or uid is null) and device_id=? ");
				paramsList.add(deviceId);
			}
			sql.append("group by t.type;");
			Log.i(tag, String.format("getAllTypeNum sql=%s, paramsList=%s", sql.toString(), JSON.toJSONString(paramsList)));

			c = db.rawQuery(sql.toString(), paramsList.toArray(new String[] {}));
			while (c.moveToNext()) {
				String type = c.getString(c.getColumnIndex("type"));
				String total = c.getString(c.getColumnIndex("total"));
				wayTypeNumMap.put(type, total);
			}
		} catch (Exception e) {
			Log.e(tag, e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		Log.i(tag, "getAllTypeNum, wayTypeNumMap=" + JSON.toJSONString(wayTypeNumMap));
		return wayTypeNumMap;
	}

	/**
	 * 取户线路关联表中某个种类的数量
	 * 
	 * @param userWayRelType
	 * @param excludeWayUuids
	 *            排除线路UUID
	 * @return
	 */
	public int getWayTypeNum(int userWayRelType, String excludeWayUuids) {
		// Stays 0 when no row matches or an error occurs.
		int wayTypeNum = 0;
		SQLiteDatabase db = null;
		Cursor c = null;
		List<String> paramsList = new ArrayList<String>();
		try {
			String userId = UserUtil.getLoginUid();
			db = wmHelper.getWritableDatabase();
			StringBuffer sql = new StringBuffer();
			sql.append("select t.type, count(distinct t.way_uuid) total from tb_user_way_rel t");

			// Unlike getAllWayTypeNum, the logged-in count here has no device-local branch. It
			// counts only the user's rows whose way_id is not null and not '0'.
			if (UserUtil.isLogin()) {
				sql.append(" where t.type=? ");
				sql.append(" and (uid=? and (t.way_id is not null and t.way_id != '0')) ");

				paramsList.add(String.valueOf(userWayRelType));
				paramsList.add(String.valueOf(userId));
			} else {
				sql.append(" where t.type=? ");
				sql.append(" and (uid='' or uid is null) and device_id=? ");

				paramsList.add(String.valueOf(userWayRelType));
				paramsList.add(deviceId);
			}

			// Each excluded uuid gets its own "?", and its arg is appended after the earlier ones
			// so placeholders and args stay in order. For example, "'a','b'" adds "and t.way_uuid
			// not in(?,?)" with args a and b.
			if (!StringUtil.isEmpty(excludeWayUuids)) {
				List<String> excludeList = splitWayUuids(excludeWayUuids);
				sql.append(" and t.way_uuid not in(");
				for (int i = 0; i < excludeList.size(); i++) {
					if (i > 0) {
						sql.append(",");
					}
					sql.append("?");
					paramsList.add(excludeList.get(i));
				}
				sql.append(") ");
			}
			sql.append("group by t.type;");
			Log.i(tag, String.format("getWayTypeNum sql=%s, paramsList=%s", sql.toString(), JSON.toJSONString(paramsList)));

			c = db.rawQuery(sql.toString(), paramsList.toArray(new String[] {}));
			while (c.moveToNext()) {
				String type = c.getString(c.getColumnIndex("type"));
				String total = c.getString(c.getColumnIndex("total"));
				// The query filters and groups by one type, so at most one row comes back. This
				// check guards the parse of its count.
				if (type.equals(String.valueOf(userWayRelType)) && StringUtil.isNotEmpty(total)) {
					wayTypeNum = Integer.parseInt(total);
				}
			}
		} catch (Exception e) {
			Log.e(tag, e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		Log.i(tag, String.format("getWayTypeNum, wayType=%s, wayTypeNum=%s", userWayRelType, wayTypeNum));
		return wayTypeNum;
	}

	/**
	 * 将逗号分隔的线路UUID串拆分为列表，去掉各项两侧的引号
	 * 
	 * @param wayUuids
	 * @return
	 */
	private static List<String> splitWayUuids(String wayUuids) {
		// Splits on commas, trims each item, strips one pair of matching single or double quotes
		// and turns a doubled quote inside into one. For example, " 'a', \"b\" ,c,'it''s' " gives
		// a, b, c, it's. Empty items, as in "a,,b", are dropped, and an item with unmatched quotes
		// is kept as it is.
		List<String> uuids = new ArrayList<String>();
		for (String item : wayUuids.split(",")) {
			String uuid = item.trim();
			if (uuid.length() >= 2 && uuid.startsWith("'") && uuid.endsWith("'")) {
				uuid = uuid.substring(1, uuid.length() - 1).replace("''", "'");
			} else if (uuid.length() >= 2 && uuid.startsWith("\"") && uuid.endsWith("\"")) {
				uuid = uuid.substring(1, uuid.length() - 1).replace("\"\"", "\"");
			}
			if (uuid.length() > 0) {
				uuids.add(uuid);
			}
		}
		return uuids;
	}

	/**
	 * 查询用户线路关联表所有线路ID
	 * 
	 * @return
	 */
	public List<String> getAllWayIdList() {
		List<String> wayIdList = new ArrayList<String>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = wmHelper.getWritableDatabase();
			StringBuffer sql = new StringBuffer();
			// Covers every user and device with no distinct, so a way stored in several rows
			// appears once per row. way_id is text in the version-2 table, so sorting follows text
			// order: "10" comes before "9".
			sql.append("select t.way_id from tb_user_way_rel t where (t.way_id is not null and t.way_id != '0') order by t.way_id;");
			Log.i(tag, String.format("getAllWayIdList sql=%s", sql.toString()));

			c = db.rawQuery(sql.toString(), null);
			while (c.moveToNext()) {
				String wayId = c.getString(c.getColumnIndex("way_id"));
				if (StringUtil.isNotEmpty(wayId)) {
					wayIdList.add(wayId);
				}
			}
		} catch (Exception e) {
			Log.e(tag, e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		Log.i(tag, "getAllWayIdList, wayIdList=" + JSON.toJSONString(wayIdList));
		return wayIdList;
	}

	/**
	 * 查询用户线路关联表中类型为1的所有用户ID集合，过滤用户ID为空和"0"的情况
	 * 
	 * @return
	 */
	public List<String> getAllLocalUserIdList() {
		List<String> userIdList = new ArrayList<String>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = wmHelper.getWritableDatabase();
			StringBuffer sql = new StringBuffer();
			// Empty uids pass this SQL filter, which excludes only NULL and '0'. The isNotEmpty
			// check in the loop below drops them.
			sql.append("select distinct t.uid from tb_user_way_rel t where t.type=1 and (t.uid is not null and t.uid!='0') order by t.uid;");
			Log.i(tag, String.format("getAllLocalUserIdList sql=%s", sql.toString()));

			c = db.rawQuery(sql.toString(), null);
			while (c.moveToNext()) {
				String uid = c.getString(c.getColumnIndex("uid"));
				if (StringUtil.isNotEmpty(uid)) {
					userIdList.add(uid);
				}
			}
		} catch (Exception e) {
			Log.e(tag, e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		Log.i(tag, "getAllLocalUserIdList, userIdList=" + JSON.toJSONString(userIdList));
		return userIdList;
	}
}
