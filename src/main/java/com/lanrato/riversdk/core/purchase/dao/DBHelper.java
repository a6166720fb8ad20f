/*
 * Keeps purchase error reports in a local SQLite table, with one row per report id holding the
 * report map as JSON and its save time. A lazily created singleton owns one SQLiteOpenHelper,
 * which is built on the first saveData from the application context. saveData and getDatabase are
 * synchronized on the same instance, so writes are serialized.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrato.riversdk.common.log.LogHelper;

import org.json.JSONObject;

import java.util.Map;

/**
 * Local SQLite store of the purchase error reports (one row per report: its id and the report
 * map as JSON), so a failed purchase can still be traced when the remote report is lost.
 */
public class DBHelper {

    public static final String TAG = "DBHelper";

    public static final String DB_NAME = "riversdk_purchase.db";
    public static final int DB_VERSION = 1;
    public static final String TABLE_REPORT = "purchase_report";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_DATA = "data";
    public static final String COLUMN_TIME = "create_time";

    /**
     * volatile for the double-checked creation in getInstance.
     */
    private static volatile DBHelper instance = null;

    private OpenHelper mOpenHelper;

    private DBHelper() {
    }

    public static DBHelper getInstance() {
        if (instance == null) {
            synchronized (DBHelper.class) {
                if (instance == null) {
                    instance = new DBHelper();
                }
            }
        }
        return instance;
    }

    private synchronized SQLiteDatabase getDatabase(Context context) {
        if (mOpenHelper == null) {
            // The helper is built once from the first context passed in; later contexts are not
            // used for it.
            mOpenHelper = new OpenHelper(context.getApplicationContext());
        }
        return mOpenHelper.getWritableDatabase();
    }

    /**
     * Stores the report under its id; a report with the same id replaces the older one.
     */
    public synchronized void saveData(Context context, String id, Map<String, String> data) {
        if (context == null || id == null || data == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_ID, id);
            // A map such as {code=7} is stored as the text {"code":"7"}.
            values.put(COLUMN_DATA, new JSONObject(data).toString());
            values.put(COLUMN_TIME, System.currentTimeMillis());
            // CONFLICT_REPLACE on the id primary key deletes the older row and inserts this one.
            // Saving id A twice therefore leaves one row holding the newer data and time.
            getDatabase(context).insertWithOnConflict(TABLE_REPORT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            LogHelper.i(TAG, "saveData id = " + id);
        } catch (Exception e) {
            // Database and JSON errors are logged and swallowed, and the caller is not told that
            // the save failed.
            LogHelper.e(TAG, "saveData error: " + e);
        }
    }

    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_REPORT + " ("
                    + COLUMN_ID + " TEXT PRIMARY KEY, "
                    + COLUMN_DATA + " TEXT, "
                    + COLUMN_TIME + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version raise discards every stored report and rebuilds an empty table.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_REPORT);
            onCreate(db);
        }
    }
}
