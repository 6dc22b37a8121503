/*
 * Callback for device events; arg0 carries a String message, or the Device map for SELECT_DEVICE.
 */
package com.teltalio.device;

import com.teltalio.device.define.DeviceState;

public interface DeviceListener {
	public abstract void onResponse(DeviceState t, Object arg0);
}
