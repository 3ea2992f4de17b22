/*
 * Maps ReportData to and from REPORT_DATA rows for greenDAO. bindValues writes id, method and
 * param to statement slots 1 to 3. The readEntity methods read them back from cursor columns
 * offset, offset+1 and offset+2, in the same order as the Properties ordinals. After an insert,
 * updateKeyAfterInsert puts the new row id into the entity.
 */
package com.peldadex.wali.gamecenter.report.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO access to the REPORT_DATA table.
 */
public class ReportDataDao extends AbstractDao<ReportData, Long> {
    public static final String TABLENAME = "REPORT_DATA";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Method = new Property(1, String.class, "method", false, "METHOD");
        public final static Property Param = new Property(2, String.class, "param", false, "PARAM");
    }

    public ReportDataDao(DaoConfig config) {
        super(config);
    }

    public static void createTable(Database db) {
        // IF NOT EXISTS lets this run on an existing database. AUTOINCREMENT has SQLite assign _id
        // when the entity's id is null, which is how store inserts.
        db.execSQL("CREATE TABLE IF NOT EXISTS \"REPORT_DATA\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "\"METHOD\" TEXT,\"PARAM\" TEXT);");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, ReportData entity) {
        // Slots whose field is null stay cleared, so they are written as NULL instead of keeping
        // the previous entity's values.
        stmt.clearBindings();
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        if (entity.method != null) {
            stmt.bindString(2, entity.method);
        }
        if (entity.param != null) {
            stmt.bindString(3, entity.param);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ReportData entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // A NULL key column gives a null id, and hasKey then treats the entity as having no key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected ReportData readEntity(Cursor cursor, int offset) {
        ReportData entity = new ReportData(null, null, null);
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, ReportData entity, int offset) {
        entity.id = readKey(cursor, offset);
        entity.method = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.param = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
    }

    @Override
    protected Long updateKeyAfterInsert(ReportData entity, long rowId) {
        // Writes the generated rowid back, so the inserted entity now carries its key.
        entity.id = rowId;
        return rowId;
    }

    @Override
    protected Long getKey(ReportData entity) {
        return entity == null ? null : entity.id;
    }

    @Override
    protected boolean hasKey(ReportData entity) {
        return entity.id != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
