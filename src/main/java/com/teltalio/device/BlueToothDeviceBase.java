/*
 * Base for Bluetooth devices. connect registers a receiver, turns the adapter on, reports devices
 * that are already bonded, and starts discovery. Each found device goes into two maps keyed by
 * address, is filtered by isMyDevice, and the whole Device map is pushed to the listener as
 * SELECT_DEVICE. Discovery restarts whenever it finishes while detectCompelete is true. select
 * resolves the chosen device and calls the subclass's connectDevice at once if it is already
 * bonded; otherwise a later BOND_BONDED broadcast for the same address triggers that call.
 * disconnect turns the adapter off only if it was off before connect, stops discovery and
 * unregisters the receiver.
 */
package com.teltalio.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.teltalio.device.define.DeviceState;
import com.teltalio.util.ClsUtils;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class BlueToothDeviceBase extends DeviceBase {

	private BluetoothAdapter mBluetoothAdapter;
	protected Context mContext;
	/**
	 * Set from isEnabled in OpenBluetooth; when it is true, disconnect leaves the adapter on.
	 */
	private boolean boolToothOpened =false;//获取蓝牙是否已经打开的标志
	protected BluetoothDevice device = null;
	String tag = "BlueToothDeviceBase";
	/**
	 * Static and shared by every instance; select sets it, and the bond-state broadcast compares
	 * against it.
	 */
	public static BluetoothDevice bondDevice = null;
	/**
	 * Address to platform device; select uses it to turn a Device id back into a BluetoothDevice.
	 */
	private Map<String, BluetoothDevice> btdevices;
	/**
	 * Address to Device as shown to the listener; it holds only entries that isMyDevice accepted.
	 */
	private Map<String, Device> devices;
	public static boolean ismatching = true;
	/**
	 * While true, a discovery-finished broadcast starts a new scan; it is cleared before each
	 * cancelDiscovery.
	 */
	private boolean detectCompelete = true;
	/**
	 * True during a scanning session; STATE_OFF reports an error only while it is set, then clears
	 * it so the error is sent once.
	 */
	private boolean detecting = false;

	@Override
	public void connect(Context context) {
		mContext = context;
		Log.v(tag, "2--");
		devices = new HashMap<String, Device>();
		btdevices = new HashMap<String, BluetoothDevice>();
		registReceiver();

		// False when there is no adapter or enable() returns false; both cases are reported as
		// CONNECT_ERROR.
		if (OpenBluetooth()) {
			Log.v(tag, "3--");
			startDiscover();
		} else {
			notifyResponse(DeviceState.CONNECT_ERROR, "设备不支持蓝牙功能无法使用该设备");
		}
	}

	@Override
	public void disconnect(Context context) {
		detecting = false;
		LogUtil.log(tag, "BlueToothDeviceBase:disconnect------" + boolToothOpened);
		if (mBluetoothAdapter != null) {
			// Switches the adapter off only if connect found it off, then blocks the calling
			// thread for 500 ms before stopping discovery.
			if (!boolToothOpened) {
				boolean flag = mBluetoothAdapter.disable();
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				LogUtil.log(tag, "BlueToothDeviceBase:disconnect close booltooth state ------" + flag);			
			}
			LogUtil.log(tag, "stopDiscover------");			
			stopDiscover();
		}
		try {
			mContext.unregisterReceiver(receiver);
		} catch (Exception e) {
			LogUtil.log(tag, "注销  Bluetooth \n" + e.getMessage());
		}		
	}

	private boolean OpenBluetooth() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			return false;
		} else {
			boolean ret = false;
			// Records the state before connect; in both branches ret is whatever enable() returns.
			boolToothOpened = mBluetoothAdapter.isEnabled();
			if(boolToothOpened){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				LogUtil.log(tag, "reset blueTooth close " + ret);
				ret = mBluetoothAdapter.enable();
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				LogUtil.log(tag, "reset blueTooth open " + ret);
			}else{
				ret = mBluetoothAdapter.enable();
				LogUtil.log(tag, "reset blueTooth open " + ret);
			}
			// Seeds the maps with bonded devices; startDiscover clears both maps right afterwards,
			// so these devices appear in later lists only if discovery finds them again.
			getBondedDevices();
			return ret;
		}
	}

	private void getBondedDevices() {
		Set<BluetoothDevice> pairedevices = mBluetoothAdapter.getBondedDevices();
		if (pairedevices != null && pairedevices.size() > 0) {
			for (BluetoothDevice bluetoothDevice : pairedevices) {
				String address = bluetoothDevice.getAddress();
				String name = bluetoothDevice.getName();
				// An empty name falls back to the address, so an unnamed device is listed under
				// its address.
				name = StringUtil.isEmpty(name) ? address : name;
				// The first entry for an address is kept and later duplicates are ignored.
				if (!btdevices.containsKey(address)) {
					btdevices.put(address, bluetoothDevice);
				}
				if (!devices.containsKey(address)) {
					Device d = new Device();
					d.id = address;
					d.name = name;
					if (!isMyDevice(d)) {
						LogUtil.log(tag, "排除设备  " + name);
					}else{
						devices.put(d.id, d);
					}
				}
			}
			// Notifies only when at least one bonded device passed isMyDevice.
			if (devices != null && devices.size() > 0) {
				notifyResponse(DeviceState.SELECT_DEVICE, devices);//选择设备
			}
		}
	}
	private void addDeviceToList(BluetoothDevice bluetoothDevice) {
		if (bluetoothDevice != null) {
			String address = bluetoothDevice.getAddress();
			String name = bluetoothDevice.getName();
			name = StringUtil.isEmpty(name) ? address : name;
			if (!btdevices.containsKey(address)) {
				btdevices.put(address, bluetoothDevice);
			}
			// A newly seen device that isMyDevice rejects returns without notifying; a known
			// address skips this block and still re-sends the full map.
			if (!devices.containsKey(address)) {
				Device d = new Device();
				d.id = address;
				d.name = name;
				if (!isMyDevice(d)) {
					LogUtil.log(tag, "排除设备  " + name);
					return;
				}else{
					devices.put(d.id, d);
				}
			}
			LogUtil.log(tag, "发现设备  name:" + name + ",id:" + address);
			notifyResponse(DeviceState.SELECT_DEVICE, devices);
		}
	}

	/**
	 * Delegates with a fixed default PIN.
	 */
	protected boolean autoBond(BluetoothDevice devices){
		return autoBond(devices, "12345");//android配对的密码自己默认时12345
	}

	/**
	 * Calls the three ClsUtils steps in order; true means none of them threw, and the bond result
	 * arrives later as ACTION_BOND_STATE_CHANGED.
	 */
	protected boolean autoBond(final BluetoothDevice device, final String pinStr){
		try {
			ClsUtils.setPin(device.getClass(), device, pinStr);
			ClsUtils.createBond(device.getClass(), device);
			ClsUtils.cancelPairingUserInput(device.getClass(), device);
			LogUtil.log(tag, "autoBond true");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.log(tag, "autoBond Exception");
		}
		LogUtil.log(tag, "autoBond false");
		return false;
	}
	
	private void startDiscover() {
		Log.v(tag, "5--");
		// Cancels a running scan first, with detectCompelete cleared so that this cancel's finish
		// broadcast does not start another scan.
		if (mBluetoothAdapter.isDiscovering()) {
			detectCompelete = false;
			mBluetoothAdapter.cancelDiscovery();
		}
		// Each new scan starts from empty maps.
		devices.clear();
		btdevices.clear();
		mBluetoothAdapter.startDiscovery();
		detectCompelete = true;
		detecting = true; 
		notifyResponse(DeviceState.DETECTING_DEVICE, "");
	}
	
	private void stopDiscover() {
		// Cleared before cancelling so the resulting discovery-finished broadcast does not restart
		// the scan.
		detectCompelete = false;
		LogUtil.log(tag, "cancelDiscovery1-----");
		mBluetoothAdapter.cancelDiscovery();
		LogUtil.log(tag, "cancelDiscovery2-----");
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.log(tag, action.toString());
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// 从Intent中获取设备对象
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				addDeviceToList(device);
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				 // Keeps scanning in a loop until stopDiscover, select or a completed bond clears
				 // detectCompelete.
				 if (detectCompelete) {
					mBluetoothAdapter.startDiscovery();
					Log.v(tag, "扫描结束重新扫描");
				}
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,BluetoothAdapter.STATE_OFF)) {
				case BluetoothAdapter.STATE_OFF:
					if (detecting) {
						detecting = false;
						notifyResponse(DeviceState.ERROR, "蓝牙已关闭,请打开蓝牙/或者退出刷卡");
					}
					break;
				// The adapter coming on, for example after enable() in OpenBluetooth, starts a new
				// scan, which clears both maps again.
				case BluetoothAdapter.STATE_ON:
					startDiscover();
					break;
				}
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				BluetoothDevice d = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);  
				LogUtil.log(tag, "bondState:" + bondState);
				switch(bondState){
				case BluetoothDevice.BOND_NONE:  //断开连接
				    LogUtil.log(tag, "绑定失败"); 
				    break;
				case BluetoothDevice.BOND_BONDED:   //绑定成功
					stopDiscover();
				    LogUtil.log(tag, "绑定成功"); 
				    if(bondDevice!=null&&bondDevice.getAddress()!=null){
				    	LogUtil.log(tag, "device :"+bondDevice.getAddress()); 
				    }else{
				    	LogUtil.log(tag, "绑定成功  bondDevice====null");
				    }
				    // Connects only when the bonded device has the address chosen in select; bonds
				    // of other devices are ignored.
				    if(bondDevice!=null&&d!=null&&d.getAddress().equals(bondDevice.getAddress())){
					    connectDevice(bondDevice);
				    }
				    break;  
				}
			}
		}
	};
	
	private void registReceiver() {
		LogUtil.log(tag, "regist Bluetooth");
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		mIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);  
		mIntentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		mIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		// 注册广播，使得在搜索蓝牙设备的过程收到新发现的设备时能收到通知
		mContext.registerReceiver(receiver, mIntentFilter);
	}

	/**
	 * Filter hook for discovered and bonded devices; the default accepts every device.
	 */
	protected boolean isMyDevice(Device d) {
		return true;
	}

	@Override
	public boolean select(Device d) {
		notifyResponse(DeviceState.CONNECTING, "已找到设备开始连接");
		LogUtil.log(tag, "选定设备");
		if (mBluetoothAdapter.isDiscovering()) {
			detectCompelete = false;
			mBluetoothAdapter.cancelDiscovery();
		}
		LogUtil.log(tag, "btdevices:" + btdevices);
		LogUtil.log(tag, "d:" + d.id);
		device = btdevices.get(d.id);
		bondDevice =  device;
		LogUtil.log(tag, "deviceNAme:" + device.getName());
		LogUtil.log(tag, "device:" + device);
		LogUtil.log(tag, "bondDevice:" + bondDevice);
		
		LogUtil.log(tag, "device.getBondState():" + device.getBondState());
		if (device.getBondState() == BluetoothDevice.BOND_BONDED) {//已经配对过
			connectDevice(device);
			return true;
		} else if (device.getBondState() == BluetoothDevice.BOND_BONDING) {//正在配对
			return false;
		} else if (device.getBondState() == BluetoothDevice.BOND_NONE) {// 远程设备没有配对过
			return false;
		}
		return false;
	}
	
	
	/**
	 * Called with a bonded device, either from select or from the BOND_BONDED broadcast.
	 */
	protected abstract void connectDevice(BluetoothDevice bluetoothDevice);
}
