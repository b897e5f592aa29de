/*
 * Reads and writes EventEntity rows in the statistics table. Each method opens a new
 * StatisticsDBHelper, does its work and closes the database in finally, so no connection outlives
 * a call. Write methods report failure by returning false, and read methods by returning an empty
 * list or -1; exceptions never reach the caller. Content is stored as the entity's serialized
 * Event and turned back into an Event when rows are read.
 */
package com.jalmelio.sdk.statistics.event.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalmelio.sdk.statistics.db.StatisticsDBHelper;
import com.jalmelio.sdk.statistics.event.EventEntity;

import java.util.ArrayList;
import java.util.List;

public class EventStatisticsDAO {

	public static final String TABLE_NAME = "statistics";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_DELAY_TIME = "delay_time";
	public static final String COLUMN_CONTENT = "content";

	/**
	 * The row id is assigned by AUTOINCREMENT and is not copied back into the entity, so the
	 * entity keeps its previous id.
	 */
	public boolean insert(EventEntity entity) {
		boolean isSuccess = true;
		SQLiteDatabase db = null;
		try {
			db = new StatisticsDBHelper().getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(COLUMN_TYPE, entity.getType());
			values.put(COLUMN_DELAY_TIME, entity.getDelayTime());
			values.put(COLUMN_CONTENT, entity.serializeEvent());
			db.insert(TABLE_NAME, null, values);
		} catch (Exception e) {
			isSuccess = false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return isSuccess;
	}

	/**
	 * Inserts the entities one by one without a transaction. If one step throws, the rows already
	 * inserted stay and the method returns false.
	 */
	public boolean insert(List<EventEntity> entities) {
		boolean isSuccess = true;
		SQLiteDatabase db = null;
		try {
			db = new StatisticsDBHelper().getWritableDatabase();
			for (EventEntity entity : entities) {
				ContentValues values = new ContentValues();
				values.put(COLUMN_TYPE, entity.getType());
				values.put(COLUMN_DELAY_TIME, entity.getDelayTime());
				values.put(COLUMN_CONTENT, entity.serializeEvent());
				db.insert(TABLE_NAME, null, values);
			}
		} catch (Exception e) {
			isSuccess = false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return isSuccess;
	}

	/**
	 * Builds a single IN clause from the entity ids; for example, ids 3 and 7 give id IN (3, 7).
	 */
	public boolean delete(List<EventEntity> entities) {
		boolean isSuccess = true;
		SQLiteDatabase db = null;
		try {
			db = new StatisticsDBHelper().getWritableDatabase();
			String idsStr = getIds(entities);
			db.delete(TABLE_NAME, String.format("id IN %s", idsStr), null);
		} catch (Exception e) {
			isSuccess = false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return isSuccess;
	}

	/**
	 * Clears every row, then sets this table's sqlite_sequence counter to 0 so the next
	 * AUTOINCREMENT id starts at 1 again.
	 */
	public boolean deleteAll() {
		boolean isSuccess = true;
		SQLiteDatabase db = null;
		try {
			db = new StatisticsDBHelper().getWritableDatabase();
			db.delete(TABLE_NAME, null, null);
			// 重置自增量
			ContentValues values = new ContentValues();
			values.put("seq", 0);
			db.update("sqlite_sequence", values, "name=?",
					new String[] { EventStatisticsDAO.TABLE_NAME });
		} catch (Exception e) {
			isSuccess = false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return isSuccess;
	}

	/**
	 * Only the type column is written; delay time and content stay as stored.
	 */
	public boolean update(EventEntity entity) {
		boolean isSuccess = true;
		SQLiteDatabase db = null;
		try {
			db = new StatisticsDBHelper().getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(COLUMN_TYPE, entity.getType());
			db.update(TABLE_NAME, values, COLUMN_ID + " = ?", new String[] { ""
					+ entity.getId() });
		} catch (Exception e) {
			isSuccess = false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return isSuccess;
	}

	/**
	 * Performs the same per-row type update as the single form, looping over the list on one
	 * connection.
	 */
	public boolean update(List<EventEntity> entities) {
		boolean isSuccess = true;
		SQLiteDatabase db = null;
		try {
			db = new StatisticsDBHelper().getWritableDatabase();
			for (EventEntity entity : entities) {
				ContentValues values = new ContentValues();
				values.put(COLUMN_TYPE, entity.getType());
				db.update(TABLE_NAME, values, COLUMN_ID + " = ?",
						new String[] { "" + entity.getId() });
			}
		} catch (Exception e) {
			isSuccess = false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return isSuccess;
	}

	/**
	 * Returns up to sizeLimit rows of the given type whose delay_time is earlier than now, oldest
	 * id first. A delayed row stays hidden until its release time passes, while a row with delay
	 * time 0 is always eligible. Entities are rebuilt with the requested type and a delay time of
	 * 0.
	 */
	public List<EventEntity> query(int type, int sizeLimit) {
		List<EventEntity> entities = new ArrayList<>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = new StatisticsDBHelper().getReadableDatabase();
			cursor = db
					.query(TABLE_NAME, null, COLUMN_TYPE + " = ? AND "
							+ COLUMN_DELAY_TIME + " < ?", new String[] {
							type + "", System.currentTimeMillis() + "" }, null,
							null, COLUMN_ID, sizeLimit + "");
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
				byte[] content = cursor.getBlob(cursor
						.getColumnIndex(COLUMN_CONTENT));
				EventEntity entity = new EventEntity(id, type, content);
				entities.add(entity);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return entities;
	}

	/**
	 * Unlike query, reads every row regardless of type or delay and restores each row's stored
	 * type and delay time.
	 */
	public List<EventEntity> queryAll() {
		List<EventEntity> entities = new ArrayList<>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = new StatisticsDBHelper().getReadableDatabase();
			cursor = db.query(TABLE_NAME, null, null, null, null, null,
					COLUMN_ID, null);
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
				int type = cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE));
				long delayTime = cursor.getLong(cursor
						.getColumnIndex(COLUMN_DELAY_TIME));
				byte[] content = cursor.getBlob(cursor
						.getColumnIndex(COLUMN_CONTENT));
				EventEntity entity = new EventEntity(id, type, content);
				entity.setDelayTime(delayTime);
				entities.add(entity);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return entities;
	}

	/**
	 * -1 means the query failed or returned no row; a successful count over no matching rows is 0.
	 */
	public int count(int type) {
		String sql = String.format("SELECT count(*) FROM %s WHERE %s = ?",
				TABLE_NAME, COLUMN_TYPE);
		int count = -1;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = new StatisticsDBHelper().getReadableDatabase();
			cursor = db.rawQuery(sql, new String[] { type + "" });
			if (cursor.moveToNext()) {
				count = cursor.getInt(cursor.getColumnIndex("count(*)"));
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return count;
	}

	/**
	 * Collects the ids in list order for convert2DBArrayString.
	 */
	private String getIds(List<EventEntity> entities) {
		int[] ids = new int[entities.size()];
		for (int i = 0; i < entities.size(); i++) {
			ids[i] = entities.get(i).getId();
		}
		return convert2DBArrayString(ids);
	}

	/**
	 * Formats the ints as a parenthesised, comma-separated SQL list; for example, [5] gives (5)
	 * and an empty array gives ().
	 */
	private String convert2DBArrayString(int[] arr) {
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		for (int i = 0; i < arr.length; i++) {
			sb.append(arr[i]);
			if (i != arr.length - 1) {
				sb.append(", ");
			}
		}
		sb.append(")");
		return sb.toString();
	}
}
