/*
 * Builds an order-confirmation screen entirely in code, lets the buyer pick a delivery address or
 * carry everything home, apply shopping credit and coupons, and then places and pays the order. A
 * caller starts it through one of the static lanuch overloads with a request type. initView builds
 * the step header, the bottom total bar and a scrolling body, then fills store sections from cart
 * items, from a single product, or from an existing order; for the first two it also fetches
 * coupons and addresses. The amount shown at the bottom is recomputed by the listeners from shared
 * state: money, usedSolorCredit, the coupon flags and hasContaintExpressMoney. makeOrder sends the
 * order through a new PayBean, and onCompelete routes each result by its action name to the
 * password dialog, a payment controller or the success screen, while onActivityResult handles
 * returns from the address editors and payment screens.
 */
package com.teltalio.union.Shopping.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltalio.bean.BeanListener;
import com.teltalio.bean.union.AddressBean;
import com.teltalio.bean.union.PayBean;
import com.teltalio.fastpayment.FastPaymentController;
import com.teltalio.fastpayment.FastPaymentParams;
import com.teltalio.model.BusinessAreaSetting;
import com.teltalio.model.Coupon;
import com.teltalio.model.Customer;
import com.teltalio.model.mall.Address;
import com.teltalio.model.mall.OrderAddress;
import com.teltalio.model.mall.OrderDetails;
import com.teltalio.model.mall.OrderProduct;
import com.teltalio.model.mall.Product;
import com.teltalio.model.mall.ProductDetail;
import com.teltalio.model.mall.ProductSpec;
import com.teltalio.model.mall.Shopping;
import com.teltalio.model.mall.SpecValues;
import com.teltalio.pay.http.UnionApi;
import com.teltalio.systemdefine.MallDefine;
import com.teltalio.union.address.AddressEditActivity;
import com.teltalio.union.address.NewAddress;
import com.teltalio.union.address.ShoppingCar;
import com.teltalio.union.address.ShoppingCartCustomer;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.application.WXController;
import com.teltalio.union.application.WXController.WXPayHandlerListener;
import com.teltalio.union.control.ProcessController;
import com.teltalio.union.http.ApiListener;
import com.teltalio.union.http.ApiResponse;
import com.teltalio.union.ui.BaseFragmentActivity;
import com.teltalio.union.ui.BuynerMessageView;
import com.teltalio.union.view.MallCancelDialog;
import com.teltalio.union.view.MallInputPasswordDialog;
import com.teltalio.union.view.MallInputPasswordDialog.InputPayPasswdListener;
import com.teltalio.union.yt.R;
import com.teltalio.util.ImageUtils;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements four callback interfaces. OnClickListener serves the back, new-address and confirm
 * buttons. InputPayPasswdListener receives ok, cancel and payTypeClick from the password dialog.
 * BeanListener receives onStart, onCompelete and onError from AddressBean and PayBean, told apart
 * by action strings such as "Address", "Del", "MakeOrder", "PayOrder" and "CancelPay".
 * OnTouchListener is used by the buyer message box.
 */
