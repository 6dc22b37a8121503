package com.teltalio.lshq.file.download;

/**
 * Progress of one download, called on the downloading thread.
 */
public interface DownloadProgressListener {
	void onStart(String url, long fileSize);

	/** size: the bytes of the file saved so far */
	void onDownloadSize(String url, int size);

	void onCompelete(String url);

	void onError(String url, String errorMessage);
}
