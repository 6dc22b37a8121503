/*
 * Concatenates tag, lengthString and value, in that order, into data through generateData.
 */
package com.teltalio.model;

public class TLV {
	public String data;
	
	public String value;
	public String lengthString;
	public int length;
	public String tag;
	
	public void generateData(){
		data = tag + lengthString + value;
	}
}
