/*
 * Callbacks PluginManager's handler delivers: fetch start, needed plugin list, per-plugin download
 * start, progress, completion or error, final completion, and errors.
 */
package com.teltalio.plugin;

import java.util.List;

public interface UpdateListener {

	public void onStartUpdatInfo();
	
	public void onNeedUpdatePlugin(List<Plugin> ps);
	
	public void onError(String message);
	
	public void onStartDownload(Plugin p , long size);
	
	public void onDownloading(Plugin p , long progress);
	
	public void onDownloadCompelete(Plugin p);
	
	public void onDownloadError(Plugin p ,String message);
	
	public void onAllDownloadCompelete();
	
}
