/*
 * Owns the SQLite database that stores FileEntity rows through ORMLite and shares it as one
 * process-wide instance. Creating the schema builds the FileEntity table, and any version change
 * discards that table and builds it afresh.
 */
package com.jalmelio.downloader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.jalmelio.downloader.FileEntity;

import java.sql.SQLException;

/**
 * 用于创建下载的数据库，并提供升级功能
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "mx_download.db";
    /**
     * Raising this triggers onUpgrade on devices that have an older version, which deletes every
     * stored download record.
     */
    private static final int DATABASE_VERSION = 5;

    private static DatabaseHelper mInstance;
    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * 通过单例返回数据库链接
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        // The application context is kept so the singleton does not hold an activity; only the
        // context from the first call is ever used.
        context = context.getApplicationContext();
        if (mInstance == null) {
            mInstance = new DatabaseHelper(context);
        }
        return mInstance;
    }


    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

        try {

            TableUtils.createTable(connectionSource, FileEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }


    }


    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Drops the table whatever oldVersion and newVersion are; the true flag makes ORMLite
            // ignore errors such as the table not existing.
            TableUtils.dropTable(connectionSource, FileEntity.class, true);
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
