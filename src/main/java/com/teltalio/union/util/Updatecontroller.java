/*
 * Decides whether a newer app version exists and then either downloads the APK or shows one of
 * Update's dialogs. CheckNewVersionIsToday fetches the version with Update.checkVersion on a
 * background CustomerAsyncTask, unless UnionApplication reports a check today, in which case it
 * rebuilds a Version from the saved string. Both paths end in loadFilter. loadFilter asks
 * Update.needUpdate, then isNeedLoad chooses between downloading and showing the download dialog.
 * downLoad queues union.apk into the external storage root only on Wi-Fi and otherwise shows a
 * prompt, and a finished download records its version through UnionApplication.
 */
package com.teltalio.union.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.teltalio.lshq.file.download.FileDownloaderControl;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.request.CustomerAsyncTask;

import java.io.File;

/**
 * 更新管理类
 *
 */
public class Updatecontroller {
	private FileDownloaderControl.FileDownLoadListener mFileDownLoadListener;
	private Context mContext;
	/**
	 * This cache is an instance field, not a static one, so getInstance returns the same object
	 * only on repeated calls to one Updatecontroller.
	 */
	private Updatecontroller updatecontroller;
	public Updatecontroller(Context context){
		this.mContext=context;
	}
	public Updatecontroller getInstance(Context context){
		if(updatecontroller == null){
			updatecontroller = new Updatecontroller(context);
		}
		return updatecontroller;
	}
	public void stopUpate() {
		Update.cancelLoad();
	}
	public void Upate() {

	}
	/**
	 * 检测版本
	 */
	public void CheckNewVersionIsToday() {
		if (!UnionApplication.checkNewVersionIsToday()) {
			CustomerAsyncTask.commit(new CustomerAsyncTask(mContext) {
				// doInBack writes this task field and onPosExcute reads it, handing the background
				// result to loadFilter.
				Update.Version newVersion;

				@Override
				public void doInBack() {

					newVersion = Update.checkVersion();

				}

				@Override
				public void onPosExcute() {
					loadFilter(newVersion);
				}
			});
		} else {
			// When a check has already run today, the stored version string stands in for a
			// network call.
			String version = UnionApplication.getNewVersion();
			Update.Version saveVersion = new Update.Version(version);
			loadFilter(saveVersion);
		}
	}

	/**
	 * 更新过滤器
	 *
	 * @param newVersion
	 */
	private void loadFilter(Update.Version newVersion) {	
		// This call is made for its effect before the static needUpdate check, and its return
		// value is not kept.
		Update.getInstance(mContext);
		if(Update.needUpdate(newVersion)){
			// A true result starts the download; false shows Update's download dialog instead.
			if(isNeedLoad(newVersion)){
				downLoad(newVersion.getUrl(),newVersion.getVersion());
			}else{
				Update update=new Update(mContext);
				update.showsDownLoadDialog();
			}

		}
	}

	/**
	 * 是否需要下载新版本
	 *
	 * @param newVersion
	 * @return
	 */
	private boolean isNeedLoad(Update.Version newVersion) {
		boolean isNeedLoad = false;
		// When this returns true, the loaded file is only marked for deletion when the VM exits,
		// and the method returns false.
		boolean needDownLoad = UnionApplication.checkNewVersionAPP(newVersion.getVersion());
		File file = Update.getLoadFile();
		if (needDownLoad) {
			file.deleteOnExit();
		} else {
			if (newVersion != null && newVersion.getVersion() != null) {
				// An APK file that is already present means no new download, so loadFilter shows
				// the dialog.
				if (file.exists()) {
					isNeedLoad = false;
				} else {
					isNeedLoad = true;
				}
			}
		}

		return isNeedLoad;
	}

	/**
	 * 获得SD卡路径
	 *
	 * @return
	 */
	public File getSDPath() {
		// Returns null when external storage is not mounted.
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		}
		return sdDir;
	}

	/**
	 * 下载文件管理类
	 *
	 */
	private FileDownloaderControl fdc = null;
	/**
	 * 下载apk
	 *
	 * @param urlStr
	 */
	private void downLoad(final String urlStr,final String version) {
		// On any network other than Wi-Fi the download is not started, and a dialog holding the
		// URL asks first.
		if (NetworkUtils.getNetworkType(mContext) != ConnectivityManager.TYPE_WIFI) {

			Update update = new Update(mContext,urlStr);
			update.showISDownLoadDialog();
		} else {
			// The controller and listener are built only once, so onComplete records the version
			// passed on this object's first Wi-Fi download.
			if (fdc == null){
				mFileDownLoadListener = new FileDownloaderControl.FileDownLoadListener() {
					@Override
					public void onStart(String url, long fileSize) {
					}

					@Override
					public void onError(String fileName, String errorMessage) {
					}

					@Override
					public void onDownloading(String fileName, long progress) {
					}

					@Override
					public void onComplete(String fileName) {
						UnionApplication.onSaveVersionAPP(version);
					}
				};
				fdc = new FileDownloaderControl(mContext,mFileDownLoadListener);

			}
			File file = getSDPath();

			fdc.addFileToDownLoadQueue(urlStr, file, "union.apk");
		}

	}

}
