/*
 * Driver operations that compute a MAC over bytes and encode track text.
 */
package com.teltalio.device.interf;

public interface ChannelPosInterface {
	
	public byte[] calMac(byte[] macData) throws Exception;
	public String encodeTrack(String track) throws Exception;

}
