/*
 * Storage contract for download contexts keyed by a context key string: it creates contexts from
 * remote and local file data, saves and reads them back, changes or removes their state, and lists
 * them as incomplete, finished or saved.
 */
package com.sb.platform.core.downloadnew;

import com.sb.platform.core.util.DownloadDetail;

import java.util.ArrayList;

public interface DataSource {
	ArrayList<DownloadContext> getIncompleteContexts();

	ArrayList<DownloadContext> getFinishedContexts();

	void removeCompletedDownloads();

	void removeIfCancelled(String contextKey);

	ArrayList<DownloadContext> getSavedContexts();

	DownloadContext getSavedContext(String contextKey);

	boolean removeState(String contextKey);

	void changeState(String contextKey, DownloadStatus downloadStatus);

	ArrayList<DownloadDetail> getDownloadDetails();

	void saveDownloadState(String contextKey, DownloadContext downloadContext);

	void createDownloadContext(String remoteUid, String absolutePath,
			String localFilePath, String fileName, long size, int partSize,
			boolean always);
}
