/*
 * SQLiteOpenHelper that creates the thread_downlaod_info table and, on upgrade, drops and
 * recreates it. The table has one row per news_id with ten position columns, load_finish and an
 * operation time, and the helper logs through the ThreadDao that owns it.
 */
package com.lanlaria.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 类名称：DatabaseHelper.java 类描述：下载过程线程记录操作类. 
 */
class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * The owning DAO, used here only for its log method.
	 */
	final ThreadDao dao;

	public DatabaseHelper(ThreadDao threadDao, Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		this.dao = threadDao;
	}

	public void onCreate(SQLiteDatabase database) {
		// ThreadDao reads and writes these columns by literal name, so any rename, including the
		// downlaod and threed spellings, must be made in both classes.
		String sql = "create table thread_downlaod_info (_id integer primary key autoincrement, "
				+ "news_id text not null, "
				+ "position_one integer default 0,"
				+ "position_two integer default 0,"
				+ "position_threed integer default 0,"
				+ "position_four integer default 0,"
				+ "position_five integer default 0,"
				+ "position_six integer default 0,"
				+ "position_seven integer default 0,"
				+ "position_eight integer default 0,"
				+ "position_nine integer default 0,"
				+ "position_ten integer default 0,"
				+ "load_finish integer default 0,"
				+ "operation_time DataTime  );";
		database.execSQL(sql); // 执行建表脚本
        dao.log("\u521b\u5efa\u6570\u636e\u5e93\u8868 thread_downlaod_info");
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every stored offset is lost, so after an upgrade getThreadOffsets finds no row and each
		// download starts again from zeros.
		db.execSQL("DROP TABLE IF EXISTS thread_downlaod_info"); // 删除原表
        dao.log("\u5220\u9664\u65e7\u7248\u6570\u636e\u5e93\uff0c\u91cd\u65b0\u521b\u5efa thread_downlaod_info");
		onCreate(db); // 执行建表脚本
	}
}
