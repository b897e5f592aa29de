/*
 * Creates and versions the SQLite file that holds event and model statistics. onCreate builds both
 * tables. onUpgrade picks one path by the old version alone: from 6 it rebuilds the model table,
 * from 5 it adds the model table, and from anything below 5 it copies rows from three legacy
 * tables into the event table and then drops them. The three transfer methods run only inside that
 * last path, after the event table has been created. EventStatisticsDAO opens a fresh instance of
 * this helper for every call.
 */
package com.jalmelio.sdk.statistics.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalmelio.sdk.statistics.StatisticsConfig;
import com.jalmelio.sdk.statistics.event.EventEntity;
import com.jalmelio.sdk.statistics.event.db.EventStatisticsDAO;
import com.jalmelio.sdk.statistics.model.db.ModelStatisticsDAO;

public class StatisticsDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "mx_stat.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version as
	 * oldVersion; a device at version 6 then takes the model rebuild path.
	 */
	private static final int DATABASE_VERSION = 7;

	/**
	 * In event rows, type holds one of the EventEntity TYPE_ constants, delay_time holds an
	 * epoch-millisecond time compared against the current time by EventStatisticsDAO.query, and
	 * content holds the serialized event bytes.
	 */
	private static final String SQL_CREATE_TABLE_EVENT_STATISTICS = "CREATE TABLE IF NOT EXISTS "
			+ EventStatisticsDAO.TABLE_NAME + " ("
			+ EventStatisticsDAO.COLUMN_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ EventStatisticsDAO.COLUMN_TYPE + " INTEGER, "
			+ EventStatisticsDAO.COLUMN_DELAY_TIME + " INTEGER, "
			+ EventStatisticsDAO.COLUMN_CONTENT + " BLOB)";

	/**
	 * Model column names are literal strings here; only the table name comes from
	 * ModelStatisticsDAO.
	 */
	private static final String SQL_CREATE_TABLE_MODEL_STATISTICS = "CREATE TABLE IF NOT EXISTS "
			+ ModelStatisticsDAO.TABLE_NAME + " ("
			+ "id"
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "data" + " TEXT, "
			+ "timestamp" + " INTEGER, "
			+ "act" + " TEXT, "
			+ "type" + " TEXT )";

	/**
	 * The helper is opened with whatever context StatisticsConfig.getContext() returns at
	 * construction time.
	 */
	public StatisticsDBHelper() {
		super(StatisticsConfig.getContext(), DATABASE_NAME, null,
				DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE_EVENT_STATISTICS);
		db.execSQL(SQL_CREATE_TABLE_MODEL_STATISTICS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only oldVersion is checked, so an upgrade from 6 discards every stored model row while
		// event rows are kept.
		if (oldVersion == 6) {
			//model全表重建
			try {
				db.execSQL("DROP TABLE IF EXISTS " + ModelStatisticsDAO.TABLE_NAME);
				db.execSQL(SQL_CREATE_TABLE_MODEL_STATISTICS);
			} catch (Exception e) {

			} finally {
				db.execSQL("DROP TABLE IF EXISTS " + ModelStatisticsDAO.TABLE_NAME);
				db.execSQL(SQL_CREATE_TABLE_MODEL_STATISTICS);
			}
		} else if (oldVersion == 5) {
			// Version 5 files have no model table yet. Because the statement uses CREATE TABLE IF
			// NOT EXISTS, repeating it in finally does nothing once the first run has succeeded.
			try {
				db.execSQL(SQL_CREATE_TABLE_MODEL_STATISTICS);
			} catch (Exception e) {

			} finally {
				db.execSQL(SQL_CREATE_TABLE_MODEL_STATISTICS);
			}
		} else if (oldVersion < 5) {
			// 将旧有的表迁移到新表里
			try {
				// The event table must exist before the three transfers insert into it. Each
				// transfer maps one legacy table to a fixed type; for example, a multi_table row
				// becomes a TYPE_OFFLINE row with the same content bytes.
				db.execSQL(SQL_CREATE_TABLE_EVENT_STATISTICS);// 创建新表
				transferCacheDataOnUpgrade(db);// 转换cache数据
				transferDelayDataOnUpgrade(db);// 转换delay数据
				transferMultiDataOnUpgrade(db);// 转换multi数据
			} catch (Exception e) {
			} finally {
				// The finally block drops the old tables even when copying failed, so rows not yet
				// copied are lost. Creating the event and model tables keeps both present in either case.
				db.execSQL("DROP TABLE IF EXISTS " + "cache_table");
				db.execSQL("DROP TABLE IF EXISTS " + "delay_table");
				db.execSQL("DROP TABLE IF EXISTS " + "multi_table");
				db.execSQL(SQL_CREATE_TABLE_EVENT_STATISTICS);
				db.execSQL(SQL_CREATE_TABLE_MODEL_STATISTICS);
			}
		}
	}

	/**
	 * Copies each cache_table row's _content blob into a new event row typed TYPE_CACHE; no
	 * delay_time value is written for these rows.
	 */
	private void transferCacheDataOnUpgrade(SQLiteDatabase db) {
		// 获取原有数据
		Cursor cursor = db.query("cache_table", null, null, null, null, null,
				null);
		// 将信息插入到新表里
		while (cursor.moveToNext()) {
			byte[] content = cursor.getBlob(cursor.getColumnIndex("_content"));
			ContentValues values = new ContentValues();
			values.put(EventStatisticsDAO.COLUMN_TYPE,
					EventEntity.TYPE_CACHE);
			values.put(EventStatisticsDAO.COLUMN_CONTENT, content);
			db.insert(EventStatisticsDAO.TABLE_NAME, null, values);
		}
		cursor.close();
	}

	/**
	 * Works like the cache transfer, but also carries the legacy _delaytime value over, so delayed
	 * rows keep their original release time and are typed TYPE_DELAY.
	 */
	private void transferDelayDataOnUpgrade(SQLiteDatabase db) {
		// 获取原有数据
		Cursor cursor = db.query("delay_table", null, null, null, null, null,
				null);
		// 将信息插入到新表里
		while (cursor.moveToNext()) {
			long delayTime = cursor.getLong(cursor
					.getColumnIndex("_delaytime"));
			byte[] content = cursor.getBlob(cursor.getColumnIndex("_content"));
			ContentValues values = new ContentValues();
			values.put(EventStatisticsDAO.COLUMN_DELAY_TIME,
					delayTime);
			values.put(EventStatisticsDAO.COLUMN_TYPE,
					EventEntity.TYPE_DELAY);
			values.put(EventStatisticsDAO.COLUMN_CONTENT, content);
			db.insert(EventStatisticsDAO.TABLE_NAME, null, values);
		}
		cursor.close();
	}

	/**
	 * Copies each multi_table row's _content blob into a new event row typed TYPE_OFFLINE.
	 */
	private void transferMultiDataOnUpgrade(SQLiteDatabase db) {
		// 获取原有数据
		Cursor cursor = db.query("multi_table", null, null, null, null, null,
				null);
		// 将信息插入到新表里
		while (cursor.moveToNext()) {
			byte[] content = cursor.getBlob(cursor.getColumnIndex("_content"));
			ContentValues values = new ContentValues();
			values.put(EventStatisticsDAO.COLUMN_TYPE,
					EventEntity.TYPE_OFFLINE);
			values.put(EventStatisticsDAO.COLUMN_CONTENT, content);
			db.insert(EventStatisticsDAO.TABLE_NAME, null, values);
		}
		cursor.close();
	}
}
