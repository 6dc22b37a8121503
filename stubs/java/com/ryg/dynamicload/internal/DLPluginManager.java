// Stand-in for dynamic-load-apk's DLPluginManager (com.ryg.dynamicload.internal): the plug-in
// loader. No dex is loaded here: loadApk gives, for a plug-in file that exists, a package whose
// class loader is the app's own, so a plug-in's launch class is looked up among the app's
// classes (null when the file is absent, as for an unreadable apk). copySoZip copies the native
// libraries for this device's ABI (lib/<abi>/*.so) out of the plug-in file into the app's
// plug-in library folder.
package com.ryg.dynamicload.internal;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DLPluginManager {

	private static DLPluginManager sInstance;

	private final Context mContext;

	private DLPluginManager(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized DLPluginManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DLPluginManager(context);
		}
		return sInstance;
	}

	public DLPluginPackage loadApk(String dexPath) {
		if (dexPath == null || !new File(dexPath).isFile()) {
			return null;
		}
		return new DLPluginPackage(mContext.getClassLoader());
	}

	public void copySoZip(String dexPath) {
		File libDir = mContext.getDir("pluginlib", Context.MODE_PRIVATE);
		String abiDir = "lib/" + Build.CPU_ABI + "/";
		ZipFile zip = null;
		try {
			zip = new ZipFile(dexPath);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			byte[] buf = new byte[8192];
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (entry.isDirectory() || !entry.getName().startsWith(abiDir) || !entry.getName().endsWith(".so")) {
					continue;
				}
				String name = entry.getName().substring(abiDir.length());
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(new File(libDir, name));
				try {
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
					out.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
