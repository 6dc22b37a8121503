/*
 * Holds a receipt title, typed print items and plain content lines, and finds or changes an item
 * by its PrintItemType.
 */
package com.teltalio.device.define;

import java.util.List;

public class PrintContent {
	public String Title;
	public List<PrintItem> mPrintItems;
	public List<String> contents;
	
	/**
	 * Returns the first non-null item of that type in list order, or null when the list is null,
	 * empty or has no match.
	 */
	public PrintItem getPrintItem(PrintItemType type) {
		if (mPrintItems == null || mPrintItems.size() <= 0) {
			return null;
		}
		
		for (int i = 0; i < mPrintItems.size();i++) {
			PrintItem mPrintItem = mPrintItems.get(i);
			if (mPrintItem != null && mPrintItem.type.equals(type)) {
				return mPrintItem;
			}
		}
		
		return null;
	}
	
	/**
	 * Only the first match changes; a missing type is ignored.
	 */
	public void updatePrintItem(PrintItemType type,Object value) {
		PrintItem mPrintItem = getPrintItem(type);
		if (mPrintItem != null) {
			mPrintItem.value = value;
		}
		
	}
}
