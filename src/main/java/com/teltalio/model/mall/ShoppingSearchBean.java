/*
 * Supplies the fixed list of hot search words for the mall search page.
 */
package com.teltalio.model.mall;

import java.util.ArrayList;

/**商城搜索的热门词*/
public class ShoppingSearchBean {

	public static ArrayList<String> getShoppingSearchBeanList() {
		// A new list is built on every call, so callers may change it freely.
		ArrayList<String> list = new ArrayList<String>();
		list.add("女装");
		list.add("男装");
		list.add("手机");
		list.add("零食");
		list.add("水果");
		list.add("化妆品");
		list.add("家电");
		list.add("母婴");
		list.add("鞋包");
		return list;
	}
}
