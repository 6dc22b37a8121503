/*
 * Lets a driver take PinPad settings and show its key pad.
 */
package com.teltalio.device.interf;

import com.teltalio.device.define.PinPad;

public interface PinPadInterface {
	public void setPinPad(PinPad pinPad);//设置密码键盘
	public PinPad showPinPad();//显示密码键盘
}
