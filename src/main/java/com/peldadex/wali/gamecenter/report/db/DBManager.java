/*
 * Opens the greenDAO report database on the first init and keeps one shared DAO for it in a static
 * field. ReportManager.Init calls init before it builds the manager, and store uses the DAO inside
 * its lock.
 */
package com.peldadex.wali.gamecenter.report.db;

import android.content.Context;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Opens the report database once; getReportDao is null until init.
 */
public class DBManager {
    private static ReportDataDao sReportDao;

    public static synchronized void init(Context context) {
        // Later calls are ignored, so only the first context is used. The method is synchronized
        // so two threads cannot open the database twice.
        if (sReportDao == null) {
            DatabaseOpenHelper helper = new DatabaseOpenHelper(context.getApplicationContext(), "peldadex_report.db", 1) {
                @Override
                public void onCreate(Database db) {
                    ReportDataDao.createTable(db);
                }
            };
            sReportDao = new ReportDataDao(new DaoConfig(helper.getWritableDb(), ReportDataDao.class));
        }
    }

    public static ReportDataDao getReportDao() {
        return sReportDao;
    }
}
