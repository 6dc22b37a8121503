/*
 * Downloads files on a fixed pool of three threads, one task per URL, and reports progress to a
 * FileDownLoadListener through a Handler. A queued URL waits in pending until its pool task builds
 * a FileDownloader, then sits in loaders until the handler receives its complete or error message
 * and removes it. download ignores a URL found in either collection, so a URL cannot be queued
 * twice while it is waiting or running. Both collections are guarded by the loaders monitor. The
 * pause, restart and cancel calls reach only downloaders already in loaders.
 */
package com.teltalio.lshq.file.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件下载器,所有文件都在同一个线程池中下载
 */
public class FileDownloaderControl {
	private ExecutorService pool; // 线程池
	private final int threadNum = 3; // 线程池中的线程数
	private final String DOWNFILE_URL = "fileUrl";
	private FileDownLoadListener listener; // 监听器

	public FileDownloaderControl(Context context) {
		this(context, null);
	}

	public FileDownloaderControl(Context context, FileDownLoadListener listener) {
		// At most three downloads run at once, and any further tasks wait in the executor's queue.
		pool = Executors.newFixedThreadPool(threadNum);
		loaders = new HashMap<String, FileDownloader>();
		fileService = new FileService(context);
		this.listener = listener;
	}

	public void setListener(FileDownLoadListener mFileDownLoadlistener) {
		listener = mFileDownLoadlistener;
	}

	/**
	 * Does nothing, because downloads start as soon as they are queued.
	 */
	public void start() {

	}

	public void addFileToDownLoadQueue(String url, File dir) {
		addFileToDownLoadQueue(url, dir, null);
	}

	public void addFileToDownLoadQueue(String url, File dir, String saveName) {
		addFileToDownLoadQueue(url, dir, saveName, null);
	}

	public void addFileToDownLoadQueue(String url, File dir, String saveName,
			Map<String, Object> params) {
		download(url, dir, saveName, params);
	}

	enum State {
		START, DOWNLOADING, COMPELETE, ERROR;
	}

	/**
	 * A Handler made with the no-argument constructor binds to the Looper of the thread that
	 * creates this object. That thread needs a Looper, and every listener callback runs on it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String url = msg.getData().getString(DOWNFILE_URL);
			// Each message carries its State in obj and the URL and any numbers in its data
			// Bundle.
			switch ((State) msg.obj) {
			case START:
				long fileSize = msg.getData().getLong("fileSize");
				if (listener != null)
					listener.onStart(url, fileSize);
				break;
			case DOWNLOADING:
				long size = msg.getData().getLong("size");
				if (listener != null)
					listener.onDownloading(url, size);
				break;
			case COMPELETE:
				if (listener != null)
					listener.onComplete(url);
				// The URL is removed here on the handler thread, after the listener has been told,
				// rather than in the worker.
				synchronized (loaders) { loaders.remove(url); } // 移出队列
				break;
			case ERROR:
				String errorMsg = msg.getData().getString("error");
				if (listener != null)
					listener.onError(url, errorMsg);
				synchronized (loaders) { loaders.remove(url); } // 移出队列
				break;
			}
		};
	};

	// 下载监听器
	private DownloadProgressListener mDownLoadProgressListener = new DownloadProgressListener() {

		// The downloaders call these methods on pool threads. Each one packs its data into a
		// Message so the handler can deliver it on its own thread.
		@Override
		public void onStart(String url, long fileSize) {
			Message msg = new Message();
			msg.obj = State.START;
			msg.getData().putLong("fileSize", fileSize);
			msg.getData().putString(DOWNFILE_URL, url);
			Log.v("MAIN", "文件大小(" + url + ")" + fileSize);
			handler.sendMessage(msg);
		}

		@Override
		public void onError(String url, String errorMessage) {

			Message msg = new Message();
			msg.obj = State.ERROR;
			msg.getData().putString(DOWNFILE_URL, url);
			msg.getData().putString("error", errorMessage);
			handler.sendMessage(msg);
		}

		@Override
		public void onDownloadSize(String url, int size) {
			Message msg = new Message();
			msg.obj = State.DOWNLOADING;
			// The int byte count is widened to long for the Bundle and for the listener.
			msg.getData().putLong("size", size);
			msg.getData().putString(DOWNFILE_URL, url);
			Log.v("MAIN", "下载的Size" + size);
			handler.sendMessage(msg);
		}

		@Override
		public void onCompelete(String url) {
			Message msg = new Message();
			msg.obj = State.COMPELETE;
			msg.getData().putString(DOWNFILE_URL, url);
			handler.sendMessage(msg);
		}
	};
	private FileService fileService;
	private HashMap<String, FileDownloader> loaders = null; // 目前现在正在下载的文件集合
	/**
	 * This set closes the gap between queueing a URL and its task putting a downloader into
	 * loaders.
	 */
	private final Set<String> pending = new HashSet<String>(); // queued urls whose task has not started

