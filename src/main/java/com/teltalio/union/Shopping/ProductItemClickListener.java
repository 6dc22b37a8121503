/*
 * Callbacks for a product's tap, its more button and add-to-cart, each given an untyped object.
 */
package com.teltalio.union.Shopping;

/**
 * 商品点击事件监听
 */
public interface ProductItemClickListener {

	void onItemClick(Object o);

	void onMoreClick(Object o);

	void onAddCart(Object o);
}
