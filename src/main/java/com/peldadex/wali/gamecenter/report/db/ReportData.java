package com.peldadex.wali.gamecenter.report.db;

/**
 * One stored report: its method ("get" or "post") and its encrypted data.
 */
public class ReportData {
    Long id;
    String method;
    String param;

    /**
     * A null id lets the database assign one on insert; the DAO then writes it back here.
     */
    public ReportData(Long id, String method, String param) {
        this.id = id;
        this.method = method;
        this.param = param;
    }

    public Long getId() {
        return id;
    }

    public String getMethod() {
        return method;
    }

    public String getParam() {
        return param;
    }
}
