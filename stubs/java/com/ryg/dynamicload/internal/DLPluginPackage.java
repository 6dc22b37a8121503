// Stand-in for dynamic-load-apk's DLPluginPackage (com.ryg.dynamicload.internal): a loaded plug-in.
package com.ryg.dynamicload.internal;

public class DLPluginPackage {

	public ClassLoader classLoader;

	public DLPluginPackage(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}
}
