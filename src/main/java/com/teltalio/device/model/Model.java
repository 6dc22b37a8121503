/*
 * Abstract base for models reporting to one ModelListener set through setListener; log skips empty
 * messages.
 */
package com.teltalio.device.model;

import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

public abstract class Model implements ModelInterface {
	protected ModelListener listener;
	
	public void setListener(ModelListener _listener) {
		listener = _listener;
	}
	
	protected void log(String TAG,String log) {
		if (!StringUtil.isEmpty(log)) {
			LogUtil.log(TAG, log);
		}
	}

}
