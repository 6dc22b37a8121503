/*
 * Holds only the base context, listener, account and url; it adds no requests of its own.
 */
package com.teltalio.bean.union.shopping.bean;

import android.content.Context;

import com.teltalio.bean.BeanBase;
import com.teltalio.bean.BeanListener;

/**确认订单*/
public class MakeSureOrderBean extends BeanBase {

	public MakeSureOrderBean(Context context, BeanListener listener, String userAccount, String url) {
		super(context, listener, userAccount, url);
	}
}
