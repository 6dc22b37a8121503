/*
 * Loads a POS device driver by type and serves as the single front for it: init resolves the
 * driver class through DeviceConfig or the plugin manager, creates it, registers itself as its
 * DeviceListener and connects. Each capability call then checks which interface the driver
 * implements and forwards to it, returning a fixed fallback otherwise. Driver events come back
 * through onResponse, which packs them into a Bundle and posts them to the handler, so the
 * DeviceControllListener sees them on the handler's thread. onDestory disconnects and drops both
 * driver and listener.
 */
package com.teltalio.devicecontroll;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.teltalio.device.CardType;
import com.teltalio.device.DealType;
import com.teltalio.device.Device;
import com.teltalio.device.DeviceBase;
import com.teltalio.device.DeviceListener;
import com.teltalio.device.define.DeviceState;
import com.teltalio.device.define.PinPad;
import com.teltalio.device.define.PrintContent;
import com.teltalio.device.interf.ChannelPosInterface;
import com.teltalio.device.interf.PinPadInterface;
import com.teltalio.device.interf.PosInterface;
import com.teltalio.device.interf.PrinterInterface;
import com.teltalio.model.ICParams;
import com.teltalio.model.Pos;
import com.teltalio.model.WorkingKey;
import com.teltalio.plugin.PluginManager;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.io.Serializable;

public class DeviceController implements DeviceListener {
	private final String TAG = "DeviceController";
	/**
	 * Created without a Looper argument, so it binds to the thread constructing the controller;
	 * that thread needs a Looper, such as the main thread, or the Handler constructor throws.
	 */
	private Handler handler=new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle mBundle = (Bundle) msg.obj;
			DeviceState state = (DeviceState) mBundle.getSerializable("DeviceState");
			// Absent when onResponse got a null payload, so the listener then gets null; the
			// listener is read at delivery, so messages still queued after onDestory are dropped.
			Object object = mBundle.get("obj");
			
