/*
 * Keeps per-download resume state in SQLite: one row per newsId holding ten offsets, indexed by
 * thread id, and a load_finish value. open must be called before any query or update, because they
 * all use the database field it sets. getThreadOffsets returns the ten offsets with load_finish at
 * index 10 and inserts an empty row when none exists, so that updateProgress and updateStatus,
 * which only update, have a row to change. Both update methods are synchronized on the DAO, so
 * download threads sharing one instance write one at a time, each inside its own transaction.
 */
package com.lanlaria.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.lanlaria.core.DownloadThread;
import com.lanlaria.core.Logger;

/**
 * 类描述：下载记录操作类
 */
public class ThreadDao {
	/**
	 * Created by the first open call and checked by later calls, so the helper is built at most
	 * once per DAO.
	 */
	private DatabaseHelper helper = null;
	private SQLiteDatabase database;
	private final Context context;
	/**
	 * Index i names the column for thread id i, so only thread ids 0 to 9 can store an offset.
	 */
	private final String[] positionColumns = { "position_one", "position_two",
			"position_threed", "position_four", "position_five",
			"position_six", "position_seven", "position_eight",
			"position_nine", "position_ten", };

	public ThreadDao(Context context) {
		this.context = context;
	}

    /**
     * 方法描述：关闭数据库资源
     *
     */
	public void close() {
        if (database != null){
            database.close();
            database = null;
        }
	}


    /**
     * 方法描述：创建一个数据库
     *
     */
	public void open(){
        if (helper == null){
            // The database name and version 30 decide when DatabaseHelper.onUpgrade drops and
            // recreates the table.
            helper = new DatabaseHelper(this, context, "mumayi_downlaod_jar_thread", null, 30);
            try {
                database = helper.getWritableDatabase();  //打开数据，升级数据库
            } catch (SQLiteException ex) {
                try {
                    // Fallback when no writable handle can be had; writes through a read-only
                    // handle fail, and the update methods then catch the failure and return false.
                    database = helper.getReadableDatabase();  //打开数据，只读
                } catch (Exception e) {
                    logError(e);
                    open();
                }
            }
        }
	}


    /**
     * 方法描述：判断数据是否存在
     * @param newsId   //下载应用编号
     *
     */
	public boolean isValidId(String newsId) {
		// Only the number of matching rows matters here; the selected column values are never
		// read.
		Cursor cursor = database.query("thread_downlaod_info",
				new String[] { "position_one", "position_two",
						"position_threed", "position_four", "position_five",
						"position_six", "position_seven", "position_eight",
						"position_nine", "position_ten", "load_finish" },
				"news_id=?", new String[] { String.valueOf(newsId) }, null, null, null);
		
		try {
			// Any number of matching rows, including duplicates from repeated inserts, gives true.
			if (cursor.getCount() == 0) {
				return false;
			} else if (cursor.moveToFirst()) {
				return true;
			}
		} finally {
			cursor.close();
		}
		
		return false;
	}

	
    /**
     * 方法描述：删除对应下载应用编号的下载数据，并重新添加一条空记录
     * @param newsId   //下载应用编号
     *
     */
	public void deleteCache(String newsId) {
		// Every row for newsId is removed, so the next getThreadOffsets reads all zeros from the
		// fresh row added below.
		database.delete("thread_downlaod_info", "news_id=?", new String[] { String.valueOf(newsId) });
		insert(newsId);
	}

