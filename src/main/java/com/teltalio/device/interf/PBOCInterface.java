package com.teltalio.device.interf;

public interface PBOCInterface {
	
	//检测IC卡  (大部分设备合为一个方法目的是提高读卡速度减少交互次数)
	public void onDetectIC();
	
	//ic卡上电 
	public void onPowerOn();
	
	//发送ic卡指令
	public void onSendCommand(Object temp);
	
	//ic卡下电
	public void PowerDown();

}
