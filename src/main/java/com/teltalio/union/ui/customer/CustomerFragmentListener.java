/*
 * Callback that receives a CustomerListViewNew once its data has finished loading.
 */
package com.teltalio.union.ui.customer;

import com.teltalio.union.view.CustomerListViewNew;

/**
 * 标签页数据加载完成的回调
 */
public interface CustomerFragmentListener {

	void onLoadCompelete(CustomerListViewNew listView);
}
