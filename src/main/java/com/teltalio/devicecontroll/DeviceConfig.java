/*
 * Maps device type strings to fully qualified driver class names and tells whether a type can be
 * driven. Lookup uses a built-in table first; deviceIsSupport then falls back to the plugin
 * registry and takes the plugin's lanuch name. DeviceController.init uses the same table to load
 * the driver by reflection. The table is built once into a static map shared by every caller,
 * while getSupportDeviceModels builds a new list each call.
 */
package com.teltalio.devicecontroll;

import android.content.Context;

import com.teltalio.plugin.Plugin;
import com.teltalio.plugin.PluginManager;
import com.teltalio.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceConfig {

	/**
	 * Null until the first call to getSupportDevices fills it.
	 */
	private static Map<String, String> supportDevices;

	/**
	 * Returns "" both for an empty type and for a type missing from the table, so callers test the
	 * result with StringUtil.isEmpty, not for null.
	 */
	public static String getDeviceDriverName(String type) {
		if (StringUtil.isEmpty(type)) {
			return "";
		}
		Map<String, String> supportDevices = getSupportDevices();
		return supportDevices.containsKey(type)?supportDevices.get(type):"";
	}
	
	public static boolean deviceIsSupport(Context context,String type){
		if (type == null || type.length() <= 0) {
			return false;
		}
		// The built-in table wins; the plugin manager is asked only when the table has no driver,
		// and a plugin with an empty lanuch still counts as unsupported.
		String lanuch = DeviceConfig.getDeviceDriverName(type);
		if (StringUtil.isEmpty(lanuch)) {
			 Plugin p = PluginManager.getInstance(context).getPlugin(type);
			 if (p != null) {
				 lanuch = p.lanuch;
			 }
		}
		
		return !StringUtil.isEmpty(lanuch);
	}

	/**
	 * 获取支持的设备及驱动
	 * [参数1]设备标识
	 * [参数2]设备驱动
	 * 如果要添加新设备请在改方法增加
	 */
	public static Map<String, String> getSupportDevices() {
		// Filled on the first call only; later calls return the same mutable map, so a change made
		// by any caller is seen by every lookup. Some keys share one driver class name.
		if (supportDevices == null) {
			supportDevices = new HashMap<String, String>();
			supportDevices.put("ME11", "com.teltalio.device.newland.ME11");
			supportDevices.put("S506", "com.teltalio.device.singular.SS506");
			supportDevices.put("QPOS3.0", "com.teltalio.qpos.QPOS");
			supportDevices.put("M20", "com.teltalio.device.hisense.M20");
			supportDevices.put("X300", "com.teltalio.device.hisense.X300");
			supportDevices.put("HSM0518", "com.teltalio.device.itron.HSM0518");
			supportDevices.put("M168A", "com.teltalio.device.bbpos.M168A");
			supportDevices.put("M188", "com.teltalio.device.bbpos.M188");
			supportDevices.put("MI1210", "com.teltalio.device.bbpos.M168A");
			supportDevices.put("M368", "com.teltalio.device.bbpos.M368");
			supportDevices.put("M88", "com.teltalio.device.singular.M88");
			supportDevices.put("M60", "com.teltalio.device.jinghonglin.M60");
			supportDevices.put("I21", "com.teltalio.device.itron.I21");
			supportDevices.put("A60", "com.teltalio.device.jinghonglin.A60");
			supportDevices.put("A60BT", "com.teltalio.device.jinghonglin.A60BT");
			supportDevices.put("A80", "com.teltalio.device.jinghonglin.A60BT");
			supportDevices.put("K6600", "com.teltalio.device.cking.K6600");
			supportDevices.put("SP210", "com.teltalio.device.hanxin.SP210");
			supportDevices.put("V8", "com.teltalio.device.lkl.V8");
			supportDevices.put("ANF", "com.teltalio.device.anf.ANF");
			supportDevices.put("G30", "com.teltalio.device.anf.G30");
			supportDevices.put("F200", "com.teltalio.device.ruifu.F200");
			supportDevices.put("HI96", "com.teltalio.device.hisense.HI96");
			supportDevices.put("HI98", "com.teltalio.device.hisense.HI98");
			supportDevices.put("L12", "com.teltalio.device.lepos.L12");
			supportDevices.put("P2000", "com.teltalio.device.shengben.P2000");
		}

		return supportDevices;
	}
	
	/**
	 * Builds a new list on every call; its entries are written out apart from the driver table, so
	 * a type added to one does not appear in the other.
	 */
	public static List<String> getSupportDeviceModels() {
		List<String> list = new ArrayList<String>();
		list.add("M168A");
		list.add("M188");
		list.add("MI1210");
		list.add("ME11");
		list.add("QPOS3.0");
		list.add("M20");
		list.add("X300");
		list.add("HSM0518");
		list.add("M368");
		list.add("M88");
		list.add("M60");
		list.add("I21");
		list.add("A60");
		list.add("A60BT");
		list.add("K6600");
		list.add("SP210");
		list.add("V8");
		list.add("ANF");
		list.add("G30");
		list.add("F200");
		list.add("HI96");
		list.add("HI98");
		list.add("A80");
		list.add("L12");
		list.add("P2000");
		return list;
	}
	
}