	private void download(final String url, final File dir,
			final String saveName, final Map<String, Object> params) {
		//若该任务已经存在,就直接返回
		synchronized (loaders) {
			// For example, two calls for the same URL before the first task runs queue only one
			// task, because the second finds the URL in pending.
			if(loaders.containsKey(url) || pending.contains(url))	return;
			pending.add(url);
		}
		//添加任务
		pool.execute(new Runnable() {
			@Override
			public void run() {
				FileDownloader loader = null;
				try {
					loader = new FileDownloader(fileService, url, dir,
							saveName, params);
					// Moving the URL from pending into loaders in one locked step keeps it in one
					// of the two collections for the whole task, so no duplicate can slip in.
					synchronized (loaders) {
						loaders.put(url, loader);
						pending.remove(url);
					}
					loader.download(mDownLoadProgressListener);
				} catch (Exception e) {
					// The URL is cleared from pending in case the FileDownloader constructor
					// threw. The error is then reported through the handler, which also removes it
					// from loaders.
					synchronized (loaders) { pending.remove(url); }
					if (loader != null) loader.cancel();
					mDownLoadProgressListener.onError(url, e.getMessage());
				}
			}
		});
	}

	/**
	 * The lock is held while each downloader is paused, so no entry can be added or removed during
	 * the loop.
	 */
	public void pause() {
		synchronized (loaders) {
		final Iterator<Entry<String, FileDownloader>> iter = loaders.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Entry<String, FileDownloader> entry = iter.next();
			FileDownloader loader = entry.getValue();
			loader.onPause();
		}
		}
	}

	/**
	 * Does nothing for a url that is not in loaders (not queued, or queued and not started yet);
	 * the same holds for restart(url) and cancel(url).
	 */
	public void pause(String url) {
		FileDownloader loader;
		synchronized (loaders) { loader = loaders.get(url); }
		if (loader != null) loader.onPause();
	}

	public void restart() {
		synchronized (loaders) {
		final Iterator<Entry<String, FileDownloader>> iter = loaders.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Entry<String, FileDownloader> entry = iter.next();
			FileDownloader loader = entry.getValue();
			// 重新开始下载
			loader.onReStart();
		}
		}
	}

	public void restart(String url) {
		FileDownloader loader;
		synchronized (loaders) { loader = loaders.get(url); }
		if (loader != null) loader.onReStart();
	}

	public void cancel(String url) {
		FileDownloader loader;
		synchronized (loaders) { loader = loaders.get(url); }
		if (loader != null) loader.cancel();
	}

	public void cancelAll() {
		synchronized (loaders) {
		Iterator<Entry<String, FileDownloader>> iter = loaders.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Entry<String, FileDownloader> entry = iter.next();
			FileDownloader loader = entry.getValue();
			// 取消该文件的下载
			loader.cancel();
		}
		}
	}

	public boolean hasFileDownload(String url) {
		synchronized (loaders) {
			return loaders.containsKey(url);
		}
	}

	/**
	 * shutdown lets tasks that are running or already queued finish, but any later execute call is
	 * rejected with RejectedExecutionException.
	 */
	public void close() {
		pool.shutdown();
		download = false;
	}

	private boolean download = true; // 后台是否继续下载

	class FileDownload {
		String url;
		File dir;
		String saveName;
	}

	/**
	 * Callbacks arrive on the handler's thread, and onComplete or onError is the last callback for
	 * a URL.
	 */
	public interface FileDownLoadListener {
		void onStart(String url, long fileSize);

		void onDownloading(String url, long pos);

		void onComplete(String url);

		void onError(String url, String errorMsg);
	}
}
