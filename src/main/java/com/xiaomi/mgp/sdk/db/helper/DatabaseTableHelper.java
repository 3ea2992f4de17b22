package com.xiaomi.mgp.sdk.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's local database: pay results still to be sent to the server (mgp_pay_table) and
 * created orders still being queried (mgp_order_table).
 */
public class DatabaseTableHelper extends SQLiteOpenHelper {

    public DatabaseTableHelper(Context context) {
        // Version 1. onCreate runs only when mgp_sdk.db does not exist yet, and makes both tables.
        super(context, "mgp_sdk.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Neither table constrains order_id, so one order can have several rows.
        db.execSQL("CREATE TABLE mgp_pay_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " order_id TEXT, channel_id INTEGER, post_json TEXT, try_count INTEGER)");
        db.execSQL("CREATE TABLE mgp_order_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " order_id TEXT, order_state_code INTEGER, order_query_count INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
