/*
 * One print line: an optional name, a value of any type and a PrintItemType; constructors given no
 * type leave it at CONTENT.
 */
package com.teltalio.device.define;

public class PrintItem {
	public String name;
	public Object value;
	public PrintItemType type = PrintItemType.CONTENT;
	
	public PrintItem() {
	}
	
	public PrintItem(String name,Object Value) {
		this.name = name;
		value = Value;
	}
	public PrintItem(Object Value) {
		value = Value;
	}
	
	public PrintItem(PrintItemType Type) {
		type = Type;
	}
	
	public PrintItem(PrintItemType Type,Object Value) {
		type = Type;
		value = Value;
	}
	
	public PrintItem(PrintItemType Type,String name, Object Value) {
		type = Type;
		this.name = name;
		value = Value;
	}

}
