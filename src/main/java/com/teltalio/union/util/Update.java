/*
 * Checks for and installs a newer app version. checkVersion fetches the version JSON and stores it
 * through UnionApplication. hasNewVersion reads that stored copy back and compares its dotted
 * number with the installed versionName. LocalUpdate then either offers to install a package
 * already downloaded or asks to download it. downLoad streams the file on a background thread into
 * a .tmp next to union.apk on external storage, posts progress to the main thread, renames on
 * success and starts the installer. cancel and loadThread are static, so cancelLoad reaches the
 * running download from any instance.
 */
package com.teltalio.union.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltalio.union.application.UnionApplication;
import com.teltalio.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新：版本信息文件在UnionApplication.upgradeUrl，内容如
 * {"Version":"3.1","Url":"http://.../union.apk","Content":"更新说明"}；新安装包下载到SD卡根目录union.apk
 */
public class Update {
	private static final String TAG = "Update";
	private static final String APK_NAME = "union.apk";
	/**
	 * Set by getInstance; needUpdate reads the installed version through this instance's context,
	 * so it returns false until getInstance has been called.
	 */
	private static Update instance;
	/** 正在进行的下载，cancelLoad时置为取消 */
	private static volatile boolean cancel = false;
	private static volatile Thread loadThread;

	private Context mContext;
	private String url;
	/**
	 * Posts to the main looper so the background download can update dialogs and toasts.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public Update(Context context) {
		this.mContext = context;
	}

	public Update(Context context, String url) {
		this(context);
		this.url = url;
	}

	public static Update getInstance(Context context) {
		if (instance == null) {
			instance = new Update(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 版本信息
	 */
	public static class Version {
		private String version;
		private String url;
		private String content;

		public Version(String json) {
			if (!TextUtils.isEmpty(json)) {
				try {
					JSONObject jo = new JSONObject(json);
					// Missing keys leave version and url null and content empty; invalid JSON
					// leaves all three null.
					version = jo.optString("Version", null);
					url = jo.optString("Url", null);
					content = jo.optString("Content", "");
				} catch (JSONException e) {
					LogUtil.log(TAG, "version info error: " + json);
				}
			}
		}

		public String getVersion() {
			return version;
		}

		public String getUrl() {
			return url;
		}

		public String getContent() {
			return content;
		}
	}

