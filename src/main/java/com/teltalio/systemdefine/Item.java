package com.teltalio.systemdefine;

/**
 * 选项: key 为取值(如枚举常量), value 为显示文字
 */
public class Item {
	public Object key;
	public String value;

	public Item(Object key, String value) {
		this.key = key;
		this.value = value;
	}
}
