/*
 * Fetches the plugin list for a device model from a server, picks the plugins that are missing or
 * outdated, downloads them one after another into the app's plugin folder and loads a class from a
 * stored package. Worker threads and the downloader post numbered states through sendState to a
 * Handler, which forwards them to the UpdateListener or, when there is no listener, starts the
 * downloads itself. The queue, its index and the current plugin are single shared fields that each
 * batch overwrites. Each server reply is cached per model in plugininfo for the rest of the day.
 */
package com.teltalio.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;

import com.ryg.dynamicload.internal.DLPluginManager;
import com.ryg.dynamicload.internal.DLPluginPackage;
import com.teltalio.lshq.file.download.FileDownloaderControl;
import com.teltalio.model.response.Response;
import com.teltalio.pay.http.ApiDevice;
import com.teltalio.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PluginManager {
	
	private static final String TAG = "PluginManager";
	private static PluginManager instance ;
	
	private Context mContext ;
	private DBOpenHelper db = null;
	/**
	 * Cache of plugininfo rows by key; only keys found in the table are stored.
	 */
	private Map<String, PluginInfo> key2pi ;
	private Handler handle = null;
	private List<Plugin> needDownloadPlugins = null;
	/**
	 * Index of the next plugin to download, not of the one in progress.
	 */
	private int downloadIndex = -1;
	private Plugin downloadPlugin = null;
	private UpdateListener mUpdateListener;
	private File pluginDirFile = null;
	private FileDownloaderControl.FileDownLoadListener mFileDownLoadListener;
	private ApiDevice mApiDevice;
	private String deviceModel;
	private String url;
	
	private PluginManager(Context context){
		this.mContext = context;
		db = DBOpenHelper.getInstance(context);
		key2pi = new HashMap<String, PluginInfo>();
		// Created without a Looper, so it binds to the thread that first calls getInstance; that
		// thread needs a Looper and runs every listener callback.
		handle = new Handler(){
			public void handleMessage(Message msg) {
				log(msg.what + "," + (msg.obj == null ? "" : msg.obj.toString()));
				// States: -1 error, 0 fetch started, 1 plugin list ready, 2 download started with
				// total size, 3 progress, 4 one download done, 5 one download failed, 6 all done;
				// -2 is only logged.
				switch (msg.what) {
				case -1:
					if(mUpdateListener != null)
						mUpdateListener.onError(msg.obj == null ? "" : msg.obj.toString());
					break;
				case 0:
					if(mUpdateListener != null)
						mUpdateListener.onStartUpdatInfo();
					break;
				case 1: 
					// The server list is narrowed to the plugins that need a download before
					// anyone sees it.
					List<Plugin> ps = getNeedDlownloadPlugins((List<Plugin>)msg.obj);
					if(mUpdateListener != null)
						mUpdateListener.onNeedUpdatePlugin(ps);
					else
						downPlugins(ps);
					break;

				case 2:
					if(mUpdateListener != null)
						mUpdateListener.onStartDownload(downloadPlugin, (Long)msg.obj);
					break;
				case 3:
					if(mUpdateListener != null)
						mUpdateListener.onDownloading(downloadPlugin, (Long)msg.obj);
					break;

				case 4:
					if(mUpdateListener != null)
						mUpdateListener.onDownloadCompelete(downloadPlugin);
					downPluginCompelete();
					break;

				case 5:
					if(mUpdateListener != null)
						mUpdateListener.onDownloadError(downloadPlugin, (String)(msg.obj == null ? "" : msg.obj.toString()));
					downPluginEnd();
					break;
				case 6:
					if(mUpdateListener != null)
						mUpdateListener.onAllDownloadCompelete();
					break;

				default:
					break;
				}
			}
		};
	}

	public static synchronized PluginManager getInstance(Context context){
		if(instance == null){
			instance = new PluginManager(context);
		}
		return instance;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * Returns null until setUrl gives a non-empty URL; the client is then built once and kept,
	 * even if the URL later changes.
	 */
	private synchronized ApiDevice getApiDevice(){
		if(url != null && url.length() > 0 ){
			if(mApiDevice == null){
				mApiDevice = new ApiDevice(mContext , url);
			}
			return mApiDevice;
		}
		return null;
		
	}
	
	public void setUpdateListener(UpdateListener l){
		mUpdateListener = l;
	}
	
	private void sendState(int state ,Object o){
		Message msg = new Message();
		msg.what = state;
		if(o != null)
			msg.obj = o;
		handle.sendMessage(msg);
	}
	
	private void sendState(int state ){
		sendState(state, null);
	}
	
	/**
	 * A miss is queried again on every call, since only found rows are cached.
	 */
	private PluginInfo getPluginInfo(String key){
		if(!key2pi.containsKey(key)){
			PluginInfo pi = PluginInfo.get(db.getDb(false), key);
			if(pi != null){
				key2pi.put(key, pi);
			}
		}
		return key2pi.containsKey(key) ? key2pi.get(key) : null;
	}
	
	public void updatePlugin(String deviceModel){
		updatePlugin(deviceModel, null);
	}
	
	/**
	 * Returns true when the server must be asked: no cached info, info saved before today, or info
	 * that does not parse. Otherwise it answers from the cache by posting state 1 or an error and
	 * returns false.
	 */
	private boolean CheckLocalInfo(){
		PluginInfo pi = getPluginInfo(deviceModel);
		if(pi != null && DateUtils.isToday(pi.time)){
			if(pi.info != null && pi.info.length() > 0){
				try {
					JSONArray jarray = new JSONArray(pi.info);
					List<Plugin> ps = Plugin.parse(deviceModel, jarray);
					sendState(1, ps);
					return false;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else{
				sendState(-1, "没有需要下载的插件");
				return false;
			}
		}
		return true;
	}

	public void updatePlugin(String deviceModel, UpdateListener listener){
		updatePlugin(deviceModel, listener, false);
	}
	/**
	 * force skips the cache check. Needs setUrl first; without a client the request throws and
	 * ends as state -1.
	 */
	public void updatePlugin(String dm, UpdateListener listener, boolean force){
		this.deviceModel = dm;
		setUpdateListener(listener);
		
		if(force || CheckLocalInfo()){
			new Thread(new Runnable() {
				public void run() {
					sendState(0);
					try { 
						Response res = getApiDevice().config(deviceModel);
						if(res == null){
							sendState(-1 ,"服务器未返回数据") ; 
						}
						else{
							if(res.flag == Response.FLAG.FAIL){
								sendState(-1 , res.errorMessage);
							}
							else{ 
								List<Plugin> ps = Plugin.parse(deviceModel, (JSONArray)res.data);
								sendState(1, ps);
							}
							// The reply is saved under the model with the current time, inserting
							// when no row was found and updating otherwise.
							PluginInfo p = getPluginInfo(deviceModel);
							
							if(p == null){
								p = new PluginInfo();
							}
							p.info = ((JSONArray)res.data).toString();
							p.key = deviceModel;
							p.time = new Date().getTime();
							if(p.id == -1)
								PluginInfo.insert(db.getDb(true), p); 
							else
								PluginInfo.update(db.getDb(true), p);
						}
					} catch (Exception e) {
						sendState(-1 ,"请求失败") ; 
					}
				}
			}).start();
		}
	}
	
	private void dealDownloadResult(){
		if(downloadPlugin.type != 0){
			sendState(4);
		}
		else{
			// so plugin: its native libraries are copied out of the package first
			new Thread(new Runnable() {
				public void run() { 
					File file = new File(getPluginDir(), downloadPlugin.name);
					DLPluginManager.getInstance(mContext).copySoZip(file.getAbsolutePath());
					sendState(4);
				}
			}).start();
		}
	}
	
	public void downPlugin(Plugin plugin){
		downloadPlugin = plugin;
		// An older file of the same name is removed first so the download writes a fresh copy.
		File file = new File(getPluginDir(), plugin.name);
		if(file.exists()){
			file.delete();
		}
		getApiDevice().download(plugin.path, getPluginDir(), plugin.name, getFileDownLoadListener());
		
	}
	public void downPlugins(List<Plugin> plugins){
		needDownloadPlugins = plugins;
		if(plugins != null){
			int size = plugins.size();
			if(size > 0){
				sendState(-2, "共需要下载插件" + size);
				downloadIndex = 0;
				downPlugin();
				return;
			}
		}
		sendState(-1, "没有需要下载的插件");
	}
	
	/**
	 * Takes the plugin at downloadIndex and advances the index first. With two plugins: index 0
	 * starts the first and becomes 1; after it ends the second starts and the index becomes 2;
	 * then 2 equals the size, so state 6 is posted and this call only logs.
	 */
	private void downPlugin(){
		if(downloadIndex >= needDownloadPlugins.size()){
			sendState(-2, "已下载所有插件" + downloadIndex);
		}
		else{
			Plugin p = needDownloadPlugins.get(downloadIndex ++);
			sendState(-2, "开始下载第" + (downloadIndex - 1) + "插件 ：" + p.name);
			downPlugin(p);
		}
	}
	
	private void downPluginCompelete(){
		if(downloadPlugin != null){
			// A plugin fresh from the server has id -1 and gets a new row; a local record reused
			// by getNeedDlownloadPlugins keeps its id and is updated by name.
			if(downloadPlugin.id == -1)
				Plugin.insert(db.getDb(true), downloadPlugin);
			else
				Plugin.update(db.getDb(true), downloadPlugin);
		} 
		downPluginEnd();
	}
	
	/**
	 * Reached after success and failure alike, so a failed plugin does not stop the batch.
	 */
	private void downPluginEnd(){
		if(needDownloadPlugins != null){
			int size = needDownloadPlugins.size();
			if(size  > 0){
				if(downloadIndex  >= size){
					sendState(6);
				}
				downPlugin();
			}
		}
	}
	
	/**
	 * Built once and shared by every download; each callback only posts a state, except
	 * completion, which goes through dealDownloadResult.
	 */
	private FileDownloaderControl.FileDownLoadListener getFileDownLoadListener(){
		if(mFileDownLoadListener == null){
			mFileDownLoadListener = new FileDownloaderControl.FileDownLoadListener() {
				
				@Override
				public void onStart(String file, long all) {
					sendState(2, all);
				}
				
				@Override
				public void onError(String file, String error) {
					sendState(5, error);
				}
				
				@Override
				public void onDownloading(String file, long downloadSize) {
					sendState(3, downloadSize);
				}
				
				@Override
				public void onComplete(String file) {
					dealDownloadResult(); 
				}
			};
		}
		return mFileDownLoadListener;
	}
	
	/**
	 * Matches server plugins to local rows by name. A plugin is skipped when its local row has the
	 * same non-null version and its file exists; a known name with another version reuses the
	 * local object with the server's version, lanuch, path and type, keeping its id. Example:
	 * server A v2 and B v1 against local A v1 queue local A at v2 plus B. Null or empty input
	 * gives null; with no local rows the whole server list is queued.
	 */
	private List<Plugin> getNeedDlownloadPlugins(List<Plugin> ps){
		List<Plugin> needDlownloadPlugins = null;
		if(ps != null && ps.size() > 0){
			List<Plugin> localPlugininfo = Plugin.getList(db.getDb(false), -1);
			if(localPlugininfo != null && localPlugininfo.size() > 0){
				Map<String, Plugin> localMp = listToMap( localPlugininfo );
				 needDlownloadPlugins = new ArrayList<Plugin>();
				 for(Plugin plugin : ps){
					 String name = plugin.name;
					 if(localMp.containsKey(name)){
						 Plugin lp = localMp.get(name);
						 // same name and version with the file present: no download needed
						 if(plugin.version != null && lp.version != null && plugin.version.equals(lp.version) && plugin.name.equals(lp.name)){
							 File file = new File(getPluginDir(), lp.name);
							 if(file.exists()){
								 // Adds a row when none exists for this type and model, although
								 // the file is already present.
								 if(Plugin.get(db.getDb(false), plugin.type, plugin.model) == null){
									 Plugin.insert(db.getDb(true), plugin);
								 }
								 continue;
							 }
						 }
						 //更新
						 lp.version = plugin.version;
						 lp.lanuch = plugin.lanuch;
						 lp.path = plugin.path;
						 lp.type = plugin.type ;
						 needDlownloadPlugins.add(lp);
					 }
					 else{
						 needDlownloadPlugins.add(plugin);
					 }
				 }
			}
			else{
				needDlownloadPlugins = ps;
			}
		}
		return needDlownloadPlugins;
	}
	
	/**
	 * Keys by name, keeping the first plugin for each non-empty name; returns null for an empty
	 * list.
	 */
	private Map<String , Plugin> listToMap(List<Plugin> ps){
		Map<String, Plugin> serMp = null;
		if(ps != null && ps.size() > 0){
			serMp = new HashMap<String, Plugin>();
			for(Plugin PluginInfo : ps){
				if(PluginInfo.name != null && PluginInfo.name.length() > 0 && !serMp.containsKey(PluginInfo.name)){
					serMp.put(PluginInfo.name, PluginInfo);
				}
			}
		}
		return serMp;
	}
	
	/**
	 * Throws when no stored row matches; otherwise loads the package file named after the plugin
	 * and returns the class named in lanuch from its class loader.
	 */
	@SuppressLint("NewApi") public Class loadPlugin(String name) throws Exception{

		LogUtil.log(TAG, "PluginManager loadPlugin name:" + name);
		
		Plugin p = getPlugin(name);
		if(p == null){
			throw new Exception("此功能设备不支持");
		}
		
		File file = new File(getPluginDir() , p.name);

			DLPluginPackage mDLPluginPackage = DLPluginManager.getInstance(mContext).loadApk(file.getAbsolutePath());
    		LogUtil.log(TAG, "file.getAbsolutePath:" + file.getAbsolutePath());
    		LogUtil.log(TAG, "isDLPluginPackageNull:" + (mDLPluginPackage == null));
    		LogUtil.log(TAG, "p.lanuch:" + p.lanuch);
			return mDLPluginPackage.classLoader.loadClass(p.lanuch);
	}
	
	public Plugin getPlugin(String model){
		Plugin p = Plugin.get(db.getDb(false), model);
		return p;
	}
	
	
	/**
	 * Rows are deleted in one transaction; the files are only marked for deletion when the VM
	 * exits.
	 */
	private void deleteLocalPlugins(List<Plugin> ps){
		Plugin.delete(db.getDb(true), ps);
		for(Plugin p : ps){
			File file = new File(getPluginDir(), p.name);
			file.deleteOnExit();
		}
	}
	
	private File getPluginDir(){
		if(pluginDirFile == null){
			File file = new File(mContext.getFilesDir(), "plugin");
			if(!file.exists()){
				file.mkdirs();
			}
			pluginDirFile = file;
		}
		return pluginDirFile;
	}
	
	private void log(String msg){
		LogUtil.log(TAG, msg);
	}
}
