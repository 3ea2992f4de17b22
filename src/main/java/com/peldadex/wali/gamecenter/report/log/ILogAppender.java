/*
 * Contract for a log sink: debug lines, errors with throwables, closing.
 */
package com.peldadex.wali.gamecenter.report.log;

public interface ILogAppender {

	void debug(String tag, String message);

	void error(String tag, String message, Throwable t);
	
	void close();
}
