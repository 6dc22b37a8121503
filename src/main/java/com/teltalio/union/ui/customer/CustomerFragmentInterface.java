package com.teltalio.union.ui.customer;

/**
 * 商户页各标签页的公共接口
 */
public interface CustomerFragmentInterface {

	/**
	 * 获取数据
	 * 
	 * @param refrush 是否刷新
	 */
	void getData(boolean refrush);

	/**
	 * 列表滚动到底部
	 */
	void onScrollToBottom();
}
