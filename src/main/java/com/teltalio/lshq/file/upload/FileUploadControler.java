/*
 * Uploads a parameter map as a multipart/form-data POST on a two-thread pool and reports progress
 * on the main thread. uploadFile captures the current listener, then a worker builds the whole
 * body in memory: text parts first, then byte[] parts. It posts onStart with the body size, writes
 * the body in 4096-byte blocks posting onTransferred after each, and returns the response text.
 * Success is posted back as onCompelete and any exception as onError, both with the upload's tag.
 */
package com.teltalio.lshq.file.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件上传: each uploadFile posts its params as multipart/form-data on a worker thread, byte[]
 * values as file parts. The listener set before the call gets that upload's events, keyed by its
 * tag, on the main thread.
 */
public class FileUploadControler {
	private static FileUploadControler instance;

	/**
	 * The same boundary goes into the Content-Type header and every part delimiter, so they must
	 * match.
	 */
	private static final String BOUNDARY = "*****";
	private static final String PREFIX = "--";
	private static final String LINEND = "\r\n";
	private static final String CHARSET = "UTF-8";
	private static final int TIMEOUT = 90000;
	/**
	 * Sets both the write chunk size, and so how often progress is reported, and the response read
	 * buffer.
	 */
	private static final int BLOCK = 4096;

	/**
	 * At most two uploads run at once; further ones queue.
	 */
	private ExecutorService pool = Executors.newFixedThreadPool(2);
	/**
	 * Bound to the main looper so every listener callback runs on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private UploadListener mUploadListener;

	private FileUploadControler() {
	}

	/**
	 * Created lazily under the class lock; every caller shares one instance.
	 */
	public static synchronized FileUploadControler getInstance(Context context) {
		if (instance == null) {
			instance = new FileUploadControler();
		}
		return instance;
	}

	public void setUploadListener(UploadListener listener) {
		mUploadListener = listener;
	}

	public void uploadFile(final String url, final String tag,
			final Map<String, Object> params) {
		// The listener is read now, so a later setUploadListener does not redirect this upload's
		// events.
		final UploadListener listener = mUploadListener;
		pool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final String result = upload(url, tag, params, listener);
					post(new Runnable() {
						public void run() {
							if (listener != null)
								listener.onCompelete(tag, result);
						}
					});
				} catch (final Exception e) {
					// Any failure, including a non-200 status, reaches onError as e.g. "上传失败:HTTP
					// 500".
					e.printStackTrace();
					post(new Runnable() {
						public void run() {
							if (listener != null)
								listener.onError(tag, "上传失败:" + e.getMessage());
						}
					});
				}
			}
		});
	}

	private void post(Runnable r) {
		handler.post(r);
	}

	private String upload(String url, final String tag, Map<String, Object> params,
			final UploadListener listener) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// First pass: every non-byte[] value becomes a text part, with null sent as an empty
		// value.
		for (String key : params.keySet()) {
			Object value = params.get(key);
			if (value instanceof byte[])
				continue;
			StringBuilder sb = new StringBuilder();
			sb.append(PREFIX + BOUNDARY + LINEND);
			sb.append("Content-Disposition: form-data; name=\"" + key + "\"" + LINEND);
			sb.append("Content-Type: text/plain; charset=" + CHARSET + LINEND);
			sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
			sb.append(LINEND);
			sb.append(value == null ? "" : value.toString());
			sb.append(LINEND);
			body.write(sb.toString().getBytes(CHARSET));
		}
		// Second pass: byte[] values become file parts named key + ".png".
		for (String key : params.keySet()) {
			Object value = params.get(key);
			if (!(value instanceof byte[]))
				continue;
			StringBuilder sb = new StringBuilder();
			sb.append(PREFIX + BOUNDARY + LINEND);
			sb.append("Content-Disposition: form-data; name=\"" + key
					+ "\"; filename=\"" + key + ".png\"" + LINEND);
			sb.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND);
			sb.append(LINEND);
			body.write(sb.toString().getBytes(CHARSET));
			body.write((byte[]) value);
			body.write(LINEND.getBytes(CHARSET));
		}
		// Closing delimiter "--*****--" ends the body.
		body.write((PREFIX + BOUNDARY + PREFIX + LINEND).getBytes(CHARSET));
		byte[] data = body.toByteArray();
		// total counts the whole body, headers included, so onStart and onTransferred use the same
		// scale; a 10000-byte body reports 4096, 8192, then 10000.
		final long total = data.length;

		post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onStart(tag, total);
			}
		});

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
			// Fixed-length mode needs the exact byte count written below.
			conn.setFixedLengthStreamingMode(data.length);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			int written = 0;
			while (written < data.length) {
				int len = Math.min(BLOCK, data.length - written);
				out.write(data, written, len);
				written += len;
				// A fresh final copy per block, so each posted Runnable reports its own count.
				final long sent = written;
				post(new Runnable() {
					public void run() {
						if (listener != null)
							listener.onTransferred(tag, sent);
					}
				});
			}
			out.flush();
			out.close();
			int code = conn.getResponseCode();
			// Only 200 is accepted; any other status throws.
			if (code != 200) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buf = new byte[BLOCK];
			int n;
			// Reading stops when read returns 0 or -1.
			while ((n = in.read(buf)) > 0) {
				result.write(buf, 0, n);
			}
			in.close();
			return new String(result.toByteArray(), CHARSET);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * The first argument of each callback is the tag given to uploadFile.
	 */
	public interface UploadListener {
		public void onStart(String url, long fileSize);

		public void onTransferred(String url, long length);

		public void onError(String url, String errorMessage);

		public void onCompelete(String url, String result);
	}
}
