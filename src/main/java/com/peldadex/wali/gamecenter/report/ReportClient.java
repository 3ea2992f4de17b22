/*
 * Declares shared string constants on an interface, which are implicitly public, static and final,
 * so callers use them directly.
 */
package com.peldadex.wali.gamecenter.report;

public interface ReportClient {
    String TRACK = "track";
    String BEGIN_INSTALL = "begininstall";
    String BEGIN_DOWNLOAD = "begindownload";
    String DOWNLOAD_PAUSE = "downloadPause";
    String DOWNLOAD_FAIL = "downloadFail";
    String DOWNLOAD_FINISH = "downloadfinish";
    String INSTALL_SUCCESS = "installsuccess";
    String OPEN_GAMECENTER = "op_newmsgcnt_";
}
