/*
 * Shared device base: notifyResponse records the state first and then forwards it, so state holds
 * the latest event even when no listener is set. select returns false unless a subclass overrides
 * it.
 */
package com.teltalio.device;

import com.teltalio.device.define.DeviceState;
import com.teltalio.device.interf.DeviceInterface;

public abstract class DeviceBase implements DeviceInterface {
	private DeviceListener listener;
	public DeviceState state;
	/**
	 * 设备序列号
	 */
	protected String SN = "";
	protected String deviceSN = "";
	protected String DealName;
	
	@Override
	public void setListener(DeviceListener listener) {
		this.listener = listener;
	}
	public String getDeviceSN(){
		return deviceSN;
	}
	public String getSN() {
		return SN;
	}
	public boolean select(Device d) {
		return false;
	}
	public  void setDealName(String d){
		this.DealName = d;
	}
	
	public void notifyResponse(DeviceState t, Object arg0) {
		this.state = t;
		if (listener != null) {
			listener.onResponse(t, arg0);
		}
	}

}
