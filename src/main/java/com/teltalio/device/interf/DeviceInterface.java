/*
 * Connection lifecycle of a driver: connect and disconnect through a Context, device selection and
 * a state listener.
 */
package com.teltalio.device.interf;

import android.content.Context;

import com.teltalio.device.Device;
import com.teltalio.device.DeviceListener;

public interface DeviceInterface {
	
	//连接 断开设备连接
	void connect(Context context);
	void disconnect(Context context);
	boolean select(Device device);//选择指定设备,如果支持返回true 不支持 返回false
	void setListener(DeviceListener listener);

}
