/*
 * Hands stored report records off for sending when told the report database changed. onChange
 * pauses the periodic check and counts the rows. When it flushes, it sends decrypted POST params
 * as one batch and each GET as its own task. It then deletes the rows it read and restarts the
 * check.
 */
package com.peldadex.wali.gamecenter.report;

import android.content.Context;
import android.util.Log;

import com.peldadex.wali.gamecenter.report.db.DBManager;
import com.peldadex.wali.gamecenter.report.db.ReportData;
import com.peldadex.wali.gamecenter.report.utils.AutoThreadFactory;
import com.peldadex.wali.gamecenter.report.utils.ReportUtils;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;

public class ReportDBObserver {
	Context mContext;

	public ReportDBObserver(Context context) {
		this.mContext = context;
	}

	/**
	 * When the CTA flag is set, nothing is read or sent; only a debug log is written.
	 */
	public void onChange(boolean selfChange) {
		if (ReportManager.getInstance().isCTAluseable) {
			if (ReportManager.getInstance().isDebugging)
				Log.e("ReportManager", "CTA mode");
		} else {
			if (ReportManager.getInstance().isDebugging)
				Log.e("ReportManager", "***** Report database is changed ***** selfChange="
						+ selfChange);
			if (DBManager.getReportDao() == null)
				return;

			ReportManager.getInstance().stopCheck();
			QueryBuilder<ReportData> builder = null;
			ArrayList<String> postSets = new ArrayList<String>();
			long len = 0;
			try {
				synchronized (ReportManager.mDBSyncObj) {
					builder = DBManager.getReportDao().queryBuilder();
				}
				if (builder != null)
					len = builder.count();
				if (ReportManager.getInstance().isDebugging)
					Log.e("ReportManager", "cursor count = " + len);
			} catch (Throwable th) {
				th.printStackTrace();
			}

			if (len <= 0) {
				ReportManager.getInstance().checkTime();
				return;
			}
			// A self change with 5 rows resets the check timer and skips the flush; with 7 rows it
			// flushes.
			if (selfChange)
				ResetCheck.run();

			// Self-triggered changes only flush once enough records have piled up
			if (len >= 7 || !selfChange) {
				try {
					String method;
					String methodValue;
					ArrayList<Long> ids = new ArrayList<Long>();
					for (ReportData data : builder.list()) {
						ids.add(data.getId());
						method = data.getMethod();
						methodValue = ReportUtils.decryptUrl(data.getParam());
						if ("post".equals(method)) {
							if (ReportManager.getInstance().isDebugging)
								Log.e("ReportManager", "POST cursor value = " + methodValue);
							postSets.add(methodValue);
						} else {
							if (ReportManager.getInstance().isDebugging)
								Log.e("ReportManager", "GET cursor value = " + methodValue);
							AutoThreadFactory.AppendTask(
									"_rr_", new InsertRecord(
											methodValue, ReportManager.REPORT_METHOD.GET), Thread.MAX_PRIORITY);
						}

					}
					// Deletion comes after the loop, so an exception on any row leaves every row
					// stored, while GET tasks already queued stay queued.
					if (ids.size() > 0) {
						synchronized (ReportManager.mDBSyncObj) {
							DBManager.getReportDao().deleteByKeyInTx(ids);
						}
					}

					if (postSets.size() > 0) {
						ReportManager.getInstance().postReport(postSets);
					}
				} catch (Throwable th) {
					if (ReportManager.getInstance().isDebugging)
						th.printStackTrace();

				}
			}

			// Reached after a flush and after a self change below the threshold, restarting the
			// check stopped earlier.
			ReportManager.getInstance().checkTime();
		}
	}

	private static final Runnable ResetCheck = new Runnable() {
		@Override
		public void run() {
			ReportManager.getInstance().resetCheckTime();
		}
	};
}
