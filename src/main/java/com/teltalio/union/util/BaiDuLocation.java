/*
 * Wraps a Baidu LocationClient that asks for a GPS-enabled fix in bd09ll coordinates with address
 * details, repeating every 1000 ms while it runs. startLocation and stopLocation change the client
 * only when its started state differs from the request. The first location delivered is passed to
 * the BeanListener under this tag, and then the client is stopped, which ends the repeats until
 * the next start. After doBack releases the client, start and stop do nothing.
 */
package com.teltalio.union.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.teltalio.bean.BeanListener;
import com.teltalio.util.LogUtil;

public class BaiDuLocation {
	public static String tag = "BaiDuLocation";
	
	private LocationClient mLocationClient = null;  
	private LocationData locData = null;

	protected BeanListener listener;


	public BaiDuLocation(Context context,BeanListener listener) {
		this.listener = listener;

		mLocationClient = new LocationClient(context);  
		locData = new LocationData();  
		// Instance field initializers run before the constructor body, so mbBdLocationListener is
		// already built here even though it is declared further down.
		mLocationClient.registerLocationListener(mbBdLocationListener);  
		LocationClientOption option = new LocationClientOption();  
		option.setOpenGps(true);
		option.setAddrType("all"); //返回的定位结果包含地址信息
		option.setCoorType("bd09ll"); //返回的定位结果是百度经纬度
		option.setScanSpan(1000);//设置发起定位请求的间隔时间为1000ms
		mLocationClient.setLocOption(option);
	}


	public void startLocation(){
		if(mLocationClient!=null&&!mLocationClient.isStarted()){
			mLocationClient.start();  
		}
	}
	public void stopLocation(){
		if(mLocationClient!=null&&mLocationClient.isStarted())
			mLocationClient.stop();
	}
	public  void doBack(){
		if(mLocationClient!=null){
			mLocationClient.stop(); 
			// Dropping the reference makes later startLocation and stopLocation calls no-ops, so a
			// new BaiDuLocation is needed to locate again.
			mLocationClient = null; 
			
		}
	}
	

	/**  
	 * 定位结果监听，收到位置后回调给listener并停止定位
	 */  
	private BDLocationListener mbBdLocationListener = new BDLocationListener() {  
		@Override  
		public void onReceivePoi(BDLocation poiLocation) {  
			// POI results are only logged and are not passed to the listener.
			LogUtil.log(tag, "定位返回数据  null");
		}

		@Override  
		public void onReceiveLocation(BDLocation location) {  
			LogUtil.log(tag, "定位返回数据");
			if (listener != null) {
				listener.onCompelete(tag, location);
			}
			// Stopping after the first result stops the 1000 ms scan interval from delivering
			// further callbacks.
			stopLocation();
		}

	};   
	
}
