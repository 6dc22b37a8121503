package com.teltalio.device.define;

public enum ReceiptType {
	Customer,//签名存根
	buyer,	 //持卡人存根
	ALL;//全部打印
}
