package com.teltalio.bean.union;

import android.content.Context;

import com.teltalio.bean.BeanBase;
import com.teltalio.bean.BeanListener;
import com.teltalio.bean.CustomerAsyncTask;
import com.teltalio.model.response.Response;
import com.teltalio.pay.http.MallApi;

/**下单与付款*/
public class PayBean extends BeanBase{

	/**
	 * Each operation has its own task, built on first use and reused afterwards.
	 */
	private CustomerAsyncTask mMakeOrderTask,mMakeOrderByProduct,payOrderTask,cancelPayOrder;
	/**
	 * The order tasks and the payment tasks each read their own fields, so a call to one
	 * operation leaves the values that another pending task has yet to read untouched.
	 */
	private String couponCodes,detailIds,price,expressMoneys,soloCredit,numbers,orderId,payType,payPasswd,receiveId;
	private String pCouponCodes,pExpressMoneys,pSoloCredit,pReceiveId,pLiveMessage,pModel = "0";
	private boolean pNeedSetDefault;
	private String cancelOrderId;
	private String liveMessage;
	private String carIds;
	private String PlanID = "";
	private String rModel = "0";
	
	private boolean rNeedSetDefault;
	public PayBean(Context context, BeanListener listener) {
		super(context,listener);
	}

	public PayBean(Context context, BeanListener listener, String userAccount) {
		super(context,listener,userAccount);
	}

	public PayBean(Context context, BeanListener listener, String userAccount,String url) {
		super(context,listener,userAccount,url);
	}
	
	/**
	 * 下单-----购物车
	 * @param tag
	 * @param cIds 购物车ID列表
	 * @param sc
	 * @param ccs 优惠券编号列表
	 * @param ReceivingMode 收货方式
	 * @param rid 收货地址id
	 * @param addressDefault 是否设为默认
	 * @param customerExpressMoneys 运费单商家信息列表
	 */
	public void makeOrder(String tag,String cIds, String sc, String ccs,String ReceivingMode, String rid, boolean addressDefault,String customerExpressMoneys,String lMessage) {
		this.carIds = cIds;
		this.soloCredit = sc;
		this.couponCodes = ccs;
		this.receiveId = rid;
		this.rNeedSetDefault = addressDefault;
		this.expressMoneys = customerExpressMoneys;
		this.rModel = ReceivingMode;
		this.liveMessage=lMessage;
		onStart(tag);
		if(null == mMakeOrderTask){
			mMakeOrderTask = new CustomerAsyncTask(mContext){
				Response res = null;
				@Override
				public void doInBack() {
					// The task reads every field at run time, so all of them must be assigned
					// before excute().
					res = getMallApi().makeOrderFromShoppingCart(mContext, userAccount, carIds,soloCredit,expressMoneys,couponCodes,rModel,receiveId,rNeedSetDefault,liveMessage);
				}
				@Override
				public void onPosExcute() {
					super.onPosExcute();
					onResponse(getTag(), res);
				}
			};
		}
		mMakeOrderTask.setTag(tag);
		mMakeOrderTask.excute();
	}
	
	/**
	 * 下单-----商品
	 * @param tag
	 * @param dIds 商品ID字符串列表
	 * @param nums 商品数量字符串列表
	 * @param sc
	 * @param ccs 优惠券编号列表
	 * @param ReceivingMode 收货方式
	 * @param rid 收货地址id
	 * @param addressDefault 是否设为默认
	 * @param customerExpressMoneys 运费单商家信息列表
	 * @param planID 下单方案的id
	 */
	public void makeOrderByProduct(String tag,String dIds, String nums, String sc, String ccs,String ReceivingMode, String rid, boolean addressDefault,String customerExpressMoneys,String planID,String lMessage){
		this.detailIds = dIds;
		this.pSoloCredit = sc;
		this.pCouponCodes = ccs;
		this.pReceiveId = rid;
		this.numbers=nums;
		this.PlanID=planID;
		this.pNeedSetDefault =addressDefault;
		this.pExpressMoneys=customerExpressMoneys;
		this.pModel = ReceivingMode;
		this.pLiveMessage=lMessage;
		onStart(tag);
		if(null == mMakeOrderByProduct){
			mMakeOrderByProduct = new CustomerAsyncTask(mContext){
				Response res = null;
				@Override
				public void doInBack() {
					// PlanID and numbers are set only by makeOrderByProduct and sent only on this
					// path.
					res = getMallApi().makeOrderFromProduct(mContext, userAccount, detailIds,numbers, pSoloCredit, pExpressMoneys,pCouponCodes,pModel,pReceiveId,pNeedSetDefault,PlanID,pLiveMessage);
				}
				@Override
				public void onPosExcute() {
					super.onPosExcute();
					onResponse(getTag(), res);
				}
			};
		}
		mMakeOrderByProduct.setTag(tag);
		mMakeOrderByProduct.excute();
	}
	
	/**订单付款
	 * @param OrderId 订单编号
	 * @param PayType 支付方式
	 * @param PayPasswd 支付密码*/
	public void payOrder(String tag,String OrderId,String PayType,String PayPasswd,String Price){
		this.orderId = OrderId;
		this.payType = PayType;
		// The password stays in this field after the request, until the next payOrder call
		// replaces it.
		this.payPasswd = PayPasswd;
		this.price=Price;
		onStart(tag);
		if(null == payOrderTask){
			payOrderTask = new CustomerAsyncTask(mContext){
				Response res = null;
				@Override
				public void doInBack() {
					res = getMallApi().payOrder(mContext, userAccount, orderId, payType, payPasswd,price);
				}
				@Override
				public void onPosExcute() {
					super.onPosExcute();
					onResponse(getTag(), res);
				}
			};
		}
		// The tag is set on every call, so the response carries this call's tag despite the reused
		// task.
		payOrderTask.setTag(tag);
		payOrderTask.excute();
	}
	
	
	/**取消付款
	 * @param OrderId 取消付款订单ID*/
	public void cacnePayOrder(String tag,String OrderId){
		this.cancelOrderId = OrderId;
		onStart(tag);
		if(null == cancelPayOrder){
			cancelPayOrder = new CustomerAsyncTask(mContext){
				Response res = null;
				@Override
				public void doInBack() {
					res = getMallApi().cancelPayOrder(mContext, userAccount, cancelOrderId);
				}
				@Override
				public void onPosExcute() {
					super.onPosExcute();
					onResponse(getTag(), res);
				}
			};
		}
		cancelPayOrder.setTag(tag);
		cancelPayOrder.excute();
	}
	
	/**
	 * A new MallApi is created for each request, so nothing is kept between calls.
	 */
	private MallApi getMallApi() {
		return new MallApi(mContext,url);
	}
}