public class ConfirmOrderActivity extends BaseFragmentActivity implements
		OnClickListener, InputPayPasswdListener, BeanListener,
		OnTouchListener {

	/**
	 * Free-text message for the seller. Its input filter limits it to 300 characters, and
	 * makeOrder sends it as liveMessage.
	 */
	private BuynerMessageView buyerMessage;

	/**
	 * Password dialog, created lazily by either showInputPwdDialog overload and reused after that,
	 * so orderId and payMoney must be refreshed through setContent.
	 */
	private MallInputPasswordDialog dialog;

	/**
	 * Holds the credit CheckBox built in generateInpuSoloCredit. putProduct and putData rewrite
	 * its text once useableSolorCredit is known.
	 */
	private TextView maxSoloCredit;
	private TextView showCredit;
	/**
	 * Credit amount typed by the buyer. It starts unfocusable, and the credit checkbox toggles
	 * whether it can be focused.
	 */
	private EditText inputSoloCredit;
	private TextView bottomSoloCredit;
	/**
	 * Bottom-bar total. The credit checkbox, the text watcher, receiveGoodsTypeChanged and the two
	 * fill methods each recompute and rewrite it.
	 */
	private TextView bottomPrices;
	private Button btnAddress;
	/**
	 * Root RelativeLayout from the XML layout. It receives the header, the bottom bar and the
	 * ScrollView, and it is also the anchor for the delete popup.
	 */
	private ViewGroup views;
	/**
	 * Step header. Child 0 is the progress bar whose width setStep changes, child 1 is the back
	 * button, and the step columns and birdIv follow in the order generateTitle adds them.
	 */
	private RelativeLayout titles;
	private LinearLayout llyCustomers;
	private LinearLayout llyAddress;
	/**
	 * Address holder whose editor is open. The REQUEST_EDIT_ADDRESS result updates or removes this
	 * holder.
	 */
	private AddressViewHolder mAddressViewHolder;
	/**
	 * Holder whose delete request is in flight. The "Del" branch of onCompelete removes its view
	 * and then clears this field.
	 */
	private AddressViewHolder mDelAddressViewHolder;
	LinearLayout coupslayout;
	/**
	 * Parsed coupons. Each coupon checkbox carries its index in this list as its tag, and the
	 * isUSe flag on each coupon records the selection that makeOrder and the total calculations
	 * read.
	 */
	List<Coupon> Coupons;
	private PopupWindow delPopupWindow;
	private Button btnCancel;
	private Button btnOk;
	private ImageButton btnBack;
	/**
	 * Holder whose cbAddress or cbNo was ticked most recently. The checkbox listeners use it to
	 * untick the previous holder, which keeps only one holder selected.
	 */
	private AddressViewHolder lastCheckAddress;
	/**
	 * Currently expanded address holder. makeOrder and receiveGoodsTypeChanged treat it as the
	 * chosen delivery option, so they read its checkboxes rather than those of lastCheckAddress.
	 */
	private AddressViewHolder lastAddressViewHolder;
	private ImageView birdIv;
	/**
	 * Running order amount across all stores, including express fees while hasContaintExpressMoney
	 * is true. It starts at 0 and grows in putProduct.
	 */
	private float money;
	/**
	 * Upper bound for credit use: the sum of each product's getMaxSoloCredit() multiplied by its
	 * quantity, accumulated in the putProduct overloads.
	 */
	private int useableSolorCredit = 0;
	private float usedSolorCredit = 0;
	/**
	 * Set by makeOrderSucess. Afterwards the back key asks whether to give up the order, and
	 * doBack hands the cart list back to ShoppingCar.
	 */
	private boolean buyed = false;

	/**
	 * Created in initView only for cart and product requests; PAY_ORDER and an empty cart return
	 * before it is assigned, so getData and delListener rely on those paths.
	 */
	private AddressBean mAddressBean = null;
	/**
	 * Request codes for startActivityForResult, dispatched in onActivityResult.
	 */
	private final int REQUEST_FASTPAY = 0;
	private final int REQUEST_WEIXIN = 1;
	private final int REQUEST_ADD_ADDRESS = 2;
	private final int REQUEST_EDIT_ADDRESS = 3;
	private final int REQUEST_SELECTPAYTYPE = 4;
	/**
	 * How the screen was started: PAY_SHOPPINGCART, PAY_PRODUCT or PAY_ORDER. It is read from the
	 * intent in initView and decides the fill path, doBack's cart return and the makeOrder call.
	 */
	private int REQUESTTYPE = PAY_SHOPPINGCART;
	private int amount;
	private List<Shopping> shoppings;
	private List<Address> addresses;
	private Customer mCustomer;
	private Product mProduct;
	private ProductDetail mProductDetail;
	public static final int PAY_SHOPPINGCART = 1;
	public static final int PAY_PRODUCT = 2;
	public static final int PAY_ORDER = 3;
	/**
	 * Express fee per store key: the customer id for cart and product orders, an empty map for
	 * existing orders. makeOrder serialises it and receiveGoodsTypeChanged subtracts or adds it
	 * back.
	 */
	private Map<String, Float> customerExpressMoney = null;
	/**
	 * Order id and amount to pay, stored by makeOrderSucess. ok, selectedPayType, cancelPayOrder
	 * and startFastPay read them later.
	 */
	private String orderId;
	private String payMoney;
	/**
	 * Chosen payment method. It defaults to account balance, is changed by the pay-type screen
	 * result and is reset by cancelPayOrder.
	 */
	private int payType = MallDefine.PayType.AccountBalance;
	/**
	 * Static app id taken from the payment parameters in startWXPay, so other code can read it
	 * after the pay controller starts.
	 */
	public static String appid = "";
	private Context context;
	/**
	 * Order JSON text handed to PaySucessActivity. It is set from the zero-amount MakeOrder branch
	 * or from the PayOrder result.
	 */
	private String orderInfo;
	/**
	 * Store section holders. They are keyed like customerExpressMoney for cart and product orders,
	 * so keys match when fees are looked up; for PAY_ORDER the key is the customer name.
	 */
	private Map<String, CustomerViewHolder> mCustomerViewHolders = null;
	private OrderDetails mOrderDetail;
	private PayBean mPayBean;
	private MallCancelDialog mMallCancelDialog;
	/**
	 * Whether money currently includes the express fees. receiveGoodsTypeChanged flips it so the
	 * fees are subtracted once when "carry home" is chosen and added back once when it is cleared.
	 */
	private boolean hasContaintExpressMoney = true;

	public ConfirmOrderActivity() {
	}

	/**
	 * 启动确认订单
	 * 
	 * @param context
	 * @param shoppings
	 * @param REQUESTTYPE
	 *            PAY_SHOPPINGCART
	 */
	public static void lanuch(Context context, List<Shopping> shoppings,
			int REQUESTTYPE) {
		// Cart entry point. The list travels as a Serializable extra under "shoppings", which
		// initView casts back to List<Shopping>.
		Intent intent = new Intent(context, ConfirmOrderActivity.class);
		intent.putExtra("shoppings", (Serializable) shoppings);
		intent.putExtra("requestType", REQUESTTYPE);
		context.startActivity(intent);
	}

	/**
	 * 启动确认订单
	 * 
	 * @param context
	 * @param REQUESTTYPE
	 *            PAY_PRODUCT
	 * @param mCustomer
	 * @param mProduct
	 * @param mProductDetail
	 * @param amount
	 */
	public static void lanuch(Context context, int REQUESTTYPE,
			Customer mCustomer, Product mProduct, ProductDetail mProductDetail,
			int amount) {
		// Single-product entry point. The extra keys here must match the ones initView reads in
		// its PAY_PRODUCT case.
		Intent intent = new Intent(context, ConfirmOrderActivity.class);
		intent.putExtra("requestType", REQUESTTYPE);
		intent.putExtra("product", mProduct);
		intent.putExtra("customer", mCustomer);
		intent.putExtra("productDetail", mProductDetail);
		intent.putExtra("amount", amount);
		context.startActivity(intent);
	}

	/**
	 * 
	 * @param context
	 * @param REQUESTTYPE
	 */
	public static void lanuch(Context context, int REQUESTTYPE) {
		// Passes only the request type. With PAY_SHOPPINGCART, initView then finds no "shoppings"
		// extra and calls doBack.
		Intent intent = new Intent(context, ConfirmOrderActivity.class);
		intent.putExtra("requestType", REQUESTTYPE);
		context.startActivity(intent);
	}

	/**
	 * @param context
	 * @param REQUESTTYPE
	 *            PAY_ORDER
	 * @param mOrderDetail
	 */
	public static void lanuch(Context context, int REQUESTTYPE,
			OrderDetails mOrderDetail) {
		// Existing-order entry point. initView shows the order and opens payment immediately,
		// without fetching addresses or coupons.
		Intent intent = new Intent(context, ConfirmOrderActivity.class);
		intent.putExtra("requestType", REQUESTTYPE);
		intent.putExtra("orderDetail", mOrderDetail);
		context.startActivity(intent);
	}

	/**
	 * Requests the saved address list under the action "Address". The reply arrives in onCompelete
	 * and goes to putData(JSONArray).
	 */
	private void getData() {
		mAddressBean.getList("Address");
	}

	/**
	 * Marks the step at header child setp+1 as done and stretches the progress bar to its right
	 * edge. Non-ViewGroup children are skipped by recursing to the next index. Example: setStep(2)
	 * reads child 3, which is birdIv because it is added just before the second step column, so it
	 * recurses to child 4, the second step column. That column, its children and the bird are
	 * disabled, and the bar width becomes the column's right edge.
	 */
	private void setStep(int setp) {
		if (setp <= titles.getChildCount()) {
			View progres = titles.getChildAt(0);
			LayoutParams params = (LayoutParams) progres.getLayoutParams();

			View stepView = titles.getChildAt(setp+1);
			stepView.setEnabled(false);

			if (stepView instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) stepView).getChildCount(); i++) {
					View v = ((ViewGroup) stepView).getChildAt(i);
					v.setEnabled(false);
				}
				int w = stepView.getRight();
				birdIv.setEnabled(false);
				params.width = w;
				progres.setLayoutParams(params);
			} else {
				setStep(setp + 1);
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.mall_confirmorder;
	}

	/**
	 * Runs the base back handling first, then reopens the cart for cart orders, passing the list
	 * only after an order was placed, and finally drops this activity from the "Buy" process cache
	 * that initView registered it in.
	 */
	@Override
	protected void doBack() {
		super.doBack();
		if(REQUESTTYPE == PAY_SHOPPINGCART){
			ShoppingCar.lanuch(this, buyed ? shoppings : null);
		}
		ProcessController.getController("Buy").removeCache(this);
	}

	@SuppressLint("NewApi")
	@Override
	protected void initView() {
		// Registers the activity in the "Buy" controller cache; doBack removes it.
		ProcessController.createController("Buy")
				.addCache(this);
		context = this;
		// The header gets id 1 and the bottom bar id 2, so the ScrollView can be laid out BELOW 1
		// and ABOVE 2 inside the RelativeLayout root.
		int id = 1;
		views = (ViewGroup) findViewById(R.id.views);
		View title = generateTitle();
		title.setId(id++);
		views.addView(title);

		View bottom = generateBottom();
		LayoutParams bottomParam = (LayoutParams) bottom.getLayoutParams();
		bottomParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottom.setId(id++);
		views.addView(bottom);

		ScrollView cotent = new ScrollView(context);
		cotent.setBackgroundColor(0);
		LayoutParams cotentParam = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		cotentParam.addRule(RelativeLayout.BELOW, title.getId());
		cotentParam.addRule(RelativeLayout.ABOVE, bottom.getId());
		cotent.setLayoutParams(cotentParam);
		cotent.setVerticalScrollBarEnabled(true);

		LinearLayout lly = new LinearLayout(context);
		lly.setBackgroundColor(0);
		lly.setOrientation(LinearLayout.VERTICAL);
		lly.setGravity(Gravity.CENTER_HORIZONTAL);
		lly.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Common spacing of one fortieth of the screen width, e.g. 27 px on a 1080 px wide screen.
		int padding = UnionApplication.SCREEN_WIDTH / 40;

		llyAddress = new LinearLayout(context);
		llyAddress.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams llyAddressParam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llyAddress.setLayoutParams(llyAddressParam);
		lly.addView(llyAddress);

		// The new-address button sits between the address list and the store sections, so added
		// addresses appear above it.
		View view = getAddAddressButton();
		LinearLayout.LayoutParams viewParam = (LinearLayout.LayoutParams) view
				.getLayoutParams();
		viewParam.setMargins(0, padding, 0, 0);
		lly.addView(view);

		llyCustomers = new LinearLayout(context);
		llyCustomers.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams llyCustomersParam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llyCustomers.setPadding(0, 0, 0, 0);
		llyCustomers.setLayoutParams(llyCustomersParam);
		lly.addView(llyCustomers);

		View inpuSoloCredit = generateInpuSoloCredit();
		LinearLayout.LayoutParams inpuSoloCreditParam = (LinearLayout.LayoutParams) inpuSoloCredit
				.getLayoutParams();
		inpuSoloCreditParam.setMargins(0, padding, 0, 0);
		lly.addView(inpuSoloCredit);
		
        // Empty coupon container; getDataCoupon's callback adds one checkbox per coupon here.
        coupslayout = new LinearLayout(this);
        coupslayout.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        coupslayout.setOrientation(LinearLayout.VERTICAL);
        coupslayout.setLayoutParams(layoutParams);
		layoutParams.setMargins(0, padding, 0, 0);
        coupslayout.setPadding(UnionApplication.SCREEN_WIDTH/20, UnionApplication.SCREEN_WIDTH/40, UnionApplication.SCREEN_WIDTH/20, UnionApplication.SCREEN_WIDTH/40);
      
        lly.addView(coupslayout);

		/** 给商家留言 */
		RelativeLayout rlBuyMessage = new RelativeLayout(this);
		LinearLayout.LayoutParams rlBuyMessageParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rlBuyMessage.setBackgroundColor(Color.WHITE);
		rlBuyMessageParams.setMargins(0, padding, 0, 0);
		rlBuyMessage.setPadding(0, padding, 0, padding);
		rlBuyMessage.setLayoutParams(rlBuyMessageParams);
		rlBuyMessage.setFocusable(true);
		rlBuyMessage.setFocusableInTouchMode(true);

		// pxValue2 is 30 dp in pixels and dpValue2 converts it back, which gives about 30 at any
		// density. Example at density 2: 30*2+0.5 gives 60, and 60/2+0.5 gives 30, so the left
		// padding below is 150 raw pixels.
		float scale = context.getResources().getDisplayMetrics().density;
		int pxValue2 = (int) (30 * scale + 0.5f);
		int dpValue2 = (int) (pxValue2 / scale + 0.5f);
		buyerMessage = new BuynerMessageView(this);

		LayoutParams buyerMessageParam = new LayoutParams(
				LayoutParams.MATCH_PARENT, getFontHeight(12f) * 4 + 20);
		buyerMessageParam.setMargins(padding*2, 0, padding*2, 20);
		buyerMessage.setLayoutParams(buyerMessageParam);
		buyerMessage.setGravity(Gravity.TOP);
		buyerMessage.setPadding(dpValue2*5, 0, 0, 0);
		buyerMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
		buyerMessage.setSelection(buyerMessage.getText().length(),
				buyerMessage.getText().length());
		buyerMessage.setMaxLines(2);
		buyerMessage.setSelection(buyerMessage.getText().length());
		buyerMessage.setTextSize(12);
		buyerMessage.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				300) });
		buyerMessage.setTextColor(getResources().getColor(com.teltalio.p2p.R.color.black));
		buyerMessage
				.setBackground(getResources().getDrawable(R.drawable.bg_mall_confirm_inputsolocredit));

		// onTouch stops the ScrollView from stealing drags inside the message box so the box can
		// scroll its own text.
		buyerMessage.setOnTouchListener(this);
		rlBuyMessage.addView(buyerMessage);
		lly.addView(rlBuyMessage);

		LinearLayout.LayoutParams textProtoclParam = (LinearLayout.LayoutParams) generateProtoclView()
				.getLayoutParams();
		textProtoclParam.setMargins(0, padding, 0, 0);

		lly.setPadding(0, 0, 0, padding);
		cotent.addView(lly);

		views.addView(cotent);

		Intent intent = getIntent();

		// Missing extras default to PAY_SHOPPINGCART.
		REQUESTTYPE = getIntent().getIntExtra("requestType", PAY_SHOPPINGCART);
		switch (REQUESTTYPE) {
		case PAY_SHOPPINGCART:
			shoppings = (List<Shopping>) intent
					.getSerializableExtra("shoppings");
			// An empty or missing cart leaves the screen at once; the return also skips creating
			// mAddressBean and all fetches.
			if (shoppings != null && shoppings.size() > 0) {
				putProduct(shoppings);
			}else{
				doBack();
				return;
			}
			break;
		case PAY_PRODUCT:
			mCustomer = (Customer) intent.getSerializableExtra("customer");
			mProduct = (Product) intent.getSerializableExtra("product");
			mProductDetail = (ProductDetail) intent
					.getSerializableExtra("productDetail");
			amount = intent.getIntExtra("amount", 1);
			putProduct(mCustomer, mProduct, mProductDetail, amount);
			break;
		// Shows the stored order and, through putData, opens the payment dialog straight away;
		// returning here skips the address and coupon requests.
		case PAY_ORDER:
			mOrderDetail = (OrderDetails) intent
					.getSerializableExtra("orderDetail");
			putData(mOrderDetail);
			return;
		default:
			break;
		}

		String accountId = UnionApplication.getBusinessAreaAccountID();
		mAddressBean = new AddressBean(this, this, accountId,
				"http://api.mall.example:1800/BusinessPlatServiceHandel.ashx?");
		// Coupons are requested after putProduct has filled mCustomerViewHolders, because
		// getCustomerId builds the customer list for that request from its keys.
		getDataCoupon();
		getData();
	}

	/**
	 * Height in pixels of text at the given size: descent minus top (top is negative), rounded up,
	 * plus 2. Example: top -11.1 and descent 3.2 give ceil(14.3)+2 = 17.
	 */
	public int getFontHeight(float fontSize)  
	{  
		Paint paint=new Paint();  
		paint.setTextSize(fontSize);  
		Paint.FontMetrics fm=paint.getFontMetrics();  
		return (int) Math.ceil(fm.descent-fm.top)+2;  
	}

	/**
	 * Joins the store keys with commas, e.g. keys a and b give "a,b". The order follows HashMap
	 * iteration, and the result is empty when no holders exist.
	 */
	private String getCustomerId() {
		if (mCustomerViewHolders != null) {
			Iterator<String> iterator = mCustomerViewHolders.keySet()
					.iterator();
			StringBuilder sb = new StringBuilder();
			while (iterator.hasNext()) {
				sb.append(iterator.next() + ",");
			}
			return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
		}
		return "";
	}

	/**
	 * Loads coupons for the current member, business area and stores. A flag of 0 shows the
	 * server's error text; otherwise every coupon in "list" becomes an unchecked checkbox whose
	 * tag is its list index.
	 */
	private void getDataCoupon() {
		getApi().getMCoupons(UnionApplication.getCurrentUser().getMemberID(), UnionApplication.getBusinessAreaAccountID(), UnionApplication.getBusinessAreaID(),
				getCustomerId(), "1", "200", "5", new ApiListener() {
					@Override
					public void onStart() {
						showProgress("正在更新数据...");
					}

					@Override
					public void onError(Object error) {
						cancelProgress();
						if (error != null) {
							showToastMessage(error.toString());
						}
					}

					@Override
					public void onCompelete(Object result) {
						cancelProgress();
						ApiResponse mResponse = (ApiResponse) result;
						if (mResponse.flag == 0) {
							showToastMessage(mResponse.errorMessage);
						} else {
							JSONObject jsonObject = (JSONObject) mResponse.data;
							Coupons = Coupon.onParseResponse(jsonObject
									.optJSONArray("list"));
							if (Coupons != null) {
								for (int i = 0; i < Coupons.size(); i++) {
									CheckBox cbTip = new CheckBox(
											ConfirmOrderActivity.this);
									RelativeLayout.LayoutParams cbNoParam = new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.MATCH_PARENT,
											RelativeLayout.LayoutParams.WRAP_CONTENT);
									cbTip.setLayoutParams(cbNoParam);
									cbTip.setTextSize(12);
									TextPaint paint = cbTip.getPaint();
									FontMetrics f = paint.getFontMetrics();
									// Icon size equals the text height, ascent plus descent, so
									// the check icon lines up with a single line of 12-unit text.
									int textHeight = (int) (Math.abs(f.ascent) + Math
											.abs(f.descent));
									Drawable check = getResources()
											.getDrawable(
													R.drawable.icon_mall_check_red);
									check.setBounds(0, 0, textHeight,
											textHeight);
									// A transparent button drawable hides the platform box, and
									// the left compound drawable shows the check icon instead.
									cbTip.setButtonDrawable(new ColorDrawable(0));
									cbTip.setCompoundDrawables(check, null,
											null, null);
									cbTip.setCompoundDrawablePadding(textHeight / 2);
									cbTip.setTextColor(Color.rgb(87, 77, 77));
									cbTip.setText("使用"+Coupons.get(i).getFaceMoney()+"元面值代金券支付");
									cbTip.setChecked(false);
									cbTip.setOnCheckedChangeListener(changeListener);
									cbTip.setTag(i);
									cbTip.setPadding(0, textHeight / 2, 0, textHeight / 2);
									coupslayout.addView(cbTip);
								}
							}
						}
					}
				});
			  
	}
	
	/**
	 * Stores the tick on the coupon at the checkbox's tag index, then lets receiveGoodsTypeChanged
	 * recompute the bottom total with the new coupon sum.
	 */
	OnCheckedChangeListener changeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			int position = (Integer) buttonView.getTag();
			Coupons.get(position).setUSe(isChecked);
            receiveGoodsTypeChanged();
		}
	} ;
	
	/**
	 * Shows or hides the store's fee and subtotal block, then rotates the arrow to match: 0 to 180
	 * degrees when opening, back to 0 when closing.
	 */
	private OnClickListener customerArrowClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			CustomerViewHolder holder = (CustomerViewHolder) view.getTag();

			holder.folding();

			view.startAnimation(genertAnimation(holder.folding));
		}
	};

	private OnClickListener addressArrowClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			AddressViewHolder holder = (AddressViewHolder) view.getTag();
			showAddressViewHolder(holder);
		}
	};
	/**
	 * Remembers the holder before launching the editor, because the REQUEST_EDIT_ADDRESS result is
	 * applied to mAddressViewHolder. The Address travels in the cantactName tag.
	 */
	private OnClickListener editAddressClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			AddressViewHolder holder = (AddressViewHolder) view.getTag();

			mAddressViewHolder = holder;
			AddressEditActivity.lanuch(ConfirmOrderActivity.this,
					(Address) holder.cantactName.getTag(), REQUEST_EDIT_ADDRESS);
		}
	};
	private OnClickListener delAddressClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			AddressViewHolder holder = (AddressViewHolder) view.getTag();
			showDelPopupWindow(holder);
		}
	};

	/**
	 * Runs from the popup's delete button, whose tag showDelPopupWindow set to the chosen holder.
	 * The view is removed only when the "Del" request completes in onCompelete.
	 */
	private OnClickListener delListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			delPopupWindow.dismiss();
			AddressViewHolder holder = (AddressViewHolder) view.getTag();
			mDelAddressViewHolder = holder;
			Address address = (Address) holder.cantactName.getTag();
			mAddressBean.del("Del", address.getId());
		}
	};

	private OnClickListener cancelListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			delPopupWindow.dismiss();
		}
	};

	/**
	 * Ticking a holder's address box unticks its "carry home" box and clears all three boxes of
	 * the previously selected holder, so one option stays selected. The default-address box is
	 * only enabled while the address box is ticked.
	 */
	private OnCheckedChangeListener addressonCheckedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			AddressViewHolder holder = (AddressViewHolder) buttonView.getTag();
			if (isChecked) {
				holder.cbNo.setChecked(false);
				if (lastCheckAddress != null
						&& !lastCheckAddress.equals(holder)) {
					lastCheckAddress.cbAddress.setChecked(false);
					lastCheckAddress.cbNo.setChecked(false);
					lastCheckAddress.cbIsDefault.setChecked(false);
				}
				lastCheckAddress = holder;
			}
			holder.cbIsDefault.setEnabled(isChecked);
			receiveGoodsTypeChanged();
		}
	};

	/**
	 * "Carry home" clears the same holder's address and default boxes and the previous holder's
	 * choice, then receiveGoodsTypeChanged drops the express fees from the totals.
	 */
	private OnCheckedChangeListener addressNoCheckedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			AddressViewHolder holder = (AddressViewHolder) buttonView.getTag();
			if (isChecked) {
				holder.cbAddress.setChecked(false);
				holder.cbIsDefault.setChecked(false);
				if (lastCheckAddress != null
						&& !lastCheckAddress.equals(holder)) {
					lastCheckAddress.cbAddress.setChecked(false);
					lastCheckAddress.cbNo.setChecked(false);
				}
				lastCheckAddress = holder;
			}
			receiveGoodsTypeChanged();
		}
	};

	/**
	 * Typing in the credit field: onTextChanged parses the text and stores it unless it exceeds
	 * useableSolorCredit, in which case it shows a toast and keeps the old value. Text that does
	 * not parse, including empty text, stores 0. Example: with 50 usable, typing 60 keeps the
	 * previous amount, and clearing the field stores 0.
	 */
	private TextWatcher inputSoloCreditTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence str, int arg1, int arg2,
				int arg3) {
			float temp = 0;
			try {
				temp = Float.parseFloat(str.toString());
				if (temp > useableSolorCredit) {
					Toast.makeText(context,
							"可使用积分" + useableSolorCredit, Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (Exception e) {
			}
			usedSolorCredit = temp;
		}

		@Override
		public void afterTextChanged(Editable s) {
			
			UnionApplication.getBusinessAreaSetting();
			// Converts credit to money by dividing by SoloCreditPercent, and skips the update when
			// that is 0 or below. Example: 50 credit at a percent of 10 shows 5.00 and lowers the
			// total by 5.
			double ep = BusinessAreaSetting.SoloCreditPercent;
			if(ep<=0)return ;
			float mo = (float) (usedSolorCredit / ep);
			showCredit.setText("购物积分抵  ¥" + StringUtil.formatMoneyNoFlag(mo + "", 2));
			bottomSoloCredit.setText("购物积分抵 ¥"
					+ StringUtil.formatMoneyNoFlag(mo + "", 2));
			float m = money - mo;
			bottomPrices.setText("合计：¥ "
					+ StringUtil.formatMoneyNoFlag(m + "", 2));
		}

		@Override
		public void beforeTextChanged(CharSequence str, int arg1, int arg2,
				int arg3) {
			LogUtil.log("ConfirmOrder", "str:" + str + ",start:" + arg1
					+ ",before:" + arg2);
		}
	};

	/**
	 * Builds the credit section: a checkbox to use all usable credit, and a row with a label, the
	 * input box and the converted amount. Ids 1 and 2 are local to this RelativeLayout and are
	 * referenced by the rules below.
	 */
	private View generateInpuSoloCredit() {
		RelativeLayout view = new RelativeLayout(context);
		view.setBackgroundColor(0xffffffff);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		int padding = UnionApplication.SCREEN_WIDTH / 20;
		view.setPadding(padding, padding, padding, padding);

		int id = 1;
		CheckBox cbTip = new CheckBox(context);
		RelativeLayout.LayoutParams cbNoParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		cbTip.setLayoutParams(cbNoParam);
		cbTip.setTextSize(12);
		TextPaint paint = cbTip.getPaint();
		FontMetrics f = paint.getFontMetrics();
		int textHeight = (int) (Math.abs(f.ascent) + Math.abs(f.descent));
		Drawable check = getResources().getDrawable(
				R.drawable.icon_mall_check_red);
		check.setBounds(0, 0, textHeight, textHeight);
		cbTip.setButtonDrawable(new ColorDrawable(0));
		cbTip.setCompoundDrawables(check, null, null, null);
		cbTip.setCompoundDrawablePadding(textHeight / 2);
		cbTip.setTextColor(Color.rgb(87, 77, 77));
		// useableSolorCredit is still 0 when this runs; putProduct rewrites the text once the
		// products are known.
		cbTip.setText("可使用" + useableSolorCredit
				+ "金购物积分抵 ¥"
				+ StringUtil.formatMoneyNoFlag(useableSolorCredit + "", 2));
		cbTip.setChecked(false);
		cbTip.setId(id++);
		cbTip.setPadding(0, textHeight / 2, 0, 0);
		view.addView(cbTip);
		maxSoloCredit = cbTip;

		LinearLayout lly = new LinearLayout(context);
		RelativeLayout.LayoutParams llyParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		llyParams.addRule(RelativeLayout.BELOW, 1);
		llyParams.addRule(RelativeLayout.ALIGN_LEFT, 1);
		llyParams.setMargins(textHeight, textHeight / 2, 0, 0);
		lly.setOrientation(LinearLayout.HORIZONTAL);
		lly.setGravity(Gravity.CENTER_VERTICAL);
		lly.setLayoutParams(llyParams);
		lly.setId(id++);

		TextView tv = new TextView(context);
		tv.setText("使用");
		tv.setTextColor(Color.rgb(87, 77, 77));
		tv.setTextSize(12);
		tv.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		lly.addView(tv);

		LinearLayout layout = new LinearLayout(context);
		layout.setBackgroundResource(R.drawable.bg_mall_confirm_inputsolocredit);
		LinearLayout.LayoutParams inputSoloCreditParam = new LinearLayout.LayoutParams(
				textHeight * 5, textHeight / 2 + textHeight);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setLayoutParams(inputSoloCreditParam);
		inputSoloCredit = (EditText) LayoutInflater.from(context).inflate(
				R.layout.editext_confirm_order, null);
		inputSoloCredit.setLayoutParams(inputSoloCreditParam);
		inputSoloCredit.setFocusable(false);
		inputSoloCredit.setFocusableInTouchMode(false);
		inputSoloCredit.clearFocus();
		inputSoloCredit.addTextChangedListener(inputSoloCreditTextWatcher);
		layout.addView(inputSoloCredit);
		lly.addView(layout);

		showCredit = new TextView(context);
		showCredit.setTextColor(Color.rgb(87, 77, 77));
		showCredit.setTextSize(12);
		showCredit.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		showCredit.setText("购物积分抵 ¥0.00");
		lly.addView(showCredit);
		// Focus goes to the label so that the unfocusable input box does not open the keyboard
		// when the screen appears.
		tv.requestFocus();
		tv.requestFocusFromTouch();

		view.addView(lly);
		cbTip.setTag(lly);
		
		// Ticking uses all usable credit and locks the input box; unticking sets credit to 0 and
		// unlocks it. The total is money minus credit minus ticked coupon face values, floored at
		// 0. Example: 100 minus 30 minus an 80 coupon gives -10, shown as 0.00.
		cbTip.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				inputSoloCredit.setFocusable(!arg1);
				inputSoloCredit.setFocusableInTouchMode(!arg1);
				// Clearing the text fires the text watcher, which sets usedSolorCredit to 0, so
				// the assignment on the next line has to come after it.
				inputSoloCredit.setText("");
				usedSolorCredit = arg1 ? useableSolorCredit : 0;
				bottomSoloCredit.setText("购物积分抵 ¥"
						+ StringUtil.formatMoneyNoFlag(usedSolorCredit + "", 2));
				float m = money - usedSolorCredit;
				float nubs = 0;
				if (Coupons != null) {
					for (int i = 0; i < Coupons.size(); i++) {
						if (Coupons.get(i).isUSe()) {
							nubs += Float.parseFloat(Coupons.get(i).getFaceMoney());
						}
					}
				}
				float difference = m - nubs;
				if(difference > 0){
				bottomPrices.setText("合计：¥ "
						+ StringUtil.formatMoneyNoFlag(difference + "", 2));
				}else{
					bottomPrices.setText("合计：¥ "
							+ StringUtil.formatMoneyNoFlag(0 + "", 2));
				}
			}
		});
		return view;
	}

	/**
	 * Agreement line whose span covers characters 9 to 15 of the 15-character text, its last six,
	 * styled bold and clickable. LinkMovementMethod is needed for the ClickableSpan to receive
	 * taps.
	 */
	private TextView generateProtoclView() {
		TextView textProtocl = new TextView(context);
		textProtocl.setText("我已经阅读并且接受商城交易条款");
		textProtocl.setTextColor(Color.rgb(87, 77, 77));
		textProtocl.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams textProtoclParam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textProtocl.setLayoutParams(textProtoclParam);

		SpannableString ss = new SpannableString("我已经阅读并且接受商城交易条款");

		StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
		ForegroundColorSpan mForegroundColorSpan = new ForegroundColorSpan(
				Color.rgb(87, 77, 77));
		ss.setSpan(mForegroundColorSpan, 9, 15,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		ss.setSpan(styleSpan, 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				showProtocl();
			}
		}, 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textProtocl.setText(ss);

		textProtocl.setMovementMethod(LinkMovementMethod.getInstance());
		return textProtocl;
	}

	private void showProtocl() {
	}

	/**
	 * 顶部订单流程
	 * 
	 * @return
	 */
	private View generateTitle() {
		// Header with three equal step columns, e.g. 360 px each on a 1080 px screen. Ids start at
		// 10001: the progress bar gets 10001, the back button 10002 and the columns 10003 to
		// 10005, so RIGHT_OF id-1 chains each column to the previous one.
		float headerHeight = getResources().getDimension(com.teltalio.p2p.R.dimen.header);
		int btnBackW = UnionApplication.SCREEN_WIDTH / 10;
		RelativeLayout views = new RelativeLayout(context);
		views.setBackgroundColor(Color.rgb(252, 252, 252));
		views.setLayoutParams(new RelativeLayout.LayoutParams(
				UnionApplication.SCREEN_WIDTH, (int) headerHeight));

		titles = views;
		int id = 10001;
		List<String> steps = new ArrayList<String>();
		steps.add("确认订单");
		steps.add("付款到商圈");
		steps.add("确认收货");
		int size = steps.size();
		int w = UnionApplication.SCREEN_WIDTH / size;
		View progress = new View(context);
		progress.setLayoutParams(new RelativeLayout.LayoutParams(w,
				LayoutParams.MATCH_PARENT));
		progress.setBackgroundResource(R.drawable.bg_mall_progress);
		progress.setId(id++);
		views.addView(progress);

		btnBack = new ImageButton(context);
		btnBack.setBackgroundColor(0);
		btnBack.setScaleType(ScaleType.CENTER_INSIDE);
		btnBack.setImageResource(R.drawable.icon_arrow_white_right);
		RelativeLayout.LayoutParams btnBackParams = new RelativeLayout.LayoutParams(
				btnBackW, LayoutParams.MATCH_PARENT);
		btnBack.setLayoutParams(btnBackParams);
		btnBack.setId(id++);
		btnBack.setOnClickListener(this);
		views.addView(btnBack);

		ColorStateList color = getResources().getColorStateList(
				R.color.mall_confirmorder_title);

		for (int i = 0; i < size; i++) {
			LinearLayout lly = new LinearLayout(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					w, LayoutParams.MATCH_PARENT);
			// Only the first step starts disabled; setStep later disables further steps the same
			// way.
			boolean s = i == 0 ? false : true;
			if (i != 0) {
				// place to the right of the previous step
				params.addRule(RelativeLayout.RIGHT_OF, id - 1);
			}
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			lly.setOrientation(LinearLayout.VERTICAL);
			lly.setGravity(Gravity.CENTER);
			lly.setLayoutParams(params);

			TextView tvNumber = new TextView(context);
			tvNumber.setTextColor(color);
			tvNumber.setTextSize(12f);
			tvNumber.setGravity(Gravity.CENTER);
			tvNumber.setEnabled(s);
			tvNumber.setText(i + 1 + "");
			tvNumber.setBackgroundResource(R.drawable.bg_mall_confirm_step);
			tvNumber.setLayoutParams(new LinearLayout.LayoutParams(48, 48));
			lly.addView(tvNumber);

			TextView tvOne = new TextView(context);
			tvOne.setTextColor(color);
			tvOne.setTextSize(12f);
			tvOne.setGravity(Gravity.CENTER);
			tvOne.setCompoundDrawablePadding(10);
			tvOne.setText(steps.get(i));
			tvOne.setEnabled(s);
			LinearLayout.LayoutParams tvOneParam = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			tvOneParam.setMargins(0, 10, 0, 0);
			tvOne.setLayoutParams(tvOneParam);

			if (i == 1) {
				birdIv = new ImageView(context);
				birdIv.setImageResource(R.drawable.mall_bird);
				// Places the bird inside the second column. Example with w 360: 180+360+45 gives x
				// 585, between 360 and 720.
				birdIv.setX(w / 2 + w + (w / 8));
				birdIv.setY(headerHeight / 4);
				views.addView(birdIv);
			}
			lly.addView(tvOne);
			lly.setId(id++);
			views.addView(lly);
		}

		return views;
	}

	/**
	 * Bottom bar one eighth of the screen high, e.g. 135 px on 1080, with a confirm button of
	 * height 135-27 = 108 and width 270. The button's click falls to onClick's last branch and so
	 * to makeOrder.
	 */
	private View generateBottom() {
		int id = 2001;
		RelativeLayout item = new RelativeLayout(context);
		item.setBackgroundColor(0xffffffff);

		int w = UnionApplication.SCREEN_WIDTH;
		int height = w / 8;

		item.setLayoutParams(new RelativeLayout.LayoutParams(w, height));

		int padding = w / 40;

		View line = new View(context);
		line.setBackgroundResource(R.drawable.mall_line);
		line.setLayoutParams(new RelativeLayout.LayoutParams(w, 1));
		item.addView(line);

		int btnConfirmH = height - padding;
		int bthConfirmW = (int) (btnConfirmH * 2.5);
		Button btnConfirm = new Button(context);
		btnConfirm.setBackgroundResource(R.drawable.bg_mall_btn);
		btnConfirm.setTextColor(0xffffffff);
		btnConfirm.setTextSize(12f);
		btnConfirm.setGravity(Gravity.CENTER);
		btnConfirm.setText("√就买这些");
		RelativeLayout.LayoutParams btnConfirmParam = new RelativeLayout.LayoutParams(
				bthConfirmW, btnConfirmH);
		btnConfirmParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnConfirmParam.addRule(RelativeLayout.CENTER_VERTICAL);
		btnConfirmParam.setMargins(padding / 2, padding / 2, padding,
				padding / 2);
		btnConfirm.setLayoutParams(btnConfirmParam);
		btnConfirm.setId(id++);
		btnConfirm.setOnClickListener(this);
		item.addView(btnConfirm);

		bottomPrices = new TextView(context);
		bottomPrices.setTextColor(Color.rgb(205, 0, 0));
		bottomPrices.setTextSize(14f);
		bottomPrices.setSingleLine();
		RelativeLayout.LayoutParams pricesParam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pricesParam.setMargins(padding, 0, 0, 0);
		// id-1 is the confirm button's id, 2001, so the total sits to its left and aligns with its
		// top; bottomSoloCredit then aligns to the total's id, 2002.
		pricesParam.addRule(RelativeLayout.LEFT_OF, id - 1);
		pricesParam.addRule(RelativeLayout.ALIGN_TOP, id - 1);
		bottomPrices.setLayoutParams(pricesParam);
		bottomPrices.setId(id++);
		bottomPrices.setText("合计：¥ 0.00");
		item.addView(bottomPrices);

		bottomSoloCredit = new TextView(context);
		bottomSoloCredit.setTextColor(Color.rgb(119, 119, 119));
		bottomSoloCredit.setTextSize(10f);
		bottomSoloCredit.setSingleLine();
		bottomSoloCredit.setText("购物积分抵 ¥ 0");
		RelativeLayout.LayoutParams soloCreditParam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		soloCreditParam.addRule(RelativeLayout.BELOW, bottomPrices.getId());
		soloCreditParam.addRule(RelativeLayout.ALIGN_BOTTOM, btnConfirm.getId());
		soloCreditParam.addRule(RelativeLayout.ALIGN_LEFT, bottomPrices.getId());
		soloCreditParam.addRule(RelativeLayout.ALIGN_RIGHT, bottomPrices.getId());
		bottomSoloCredit.setLayoutParams(soloCreditParam);
		bottomSoloCredit.setId(id++);
		item.addView(bottomSoloCredit);

		return item;
	}

	/**
	 * Created once and reused, because onClick recognises it by object identity. Width is a third
	 * of the screen and height a quarter of that.
	 */
	private View getAddAddressButton() {
		if (btnAddress == null) {
			btnAddress = new Button(context);
			btnAddress.setTextSize(12f);
			btnAddress.setTextColor(0xffffffff);
			btnAddress.setText("+ 使用新地址");
			btnAddress.getPaint().setFakeBoldText(true);
			btnAddress.setPadding(0, 0, 0, 0);
			btnAddress.setBackgroundResource(R.drawable.bg_mall_btn);
			int w = UnionApplication.SCREEN_WIDTH / 3;
			btnAddress
					.setLayoutParams(new LinearLayout.LayoutParams(w, w / 4));
			btnAddress.setOnClickListener(this);
		}
		return btnAddress;
	}

	private View generaterCustomerView() {
		CustomerViewHolder holder = new CustomerViewHolder();
		int w = UnionApplication.SCREEN_WIDTH;
		int padding = w / 20;

		LinearLayout item = new LinearLayout(context);
		item.setBackgroundColor(0xffffffff);
		item.setOrientation(LinearLayout.VERTICAL);
		item.setPadding(padding, 0, 0, padding / 4);
		item.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		RelativeLayout title = new RelativeLayout(context);

		int id = 1;
		ImageView iv = new ImageView(context);
		iv.setImageResource(R.drawable.icon_arrow_red_down);
		iv.setScaleType(ScaleType.CENTER);
		RelativeLayout.LayoutParams ivParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		ivParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ivParam.addRule(RelativeLayout.CENTER_VERTICAL);
		iv.setLayoutParams(ivParam);
		iv.setId(id++);
		iv.setOnClickListener(customerArrowClickListener);
		iv.setTag(holder);
		iv.setPadding(padding, padding / 4, padding, padding / 4);
		title.addView(iv);
		holder.arrow = iv;

		TextView customerName = new TextView(context);
		customerName.setTextSize(14f);
		customerName.setTextColor(0xff000000);
		customerName.setText("店铺名称");
		FontMetrics f = customerName.getPaint().getFontMetrics();
		int textHeight = (int) (Math.abs(f.ascent) + Math.abs(f.descent));
		customerName.setCompoundDrawablePadding(textHeight / 2);
		RelativeLayout.LayoutParams customerNameParam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		customerNameParam.setMargins(0, padding / 4, 0, 0);
		customerNameParam.addRule(RelativeLayout.LEFT_OF, 1);
		customerNameParam.addRule(RelativeLayout.CENTER_VERTICAL);
		customerName.setLayoutParams(customerNameParam);
		title.addView(customerName);
		item.addView(title);

		holder.customerName = customerName;
		LinearLayout productsView = new LinearLayout(context);
		productsView.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams productsViewParam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		productsView.setPadding(0, 0, padding, 0);
		productsView.setLayoutParams(productsViewParam);
		item.addView(productsView);
		holder.products = productsView;

		RelativeLayout bottom = new RelativeLayout(context);
		bottom.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		bottom.setBackgroundColor(0);
		bottom.setPadding(0, 0, padding, 0);

		View lineView = new View(context);
		RelativeLayout.LayoutParams lineViewParam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		lineViewParam.setMargins(0, padding / 4, 0, 0);
		lineView.setLayoutParams(lineViewParam);
		lineView.setBackgroundResource(R.drawable.mall_line);
		lineView.setId(id++);
		bottom.addView(lineView);

		TextView textExpress = new TextView(context);
		textExpress.setTextSize(14f);
		textExpress.setTextColor(Color.rgb(119, 119, 119));
		textExpress.setText("配送方式:");
		RelativeLayout.LayoutParams textExpressParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textExpressParam.addRule(RelativeLayout.BELOW, 2);
		textExpress.setLayoutParams(textExpressParam);
		textExpress.setId(id++);
		bottom.addView(textExpress);

		TextView textExpressContent = new TextView(context);
		textExpressContent.setTextSize(14f);
		textExpressContent.setTextColor(Color.rgb(119, 119, 119));
		textExpressContent.setText("快递 ￥0.0 ");
		RelativeLayout.LayoutParams textExpressContentParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textExpressContentParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		textExpressContentParam.addRule(RelativeLayout.ALIGN_TOP, 3);
		textExpressContentParam.addRule(RelativeLayout.ALIGN_BOTTOM, 3);
		textExpressContent.setLayoutParams(textExpressContentParam);
		textExpressContent.setId(id++);
		bottom.addView(textExpressContent);
		holder.expressMoney = textExpressContent;

		TextView textNumber = new TextView(context);
		textNumber.setTextSize(14f);
		textNumber.setTextColor(Color.rgb(119, 119, 119));
		textNumber.setText("数量:");
		RelativeLayout.LayoutParams textNumberParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textNumberParam.addRule(RelativeLayout.BELOW, 3);
		textNumber.setLayoutParams(textNumberParam);
		textNumber.setId(id++);
		bottom.addView(textNumber);

		TextView textNumberContent = new TextView(context);
		textNumberContent.setTextSize(14f);
		textNumberContent.setTextColor(Color.rgb(119, 119, 119));
		textNumberContent.setText("6件 ");
		RelativeLayout.LayoutParams textNumberContentParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textNumberContentParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		textNumberContentParam.addRule(RelativeLayout.ALIGN_TOP, 5);
		textNumberContentParam.addRule(RelativeLayout.ALIGN_BOTTOM, 5);
		textNumberContent.setLayoutParams(textNumberContentParam);
		textNumberContent.setId(id++);
		bottom.addView(textNumberContent);
		holder.amount = textNumberContent;

		TextView textMoney = new TextView(context);
		textMoney.setTextSize(14f);
		textMoney.setTextColor(Color.parseColor("#CD0000"));
		textMoney.setText("小计:");
		RelativeLayout.LayoutParams textMoneypeParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textMoneypeParam.addRule(RelativeLayout.BELOW, 5);
		textMoney.setLayoutParams(textMoneypeParam);
		textMoney.setId(id++);
		bottom.addView(textMoney);

		TextView textMoneyContent = new TextView(context);
		textMoneyContent.setTextSize(14f);
		textMoneyContent.setTextColor(Color.parseColor("#CD0000"));
		textMoneyContent.setText("￥ 0.0");
		RelativeLayout.LayoutParams textMoneyContentParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textMoneyContentParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		textMoneyContentParam.addRule(RelativeLayout.ALIGN_TOP, 7);
		textMoneyContentParam.addRule(RelativeLayout.ALIGN_BOTTOM, 7);
		textMoneyContent.setLayoutParams(textMoneyContentParam);
		textMoneyContent.setId(id++);
		bottom.addView(textMoneyContent);
		holder.total = textMoneyContent;

		// The summary starts hidden; CustomerViewHolder.folding shows it when the arrow is tapped.
		bottom.setVisibility(View.GONE);
		item.addView(bottom);
		holder.bottom = bottom;

		item.setTag(holder);
		return item;
	}

	private View generateAddressView() {
		AddressViewHolder holder = new AddressViewHolder();

		int padding = UnionApplication.SCREEN_WIDTH / 20;
		LinearLayout item = new LinearLayout(context);
		item.setBackgroundColor(0xffffffff);
		item.setOrientation(LinearLayout.VERTICAL);
		item.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		item.setPadding(padding, padding / 2, padding, padding);
		// root is what the edit result removes from llyAddress when the editor returns no address.
		holder.root = item;

		holder.name = new TextView(context);
		holder.name.setTextColor(Color.parseColor("#272222"));
		holder.name.setTextSize(14f);
		holder.name.setText("收货地址名称");
		holder.name.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		holder.name.setGravity(Gravity.CENTER_VERTICAL);
		holder.name.setCompoundDrawablePadding(10);
		holder.name.setSingleLine();
		Drawable arrowRed = getResources().getDrawable(
				R.drawable.icon_arrow_red_down);
		holder.name.setCompoundDrawablesWithIntrinsicBounds(null, null,
				arrowRed, null);
		item.addView(holder.name);
		holder.name.setTag(holder);
		holder.name.setOnClickListener(addressArrowClickListener);

		int id = 1;
		RelativeLayout content = new RelativeLayout(context);
		holder.content = content;
		content.setVisibility(View.GONE);

		TextView tip = new TextView(context);
		tip.setTextSize(13f);
		tip.setTextColor(Color.rgb(87, 77, 77));
		tip.setText("寄送至收货地址");
		tip.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		tip.setId(id++);
		FontMetrics f = tip.getPaint().getFontMetrics();
		int textHeight = (int) (Math.abs(f.ascent) + Math.abs(f.descent));
		tip.setPadding(textHeight / 2 + textHeight, textHeight / 2, 0, 0);
		// Second setId on the tip, so the tip's id is 2 and the address box gets 3, which
		// cantactName's rules below rely on.
		tip.setId(id++);
		content.addView(tip);

		Drawable xinxin = getResources().getDrawable(
				R.drawable.customer_icon_favorite);
		xinxin.setBounds(0, 0, textHeight, textHeight);

		Drawable check = getResources().getDrawable(R.drawable.icon_mall_check_red);
		check.setBounds(0, 0, textHeight, textHeight);
		holder.cbAddress = new CheckBox(context);
		holder.cbAddress.setBackgroundColor(0);
		holder.cbAddress.setCompoundDrawables(check, null, null, null);
		RelativeLayout.LayoutParams cbAddressParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cbAddressParam.addRule(RelativeLayout.BELOW, 2);
		holder.cbAddress.setLayoutParams(cbAddressParam);
		holder.cbAddress.setButtonDrawable(new ColorDrawable(0));
		holder.cbAddress.setPadding(0, textHeight / 2, textHeight / 2, 0);
		holder.cbAddress.setId(id++);
		holder.cbAddress
				.setOnCheckedChangeListener(addressonCheckedChangeListener);
		// The checkbox listeners get the holder from this tag; the same pattern is used on cbNo,
		// the edit icon and the delete icon.
		holder.cbAddress.setTag(holder);
		content.addView(holder.cbAddress);

		holder.cantactName = new TextView(context);
		holder.cantactName.setTextSize(13f);
		holder.cantactName.setTextColor(Color.rgb(0, 0, 0));
		holder.cantactName.setText("联系人");
		RelativeLayout.LayoutParams cantactNameParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cantactNameParam.addRule(RelativeLayout.RIGHT_OF, 3);
		cantactNameParam.addRule(RelativeLayout.ALIGN_TOP, 3);
		cantactNameParam.addRule(RelativeLayout.ALIGN_BOTTOM, 3);
		holder.cantactName.setPadding(0, textHeight / 2, 0, 0);
		holder.cantactName.setGravity(Gravity.CENTER_VERTICAL);
		holder.cantactName.setLayoutParams(cantactNameParam);
		Drawable address = getResources().getDrawable(R.drawable.icon_mall_address);
		address.setBounds(0, 0, textHeight, textHeight);
		holder.cantactName.setCompoundDrawables(address, null, null, null);
		holder.cantactName.setCompoundDrawablePadding(textHeight / 2);
		holder.cantactName.setId(id++);
		content.addView(holder.cantactName);

		holder.area = new TextView(context);
		holder.area.setTextColor(Color.rgb(119, 119, 119));
		holder.area.setTextSize(10f);
		holder.area.setPadding(textHeight / 2 + textHeight, textHeight / 2, 0,
				0);
		RelativeLayout.LayoutParams areaParam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		areaParam.addRule(RelativeLayout.BELOW, 4);
		holder.area.setLayoutParams(areaParam);
		holder.area.setId(id++);
		holder.area.setText("北京市海淀区");
		content.addView(holder.area);

		holder.addresss = new TextView(context);
		holder.addresss.setTextColor(Color.rgb(119, 119, 119));
		holder.addresss.setTextSize(10f);
		holder.addresss.setPadding(textHeight / 2 + textHeight, textHeight / 2,
				0, 0);
		RelativeLayout.LayoutParams addresssParam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addresssParam.addRule(RelativeLayout.BELOW, 5);
		holder.addresss.setLayoutParams(addresssParam);
		holder.addresss.setId(id++);
		holder.addresss.setText("示例路1号");
		content.addView(holder.addresss);

		holder.postCode = new TextView(context);
		holder.postCode.setTextColor(Color.rgb(119, 119, 119));
		holder.postCode.setTextSize(10f);
		holder.postCode.setPadding(textHeight / 2 + textHeight, textHeight / 2,
				0, 0);
		RelativeLayout.LayoutParams postCodeParam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		postCodeParam.addRule(RelativeLayout.BELOW, 6);
		holder.postCode.setLayoutParams(postCodeParam);
		holder.postCode.setId(id++);
		holder.postCode.setText("1000000");
		content.addView(holder.postCode);

		holder.phone = new TextView(context);
		holder.phone.setTextColor(Color.rgb(119, 119, 119));
		holder.phone.setTextSize(10f);
		holder.phone.setPadding(textHeight / 2 + textHeight, textHeight / 2, 0,
				0);
		RelativeLayout.LayoutParams phoneParam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		phoneParam.addRule(RelativeLayout.BELOW, 7);
		holder.phone.setLayoutParams(phoneParam);
		holder.phone.setId(id++);
		holder.phone.setText("1380000xxxx");
		f = tip.getPaint().getFontMetrics();
		int h = (int) (Math.abs(f.ascent) + Math.abs(f.descent));
		Drawable phone = getResources().getDrawable(R.drawable.customer_icon_phone);
		phone.setBounds(0, 0, h, h);
		holder.phone.setCompoundDrawables(phone, null, null, null);
		holder.phone.setCompoundDrawablePadding(h/2);
		content.addView(holder.phone);

		View line = new View(context);
		line.setBackgroundResource(R.drawable.mall_line);
		RelativeLayout.LayoutParams lineParam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		lineParam.addRule(RelativeLayout.BELOW, 8);
		line.setLayoutParams(lineParam);
		line.setId(id++);
		content.addView(line);

		holder.cbIsDefault = new CheckBox(context);
		RelativeLayout.LayoutParams cbIsDefaultParam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		cbIsDefaultParam.addRule(RelativeLayout.BELOW, line.getId());
		holder.cbIsDefault.setLayoutParams(cbIsDefaultParam);
		holder.cbIsDefault.setTextSize(12f);
		holder.cbIsDefault.setButtonDrawable(new ColorDrawable(0));
		holder.cbIsDefault.setTextColor(Color.BLACK);
		holder.cbIsDefault.setText("指定为默认收获地址/方式");
		holder.cbIsDefault.setCompoundDrawables(xinxin, null, null, null);
		holder.cbIsDefault.setCompoundDrawablePadding(textHeight / 2);
		holder.cbIsDefault.setId(id++);
		holder.cbIsDefault.setPadding(0, textHeight / 2, 0, 0);
		// Disabled until the address box is ticked; addressonCheckedChangeListener enables it.
		holder.cbIsDefault.setEnabled(false);
		content.addView(holder.cbIsDefault);

		holder.cbNo = new CheckBox(context);
		RelativeLayout.LayoutParams cbNoParam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		cbNoParam.addRule(RelativeLayout.BELOW, holder.cbIsDefault.getId());
		holder.cbNo.setLayoutParams(cbNoParam);
		holder.cbNo.setTextSize(12f);
		holder.cbNo.setButtonDrawable(new ColorDrawable(0));
		Drawable check1 = getResources().getDrawable(R.drawable.icon_mall_check_red);
		check1.setBounds(0, 0, textHeight, textHeight);
		holder.cbNo.setCompoundDrawables(check1, null, null, null);
		holder.cbNo.setCompoundDrawablePadding(textHeight / 2);
		holder.cbNo.setTextColor(Color.rgb(119, 119, 119));
		holder.cbNo.setText("全部自己带回");
		holder.cbNo.setId(id++);
		holder.cbNo.setPadding(0, textHeight / 2, 0, 0);
		holder.cbNo.setOnCheckedChangeListener(addressNoCheckedChangeListener);
		holder.cbNo.setTag(holder);
		content.addView(holder.cbNo);

		ImageView ivEdit = new ImageView(context);
		ivEdit.setScaleType(ScaleType.CENTER);
		ivEdit.setImageResource(R.drawable.icon_mall_edit);
		RelativeLayout.LayoutParams ivEditParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ivEditParam.addRule(RelativeLayout.ALIGN_TOP, holder.cantactName.getId());
		ivEditParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ivEdit.setLayoutParams(ivEditParam);
		ivEdit.setId(id++);
		ivEdit.setOnClickListener(editAddressClickListener);
		ivEdit.setTag(holder);
		content.addView(ivEdit);

		ImageView ivDel = new ImageView(context);
		ivDel.setScaleType(ScaleType.CENTER);
		ivDel.setImageResource(R.drawable.icon_mall_del);
		RelativeLayout.LayoutParams ivDelParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ivDelParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ivDelParam.addRule(RelativeLayout.BELOW, holder.postCode.getId());
		ivDel.setLayoutParams(ivDelParam);
		ivDel.setId(id++);
		ivDel.setOnClickListener(delAddressClickListener);
		ivDel.setTag(holder);
		content.addView(ivDel);

		item.addView(content);

		item.setTag(holder);

		return item;
	}

	/**
	 * Product row, e.g. on a 1080 px screen: image 216 by 129 px (three fifths of the width), row
	 * height 129+40 = 169. Ids: image 1, name 2, price 3, specs 4.
	 */
	private View generateProductItemView() {
		ProductViewHolder holder = new ProductViewHolder();
		int id = 1;
		int padding = 20;
		int width = UnionApplication.SCREEN_WIDTH;
		int faceWidth = width / 5;
		int faceheight = faceWidth * 3 / 5;
		int height = faceheight + 2 * padding;

		RelativeLayout item = new RelativeLayout(context);
		item.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, height));

		ImageView facephoto = new ImageView(context);
		facephoto.setScaleType(ScaleType.CENTER_INSIDE);
		RelativeLayout.LayoutParams facephotoParam = new RelativeLayout.LayoutParams(
				faceWidth, faceheight);
		facephotoParam.setMargins(0, padding, 0, 0);
		facephoto.setLayoutParams(facephotoParam);
		facephoto.setImageResource(R.drawable.default_ads);
		facephoto.setId(id++);
		item.addView(facephoto);
		holder.facePhoto = facephoto;

		TextView pname = new TextView(context);
		pname.setText("商品名称");
		pname.setSingleLine();
		pname.setTextSize(11f);
		pname.setEllipsize(TruncateAt.END);
		pname.setTextColor(Color.parseColor("#666666"));
		FontMetrics f = pname.getPaint().getFontMetrics();
		int pnameHeignt = (int) (Math.abs(f.ascent) + Math.abs(f.descent));
		pnameHeignt += 10;
		RelativeLayout.LayoutParams pnameParam = new RelativeLayout.LayoutParams(
				width / 3, pnameHeignt);
		pnameParam.setMargins(20, 0, 0, 0);
		pnameParam.addRule(RelativeLayout.RIGHT_OF, 1);
		pnameParam.addRule(RelativeLayout.ALIGN_TOP, 1);
		pname.setLayoutParams(pnameParam);
		pname.setId(id++);

		item.addView(pname);
		holder.pName = pname;

		TextView price = new TextView(context);
		price.setText("x1 ￥2100");
		price.setTextColor(Color.rgb(119, 119, 119));
		price.setTextSize(11f);
		RelativeLayout.LayoutParams priceParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		priceParam.addRule(RelativeLayout.ALIGN_TOP, 2);
		priceParam.addRule(RelativeLayout.ALIGN_BOTTOM, 2);
		priceParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		price.setLayoutParams(priceParam);
		price.setId(id++);
		item.addView(price);
		holder.price = price;

		// Specs fill the image height left under the name, and the line count is that height
		// divided by one line's height, at least 1. Example: 129-40 = 89 px with 30 px lines
		// allows 2 lines.
		int specsHeight = faceheight - pnameHeignt;
		TextView specs = new TextView(context);
		specs.setText("x1 ￥2100");
		specs.setGravity(Gravity.LEFT|Gravity.BOTTOM);
		specs.setTextColor(Color.rgb(119, 119, 119));
		specs.setTextSize(11f);
        specs.setEllipsize(TruncateAt.END);
		RelativeLayout.LayoutParams specsParam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, specsHeight);
		specsParam.addRule(RelativeLayout.ALIGN_LEFT, pname.getId());
		specsParam.addRule(RelativeLayout.ALIGN_BOTTOM, facephoto.getId());
		f = specs.getPaint().getFontMetrics();
		int specsUnitHeight = (int) (Math.abs(f.ascent) + Math
				.abs(f.descent));
		int maxlines = specsHeight / Math.max(1, specsUnitHeight);
		if (maxlines < 1)
			maxlines = 1;
		specs.setMaxLines(maxlines);
		specs.setLayoutParams(specsParam);
		specs.setId(id++);
		item.addView(specs);
		holder.specs = specs;

		item.setTag(holder);
		return item;
	}

	/**
	 * Builds an address card, gives it the standard top margin and fills it; the caller adds it to
	 * llyAddress.
	 */
	private View addAddressView(Address address) {
		View view = generateAddressView();
		int padding = UnionApplication.SCREEN_WIDTH / 40;
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) view
				.getLayoutParams();
		param.setMargins(0, padding, 0, 0);
		AddressViewHolder holder = (AddressViewHolder) view.getTag();
		putDataAddressView(address, holder);
		return view;
	}

	/**
	 * Street and address are joined with no separator. The Address is stored as the cantactName
	 * tag, which the edit, delete and makeOrder code read back.
	 */
	private void putDataAddressView(Address address, AddressViewHolder holder) {
		holder.name.setText(address.getName());
		holder.area.setText(address.getArea());
		holder.cantactName.setText(address.getContactName());
		holder.cbIsDefault.setChecked(address.isDefault());
		holder.phone.setText(address.getContactPhone());
		holder.addresss.setText(address.getStreet() + address.getAddress());
		holder.postCode.setText(address.getPostCode());
		holder.cantactName.setTag(address);
	}

	/**
	 * Shows an existing order as one store section and then starts payment. The consignee becomes
	 * a single address card, the holder is keyed by customer name, and the quantity sums each
	 * product amount parsed as a float and truncated, e.g. "2.0" counts as 2. Values that fail to
	 * parse are skipped.
	 */
	private void putData(OrderDetails mOrderDetail) {
		if (mOrderDetail != null) {
			OrderAddress mOrderAddress = mOrderDetail.getAddress();
			if (mOrderAddress != null) {
				View view = generateAddressView();
				int padding = UnionApplication.SCREEN_WIDTH / 40;
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) view
						.getLayoutParams();
				param.setMargins(0, padding, 0, 0);
				AddressViewHolder holder = (AddressViewHolder) view.getTag();
				holder.name.setText(mOrderAddress.getConsigneeName());
				holder.area.setText(mOrderAddress.getConsigneeAddress());
				holder.cantactName.setText(mOrderAddress.getConsigneeName());
				holder.phone.setText(mOrderAddress.getConsigneePhone());
				holder.cantactName.setTag(mOrderAddress);
				llyAddress.addView(view);
			}

			customerExpressMoney = new HashMap<String, Float>();
			mCustomerViewHolders = new HashMap<String, ConfirmOrderActivity.CustomerViewHolder>();
			View view = generaterCustomerView();
			CustomerViewHolder holder = (CustomerViewHolder) view.getTag();
			holder.customerName.setText(mOrderDetail.getCustomerName());
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) view
					.getLayoutParams();
			mCustomerViewHolders.put(mOrderDetail.getCustomerName(), holder);

			int padding = UnionApplication.SCREEN_WIDTH / 40;
			param.setMargins(0, padding, 0, 0);
			// 商品
			List<OrderProduct> products = mOrderDetail.getOrderProduct();
			if (products != null && products.size() > 0) {
				for (int i = 0; i < products.size(); i++) {
					OrderProduct product = products.get(i);
					try {
						amount += (int) Float.parseFloat(product.getAmount() + "");
					} catch (Exception e) {
					}
					if (i != 0) {
						View lineView = new View(context);
						LinearLayout.LayoutParams lineViewParam = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT, 1);
						lineViewParam.setMargins(0, padding, 0, 0);
						lineView.setLayoutParams(lineViewParam);
						lineView.setBackgroundResource(R.drawable.mall_line);
						holder.products.addView(lineView);
					}
					View productView = generateProductItemView();

					holder.products.addView(productView);
					ProductViewHolder mProductViewHolder = (ProductViewHolder) productView
							.getTag();
					mProductViewHolder.pName.setText(product.getPName());
					ImageUtils
							.getInstace(
									ConfirmOrderActivity.this)
							.display(mProductViewHolder.facePhoto,
									product.getFacePhoto(),
									R.drawable.shopping_default_img,
									R.drawable.shopping_default_img);

					mProductViewHolder.price.setText("x"
							+ product.getAmount()
							+ "  ¥"
							+ StringUtil.formatMoneyNoFlag(product.getPrice(),
									2));
					StringBuilder sb = new StringBuilder();
					List<SpecValues> specs = product.getSpecValues();
					if (specs != null && specs.size() > 0) {
						for (int j = 0; j < specs.size(); j++) {
							SpecValues spec = specs.get(j);
							sb.append(spec.getSpecName() + "  "
									+ spec.getValue() + "      ");
						}
					}
					mProductViewHolder.specs.setText(sb.toString());
				}
			}
			float price = 0;
			float emoney = 0;// 总共的快递费用

			String priceString = mOrderDetail.getPrice();
			String expressString = mOrderDetail.getExpressMoney();
			String payedMoney = mOrderDetail.getPayedMoney();
			// Price and fee are parsed in one try, so a bad price leaves the fee at 0 too.
			try {
				price = Float.parseFloat(priceString);
				emoney = Float.parseFloat(expressString);
			} catch (Exception e) {
			}
			try {
				// The amount already paid is held in usedSolorCredit, so the amount due below is
				// price plus fee minus that value, e.g. 100 + 10 - 20 = 90.
				usedSolorCredit = Float.parseFloat(payedMoney); 
			} catch (Exception e) {
			}

			holder.amount.setText(amount + " 件");
			holder.total.setText("¥ " + StringUtil.formatMoneyNoFlag(mOrderDetail.getPrice(), 2));
			holder.expressMoney.setText("快递费 "
					+ StringUtil.formatMoneyNoFlag(mOrderDetail.getExpressMoney(), 2));

			llyCustomers.addView(view);
			// 购物积分
			maxSoloCredit.setText("可使用" + useableSolorCredit + "金购物积分抵 ¥"
					+ StringUtil.formatMoneyNoFlag(useableSolorCredit + "", 2));
			bottomSoloCredit.setText("购物积分抵 ¥"
					+ StringUtil.formatMoneyNoFlag(usedSolorCredit + "", 2));
			String needPayMoney = price+emoney-usedSolorCredit + "";
			bottomPrices.setText("合计：¥ "
					+ StringUtil.formatMoneyNoFlag(needPayMoney,2));
			
			// Opens the password dialog right away with the computed amount due, formatted to two
			// decimals.
			makeOrderSucess(mOrderDetail.getOrderID(), StringUtil.formatMoneyNoFlag(needPayMoney,2));
		}
	}

	/**
	 * Fills one store section for a single product. The fee is charged per started batch of
	 * getExpressAmount items. Example: quantity 5, batch 2, cost 8 gives 5/2 = 2 plus 1 for the
	 * remainder, 3 batches, 24. A batch size that fails to parse leaves the fee 0; a batch size of
	 * 0 throws on the division after the cost was parsed, so the unmultiplied cost stays.
	 */
	private void putProduct(Customer mCustomer, Product mProduct,
			ProductDetail mProductDetail, int amount) {
		customerExpressMoney = new HashMap<String, Float>();

		View view = generaterCustomerView();
		CustomerViewHolder holder = (CustomerViewHolder) view.getTag();
		mCustomerViewHolders = new HashMap<String, ConfirmOrderActivity.CustomerViewHolder>();
		mCustomerViewHolders.put(mCustomer.getCustomerId(), holder);
		holder.customerName.setText(mCustomer.getCustomerName());
		holder.customerName.setTag(mCustomer);
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) view
				.getLayoutParams();

		int padding = UnionApplication.SCREEN_WIDTH / 40;
		param.setMargins(0, padding, 0, 0);
		useableSolorCredit += mProduct.getMaxSoloCredit() * amount;
		float emoney = 0;// 总共的快递费用
		String mExpressMoney = mProduct.getExpressCost();
		String mExpressAmount = mProduct.getExpressAmount();
		try {
			int expressAmount = (int) Float.parseFloat(mExpressAmount);
			emoney = Float.parseFloat(mExpressMoney);
			int newExpressAmount = amount / expressAmount;
			if (amount % expressAmount != 0) {
				newExpressAmount += 1;
			}
			emoney = emoney * newExpressAmount;
		} catch (Exception e) {
		}
		customerExpressMoney.put(mCustomer.getCustomerId(), emoney);
		float total = 0;
		View productView = generateProductItemView();

		holder.products.addView(productView);
		ProductViewHolder mProductViewHolder = (ProductViewHolder) productView
				.getTag();

		ImageUtils
				.getInstace(context)
				.display(mProductViewHolder.facePhoto,
						StringUtil.stringAddStr(mProduct.getFacePhoto(),
								UnionApplication.addImgStr(), "Logo"),
						R.drawable.shopping_default_img,
						R.drawable.shopping_default_img);

		mProductViewHolder.pName.setText(mProduct.getpName());

		mProductViewHolder.price.setText("x" + amount + "  ¥"
				+ StringUtil.formatMoneyNoFlag(mProductDetail.getSpecial(), 2));
		StringBuilder sb = new StringBuilder();
		List<ProductSpec> specs = mProductDetail.getSpecs();
		if (specs != null && specs.size() > 0) {
			for (int i = 0; i < specs.size(); i++) {
				ProductSpec spec = specs.get(i);
				sb.append(spec.getSpecName() + "  " + spec.getSpecValue()
						+ "      ");
			}
		}
		mProductViewHolder.specs.setText(sb.toString());

		String pString = mProductDetail.getSpecial();
		try {
			float p = Float.parseFloat(pString);
			// Subtotal is quantity times the special price plus the fee; money adds it, which
			// makes the fee part of money to begin with.
			total += amount * p;
		} catch (Exception e) {
		}
		total += emoney;

		holder.amount.setText(amount + " 件");
		holder.total.setText("¥ " + StringUtil.formatMoneyNoFlag(total+"", 2));
		holder.expressMoney.setText("快递费 ¥"
				+ StringUtil.formatMoneyNoFlag(emoney+"", 2));
		money += total;

		llyCustomers.addView(view);
		// 购物积分
		maxSoloCredit.setText("可使用" + useableSolorCredit + "金购物积分抵 ¥"
				+ StringUtil.formatMoneyNoFlag(useableSolorCredit + "", 2));
		float m = money - usedSolorCredit;
		bottomSoloCredit.setText("购物积分抵 ¥"
				+ StringUtil.formatMoneyNoFlag(usedSolorCredit + "", 2));
		bottomPrices.setText("合计：¥ " + StringUtil.formatMoneyNoFlag(m + "", 2));
	}

	/**
	 * Groups cart items by customer id, keeping item order within each group, then builds one
	 * section per customer in HashMap iteration order. Per-store fees go into
	 * customerExpressMoney, and each subtotal is added to money.
	 */
	private void putProduct(List<Shopping> shoppings) {
		Map<String, ShoppingCartCustomer> cacheCustomer = new HashMap<String, ShoppingCartCustomer>();
		Map<String, List<Shopping>> cacheProduct = new HashMap<String, List<Shopping>>();
		List<Shopping> items = null;

		customerExpressMoney = new HashMap<String, Float>();
		for (Shopping item : shoppings) {
			String customerId = item.getmCustomer().getCustomerId();
			if (!cacheProduct.containsKey(customerId)) {
				items = new ArrayList<Shopping>();

				ShoppingCartCustomer mShoppingCartCustomer = new ShoppingCartCustomer();
				mShoppingCartCustomer.setCustomerId(customerId);
				mShoppingCartCustomer
						.setCustomerName(item.getmCustomer().getCustomerName());

				cacheCustomer.put(customerId, mShoppingCartCustomer);
				cacheProduct.put(customerId, items);
			} else {
				items = cacheProduct.get(customerId);
			}
			items.add(item);
		}

		int padding = UnionApplication.SCREEN_WIDTH / 40;
		Iterator<String> keys = cacheCustomer.keySet().iterator();
		ShoppingCartCustomer mShoppingCartCustomer = null;

		Map<String, Integer> pcounts = new HashMap<String, Integer>();
		mCustomerViewHolders = new HashMap<String, ConfirmOrderActivity.CustomerViewHolder>();
		while (keys.hasNext()) {
			String key = keys.next();
			mShoppingCartCustomer = cacheCustomer.get(key);

			items = cacheProduct.get(mShoppingCartCustomer.getCustomerId());

			View view = generaterCustomerView();
			CustomerViewHolder holder = (CustomerViewHolder) view.getTag();

			mCustomerViewHolders.put(mShoppingCartCustomer.getCustomerId(),
					holder);

			holder.customerName.setText(mShoppingCartCustomer.getCustomerName());
			holder.customerName.setTag(mShoppingCartCustomer);
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) view
					.getLayoutParams();
			param.setMargins(0, padding, 0, 0);

			int amount = 0;
			float expressMoney = 0;// 总共的快递费用
			float total = 0;
			int newExpressAmount;
			for (int j = 0; j < items.size(); j++) {
				if (j != 0) {
					View lineView = new View(context);
					LinearLayout.LayoutParams lineViewParam = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, 1);
					lineViewParam.setMargins(0, padding, 0, 0);
					lineView.setLayoutParams(lineViewParam);
					lineView.setBackgroundResource(R.drawable.mall_line);
					holder.products.addView(lineView);
				}
				Shopping mShopping = items.get(j);
				int count = mShopping.getAmount();
				amount += count;
				Product mProduct = mShopping.getmProduct();
				String pid = mProduct.getPid();
				String mExpressMoney = mProduct.getExpressCost();
				String mExpressAmount = mProduct.getExpressAmount();
				useableSolorCredit += mProduct.getMaxSoloCredit() * count;
				try {
					int expressAmount = (int) Float.parseFloat(mExpressAmount);
					float emoney = Float.parseFloat(mExpressMoney);

					newExpressAmount = mShopping.getAmount();
					// pcounts keeps the quantity of the first item seen for each pid, across all
					// stores. Later items with that pid subtract the first quantity's remainder
					// modulo the batch size before counting batches. Example, batch 3: first item
					// 4 gives 2 batches; a later item of 2 gives 2-(4%3) = 1, so 1 batch.
					if(pcounts.containsKey(pid)){
						int oldNumber = pcounts.get(pid);
						newExpressAmount -= oldNumber % expressAmount;
					}else{
						pcounts.put(pid, newExpressAmount);
					}
					
					if(newExpressAmount>0){
						int expressCount = newExpressAmount / expressAmount;
						if (newExpressAmount % expressAmount != 0) {
							expressCount += 1;
						}
						newExpressAmount = expressCount;
					}else{
						newExpressAmount = 0;
					}
					
					emoney = emoney * newExpressAmount;

					// The fee is accumulated per store, so a store with several items sums their
					// fees. A parse or division failure in the try skips only that item's fee.
					if (customerExpressMoney.containsKey(key)) {
						float m = customerExpressMoney.get(key) + emoney;
						customerExpressMoney.put(key, m);
					} else {
						customerExpressMoney.put(key, emoney);
					}
					expressMoney += emoney;
				} catch (Exception e) {
				}

				ProductDetail mProductDetail = mShopping.getmProductDetail();
				View productView = generateProductItemView();

				holder.products.addView(productView);
				// Without a product detail the row keeps its placeholder texts and adds nothing to
				// the subtotal, though the quantity and credit were already counted.
				if (mProductDetail != null) {
					ProductViewHolder mProductViewHolder = (ProductViewHolder) productView
							.getTag();
					ImageUtils.getInstace(context).display(
							mProductViewHolder.facePhoto,
							mShopping.getFacePhotoPath()
									+ UnionApplication.addImgStr()
									+ mProduct.getFacePhoto(),
							R.drawable.shopping_default_img,
							R.drawable.shopping_default_img);

					mProductViewHolder.pName.setText(mProduct.getpName());

					mProductViewHolder.price.setText("x"
							+ mShopping.getAmount()
							+ "  ¥"
							+ StringUtil.formatMoneyNoFlag(
									mProductDetail.getSpecial(), 2));
					StringBuilder sb = new StringBuilder();
					List<ProductSpec> specs = mProductDetail.getSpecs();
					if (specs != null && specs.size() > 0) {
						for (int i = 0; i < specs.size(); i++) {
							ProductSpec spec = specs.get(i);
							sb.append(spec.getSpecName() + "  "
									+ spec.getSpecValue() + "      ");
						}
					}
					mProductViewHolder.specs.setText(sb.toString());

					String special = mProductDetail.getSpecial();
					try {
						float p = Float.parseFloat(special);
						total += mShopping.getAmount() * p;
					} catch (Exception e) {
					}
				}
			}
			total += expressMoney;

			holder.amount.setText(amount + " 件");
			holder.total.setText("¥ " + StringUtil.formatMoneyNoFlag(total+"", 2));
			holder.expressMoney.setText("快递费 ¥"
					+ StringUtil.formatMoneyNoFlag(expressMoney+"", 2));
			money += total;

			llyCustomers.addView(view);
			maxSoloCredit.setText("可使用" + useableSolorCredit + "金购物积分抵 ¥"
					+ StringUtil.formatMoneyNoFlag(useableSolorCredit + "", 2));
		}
		// 购物积分
		float m = money - usedSolorCredit;
		// usedSolorCredit is still 0 here, so the bottom total starts as the full money amount.
		bottomSoloCredit.setText("购物积分抵 ¥"
				+ StringUtil.formatMoneyNoFlag(usedSolorCredit + "", 2));
		bottomPrices.setText("合计：¥ " + StringUtil.formatMoneyNoFlag(m + "", 2));
	}

	/**
	 * Adds a card for every parsed address and expands each default one; when none is default the
	 * first card is expanded. Expanding does not tick the address box, and makeOrder still needs
	 * cbAddress or cbNo ticked. An empty array returns early and nothing is expanded.
	 */
	private void putData(JSONArray jsonArray) {
		if (jsonArray == null || jsonArray.length() <= 0) {
			return;
		}
		List<Address> list = Address.onParse(jsonArray);

		int padding = UnionApplication.SCREEN_WIDTH / 40;
		boolean hasDefault = false;
		if (list != null) {
			int addressCount = list.size();
			if (addressCount > 0) {
				for (int i = 0; i < addressCount; i++) {
					Address address = list.get(i);
					View view = addAddressView(address);
					llyAddress.addView(view);
					if (address.isDefault()) {
						hasDefault = true;
						showAddressViewHolder((AddressViewHolder) view.getTag());						
					}
				}
				if (!hasDefault) {
					showAddressViewHolder((AddressViewHolder) llyAddress.getChildAt(0).getTag());	
				}
			}
		}
	}

	/**
	 * Toggles the tapped card. If a different card is open, that card is collapsed and its arrow
	 * reset to down. The card becomes lastAddressViewHolder only when it ends up open; collapsing
	 * the current card leaves lastAddressViewHolder pointing at it.
	 */
	private void showAddressViewHolder(AddressViewHolder holder){
		holder.folding();
		
		if(lastAddressViewHolder!=null && !lastAddressViewHolder.equals(holder) 
				&& lastAddressViewHolder.folding){
			lastAddressViewHolder.folding();
			
			if(lastAddressViewHolder.folding){
				Drawable arrowRed = getResources().getDrawable(
						R.drawable.icon_arrow_red_up);
				lastAddressViewHolder.name.setCompoundDrawablesWithIntrinsicBounds(
						null, null, arrowRed, null);
			}else{
				Drawable arrowRed = getResources().getDrawable(
						R.drawable.icon_arrow_red_down);
				lastAddressViewHolder.name.setCompoundDrawablesWithIntrinsicBounds(
						null, null, arrowRed, null);
			}
		}
		
		if(holder.folding){
			lastAddressViewHolder = holder;
			Drawable arrowRed = getResources().getDrawable(
					R.drawable.icon_arrow_red_up);
			holder.name.setCompoundDrawablesWithIntrinsicBounds(
					null, null, arrowRed, null);
		}else{
			Drawable arrowRed = getResources().getDrawable(
					R.drawable.icon_arrow_red_down);
			holder.name.setCompoundDrawablesWithIntrinsicBounds(
					null, null, arrowRed, null);
		}			
	}
	
	/**
	 * Half-turn rotation about the view's centre over 200 ms. setFillAfter keeps the arrow in its
	 * end position after the animation.
	 */
	private Animation genertAnimation(boolean flag) {
		float start = flag ? 0 : 180;
		float end = flag ? 180 : 0;
		RotateAnimation anim = new RotateAnimation(start, end,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setFillAfter(true);
		anim.setDuration(200L);
		return anim;
	}

	/**
	 * The popup is built once and shown at the bottom of views. On a 1080 px screen it is 648 px
	 * high, with padding 54, gap 135, and two 418 by 139 buttons; btnOk sits RIGHT_OF id 2, the
	 * cancel button. The tag is set on each call so the delete acts on the latest holder.
	 */
	private void showDelPopupWindow(AddressViewHolder mAddressViewHolder) {
		if (delPopupWindow == null) {
			int w = UnionApplication.SCREEN_WIDTH;
			int h = w * 3 / 5;

			int id = 1;
			int padding = w / 20;
			RelativeLayout view = new RelativeLayout(context);
			view.setLayoutParams(new ViewGroup.LayoutParams(w, h));
			view.setBackgroundColor(Color.argb(216, 228, 228, 228));
			view.setPadding(padding, padding / 2, padding, padding / 2);

			TextView text = new TextView(context);
			text.setText("刪除这个收货地址");
			text.setTextSize(14f);
			text.setTextColor(Color.rgb(205, 0, 0));
			text.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			textParam.setMargins(0, h / 4, 0, 0);
			text.setLayoutParams(textParam);
			text.setId(id++);
			view.addView(text);

			btnCancel = new Button(context);
			btnCancel.setTextSize(17f);
			btnCancel.setTextColor(Color.rgb(40, 40, 40));
			btnCancel.setText("取消");
			btnCancel.setBackgroundColor(Color.rgb(247, 247, 247));
			int btnPadding = w / 8;
			int btnW = (w - padding * 2 - btnPadding) / 2;
			int btnH = btnW / 3;
			RelativeLayout.LayoutParams btnCancelParam = new RelativeLayout.LayoutParams(
					btnW, btnH);
			btnCancelParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			btnCancel.setLayoutParams(btnCancelParam);
			btnCancel.setId(id++);
			btnCancel.setPadding(0, 0, 0, 0);
			btnCancel.setOnClickListener(cancelListener);
			view.addView(btnCancel);

			btnOk = new Button(context);
			btnOk.setTextSize(17f);
			btnOk.setText("删除");
			btnOk.setTextColor(Color.rgb(205, 0, 0));
			btnOk.setBackgroundColor(Color.rgb(247, 247, 247));
			RelativeLayout.LayoutParams btnOkParam = new RelativeLayout.LayoutParams(
					btnW, btnH);
			btnOkParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			btnOkParam.addRule(RelativeLayout.RIGHT_OF, 2);
			btnOkParam.setMargins(btnPadding, 0, 0, 0);
			btnOk.setLayoutParams(btnOkParam);
			btnOk.setId(id++);
			btnOk.setOnClickListener(delListener);
			view.addView(btnOk);

			delPopupWindow = new PopupWindow(view, w, h);
			delPopupWindow.setContentView(view);
			delPopupWindow.setTouchable(true);
			delPopupWindow.setOutsideTouchable(false);
		}
		if (delPopupWindow.isShowing()) {
			delPopupWindow.dismiss();
		}

		delPopupWindow.showAtLocation(views, Gravity.BOTTOM, 0, 0);

		btnOk.setTag(mAddressViewHolder);
	}

	/**
	 * Views are told apart by identity. Any other registered view, which here is the bottom
	 * confirm button, places the order.
	 */
	@Override
	public void onClick(View view) {
		if (view.equals(btnAddress)) {
			Intent intent = new Intent(this, NewAddress.class);
			startActivityForResult(intent, REQUEST_ADD_ADDRESS);
		} else if (view.equals(btnBack)) {
			doBack();
		} else {//立刻购买
			makeOrder();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a visible popup and unregisters the pay callback that startWXPay registered.
		if (delPopupWindow != null && delPopupWindow.isShowing()) {
			delPopupWindow.dismiss();
		}
		WXController mWXController = WXController.getWXController();
		if (mWXController != null) {
			mWXController.unRegistCallBack(mWxPayHandlerListener);
		}
	}

	/**
	 * Reshows the dialog with whatever order data it already holds; it is used when returning from
	 * the give-up prompt or after CancelPay.
	 */
	private void showInputPwdDialog() {
		if (dialog == null) {
			dialog = new MallInputPasswordDialog();
			dialog.setListener(this);
		}
		if (!dialog.isVisible()) {
			dialog.show(getSupportFragmentManager(), "dialog");
		}
	}

	/**
	 * The first call passes account, order id and amount as arguments; later calls update the
	 * existing dialog through setContent instead.
	 */
	private void showInputPwdDialog(Context context, String orderId,
			String payMoney) {
		if (dialog == null) {
			dialog = new MallInputPasswordDialog();
			Bundle bundle = new Bundle();
			bundle.putString("userAccount", UnionApplication.getUserAccount());
			bundle.putString("orderId", orderId);
			bundle.putString("payMoney", payMoney);
			dialog.setArguments(bundle);
			dialog.setListener(this);
		} else {
			dialog.setContent(UnionApplication.getUserAccount(), orderId,
					payMoney);
		}
		dialog.show(getSupportFragmentManager(), "dialog");
	}

	private void showMallCancelDialog(Context context) {
		if (mMallCancelDialog == null) {
			mMallCancelDialog = new MallCancelDialog();
			mMallCancelDialog.setListener(mMallCancelDialogListener);
		}
		if (!mMallCancelDialog.isVisible()) {
			mMallCancelDialog.show(getSupportFragmentManager(), "dialog");
		}
	}

	/**
	 * From the password dialog; the chosen type comes back through onActivityResult under
	 * REQUEST_SELECTPAYTYPE.
	 */
	@Override
	public void payTypeClick(String orderId, String payMoney) {
		SelectPayTypeActivity.lanuch(this, orderId, payMoney,
				REQUEST_SELECTPAYTYPE);
	}

	/**
	 * Checks the PIN format, encrypts it with the user account and pays orderId with the current
	 * payType. A failed encryption stops before any request is sent, and the reply arrives as
	 * "PayOrder".
	 */
	@Override
	public void ok(String pin) {
		if (!StringUtil.isPayPasswd(pin)) {
			showToastMessage("请输入正确的支付密码");
		} else {
			String encrptedPin;
			try {
				encrptedPin = UnionApi.onEncrptPayPassword(this, pin,
						UnionApplication.getUserAccount());
			} catch (Exception e) {
				e.printStackTrace();
				showToastMessage("支付密码加密失败");
				return;
			}
			getPayBean().payOrder("PayOrder", orderId, payType + "", encrptedPin, payMoney);
		}
	}

	@Override
	public void cancel() {
		// 点击取消 确定是否要放弃次订单
		isGiveUp();
	}

	/**
	 * Closes the password dialog if open and asks whether to abandon the order.
	 */
	private void isGiveUp() {
		if (dialog != null && dialog.isVisible()) {
			dialog.dismiss();
		}
		showMallCancelDialog(this);
	}

	/**
	 * Closes the give-up prompt and reopens the password dialog.
	 */
	private void continueDeal() {
		if (mMallCancelDialog != null && mMallCancelDialog.isVisible()) {
			mMallCancelDialog.dismiss();
		}
		showInputPwdDialog();
	}

	/**
	 * Recomputes totals when the delivery choice or a coupon changes. With "carry home" ticked on
	 * the open card, every store's fee reads 0 and the fees are removed from money once; otherwise
	 * the fees are shown again and added back once. The bottom total is money minus credit minus
	 * ticked coupons, floored at 0. With no open card, credit is not subtracted.
	 */
	private void receiveGoodsTypeChanged() {
		if (lastAddressViewHolder != null) {
			if (lastAddressViewHolder.cbNo.isChecked()) {
				if (mCustomerViewHolders != null) {
					Iterator<String> iterator = mCustomerViewHolders.keySet()
							.iterator();
					float expressMoney = 0;
					float totalExpress = 0;
					float tt ;
					float mm = tt = money;
					while (iterator.hasNext()) {
						String key = iterator.next();
						if (customerExpressMoney.containsKey(key)) {
							expressMoney = customerExpressMoney.get(key);
							totalExpress += expressMoney;
						}
						CustomerViewHolder holder = mCustomerViewHolders
								.get(key);
						holder.expressMoney.setText("快递费 ¥ 0.00");
						// tt carries the running mm, so each store's subtotal text receives money
						// minus the fees of the stores visited so far. Example: money 120 with
						// fees 10 and 5 shows 110, then 105.
						if(hasContaintExpressMoney){
							mm-=expressMoney;
						}
						tt = mm;

						holder.total.setText("¥ "
								+ StringUtil.formatMoneyNoFlag(tt + "", 2));
					}
					// The flag makes the subtraction happen once, so repeated coupon ticks do not
					// remove the fees again. Example: money 120 becomes 105, and a 20 coupon gives
					// 85.
					if(hasContaintExpressMoney){
						money -= totalExpress;
						hasContaintExpressMoney = false;
					}
					float m = money-usedSolorCredit;
					float nubs = 0;
					if (Coupons != null) {
						for (int i = 0; i < Coupons.size(); i++) {
							if (Coupons.get(i).isUSe()) {
								nubs += Float.parseFloat(Coupons.get(i).getFaceMoney());
							}
						}
					}
					float difference = m - nubs;
					if(difference > 0){
					bottomPrices.setText("合计：¥ "
							+ StringUtil.formatMoneyNoFlag(difference + "", 2));
					}else{
						bottomPrices.setText("合计：¥ "
								+ StringUtil.formatMoneyNoFlag(0 + "", 2));
					}
				}
			} else {
				if (mCustomerViewHolders != null) {
					Iterator<String> iterator = mCustomerViewHolders.keySet()
							.iterator();
					float emoney = 0;
					float tt,mm = tt = money;
					while (iterator.hasNext()) {
						String key = iterator.next();
						float expressMoney = 0;
						if (customerExpressMoney.containsKey(key)) {
							expressMoney = customerExpressMoney.get(key);
						}
						emoney += expressMoney;
						CustomerViewHolder holder = mCustomerViewHolders
								.get(key);
						holder.expressMoney.setText("快递费 ¥ "
								+ StringUtil.formatMoneyNoFlag(expressMoney + "", 2));
						if(!hasContaintExpressMoney){
							mm+=expressMoney;
						}
						tt = mm;
						holder.total.setText("¥ "
								+ StringUtil.formatMoneyNoFlag(tt + "", 2));
					}
					if(!hasContaintExpressMoney){
						money += emoney;
						hasContaintExpressMoney = true;
					}
				float m = money -usedSolorCredit;
				float nubs = 0;
				if (Coupons != null) {
					for (int i = 0; i < Coupons.size(); i++) {
						if (Coupons.get(i).isUSe()) {
							nubs += Float.parseFloat(Coupons.get(i).getFaceMoney());
						}
					}
				}
				float difference = m - nubs;
				if(difference > 0){
				bottomPrices.setText("合计：¥ "
						+ StringUtil.formatMoneyNoFlag(difference + "", 2));
				}else{
					bottomPrices.setText("合计：¥ "
							+ StringUtil.formatMoneyNoFlag(0 + "", 2));
				}
				}
			}
		}else{
			float nubs = 0;
			if (Coupons != null) {
				for (int i = 0; i < Coupons.size(); i++) {
					if (Coupons.get(i).isUSe()) {
						nubs += Float.parseFloat(Coupons.get(i).getFaceMoney());
					}
				}
			}
			float difference = money - nubs;
			if(difference > 0){
			bottomPrices.setText("合计：¥ "
					+ StringUtil.formatMoneyNoFlag(difference + "", 2));
			}else{
				bottomPrices.setText("合计：¥ "
						+ StringUtil.formatMoneyNoFlag(0 + "", 2));
			}
		}
	}

	/**
	 * Moves the header to the payment step, marks the order as placed, stores its id and amount
	 * for the payment calls, and asks for the payment password.
	 */
	private void makeOrderSucess(String orderId, String payMoney) {
		setStep(2);
		buyed  = true;

		this.orderId = orderId;
		this.payMoney = payMoney;
		showInputPwdDialog(ConfirmOrderActivity.this, orderId, payMoney);
	}

	/**
	 * Methods other than account balance pay without a PIN. Balance payment stays with the
	 * password dialog's ok.
	 */
	private void selectedPayType() {
		if (payType != MallDefine.PayType.AccountBalance) {
			getPayBean().payOrder("PayOrder", orderId, payType + "", "", payMoney);
		}
	}

	/**
	 * Resets to balance payment and asks the server to cancel the pending payment. Its completion
	 * shows a toast and reopens the password dialog.
	 */
	private void cancelPayOrder() {
		payType = MallDefine.PayType.AccountBalance;
		getPayBean().cacnePayOrder("CancelPay", orderId);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Handles the address screens and payment results. Added addresses are appended; an edit that
	 * returns no address removes the card, otherwise the card is refilled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_ADD_ADDRESS:
			if (resultCode == Activity.RESULT_OK && data != null) {
				Address address = (Address) data
						.getSerializableExtra("address");
				if (address != null) {
					llyAddress.addView(addAddressView(address));
				}
			}
			break;
		case REQUEST_EDIT_ADDRESS:
			if (resultCode == Activity.RESULT_OK && data != null) {
				Address address = (Address) data
						.getSerializableExtra("address");
				if (address == null) {
					llyAddress.removeView(mAddressViewHolder.root);
				} else {
					putDataAddressView(address, mAddressViewHolder);
				}
			}
			break;
		case REQUEST_FASTPAY:
			// Defaults are used when the result carries no error extras; "errorMessage" and
			// "errorCode" are read after "errDesc" and "errCode", so they win when both are
			// present.
			String errorCode = "9000";
			String errMessage = "用户取消充值";
			switch (resultCode) {
			case Activity.RESULT_CANCELED:
				if (data != null) {
					if (data.hasExtra("errCode")) {
						errorCode = data.getStringExtra("errCode");
					}
					if (data.hasExtra("errDesc")) {
						errMessage = data.getStringExtra("errDesc");
					}
					if (data.hasExtra("errorMessage")) {
						errMessage = data.getStringExtra("errorMessage");
					}
					if (data.hasExtra("errorCode")) {
						errorCode = data.getStringExtra("errorCode");
					}
				}
				String message = "充值失败!";
				if (!StringUtil.isEmpty(errorCode)) {
					message += "\n" + "错误码:" + errorCode;
				}
				if (!StringUtil.isEmpty(errMessage)) {
					message += "\n" + "错误原因:" + errMessage;
				}
				showToastMessage(message);
				
				cancelPayOrder();
				break;
			case Activity.RESULT_OK:
				if (data != null) {
					if (data.hasExtra("errCode")) {
						errorCode = data.getStringExtra("errCode");
					}
					if (data.hasExtra("errDesc")) {
						errMessage = data.getStringExtra("errDesc");
					}
					if (data.hasExtra("errorMessage")) {
						errMessage = data.getStringExtra("errorMessage");
					}
					if (data.hasExtra("errorCode")) {
						errorCode = data.getStringExtra("errorCode");
					}
					// Only error code "0" counts as paid; any other code cancels the payment, and
					// a RESULT_OK with no data does nothing.
					if ("0".equals(errorCode)) {
						PaySucessActivity.lanuch(this, orderInfo, "0");
					} else {
						cancelPayOrder();
					}
				}
				break;
			}
			break;
		case REQUEST_SELECTPAYTYPE:
			switch (resultCode) {
			case Activity.RESULT_OK:
				if (data != null) {
					// The returned type replaces payType, defaulting to balance, and
					// selectedPayType starts payment for any other type.
					payType = data.getIntExtra("payType", MallDefine.PayType.AccountBalance);
					selectedPayType();
				}
				break;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Intercepts back-key events other than ACTION_UP and consumes them. With the give-up prompt
	 * showing it returns to the password dialog; after an order was placed it shows the prompt;
	 * otherwise normal handling runs.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {// 返回事件
		boolean flag = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() != KeyEvent.ACTION_UP) {
			if (mMallCancelDialog != null && mMallCancelDialog.isVisible()) {
				continueDeal();
			} else {
				if (buyed) {
					isGiveUp();
				} else {
					return super.dispatchKeyEvent(event);
				}
			}
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	class ProductViewHolder {
		ImageView facePhoto;
		TextView pName;
		TextView price;
		TextView specs;
	}

	/**
	 * View references for one store section; folding() toggles the visibility of its summary
	 * block.
	 */
	class CustomerViewHolder {
		View bottom;
		ImageView arrow;
		TextView customerName;
		LinearLayout products;
		TextView amount;
		TextView expressMoney;
		TextView total;

		boolean folding = false;

		void folding() {
			folding = !folding;
			bottom.setVisibility(folding ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * View references for one address card. root is the whole card and content the part that
	 * folding() shows or hides.
	 */
	class AddressViewHolder {
		View root;
		ViewGroup content;

		TextView name;
		TextView area;
		TextView cantactName;
		CheckBox cbAddress;
		CheckBox cbIsDefault;
		TextView phone;
		TextView addresss;
		TextView postCode;
		CheckBox cbNo;

		boolean folding = false;

		void folding() {
			folding = !folding;
			content.setVisibility(folding ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Dispatches BeanListener results by action. "Del" removes the card, the parent of content,
	 * and clears any selection pointing at it. "MakeOrder" opens payment, or finishes at once when
	 * nothing is left to pay. "PayOrder" continues with the chosen payment method.
	 */
	@Override
	public void onCompelete(String action, Object result) {
		stopProgressDialog();
		if (action.equals("Address")) {
			putData((JSONArray) result);
		} else if (action.equals("Del")) {
			llyAddress.removeView((ViewGroup) mDelAddressViewHolder.content
					.getParent());
			if (mDelAddressViewHolder.equals(lastCheckAddress)) {
				lastCheckAddress = null;
			}
			lastAddressViewHolder = null;
			mDelAddressViewHolder = null;
		} else if (action.equals("MakeOrder")) {
			if(result==null){
				showToastMessage("订单异常请联系客服");
			}else{
				JSONObject json = (JSONObject) result;
				String orderId = json.optString("OrderID");
				String payMoney = json.optString("PayMoney");
				// Float.valueOf throws NumberFormatException when "PayMoney" is empty or not
				// numeric.
				Float payMoneys = Float.valueOf(payMoney);
				if(payMoneys <= 0){
					// Builds the order JSON by hand, e.g. payMoney "0" and id "123" give
					// {"OrderPrice":"0", "OrderID":"123"}. The used credit is then deducted from
					// the cached user's credit before showing success.
					String orderJsonString = "{\"OrderPrice\":"+"\""+payMoney+"\","+" \"OrderID\":"+"\""+orderId+"\"}";
					try {
						JSONObject orderJson = new JSONObject(orderJsonString);
						orderInfo = orderJson.toString();
						double credit = Double.parseDouble(UnionApplication.getCurrentUser().getCredit()) - usedSolorCredit;
						UnionApplication.getCurrentUser().setCredit(credit+"");
						PaySucessActivity.lanuch(this, orderInfo, "0");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					makeOrderSucess(orderId, payMoney);					
				}
			}
		} else if (action.equals("PayOrder")) {
			// The raw result becomes orderInfo for the success screen; the two pay controllers
			// receive the same JSONObject.
			orderInfo = result.toString();
			if (payType == MallDefine.PayType.AccountBalance) {
				PaySucessActivity.lanuch(this, orderInfo, "0");
			} else if (payType == MallDefine.PayType.FastPayment) {
				startFastPay((JSONObject) result);
			} else if (payType == MallDefine.PayType.WeiXingApp) {
				startWXPay((JSONObject) result);
			}
		} else if ("CancelPay".equals(action)) {
			showToastMessage("请选择别的支付方式支付");
			showInputPwdDialog();
		}
	}

	/**
	 * Any failed request closes the progress dialog and shows the server message; state such as
	 * orderId stays as it was.
	 */
	@Override
	public void onError(String action, String errorCode, String errorMessage) {
		stopProgressDialog();
		showToastMessage(errorMessage);
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopProgressDialog();
	}

	/**
	 * Chooses the progress text by action; other actions, such as the address list and delete,
	 * show the default progress dialog.
	 */
	@Override
	public void onStart(String action) {
		if (action.equals("MakeOrder")) {
			startProgressDialog("正在提交订单...");
		} else if (action.equals("PayOrder")) {
			startProgressDialog("正在提交支付信息");
		} else if ("CancelPay".equals(action)) {
			startProgressDialog("当前选择的支付方式失败,正在更新订单的支付状态");
		} else {
			startProgressDialog();
		}
	}

	/**
	 * Requires the open address card to have either box ticked. A ticked address sends mode "0"
	 * with its id and default flag; "carry home" sends mode "1" with an empty id. Fees are sent as
	 * "id:fee|id:fee", e.g. "c1:8.0|c2:0.0", and ticked coupon ids as a comma list. PAY_ORDER
	 * sends nothing.
	 */
	private void makeOrder() { // 订单提交
		if (lastAddressViewHolder == null) {
			showToastMessage("请选择收货方式");
		} else if (lastAddressViewHolder.cbNo.isChecked()
				|| lastAddressViewHolder.cbAddress.isChecked()) {
			String rid = "";
			String ReceivingMode = "0";
			boolean setDefault = false;
			if (lastAddressViewHolder.cbAddress.isChecked()) {
				Address address = (Address) lastAddressViewHolder.cantactName
						.getTag();
				rid = address.getId();
				setDefault = lastAddressViewHolder.cbIsDefault.isChecked();
			} else {
				ReceivingMode = "1";
			}
			String cExpressMoney = "";
			Iterator<String> iterator = customerExpressMoney.keySet()
					.iterator();
			StringBuilder cExpressMoneySB = new StringBuilder();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String em = "" + customerExpressMoney.get(key);
				cExpressMoneySB.append(key + ":" + em + "|");
			}
			if (cExpressMoneySB.length() > 0) {
				cExpressMoney = cExpressMoneySB.substring(0,
						cExpressMoneySB.length() - 1);
			}
			
			String liveMessage =  buyerMessage.getText().toString();
			String ccs = "";
			if (Coupons != null) {
				for (int i = 0; i < Coupons.size(); i++) {
					if (Coupons.get(i).isUSe) {
						ccs += (ccs.length() > 0 ? "," : "") + Coupons.get(i).getID();
					}
				}
			}
			switch (REQUESTTYPE) {
			case PAY_SHOPPINGCART:
				// Cart ids are joined with commas, e.g. ids 5 and 9 give "5,9".
				StringBuilder sb = new StringBuilder();
				if (shoppings != null) {
					for (int i = 0; i < shoppings.size(); i++) {
						Shopping mShopping = shoppings.get(i);
						sb.append(mShopping.getId() + ",");
					}
				}
				String carids = "";
				if (sb.length() > 0) {
					carids = sb.substring(0, sb.length() - 1);
				}
				getPayBean().makeOrder("MakeOrder", carids,
						usedSolorCredit + "", ccs,
						ReceivingMode, rid, setDefault, cExpressMoney,liveMessage);
				break;
			case PAY_PRODUCT:
			getPayBean().makeOrderByProduct("MakeOrder",
					mProductDetail.getDetailPid(), amount + "",
					usedSolorCredit + "", ccs, ReceivingMode,
					rid, setDefault, cExpressMoney, "",liveMessage);
				break;
			}
		} else {
			showToastMessage("请选择收货方式");
		}
	}

	/**
	 * A new PayBean is created on each call, so callbacks from every request reach this activity
	 * through the BeanListener methods.
	 */
	private PayBean getPayBean() {
		mPayBean = new PayBean(this, this,
		  UnionApplication.getBusinessAreaAccountID(),
		  "http://api.mall.example:1800/BusinessPlatServiceHandel.ashx?");
		return mPayBean;
	}

	/**
	 * Builds payment parameters from "PayParam" and registers mWxPayHandlerListener under that app
	 * id before starting the controller, so the result comes back to this screen. Any exception
	 * only shows its message as a toast.
	 */
	private void startWXPay(JSONObject json) {
		JSONObject orderInfo = json.optJSONObject("OrderInfo");
		if (orderInfo != null) {
			orderInfo.optString("OrderPrice");
		}
		FastPaymentParams fp = new FastPaymentParams();
		fp.setTag("WXPayMent");
		try {
			JSONObject wxJsonObject = json.optJSONObject("PayParam");
			fp.onParseWXParam(wxJsonObject);
		    fp.setUserAccountID(UnionApplication.getBusinessAreaAccountID());
			appid = fp.getAppId();
			WXController.getWXController(appid).registCallBack(
					mWxPayHandlerListener);
			FastPaymentController.start(this, fp);
		} catch (Exception e) {
			showToastMessage(e.getMessage());
		}
	}

	/**
	 * Copies the server's "FastParam" into the payment parameters. The order time is parsed as
	 * "yyyy-MM-dd HH:mm" and is the current time when absent, and the money is the OrderInfo
	 * price. A parse failure is caught and shown as a toast without starting payment.
	 */
	private void startFastPay(JSONObject json) {

		try {
			com.teltalio.union.util.fastpay.FastPaymentParams param = new com.teltalio.union.util.fastpay.FastPaymentParams(
					json.optJSONObject("FastParam"));
			JSONObject orderInfo = json.optJSONObject("OrderInfo");
			String price = "";
			String orderTimerString = "";
			if (orderInfo != null) {
				price = orderInfo.optString("OrderPrice");
				orderTimerString = orderInfo.optString("OrderTime");
			}
			Date dt = new Date();
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			if (!StringUtil.isEmpty(orderTimerString))
				dt = sf.parse(orderTimerString);
			FastPaymentParams fp = new FastPaymentParams();
			fp.setOrderId(orderId);
			fp.setUrl("http://api.mall.example:1800/Deal.ashx?");
			fp.setAngencyId(param.getAngencyId());
			fp.setAngencyKey(param.getAngencyKey());
			fp.setAngencyName(param.getAngencyName());
			fp.setMoney(price);
			fp.setBackOrderID(param.getBackOrderID());
			fp.setBackUrl(param.getBackUrl());
			fp.setOrderTime(dt);
			fp.setAccountId(UnionApplication.getBusinessAreaAccountID());
			fp.setUserAccountID(UnionApplication.getUserAccount());
			fp.setCustomerName(param.getAngencyName());
			fp.setGoodsName("购买商城商品");
			fp.setPlatID(param.getPlatID());
			fp.setShopeName(param.getAngencyName());
			fp.setVerify(param.getVerify());
			fp.setTag(param.getTag());
			fp.setPostUrl(param.getPostUrl());
			fp.setPostData(param.getPostData());
			FastPaymentController.start(this, fp);
		} catch (Exception e) {
			showToastMessage(e.getMessage());
		}
	}

	/***************************买家留言 *********************************/
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While a finger is on the message box the ScrollView may not intercept, so the box
		// scrolls its own text; ACTION_UP allows interception again. Returning false leaves normal
		// text handling to the view.
		v.getParent().requestDisallowInterceptTouchEvent(true);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
			v.getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		return false;
	}
	/***************************买家留言 *********************************/

	private MallCancelDialog.MallCancelDialogListener mMallCancelDialogListener = new MallCancelDialog.MallCancelDialogListener() {

		// Confirming the give-up prompt leaves the screen. Cancelling returns to the password
		// dialog once an order exists, otherwise it just closes the prompt.
		@Override
		public void ok() {
			doBack();
		}

		@Override
		public void cancel() {
			if (buyed) {
				continueDeal();
			} else {
				mMallCancelDialog.dismiss();
			}
		}
	};

	/********************************* 微信支付 **********************************/
	/**
	 * 微信支付监听
	 */
	private WXPayHandlerListener mWxPayHandlerListener = new WXPayHandlerListener() {

		// A pay error or cancel cancels the pending payment so another method can be chosen;
		// success shows the result using the orderInfo saved from "PayOrder".
		@Override
		public void onError(int errCode, String errMessage) {
			cancelPayOrder();
		}

		@Override
		public void onCompelete() {
			PaySucessActivity.lanuch(
					ConfirmOrderActivity.this, orderInfo, "0");
		}

		@Override
		public void onCancel() {
			cancelPayOrder();
		}
	};

	/********************************* 微信支付 **********************************/
}
