/*
 * Creates and versions the local SQLite database "wildman.db", which holds one table of user–way
 * relations. On a fresh database the framework calls onCreate, which runs the version-2 CREATE
 * TABLE text. When the stored version is lower than DB_VERSION, the framework calls onUpgrade
 * instead. It walks the version numbers and, on reaching 2, rebuilds the table through a temporary
 * copy so an existing database ends up with the same column types as a new one. The table name
 * field is shared by the SQL builders and by every upgrade statement.
 */
package com.duowan.android.xianlu.sqlite;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class WildManSQLiteOpenHelper extends SQLiteOpenHelper {
	
	private static final String tag = WildManSQLiteOpenHelper.class.getName();

	// TODO 改变表结构时修改数据库版本
	private static int DB_VERSION = 2;
	/**
	 * During the upgrade this name with a "_temp" suffix holds the old table while the new one is
	 * created.
	 */
	private final String TB_USER_WAY_REL = "tb_user_way_rel"; 
	
	public WildManSQLiteOpenHelper(Context context) {
		super(context, "wildman.db", null, DB_VERSION);
		initCreateTableSql();
	}

	private void initCreateTableSql() {
		initCreateTbUserWayRelSql();
	}
	
	@SuppressWarnings("unused")
	private void initCreateTbUserWayRelSqlOld() {
		StringBuffer sql = new StringBuffer();
		sql.append("create table " + TB_USER_WAY_REL + "( ")
			.append("ID                   bigint(20) not null autoincrement comment '主键ID',")
			.append("device_id            varchar(128) not null comment '设备ID',")
			.append("uid                  bigint(20) not null comment '用户UID',")
			.append("way_id               int(11) comment '线路ID',")
			.append("way_uuid             varchar(128) not null comment '线路UUID，线路生成后就产生的一个UUID，全球唯一',")
			.append("type                 int(3) not null comment '类型: 1-走过的线路  2-导入的线路  3-下载的线路  4-收藏的线路',")
			.append("state                varchar(3) comment '有效状态，S0A-有效 S0X-无效',")
			.append("remark               varchar(256) comment '备注',")
			.append("create_time          datetime not null comment '创建时间',")
			.append("mod_time             datetime comment '修改时间',");
		sql.append("primary key (ID)").append(") comment '用户线路关联表'");
	}
	
	private String initCreateTbUserWayRelSql() {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE " + TB_USER_WAY_REL + " ( ")
			.append("	ID Integer PRIMARY KEY AUTOINCREMENT,")
			.append(" device_id VARCHAR(128) NOT NULL,")
			.append("	uid BIGINT(20),")
			.append("	way_id INT(11),")
			.append("	way_uuid VARCHAR(128) NOT NULL,")
			.append("	type INT(3) NOT NULL,")
			.append("	state VARCHAR(3),")
			.append("	remark VARCHAR(256),")
			.append("	create_time date NOT NULL,")
			.append("	mod_time date")
			.append(")");
		return sql.toString();
	}
	
	/**
	 * Compared with initCreateTbUserWayRelSql, uid and way_id become VARCHAR(128), device_id loses
	 * NOT NULL and both time columns become datetime. onCreate and the upgrade both build from
	 * this method, so new and upgraded databases end up with one definition.
	 */
	private String initCreateTbUserWayRelSqlVersion2() {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE " + TB_USER_WAY_REL + " ( ")
			.append("	ID Integer PRIMARY KEY AUTOINCREMENT,")
			.append(" device_id VARCHAR(128),")
			.append("	uid VARCHAR(128),")
			.append("	way_id VARCHAR(128),")
			.append("	way_uuid VARCHAR(128) NOT NULL,")
			.append("	type INT(3) NOT NULL,")
			.append("	state VARCHAR(3),")
			.append("	remark VARCHAR(256),")
			.append("	create_time datetime NOT NULL,")
			.append("	mod_time datetime")
			.append(")");
		return sql.toString();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Fresh installs get the version-2 layout directly, so the upgrade rebuild never runs for
		// them.
		String createTbUserWayRel = initCreateTbUserWayRelSqlVersion2();
		Log.i(tag, "onCreate createTbUserWayRel:" + createTbUserWayRel.toString());
		db.execSQL(createTbUserWayRel);
		Log.i(tag, "onCreate done");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		tableUpgradeUserWayRel(db, oldVersion, newVersion);
	}
	
	/**
	 * 升级用户线路关联表：版本2时通过临时表重建表结构并迁移数据
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	private void tableUpgradeUserWayRel(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The bound is inclusive, so the loop visits every version from the stored one up to the
		// target. For 1→2 it sees 1, which falls to default and does nothing, then 2, which runs
		// the rebuild. Case 2 therefore is the step that turns a version-1 table into the
		// version-2 layout.
		for (;oldVersion <= newVersion; oldVersion++) {
			switch (oldVersion) {
				case 2:
					// All four statements share one transaction. If any of them throws, the catch
					// logs it and endTransaction runs without setTransactionSuccessful, which
					// rolls back and leaves the original table and its data in place.
					db.beginTransaction();
					try {
						//设置表字段类型
						StringBuilder renameSql = new StringBuilder();
						// SQLite cannot change a column's type in place, so the old table is moved
						// aside under the _temp name, which frees the real name for the new
						// definition.
						renameSql.append("alter table ").append(TB_USER_WAY_REL).append(" rename to ").append(TB_USER_WAY_REL + "_temp");
						Log.i(tag, String.format("renameSql=%s", renameSql));
						db.execSQL(renameSql.toString());
						
						String createTbUserWayRel = initCreateTbUserWayRelSqlVersion2();
						Log.i(tag, String.format("createSql=%s", createTbUserWayRel));
						db.execSQL(createTbUserWayRel);
							
						// Every row is copied column by column, ID included, so existing ids are
						// kept. Old integer values are stored under the new text-affinity columns.
						StringBuilder insertSql = new StringBuilder();
						insertSql.append("insert into ").append(TB_USER_WAY_REL)
						.append("(ID,device_id,uid,way_id,way_uuid,type,state,remark,create_time,mod_time) select ")
						.append("ID,device_id,uid,way_id,way_uuid,type,state,remark,create_time,mod_time from ").append(TB_USER_WAY_REL + "_temp");
						Log.i(tag, String.format("insertSql=%s", insertSql));
						db.execSQL(insertSql.toString());
							
						//删除临时表
						StringBuilder dropSql = new StringBuilder();
						dropSql.append("drop table if exists ").append(TB_USER_WAY_REL + "_temp");
						Log.i(tag, String.format("dropSql=%s", dropSql));
						db.execSQL(dropSql.toString());
						
						// Reached only when every statement above succeeded, so only then is the
						// transaction committed.
						db.setTransactionSuccessful();
		            } catch (SQLException e) {
						Log.e(tag, e.getMessage(), e);
					} catch (Exception e) {
						Log.e(tag, e.getMessage(), e);
					} finally {
						db.endTransaction();
					}
					break;
				default:
					break;
			}
		}
	}
}
