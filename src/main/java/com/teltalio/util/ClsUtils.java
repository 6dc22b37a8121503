/*
 * Calls BluetoothDevice pairing methods found by name on btClass at run time and invoked on
 * btDevice. Lookup and invocation errors go to the caller. A null Boolean result counts as false.
 */
package com.teltalio.util;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * 通过反射调用 BluetoothDevice 的配对方法
 */
public class ClsUtils {

	/**
	 * 设置配对 PIN
	 */
	public static boolean setPin(Class<?> btClass, BluetoothDevice btDevice, String str) throws Exception {
		Method setPinMethod = btClass.getMethod("setPin", byte[].class);
		// The PIN is passed as its UTF-8 bytes, so "1234" becomes four bytes.
		Boolean returnValue = (Boolean) setPinMethod.invoke(btDevice, str.getBytes("UTF-8"));
		return returnValue != null && returnValue.booleanValue();
	}

	/**
	 * 发起配对
	 */
	public static boolean createBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
		Method createBondMethod = btClass.getMethod("createBond");
		// The result is cast to Boolean, so a method returning another type would throw
		// ClassCastException here.
		Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
		return returnValue != null && returnValue.booleanValue();
	}

	/**
	 * 取消配对时的用户输入
	 */
	public static boolean cancelPairingUserInput(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
		Method cancelMethod = btClass.getMethod("cancelPairingUserInput");
		Boolean returnValue = (Boolean) cancelMethod.invoke(btDevice);
		return returnValue != null && returnValue.booleanValue();
	}
}
