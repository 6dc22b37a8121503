/*
 * Plain device entry; toString joins id and name with no separator.
 */
package com.teltalio.device;

public class Device {

	public String id;
	public String name;

	@Override
	public String toString() {
		return id + name;
	}
}
