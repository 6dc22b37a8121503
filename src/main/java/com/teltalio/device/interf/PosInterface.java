/*
 * Card payment operations a driver may offer; DeviceController sets the working key and IC
 * parameters right after creating the driver, and the three readData overloads take the amount as
 * a String, optionally with a card or deal type.
 */
package com.teltalio.device.interf;

import com.teltalio.device.CardType;
import com.teltalio.device.DealType;
import com.teltalio.model.ICParams;
import com.teltalio.model.WorkingKey;

public interface PosInterface {
	
	public void setWorkingKey(WorkingKey mWorkingKey);
	
	public void setICParam(ICParams mICParams);
	
	public boolean selectCardType();//选择卡类型 （有些设备不需支持）
	
	public void readData(String money);//检测卡
	
	public void readData(String money,CardType type);//检测卡
	
	public boolean needShowPinInput(); //是否需要显示密码键盘
	
	public boolean getPin();
	
	public boolean encrptPin(String code);
	
	public void doDealICResult(boolean result,Object response);

	public void readData(String money, DealType dealType);

}
