/*
 * Pairs a sort label with its server sort code; getSortingTypeAll returns the five fixed choices
 * in display order.
 */
package com.teltalio.model.mall;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**商城排序方式, type 为发给服务器的 SortType*/
public class SortingType implements Serializable {
	private String name;
	private String type;

	public SortingType(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public static List<SortingType> getSortingTypeAll() {
		// Built fresh on each call; the codes run from "0" to "4" in the order added.
		List<SortingType> list = new ArrayList<SortingType>();
		list.add(new SortingType("默认排序", "0"));
		list.add(new SortingType("价格从低到高", "1"));
		list.add(new SortingType("价格从高到低", "2"));
		list.add(new SortingType("销量优先", "3"));
		list.add(new SortingType("距离最近", "4"));
		return list;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
