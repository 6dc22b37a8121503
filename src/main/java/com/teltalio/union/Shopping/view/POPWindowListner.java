package com.teltalio.union.Shopping.view;

/**
 * 商城筛选弹窗的监听
 */
public interface POPWindowListner {

	/**收起弹窗*/
	void close();

	/**
	 * 选中一项
	 * @param Type 1 分类, 2 地区, 3 排序, 4 重置
	 * @param obj 选中的条件
	 */
	void onItemSelected(int Type, Object obj);
}