    /**
     * 方法描述：添加一个下载记录信息
     * @param newsId   //下载应用编号
     *
     */
	public long insert(String newsId) {
		ContentValues values = new ContentValues();
		values.put("news_id", newsId);
		// Epoch milliseconds at insert time; nothing in this class reads the value back.
		values.put("operation_time", System.currentTimeMillis());

		// There is no existence check, so a second insert for the same newsId adds another row.
		// Updates then change every matching row, and getThreadOffsets reads the first one.
		// SQLiteDatabase.insert returns -1 on failure.
		long rowId = database.insert("thread_downlaod_info", null, values);
		log("\u6570\u636e\u6dfb\u52a0 " + rowId);
		return rowId;
	}

	
    /**
     * 方法描述：获取对应应用的下载进度
     * @param newsId： 应用id
     *
     */
	public long[] getThreadOffsets(String newsId) {
		// Indexes 0 to 9 hold the thread offsets in positionColumns order and index 10 holds
		// load_finish; all stay 0 when no row exists or the query throws, since the exception is
		// swallowed.
		long[] positions = new long[11];

		try {
			Cursor cursor = database.query("thread_downlaod_info",
					new String[] { "position_one", "position_two",
							"position_threed", "position_four",
							"position_five", "position_six", "position_seven",
							"position_eight", "position_nine", "position_ten",
							"load_finish" }, "news_id=?", new String[] { String.valueOf(newsId) }, null,
					null, null);

			// With no row, the caller gets zeros this time and an empty row is inserted for later
			// updates to write into.
			if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
				cursor.close();
				insert(newsId);
			} else {

				positions[0] = cursor.getLong(cursor
						.getColumnIndex("position_one"));
				positions[1] = cursor.getLong(cursor
						.getColumnIndex("position_two"));
				positions[2] = cursor.getLong(cursor
						.getColumnIndex("position_threed"));
				positions[3] = cursor.getLong(cursor
						.getColumnIndex("position_four"));
				positions[4] = cursor.getLong(cursor
						.getColumnIndex("position_five"));
				positions[5] = cursor.getLong(cursor
						.getColumnIndex("position_six"));
				positions[6] = cursor.getLong(cursor
						.getColumnIndex("position_seven"));
				positions[7] = cursor.getLong(cursor
						.getColumnIndex("position_eight"));
				positions[8] = cursor.getLong(cursor
						.getColumnIndex("position_nine"));
				positions[9] = cursor.getLong(cursor
						.getColumnIndex("position_ten"));
				positions[10] = cursor.getLong(cursor
						.getColumnIndex("load_finish"));

				cursor.close();
			}
		} catch (Exception e) {
		}
		return positions;
	}

	/**
	 * 存储对应线程位置的下载进度
	 */
	public synchronized boolean updateProgress(long position, String newsId, int threadId, DownloadThread downloadThread) {
        try {
            // A paused thread writes nothing, so the stored offset keeps the last value written
            // before the pause and false tells the caller nothing was saved.
            if (downloadThread.isPaused()) {
                return false;
            }
            database.beginTransaction();

            // threadId must be 0 to 9 to index positionColumns. Otherwise the exception is caught,
            // the transaction ends without success and false is returned. Only the column name is
            // concatenated; both values are bound.
            String command = "update thread_downlaod_info set " + positionColumns[threadId] + " =  ? where news_id=?";
            // For threadId 2 and position 5000 this sets position_threed to 5000 on every row
            // whose news_id matches.
            Object[] bindArgs = {position, newsId};
            database.execSQL(command, bindArgs);

            database.setTransactionSuccessful();
            database.endTransaction();
            return true;
        } catch (Exception e) {
            logError(e);
            // Ending without setTransactionSuccessful rolls the update back.
            database.endTransaction();
        }
        return false;
	}
	
	/**
	 * 更新下载完成标志
	 */
	public synchronized boolean updateStatus(int index, String newsId) {
		try {
			database.beginTransaction();
			
			// The index is stored as given, with no range check, and getThreadOffsets later
			// returns it at position 10.
			String command = "update thread_downlaod_info set load_finish =? where news_id=?";
			Object[] bindArgs = { index, newsId };
			database.execSQL(command, bindArgs);

			database.setTransactionSuccessful();
			database.endTransaction();
			return true;
		} catch (Exception e) {
			logError(e);
			database.endTransaction();
		}
		return false;
	}


    /**
     * Package-visible so that DatabaseHelper can log table creation and upgrade through the DAO.
     */
    final void log(String string) {
        Logger.info(getClass().toString(), string);
    }

    private void logError(Throwable throwable){
        Logger.logThrowable(getClass().toString(), throwable);
    }
	
}
