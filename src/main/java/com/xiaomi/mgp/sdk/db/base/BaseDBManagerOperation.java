/*
 * Wraps one SQLiteOpenHelper with table-generic insert, delete, select and upsert calls. whereAnd
 * builds conditions as "column = ?" terms joined by AND, with the values bound as arguments. Each
 * public instance method is synchronized, but getBaseDBManagerOperation returns a new instance on
 * each call, so the lock only orders calls made through the same object.
 */
package com.xiaomi.mgp.sdk.db.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Table-generic queries over one database; rows come back as column name to text value.
 */
public class BaseDBManagerOperation {

    private final SQLiteOpenHelper helper;

    private BaseDBManagerOperation(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public static BaseDBManagerOperation getBaseDBManagerOperation(SQLiteOpenHelper helper) {
        return new BaseDBManagerOperation(helper);
    }

    public synchronized void save(String table, ContentValues values) {
        helper.getWritableDatabase().insert(table, null, values);
    }

    /**
     * Deletes the rows matching every column = value of where.
     */
    public synchronized void deleteAnd(String table, Map<String, String> where) {
        ArrayList<String> args = new ArrayList<>();
        // Java evaluates arguments left to right, so whereAnd fills args before toArray runs. An
        // empty map gives an empty condition, which SQLiteDatabase treats like null, so every row
        // is deleted.
        helper.getWritableDatabase().delete(table, whereAnd(where, args), args.toArray(new String[0]));
    }

    public synchronized ArrayList<Map<String, String>> findByAll(String table, ArrayList<String> columns) {
        return query(table, columns, null, null);
    }

    /**
     * The rows matching every column = value of idList exactly.
     */
    public synchronized ArrayList<Map<String, String>> allPrecisionFindByIdList(String table, Map<String, String> idList,
                                                                                 ArrayList<String> columns) {
        ArrayList<String> args = new ArrayList<>();
        String where = whereAnd(idList, args);
        // An empty map gives an empty condition, so every row matches, the same as findByAll.
        return query(table, columns, where, args.toArray(new String[0]));
    }

    /**
     * Updates the rows whose keyColumn equals the key in values, or inserts values when there is none.
     */
    public synchronized void addOrUpdate(String table, String keyColumn, ContentValues values, DataBaseTypeEnum type) {
        String key = values.getAsString(keyColumn);
        // Example: with keyColumn order_id and values holding order_id=A1, every row with order_id
        // A1 is overwritten. If none match, update returns 0 and save inserts a new row.
        int updated = helper.getWritableDatabase().update(table, values, keyColumn + " = ?", new String[]{key});
        if (updated == 0) {
            save(table, values);
        }
    }

    private String whereAnd(Map<String, String> where, ArrayList<String> args) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : where.entrySet()) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append(entry.getKey()).append(" = ?");
            args.add(entry.getValue());
        }
        return sb.toString();
    }

    private ArrayList<Map<String, String>> query(String table, ArrayList<String> columns, String where, String[] args) {
        ArrayList<Map<String, String>> rows = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query(table, columns.toArray(new String[0]), where, args,
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                Map<String, String> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // getString returns each value as text and null for NULL, so an integer column
                    // comes back as a string such as "3".
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        } finally {
            // Closed in finally so the cursor is released even if reading fails.
            cursor.close();
        }
        return rows;
    }
}
