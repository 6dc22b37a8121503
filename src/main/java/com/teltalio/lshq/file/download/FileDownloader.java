/*
 * Downloads one URL into a file on the calling thread, resuming from the byte count FileService
 * stored. download reads that count and drops it if the local file is missing or shorter. It asks
 * for the rest with a Range header and writes each chunk at its offset, saving the new count after
 * every chunk. onPause, onReStart and cancel, called from other threads, set flags under the
 * object's lock, and the read loop checks them between chunks. When the stream ends the record is
 * deleted.
 */
package com.teltalio.lshq.file.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 文件下载: fetches url into dir/saveName on the calling thread (params, when given, are
 * posted as a form). A file begun before goes on from the length FileService recorded.
 */
public class FileDownloader {
	private static final int TIMEOUT = 30000;
	private FileService fileService;
	private String url;
	private File saveFile;
	private Map<String, Object> params;
	private boolean pause = false;
	private boolean cancel = false;

	public FileDownloader(FileService fileService, String url, File dir,
			String saveName, Map<String, Object> params) {
		this.fileService = fileService;
		this.url = url;
		this.params = params;
		if (saveName == null || saveName.length() == 0) {
			String path = url.split("\\?")[0];
			saveName = path.substring(path.lastIndexOf('/') + 1);
			if (saveName.length() == 0)
				saveName = "download";
		}
		if (!dir.exists())
			dir.mkdirs();
		this.saveFile = new File(dir, saveName);
	}

	public void download(DownloadProgressListener listener) throws Exception {
		long done = fileService.getData(url);
		// A record of 5000 bytes with a file of only 3000 bytes, or no file at all, restarts from
		// 0.
		if (!saveFile.exists() || saveFile.length() < done)
			done = 0;

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		RandomAccessFile file = null;
		InputStream in = null;
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (done > 0)
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			if (params != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				StringBuilder sb = new StringBuilder();
				for (String key : params.keySet()) {
					if (sb.length() > 0)
						sb.append("&");
					Object value = params.get(key);
					sb.append(key + "=" + URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
				}
				OutputStream out = conn.getOutputStream();
				out.write(sb.toString().getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			// 200 means the server sent the whole file and ignored Range, so the offset resets to
			// 0 and the file is truncated below; 206 keeps the offset.
			if (code == HttpURLConnection.HTTP_OK) {
				done = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("下载失败(" + code + ")");
			}
			long length = conn.getContentLength();
			// Content length is the remaining part, e.g. done 5000 plus 3000 gives 8000; -1 when
			// the server does not report it.
			long fileSize = length < 0 ? -1 : done + length;
			listener.onStart(url, fileSize);

			file = new RandomAccessFile(saveFile, "rw");
			// Truncates any bytes past the resume point before writing.
			file.setLength(done);
			file.seek(done);
			in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				// Waiting under this object's lock lets onReStart and cancel wake the loop with
				// notifyAll; cancel also ends the wait.
				synchronized (this) {
					while (pause && !cancel)
						wait();
				}
				if (cancel)
					throw new IOException("下载已取消");
				file.write(buffer, 0, len);
				done += len;
				// Saving after each write lets an interrupted download resume from the last
				// written chunk.
				fileService.save(url, done);
				listener.onDownloadSize(url, (int) done);
			}
			// The record is removed only after the whole stream is read; a cancel or an error
			// keeps it for a later resume.
			fileService.delete(url);
			listener.onCompelete(url);
		} finally {
			if (in != null)
				in.close();
			if (file != null)
				file.close();
			conn.disconnect();
		}
	}

	/**
	 * Takes effect at the next chunk; a read already in progress is not interrupted.
	 */
	public synchronized void onPause() {
		pause = true;
	}

	public synchronized void onReStart() {
		pause = false;
		notifyAll();
	}

	public synchronized void cancel() {
		cancel = true;
		notifyAll();
	}
}
