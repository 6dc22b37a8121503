/*
 * Groups the views of one product row as public fields, so code that inflates a row can look each
 * child up once and reuse the references when binding name, sales, price, express cost, address
 * and distance. Only relativeLayout is package-private.
 */
package com.teltalio.union.Shopping.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ProductViewHolder {
	public RelativeLayout mainreout;
	public ImageView facePhoto;
	public LinearLayout mainListLout;
	public LinearLayout itemreout;
	public ImageView cartIv;
	/**商品名称*/
	public TextView pname;
	/**销量*/
	public TextView saleCount;
	public TextView price;
	public TextView yuanjia;
	public TextView ExpressCost;
	/**商品整数价格*/
	public TextView specialInt,specialFloat;
	/**销售价格*/
	public TextView total_amount_tv,total_amount;
	
	public LinearLayout mainInforeLout;
	public View bottom;
	public TextView address;
	public TextView moretv;
	public TextView distance;
	/**查看更多*/
	public RelativeLayout moreInfo;
	/**市场价格*/
	public TextView moreInfoPrce;
	public TextView yuan;
	public View special, priceParent;
	RelativeLayout relativeLayout;
}