	/**
	 * 从服务器读取最新版本信息(在工作线程调用)，读到后保存为当天的新版本信息；失败时返回null
	 */
	public static Version checkVersion() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(UnionApplication.upgradeUrl).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != 200) {
				return null;
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
			String json = sb.toString().trim();
			Version v = new Version(json);
			// Only a reply with a Version field is stored and returned.
			if (v.getVersion() == null) {
				return null;
			}
			UnionApplication.onSaveNewVersion(json);
			return v;
		} catch (Exception e) {
			LogUtil.log(TAG, "checkVersion: " + e.getMessage());
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * 新版本号是否高于已安装的版本
	 */
	public static boolean needUpdate(Version newVersion) {
		if (newVersion == null || newVersion.getVersion() == null || instance == null) {
			return false;
		}
		return compare(newVersion.getVersion(), installedVersion(instance.mContext)) > 0;
	}

	public static File getLoadFile() {
		return new File(Environment.getExternalStorageDirectory(), APK_NAME);
	}

	/**
	 * Sets the flag the download loop checks before each read and interrupts the running thread,
	 * if any.
	 */
	public static void cancelLoad() {
		cancel = true;
		Thread t = loadThread;
		if (t != null) {
			t.interrupt();
		}
	}

	public boolean hasNewVersion() {
		// Ensures instance exists before needUpdate uses it.
		getInstance(mContext);
		return needUpdate(getNewVersion());
	}

	public Version getNewVersion() {
		return new Version(UnionApplication.getNewVersion());
	}

	public Version getOldVersion() {
		// Wraps the installed versionName in the same JSON shape so it can be read as a Version.
		JSONObject jo = new JSONObject();
		try {
			jo.put("Version", installedVersion(mContext));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new Version(jo.toString());
	}

	/**
	 * 设置页的"版本更新"：有新版本时安装已下载的包或下载，否则提示已是最新
	 */
	public void LocalUpdate() {
		if (!hasNewVersion()) {
			Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
			return;
		}
		Version v = getNewVersion();
		// The stored package is offered only when UnionApplication.checkNewVersionAPP accepts this
		// version and the file exists; otherwise url is taken from the version info for a
		// download.
		if (UnionApplication.checkNewVersionAPP(v.getVersion()) && getLoadFile().exists()) {
			showsDownLoadDialog();
		} else {
			url = v.getUrl();
			showISDownLoadDialog();
		}
	}

	/**
	 * 新版本已下载完成，询问是否安装
	 */
	public void showsDownLoadDialog() {
		new AlertDialog.Builder(mContext).setTitle("版本更新")
				.setMessage("新版本已下载完成，是否现在安装？")
				.setPositiveButton("安装", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						install();
					}
				}).setNegativeButton("以后再说", null).create().show();
	}

	/**
	 * 询问是否下载新版本(非WIFI网络时会消耗流量)
	 */
	public void showISDownLoadDialog() {
		// Off Wi-Fi, including when there is no connection, only the prompt text changes; the
		// download works the same.
		String msg = NetworkUtils.getNetworkType(mContext) == android.net.ConnectivityManager.TYPE_WIFI
				? "发现新版本，是否下载？" : "发现新版本，当前不是WIFI网络，是否下载？";
		new AlertDialog.Builder(mContext).setTitle("版本更新").setMessage(msg)
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downLoad();
					}
				}).setNegativeButton("取消", null).create().show();
	}

	private void downLoad() {
		if (TextUtils.isEmpty(url)) {
			Toast.makeText(mContext, "下载地址有误", Toast.LENGTH_SHORT).show();
			return;
		}
		// Captured now so the version recorded after success matches the info this download
		// started from.
		final String version = getNewVersion().getVersion();
		final ProgressDialog progress = new ProgressDialog(mContext);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setMessage("正在下载新版本...");
		// Back press does not close it; the negative button cancels through cancelLoad.
		progress.setCancelable(false);
		progress.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelLoad();
			}
		});
		progress.show();
		// Cleared before the thread starts so an earlier cancel does not stop this download.
		cancel = false;
		final String apkUrl = url;
		loadThread = new Thread() {
			@Override
			public void run() {
				boolean ok = false;
				String error = null;
				HttpURLConnection connection = null;
				File file = getLoadFile();
				File tmp = new File(file.getAbsolutePath() + ".tmp");
				try {
					connection = (HttpURLConnection) new URL(apkUrl).openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					if (connection.getResponseCode() != 200) {
						throw new Exception("HTTP " + connection.getResponseCode());
					}
					final int total = connection.getContentLength();
					InputStream in = connection.getInputStream();
					FileOutputStream out = new FileOutputStream(tmp);
					try {
						byte[] buffer = new byte[8192];
						int len;
						int done = 0;
						// cancel is checked before each read, so a cancel ends the loop after the
						// current read.
						while (!cancel && (len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
							done += len;
							// The product uses long so large files don't overflow: 30,000,000
							// bytes times 100 exceeds int range. An unknown length (total -1)
							// leaves the bar at 0.
							final int percent = total > 0 ? (int) (done * 100L / total) : 0;
							mHandler.post(new Runnable() {
								public void run() {
									progress.setProgress(percent);
								}
							});
						}
					} finally {
						out.close();
						in.close();
					}
					if (!cancel) {
						// The previous package is deleted and the finished .tmp renamed into its
						// place; ok is true only if the rename succeeds.
						file.delete();
						ok = tmp.renameTo(file);
					}
				} catch (Exception e) {
					error = e.getMessage();
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
					if (!ok) {
						// Any partial or unrenamed .tmp is removed whenever the download did not
						// finish.
						tmp.delete();
					}
					loadThread = null;
				}
				final boolean success = ok;
				final String message = error;
				mHandler.post(new Runnable() {
					public void run() {
						try {
							// Exceptions from dismiss are ignored so the result is still handled.
							progress.dismiss();
						} catch (Exception e) {
						}
						// On success the version is recorded and the installer opened; a failure
						// shows its message unless the user cancelled.
						if (success) {
							UnionApplication.onSaveVersionAPP(version);
							install();
						} else if (!cancel) {
							Toast.makeText(mContext, "下载失败" + (message == null ? "" : ":" + message), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		};
		loadThread.start();
	}

	private void install() {
		File file = getLoadFile();
		if (!file.exists()) {
			Toast.makeText(mContext, "安装包不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			// NEW_TASK lets the installer start from a non-Activity context such as the
			// application context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(mContext, "无法安装:" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	private static String installedVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 按"."分段逐段比较数字，如"3.10" > "3.9"；非数字段按0计
	 */
	static int compare(String a, String b) {
		// Segments compare numerically, with missing ones as 0: "3.10" vs "3.9" gives 1 since 10 >
		// 9, "3" vs "3.0" gives 0, and "3.1b" counts as 3.0 because "1b" is not a number.
		String[] pa = a == null ? new String[0] : a.split("\\.");
		String[] pb = b == null ? new String[0] : b.split("\\.");
		int n = Math.max(pa.length, pb.length);
		for (int i = 0; i < n; i++) {
			int x = i < pa.length ? toInt(pa[i]) : 0;
			int y = i < pb.length ? toInt(pb[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
