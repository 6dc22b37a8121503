package com.teltalio.model;

/**
 * 商户绑定的 POS 设备, 以序列号或 SN 与连接的设备比对
 */
public class Pos {
	private String posSerial;
	private String sn;

	public String getPosSerial() {
		return posSerial;
	}

	public String getSn() {
		return sn;
	}
}
