package com.teltalio.device.define;

public enum  DeviceState {
	DETECTING_DEVICE,//正在检测设备
	DETECTING_END,//检测设备结束
	CONNECTING,  //连接中
	CONNECT_SUCCESS, //连接成功
	CONNECT_ERROR,  //连接失败
	READING,       //正在读卡
	DECODING_SUCCESS,//解析成功
	DECODING_ERROR,  //解析失败
	TIMEOUT,        //超时未读卡检测
	COMPELETED,		//设备动作执行完毕
	SECOND_ISSUERAUTH_COMPELETED,		//二次授权完毕
	ERROR,			//设备异常,断开
	DISCONNECT,		//设备断开连接
	ENCRPTPIN_SUCESS,//加密密码成功
	SHOW,				//弹出提示
	SELECT_DEVICE,		//选择指定设备
	
	START_INPUTPWD,//开始输入密码
	INPUTPWD_COMPELETE,//输入密码完成
	INPUTPWD_ERROR,//输入密码失败
	INPUTPWD_ING,//输入密码中
	
	SHOWPINPAD,//显示密码键盘
	CLOSEPINPAD,//关闭密码键盘
	
	START_PRINT,//开始打印
	PRINT_COMPELETE,//打印完毕
	PRINT_ERROR,//打印异常
	
}
