/*
 * Declares shared string constants on an interface, so they can be referenced without any
 * instance.
 */
package com.peldadex.wali.gamecenter.report;

public interface ReportAction {
	
	public static final String GAMECENTER = "gamecenter";
	public static final String DOWNLOAD_TASK = "downloadtask";
	
	public static final String XM_CLIENT = "xm_client";
	public static final String XM_INSTALL = "xm_install";
	public static final String ADS_REPORT = "adsreport";
}
