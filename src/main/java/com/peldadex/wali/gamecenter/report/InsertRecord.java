package com.peldadex.wali.gamecenter.report;

import java.util.ArrayList;

/**
 * Makes one report: sends it, and stores it for a later send when that fails.
 */
public class InsertRecord implements Runnable {
    private final String mData;
    private final ReportManager.REPORT_METHOD mMethod;

    public InsertRecord(String data, ReportManager.REPORT_METHOD method) {
        mData = data;
        mMethod = method;
    }

    @Override
    public void run() {
        ReportManager manager = ReportManager.getInstance();
        // POST data goes through postReport, which stores it again itself when the send fails;
        // only a failed GET is stored here.
        if (mMethod == ReportManager.REPORT_METHOD.POST) {
            ArrayList<String> list = new ArrayList<>();
            list.add(mData);
            manager.postReport(list);
        } else if (!manager.sendGet(mData)) {
            manager.store(mMethod, mData);
        }
    }
}
