/*
 * Reads and writes the "model" table, where model reports wait until they can be sent. Each method
 * opens its own database through a new StatisticsDBHelper and closes it in finally. Failures are
 * reported through the return value instead of being thrown: false, null or -1.
 */
package com.jalmelio.sdk.statistics.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalmelio.sdk.statistics.db.StatisticsDBHelper;
import com.jalmelio.sdk.statistics.model.ModelEntity;

/**
 * The "model" table. Like EventStatisticsDAO, every method opens and closes its own database and
 * swallows exceptions.
 */
public class ModelStatisticsDAO {

    public static final String TABLE_NAME = "model";

    public boolean insert(ModelEntity entity) {
        // This starting value is always overwritten, by the insert result or by false in the
        // catch.
        boolean isSuccess = true;
        SQLiteDatabase db = null;
        try {
            // A new helper and connection on each call, so there is no long-lived handle to
            // manage. Each call pays the cost of opening the database.
            db = new StatisticsDBHelper().getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("data", entity.getJson());
            values.put("timestamp", entity.getTimestamp());
            values.put("act", entity.getAct());
            values.put("type", entity.getType());
            // Only the JSON and its act, type and timestamp are stored. SQLite assigns id, and
            // insert returns -1 on failure.
            isSuccess = db.insert(TABLE_NAME, null, values) != -1;
        } catch (Exception e) {
            isSuccess = false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return isSuccess;
    }

    public boolean delete(int id) {
        boolean isSuccess;
        SQLiteDatabase db = null;
        try {
            db = new StatisticsDBHelper().getWritableDatabase();
            // The id is bound as a String argument. Deleting an id that does not exist removes 0
            // rows and so returns false.
            isSuccess = db.delete(TABLE_NAME, "id = ?", new String[] { id + "" }) > 0;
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
     * The index-th row in id order, or null.
     */
    public ModelEntity query(int index) {
        ModelEntity entity = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = new StatisticsDBHelper().getReadableDatabase();
            // The offset counts rows in id order, starting at 0. With ids 3, 7 and 9, index 0
            // gives id 3, index 1 gives id 7, and index 3 finds no row, so the result is null.
            cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY id LIMIT 1 OFFSET ?",
                    new String[] { index + "" });
            if (cursor.moveToNext()) {
                // Columns are looked up by name, so their order in the table does not matter. A
                // missing column makes getColumnIndex return -1 and the read fail, which the catch
                // turns into null.
                entity = new ModelEntity(cursor.getInt(cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("data")),
                        cursor.getString(cursor.getColumnIndex("act")),
                        cursor.getString(cursor.getColumnIndex("type")),
                        cursor.getLong(cursor.getColumnIndex("timestamp")));
            }
        } catch (Exception e) {
        } finally {
            // The cursor is closed before its database, and each close is guarded because either
            // may still be null after an early exception.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return entity;
    }

    public int count() {
        // -1 stays only when the query fails, which keeps a failure apart from an empty table (0).
        int count = -1;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = new StatisticsDBHelper().getReadableDatabase();
            cursor = db.rawQuery("SELECT count(*) FROM " + TABLE_NAME, null);
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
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
}
