/*
 * Lifecycle states that a download context can be in.
 */
package com.sb.platform.core.downloadnew;

public enum DownloadStatus {
	STARTED,
	COMPLETED,
	FAILED,
	STOPED,
	PAUSED,
	RESUMED,
	CANCELLED,
	ABORTED,
	USER_OFFLINE,
	DONT_HAVE_FILE,
	RUNNING,
	DISCONNECTED,
	RETRY_LIMIT_EXCEEDED,
	NO_SLOT,
	CONNECTING;
}
