/*
 * Callbacks through which DownloadManager reports, per URL, a download's start, progress,
 * completion and errors, and also an empty queue.
 */
package com.dorsabex.httpmanager;

public interface DownloadManagerInterface 
{
	public abstract void downloadManagerDownloadStarted(String downloadUrl);
	/**
	 * localFilePath is the download directory, a slash, and the URL's last segment.
	 */
	public abstract void downloadManagerDownloadCompleted(String downloadUrl, String localFilePath);
	public abstract void downloadManagerDownloadQueueEmpty();
	public abstract void downloadManagerBytesReceived(String downloadUrl, int totalbytes, int progress);
	public abstract void downloadManagerErrorOccured(String downloadUrl, String errCode, String errDescription);
}
