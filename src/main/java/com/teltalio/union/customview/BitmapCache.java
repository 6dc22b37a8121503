/*
 * Loads bitmaps by URL through three levels: a soft-reference memory map, a file directory, and an
 * HTTP download. getBitmap checks memory, then disk, then network, and copies any hit into memory.
 * Downloads are written to a file named by getCacheKey and then decoded from that file, so the
 * disk and memory levels use the same key for a URL.
 */
package com.teltalio.union.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

public class BitmapCache {
	private ConcurrentHashMap<String, SoftReference<Bitmap>> memoryCache;
	private String diskCachePath;
	/**
	 * Process-wide singleton; the context and handler given on the first getInstance call are the
	 * ones kept.
	 */
	private static BitmapCache instance;
	private boolean diskCacheEnabled;
	/**
	 * Appended to the chosen storage root, so the cache lives in the same relative folder on
	 * external storage and in the app cache dir.
	 */
	private static final String DISK_CACHE_PATH = "/Derun/Test/";
	private Context mContext ;
	private Handler handler;
	private String url;
	
	private BitmapCache(Context context,Handler handler){
		memoryCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
		String status = Environment.getExternalStorageState();
		// Uses external storage only when it is mounted; otherwise it falls back to the app's
		// private cache directory.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			diskCachePath = Environment.getExternalStorageDirectory().getPath()+ DISK_CACHE_PATH;
		} else {
			Context appContext = context.getApplicationContext();
			diskCachePath = appContext.getCacheDir().getAbsolutePath() + DISK_CACHE_PATH;
		}
		File file = new File(diskCachePath);
		file.mkdirs();
		// The disk level is only read when the directory really exists after mkdirs.
		diskCacheEnabled = file.exists();
		this.mContext = context ;
		this.handler = handler;
	}
	
	public static BitmapCache getInstance(Context context,Handler handler){
		if(instance == null){
			instance = new BitmapCache(context,handler);
		}
		return instance;
	}
	
	/**
	 * Example: a miss in memory and on disk downloads the URL, saves it to disk and stores it in
	 * memory, so the next call for that URL returns from memory. Returns null if every level
	 * fails.
	 */
	public Bitmap getBitmap(String url){
		this.url = url;
		Bitmap bitmap = getMemoryBitmap(url);
		if(null == bitmap){
			bitmap = getLocalBitmap(url);
			if(null != bitmap){
				createBitmap2Memory(url, bitmap);
			}else{
				bitmap = getUrlBitmap(url);
				if(null != bitmap){
					createBitmap2Memory(url, bitmap);
				}
			}
		}
		return bitmap;
	}
	
	private Bitmap getMemoryBitmap(String url){
		Bitmap memoryBitmap = null;
		Bitmap b = null;
		if(memoryCache != null){
			SoftReference<Bitmap> sb = memoryCache.get(getCacheKey(url));
		    if(sb != null){
		         // The garbage collector may already have cleared a soft reference, so get can
		         // return null and the lookup falls through to disk.
		         b = sb.get();
		    }
		}
	    memoryBitmap = b;
	    return memoryBitmap;
	}
	
	private Bitmap getLocalBitmap(String url){
		Bitmap localBitmap = null;
		// A file that exists but cannot be decoded also yields null, which leads getBitmap to
		// download again.
		if(diskCacheEnabled){
			String path = diskCachePath + getCacheKey(url);
			File file = new File(path);
			if(file.exists()){
				localBitmap = BitmapFactory.decodeFile(path);
			}
		}
		return localBitmap ;
	}
	
	public void putBitmap(String url,Bitmap bitmap){
		createBitmap2Memory(url, bitmap);
	}
	
	private void createBitmap2Memory(String url,Bitmap bitmap){
		// Wraps the bitmap in a soft reference, so the entry can be cleared under memory pressure.
		memoryCache.put(getCacheKey(url), new SoftReference<Bitmap>(bitmap));
	}

	/**
	 * 从服务器下载图片到磁盘缓存，再从缓存文件加载图片
	 */
	public Bitmap getUrlBitmap(String path1) {


		HttpURLConnection connection = null;
		
		OutputStream outStream  = null;
		
	
		try {

			URL url = new URL(path1);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setReadTimeout(5000);
			connection.setRequestProperty("Accept-Language", "zh-cn");
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			connection.setRequestProperty("Accept-Language", "zh-CN");
			connection.setRequestProperty("Charset", "UTF-8");
			connection.connect(); 
			   // Any status other than 200 is only logged, and the method returns null.
			   if(connection.getResponseCode()==200){

					

					InputStream inputStream = connection.getInputStream(); 
					
					byte[] buffer = new byte[1024]; 
					int len = 0; 
					// Any earlier file for the same key is overwritten.
					outStream = new FileOutputStream(diskCachePath + getCacheKey(path1)); 
					while((len = inputStream.read(buffer)) != -1){
						outStream.write(buffer, 0, len); 
						}
					
					BitmapFactory.Options o = new BitmapFactory.Options();
					o.inJustDecodeBounds = false;
					o.inSampleSize = 1;
					// Decodes the file just written at full size, since inSampleSize is 1.
					Bitmap bitmap = BitmapFactory.decodeFile(diskCachePath + getCacheKey(path1), o);

					

					// The finally block still flushes, closes and disconnects before this value
					// reaches the caller.
					return bitmap;
				} else { 
					Log.v("menu", "code " + connection.getResponseCode());
				
				} 
			
	
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		finally {
			try {
				if (outStream!= null) {
					// 下载完成
					outStream.flush();
					outStream.close();
				}
				if (connection!= null) {
					connection.disconnect();
				}
			} catch (IOException e) {
			}
			
		}
		
		return null;
	}
	
	/**
	 * Performs the same download as getUrlBitmap but discards the decoded image. It returns true
	 * only for a 200 response with no I/O error.
	 */
	public boolean setDow(String path1) {
		HttpURLConnection connection = null;
		
		OutputStream outStream  = null;
		
	
		try {

			URL url = new URL(path1);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setReadTimeout(5000);
			connection.setRequestProperty("Accept-Language", "zh-cn");
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			connection.setRequestProperty("Accept-Language", "zh-CN");
			connection.setRequestProperty("Charset", "UTF-8");
			connection.connect(); 
			   if(connection.getResponseCode()==200){

					

					InputStream inputStream = connection.getInputStream(); 
					
					byte[] buffer = new byte[1024]; 
					int len = 0; 
					outStream = new FileOutputStream(diskCachePath + getCacheKey(path1)); 
					while((len = inputStream.read(buffer)) != -1){
						outStream.write(buffer, 0, len); 
						}
					
					BitmapFactory.Options o = new BitmapFactory.Options();
					o.inJustDecodeBounds = false;
					o.inSampleSize = 1;
					BitmapFactory.decodeFile(diskCachePath + getCacheKey(path1), o);
				} else { 
					Log.v("menu", "code " + connection.getResponseCode());
					return false;
				} 
			
	
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		finally {
			try {
				if (outStream!= null) {
					// 下载完成
					outStream.flush();
					outStream.close();
				}
				if (connection!= null) {
					connection.disconnect();
				}
			} catch (IOException e) {
			}
			
		}
		
		return true;
	}
	
	public String getImagPath(String path) {		
		// Builds the path from the key alone, whether or not the file has been downloaded.
		String path2=diskCachePath + getCacheKey(path);
		Log.v("imgdown", "img path : "+path2);
		return path2;
	}
	
	public String getImagFilePath(String path) {		
		// Returns only the cache directory; the argument is not used.
		String path2=diskCachePath;
		Log.v("imgdown", "ImagFile path : "+path2);
		return path2;
	}
	
	
	
	private String getCacheKey(String url){
        return (url != null) ? url.replaceAll("[.:/,%?&=]", "+").replaceAll("[+]+", "+") : null;
    }

}
