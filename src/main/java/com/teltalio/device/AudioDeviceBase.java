/*
 * Base for devices attached through the headset jack. connect saves the current music-stream
 * volume, raises it to the maximum and registers a receiver for headset-plug broadcasts. Each
 * broadcast then goes to the subclass's connected or disconnected hook. disconnect restores the
 * saved volume and unregisters the receiver, so it needs connect to have run first on the same
 * context.
 */
package com.teltalio.device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.teltalio.util.LogUtil;

public abstract class AudioDeviceBase extends DeviceBase {

	protected Context mContext ;

	private AudioManager mAudioManager;

	private int mMaxVolume;
	/**
	 * Music-stream volume as it was before connect raised it; resetVolume writes it back.
	 */
	private int mVolume;

	private String tag = "AudioDeviceBase";
	
	public void connect(Context context) {
		mContext = context;
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);  
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		// Makes the hardware volume keys adjust the music stream while this Activity is in front.
		if(mContext instanceof Activity){
			((Activity)mContext).setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
		// Flag 0 sets the volume without showing any volume UI.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mMaxVolume, 0);  
		registerHeadsetReceiver();
	}

	private void registerHeadsetReceiver(){
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		iFilter.addCategory(Intent.CATEGORY_DEFAULT);
		// Registered on the context given to connect; disconnect must unregister it from that same
		// context.
		mContext.registerReceiver(mHeadsetReceiver,iFilter);		
	}

	/**
	 * 音量设置初始化
	 */
	private void resetVolume(){
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);  
	}

	/**
	 * 注销广播接收者
	 */
	@Override
	public void disconnect(Context context) {
		// Any exception is swallowed here, for example unregistering a receiver that is not
		// registered, or a null AudioManager if connect never ran.
		try{
			resetVolume();
			mContext.unregisterReceiver(mHeadsetReceiver);
		}catch(Exception ex){}
	}

	/**
	 * 耳机线插入或拔出的处理
	 */
	private final BroadcastReceiver mHeadsetReceiver = new BroadcastReceiver() {// 耳机线插入状态的广播接收器 

		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
				boolean hasHeadset = false;
				int state = intent.getIntExtra("state", 0);// 0为拔出，1为插入 
				hasHeadset = (state == 1);
				boolean hasMicroPhone = false;
				int microphone = intent.getIntExtra("microphone", 0);// 0没有麦克风 1有麦克风  
				hasMicroPhone = (microphone == 1);
				LogUtil.log(tag, intent.getAction() + "       hasHeadset:" + hasHeadset +
						",hasMicroPhone:" + hasMicroPhone);
				// Both extras must be 1 to count as connected; a plug event with state 1 and
				// microphone 0 still goes to disconnected.
				if (hasHeadset && hasMicroPhone) {
					connected();//进行连接设备
				} else {
					disconnected();
				}
			}
		}
	};
	/**
	 * 断开连接
	 */
	protected abstract void disconnected();
	/**
	 * 进行连接设备
	 */
	protected abstract void connected();

}