			if (listener != null) {
				listener.onResponse(state, object);
			}
		}
	};
	
	private DeviceControllListener listener;
	/**
	 * Null before init and after onDestory; every delegate except selectDevice allows null.
	 */
	private DeviceBase mPosDevice;
	
	private Context context;
	public DeviceController(Context context) {
		this.context = context;
	}
	public void setListener(DeviceControllListener _listener) {
		listener = _listener;
	}

	
	/**
	 * Same as the four-argument form with an empty deal name.
	 */
	public void init(String type,WorkingKey mWorkingKey,ICParams mICParams) throws Exception {
		init(type, mWorkingKey, mICParams, "");
		
	}
	/**
	 * 初始化指定的pos设备并连接、dealName 支持设备多功能
	 * @throws Exception
	 */
	public void init(String type,WorkingKey mWorkingKey,ICParams mICParams,String DealName) throws Exception {
		try {
			Class<?> dClass = null;
			// A built-in driver is tried first; a class lookup failure is only logged, leaving
			// dClass null so the plugin path runs.
			String driver = DeviceConfig.getDeviceDriverName(type);
			LogUtil.log(TAG, "driverName:" + driver);
			if (!StringUtil.isEmpty(driver)) {
				try {
					dClass = Class.forName(driver);
					LogUtil.log(TAG, "dClass:" + dClass);
				} catch (Exception ex) {
					ex.printStackTrace();
					LogUtil.log(TAG, "dClass  Exception:" + ex.toString());
				}
			} 
			
			if (dClass == null) {
				//使用插件机制
				dClass = PluginManager.getInstance(context).loadPlugin(type);
			}

			LogUtil.log(TAG, "init" + " dClass:" + dClass);
			// The class needs an accessible no-argument constructor and must extend DeviceBase,
			// otherwise newInstance or the cast fails.
			mPosDevice = (DeviceBase) dClass.newInstance();
			// Listener, keys, IC parameters and deal name are all set before connect, so
			// connection events and the connect logic already see them.
			mPosDevice.setListener(this);
			if (mPosDevice instanceof PosInterface) {
				((PosInterface)mPosDevice).setWorkingKey(mWorkingKey);
				((PosInterface)mPosDevice).setICParam(mICParams);
			}
			mPosDevice.setDealName(DealName);
			mPosDevice.connect(context);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			log("初始化指定的设备失败,找不到设备驱动");
			throw new Exception("初始化指定的设备失败");
		} catch (InstantiationException e) {
			e.printStackTrace();
			log("初始化指定的设备失败");
			throw new Exception("初始化指定的设备失败");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			log("初始化指定的设备失败");
			throw new Exception("初始化指定的设备失败");
		}
	}

	
	public String getDeviceSN() {
		return mPosDevice != null ? mPosDevice.getDeviceSN() : "";
	}
	
	/**
	 * 获取设备序列号
	 */
	public String getSN() {
		return mPosDevice != null ? mPosDevice.getSN() : "";
	}
	/**
	 * Afterwards every delegate except selectDevice returns its fallback until init runs again.
	 */
	public void onDestory() {
		if (mPosDevice != null) {
			mPosDevice.disconnect(context);
		}
		listener = null;
		mPosDevice = null;
	}
	
	public void doPosResult(boolean isSucess,String result) {
		if (mPosDevice instanceof PosInterface) {
			((PosInterface)mPosDevice).doDealICResult(isSucess, result);
		}
	}
	
	private void log(String msg) {
		LogUtil.log(TAG, msg);
	}

	@Override
	public void onResponse(DeviceState state, Object obj) {
		if (obj != null) {
			log("state:" + state + ",response:" + obj.toString());
		} else {
			log("state:" + state);
		}
		
		// The payload goes in by type: a String as a string, a Bundle nested, anything else cast
		// to Serializable, so any other type throws ClassCastException on the driver's calling
		// thread.
		Message message = new Message();
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("DeviceState", state);
		if (obj != null) {
			if (obj instanceof String) {
				mBundle.putString("obj", obj.toString());
			} else if (obj instanceof Bundle) {
				mBundle.putBundle("obj",(Bundle)obj);
			} else {
				mBundle.putSerializable("obj", (Serializable) obj);
			}
		}
		
		message.obj = mBundle;
		handler.sendMessage(message);
	}
	
	
	
	public boolean supportPrint() {
		if (mPosDevice != null && mPosDevice instanceof PrinterInterface) { 
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * 向打印缓冲区添加打印内容
	 * @param mPrintContent 打印内容
	 * @return 设备支持打印时返回true
	 */
	public  boolean onPutPrintBuff(PrintContent mPrintContent) {
		if (mPosDevice != null && mPosDevice instanceof PrinterInterface) {
			((PrinterInterface)mPosDevice).onPutPrintBuffer(mPrintContent);
			return true;
		} 
		return false;
	}
	
	public void onPrint() {
		if (mPosDevice != null && mPosDevice instanceof PrinterInterface) {
			((PrinterInterface)mPosDevice).onPrint();
		} 
	}
	
	public boolean onEncrptPin(String encrptCode) {
		if (mPosDevice != null && mPosDevice instanceof PosInterface) {
			return ((PosInterface)mPosDevice).encrptPin(encrptCode);
		} 
		return false;
	}
	
	/**
	 * No null check here, so init must have completed first.
	 */
	public boolean selectDevice(Device device){
		return mPosDevice.select(device);
	}
	
	public boolean selectCardType() {
		if (mPosDevice instanceof PosInterface) {
			return ((PosInterface)mPosDevice).selectCardType();
		} 
		// True when no PosInterface driver is loaded.
		return true;
	}
	
	public void readData(String money) {
		if (mPosDevice instanceof PosInterface) {
			((PosInterface)mPosDevice).readData(money);
		} 
	}
	
	public void readData(String money,CardType mCardType) {
		if (mPosDevice instanceof PosInterface) {
			((PosInterface)mPosDevice).readData(money,mCardType);
		} 
	}
	
	public boolean getPin() {
		if (mPosDevice instanceof PosInterface) {
			return ((PosInterface)mPosDevice).getPin();
		} 
		return false;
	}
	public void readData(String money, DealType dealType) {
		if (mPosDevice instanceof PosInterface) {
			((PosInterface)mPosDevice).readData(money, dealType);
		} 
		
	}

	public boolean needShowPinInput() {
		if (mPosDevice instanceof PosInterface) {
			return ((PosInterface)mPosDevice).needShowPinInput();
		} 
		return false;
	}
	
	/**
	 * Matches when either serial the device reports equals its counterpart on mPos. Example:
	 * device serial empty, SN "A1", mPos SN "A1" gives true by the last check; device serial "X",
	 * SN empty, mPos serial "Y" gives false.
	 */
	public boolean DeviceIsOk(Pos mPos) {
		if (mPosDevice == null) {
			return false;
		}
		
		if (mPos == null) {
			return false;
		}
		
		if (mPosDevice instanceof DeviceBase) {
		  String posserial =mPosDevice.getDeviceSN();
          String sn = mPosDevice.getSN();
			if (StringUtil.isEmpty(posserial) && StringUtil.isEmpty(sn)) {  //设备未返回任何序列号时视为匹配
				return true;
			}
			
			if (!StringUtil.isEmpty(posserial) && posserial.equals((mPos.getPosSerial()))) {
				return true;
			}
			
			if (!StringUtil.isEmpty(sn) && sn.equals(mPos.getSn())) {
				return true;
			}
		}

		return false;
	}
	
	
	/**
	 * Returns null when the driver lacks ChannelPosInterface; driver exceptions pass through.
	 */
	public byte[] calMac(byte[] macData) throws Exception {
		if (mPosDevice instanceof ChannelPosInterface) {
			return ((ChannelPosInterface)mPosDevice).calMac(macData);
		}else {
			return null;
		}
	}
	/**
	 * The card number is passed on as the track string.
	 */
	public String encodeTrack(String cardNumber) throws Exception {
		if (mPosDevice instanceof ChannelPosInterface) {
			return ((ChannelPosInterface)mPosDevice).encodeTrack(cardNumber);
		}else {
			return null;
		}
	}
	/**
	 * Null when the driver has no key pad support.
	 */
	public PinPad showPinPad() {
		if (mPosDevice instanceof PinPadInterface) {
			return ((PinPadInterface) mPosDevice).showPinPad();
		} 
		
		return null;
	}
	
	
	public void setPinPad(PinPad pinPad) {
		if (mPosDevice instanceof PinPadInterface) {
			((PinPadInterface) mPosDevice).setPinPad(pinPad);
		} 
	}
	
	
}
