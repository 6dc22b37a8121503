package com.teltalio.device.define;

public enum PrintItemType {
	TITLE,	//标题
	CONTENT,//内容
	LINE,	//分割线
	SIGNAREA,	//签名区域
	TIP  	//提示
}
