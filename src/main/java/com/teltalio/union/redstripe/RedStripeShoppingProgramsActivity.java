/*
 * Shows a shopping-plan screen for one product and turns the chosen plan into a paid order. On
 * start it requests the product's plan list and the user's addresses. The user picks a plan by its
 * day count and an address, then places an order. Every server call reports back by tag to
 * onStart, onCompelete and onError, which start the next step: a payment-password dialog, a
 * pay-type screen, fast payment or WX payment. A failed or cancelled external payment cancels that
 * attempt and goes back to balance payment, while the orderId, payMoney, orderInfo and payType
 * fields carry state between these asynchronous steps.
 */
package com.teltalio.union.redstripe;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltalio.bean.BeanListener;
import com.teltalio.bean.redstripe.Productredlist;
import com.teltalio.bean.union.AddressBean;
import com.teltalio.bean.union.PayBean;
import com.teltalio.fastpayment.FastPaymentController;
import com.teltalio.mode.redstripe.Productred;
import com.teltalio.model.BusinessAreaSetting;
import com.teltalio.model.mall.Address;
import com.teltalio.model.mall.Product;
import com.teltalio.model.mall.ProductDetail;
import com.teltalio.pay.http.UnionApi;
import com.teltalio.systemdefine.MallDefine;
import com.teltalio.union.AgreementActivity;
import com.teltalio.union.Shopping.pay.PaySucessActivity;
import com.teltalio.union.Shopping.pay.SelectPayTypeActivity;
import com.teltalio.union.address.NewAddress;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.application.WXController;
import com.teltalio.union.control.ProcessController;
import com.teltalio.union.ui.BaseFragmentActivity;
import com.teltalio.union.util.fastpay.FastPaymentParams;
import com.teltalio.union.view.MallCancelDialog;
import com.teltalio.union.view.MallInputPasswordDialog;
import com.teltalio.union.yt.R;
import com.teltalio.util.ImageUtils;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物方案
 */
public class RedStripeShoppingProgramsActivity extends BaseFragmentActivity implements MallInputPasswordDialog.InputPayPasswdListener, BeanListener {
    /**
     * Checked state is the user's acceptance of the agreement; bt_ok refuses to place an order
     * while it is unchecked.
     */
    RadioButton radioButton;
    TextView list;
    Button bt_ok;
    Product product;
    ProductDetail ProductDetail;
    String TAG = "";
    LinearLayout add_lout;
    TextView title, address_tv_new, tv_explanation, address_name, address_phone, address_tv;
    ImageView ico;
    Productredlist productredlist;
    ArrayList<Productred> arrayList = new ArrayList<Productred>();
    private int numColumns;
    LinearLayout lout_day_money;
    TextView subscription_amount, amounts_payable, agreement_tv;
    RelativeLayout layout_header;
    private RelativeLayout titles;
    /**
     * Becomes true once the server has created an order with a positive amount; from then on the
     * back key and the cancel dialog lead back to payment instead of simply leaving.
     */
    private boolean buyed;
    AddressBean mAddressBean;
    private ArrayList<Address> arrayListAddress;
    ImageView address_select;
    /**
     * Request codes that onActivityResult uses to tell apart results from the fast-payment,
     * address and pay-type screens; each value must stay distinct.
     */
    private final int REQUEST_FASTPAY = 0;
    private final int REQUEST_WEIXIN = 1;
    private final  int REQUEST_ADD_ADDRESS =2;
    private final  int REQUEST_EDIT_ADDRESS =3;
    private final  int REQUEST_SELECTPAYTYPE =4;
    /**
     * Delivery address used by makeOrder; it stays null until the address list loads or the user
     * adds or picks one, and ordering is blocked while it is null.
     */
    Address address;
    /**
     * Starts this screen with the product and its detail as serializable extras; initView reads
     * them back under the same keys and uses product at once, so it must not be null.
     */
    public static void onRedStripeShoppingProgramsActivity(Context context, Product product, ProductDetail mProductDetail) {
        Intent intent = new Intent(context, RedStripeShoppingProgramsActivity.class);
        intent.putExtra("product", product);
        intent.putExtra("ProductDetail", mProductDetail);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_red_stripe_shopping_programs;
    }

    /**
     * Joins area, street and address with no separator, so "A", "B", "C" show as "ABC".
     */
    private void setAddressView(Address address ) {
        address_name.setText(address.getContactName());
        address_phone.setText(address.getContactPhone());
        address_tv.setText(address.getArea() + address.getStreet() + address.getAddress());
    }
    @Override
    protected void initView() {
        TextView header_center = (TextView) findViewById(R.id.header_center);
        header_center.setTextColor(Color.parseColor("#ffffff"));
        header_center.setText("购物方案");
        ImageView header_left=(ImageView)findViewById(R.id.header_left);
        header_left.setImageResource(R.drawable.icon_arrow_white_right);
        ProcessController.getController("red").addCache(this);
        // Both extras are read before any view uses them, since the image, title and original
        // price all come from product.
        product = (Product) getIntent().getSerializableExtra("product");
        ProductDetail = (ProductDetail) getIntent().getSerializableExtra("ProductDetail");
        // Works out how many plan buttons fit in one grid row, with integer division. For example,
        // on a 1080-pixel-wide screen where dip2px gives 90 for 30 and 45 for 15: (1080 - 180) /
        // (45 + 140) = 900 / 185 = 4 columns.
        numColumns = (UnionApplication.SCREEN_WIDTH - UnionApplication.dip2px(this, 30) * 2) / (UnionApplication.dip2px(this, 15) + 140);
        radioButton = (RadioButton) findViewById(R.id.radioButton);
        add_lout = (LinearLayout) findViewById(R.id.add_lout);
        add_lout.setOnClickListener(this);
        layout_header = (RelativeLayout) findViewById(R.id.layout_header);
        layout_header.setBackgroundResource(com.teltalio.p2p.R.color.red);
        bt_ok = (Button) findViewById(R.id.bt_ok);
        bt_ok.setOnClickListener(this);
        ico = (ImageView) findViewById(R.id.ico);
        ImageUtils.getInstace(this).display(ico, product.getFacePhoto(), R.drawable.shopping_default_img,R.drawable.shopping_default_img);
        title = (TextView) findViewById(R.id.title);
        title.setText(product.getpName());
        address_tv_new = (TextView) findViewById(R.id.address_tv_new);
        address_tv_new.setOnClickListener(this);
        list = (TextView) findViewById(R.id.list);
        list.setText("原价：" + product.getPrice());
        price = (TextView) findViewById(com.teltalio.p2p.R.id.price);
        address_name = (TextView) findViewById(R.id.address_name);
        address_phone = (TextView) findViewById(R.id.address_phone);
        address_tv = (TextView) findViewById(R.id.address_tv);
        tv_explanation = (TextView) findViewById(R.id.tv_explanation);
        lout_day_money = (LinearLayout) findViewById(R.id.lout_day_money);
        subscription_amount = (TextView) findViewById(R.id.subscription_amount);
        amounts_payable = (TextView) findViewById(R.id.amounts_payable);
        agreement_tv = (TextView) findViewById(R.id.agreement_tv);
        address_select = (ImageView) findViewById(R.id.address_select);
        address_select.setOnClickListener(this);
        SpannableString ss = new SpannableString("红条购物方案协议。");
        // The span runs from 0 to length - 1, which is exclusive at the end, so every character
        // except the closing full stop is red and clickable and opens the agreement screen.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.RED);
            }

            @Override
            public void onClick(View arg0) {
                UnionApplication.getBusinessAreaSetting();
                AgreementActivity.onpuseAgreementActivity(RedStripeShoppingProgramsActivity.this, "红条协议", BusinessAreaSetting.RedGoProdocol);
            }
        }, 0, ss.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The clickable text is appended after the plain prefix, and LinkMovementMethod is
        // required or taps on the span would not reach its onClick.
        agreement_tv.append("同意  ");
        agreement_tv.append(ss);
        //设置该TextView内容能响应链接;
        agreement_tv.setMovementMethod(LinkMovementMethod.getInstance());
        // Two asynchronous requests start here. Their results arrive in onCompelete under the tags
        // "GetProductRedList" and "Address" in either order, which fills the plan grid and the
        // default address.
        productredlist = new Productredlist(this, this, UnionApplication.getUserAccount(), "http://api.shop.example:1800/BusinessPlatServiceHandel.ashx?");
        productredlist.getProductredlist("GetProductRedList", product.getPid());
        final String AccountId = UnionApplication.getBusinessAreaAccountID();
        mAddressBean = new AddressBean(this, this, AccountId, "http://api.shop.example:1800/BusinessPlatServiceHandel.ashx?");
        mAddressBean.getList("Address");

        // The address fields stay blank until the address list arrives or the user picks one.
        address_name.setText("");
        address_phone.setText("");
        address_tv.setText("");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // An order is placed only if the agreement button is checked; makeOrder then also
            // checks that an address has been chosen.
            case R.id.bt_ok:
                if (radioButton.isChecked()) {
                    makeOrder();
                } else {
                    showToastMessage("请查看购物协议！");
                }

                break;
            case R.id.address_tv_new:
               NewAddress.onpuseNewAddress(this, REQUEST_ADD_ADDRESS);
                break;
            // Both the address block and the select icon open the address picker with the current
            // address; the result comes back under REQUEST_EDIT_ADDRESS.
            case R.id.add_lout:
            case R.id.address_select:
                Intent intent = new Intent(this, RedStripeAddressActivity.class);
                intent.putExtra("address", address);
                startActivityForResult(intent, REQUEST_EDIT_ADDRESS);
                break;
            default:
                break;
        }
    }


    /**
     * Runs after the server creates an order that needs payment. It stores the order id and amount
     * in fields, because later steps such as ok, selectedPayType, cancelPayOrder and startFastPay
     * read them there rather than taking them as parameters.
     */
    private void makeOrderSucess(String orderId, String payMoney) {
        setStep(2);
        buyed = true;
        this.orderId = orderId;
        this.payMoney = payMoney;
        showInputPwdDialog(this, orderId, payMoney);
    }

    private MallInputPasswordDialog dialog;
    private PayBean mPayBean;
    private MallCancelDialog mMallCancelDialog;

    /**
     * The first call creates the password dialog and passes the account, order id and amount
     * through its arguments Bundle. Later calls reuse the same instance and update it through
     * setContent, so one dialog serves every attempt.
     */
    private void showInputPwdDialog(Context context, String orderId, String payMoney) {
        if (dialog == null) {
            dialog = new MallInputPasswordDialog();
            Bundle bundle = new Bundle();
            bundle.putString("userAccount", UnionApplication.getUserAccount());
            bundle.putString("orderId", orderId);
            bundle.putString("payMoney", payMoney);
            dialog.setArguments(bundle);
            dialog.setListener(this);
        } else {
            dialog.setContent(UnionApplication.getUserAccount(), orderId, payMoney);
        }
        //注意第二个参数随便写一个字符串即可。
        dialog.show(
                getSupportFragmentManager(), "dialog");
    }

    /**
     * Works on a freshly built RelativeLayout. When step is within its child count, it disables
     * child step + 1 and that child's own children and widens child 0 to that child's right edge.
     * If child step + 1 is not a ViewGroup, it recurses with the next step.
     */
    private void setStep(int step) {
        float headerHeight = getResources().getDimension(com.teltalio.p2p.R.dimen.header);//标题的高度
        int i = UnionApplication.SCREEN_WIDTH / 10;
        RelativeLayout views = new RelativeLayout(this);
        views.setBackgroundColor(Color.rgb(252, 252, 252));
        views.setLayoutParams(new RelativeLayout.LayoutParams(UnionApplication.SCREEN_WIDTH, (int) headerHeight));
        titles = views;
        if (step <= titles.getChildCount()) {

            View progres = titles.getChildAt(0);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progres.getLayoutParams();
            View stepView = titles.getChildAt(step + 1);
            stepView.setEnabled(false);
            if (stepView instanceof ViewGroup) {
                for (int i1 = 0; i1 < ((ViewGroup) stepView)
                        .getChildCount(); i1++) {
                    View v = ((ViewGroup) stepView).getChildAt(i1);
                    v.setEnabled(false);
                }
                int w = stepView.getRight();
                params.width = w;
                progres.setLayoutParams(params);
            } else {
                setStep(step + 1);
            }
        }
    }

    @Override
    public void payTypeClick(String orderId, String payMoney) {
        SelectPayTypeActivity.lanuch(this,orderId,payMoney,REQUEST_SELECTPAYTYPE,payType);
    }

    @Override
    public void ok(String pin) {
        if (!StringUtil.isPayPasswd(pin)) {
            showToastMessage("请输入正确的支付密码");
        } else {
            try {
                pin = UnionApi.onEncrptPayPassword(this, pin, UnionApplication.getUserAccount());
            } catch (Exception e) {
                e.printStackTrace();
                showToastMessage("支付密码加密失败");
                return;
            }
            getPayBean().payOrder("PayOrder", orderId, payType + "", pin, payMoney);
        }
    }

    @Override
    public void cancel() {
        isGiveUp();
    }

    /**
     * 是否放弃当前交易
     */
    private void isGiveUp() {
        // The password dialog is dismissed first so that only the confirmation dialog is visible.
        if (dialog != null && dialog.isVisible())
            dialog.dismiss();
        showMallCancelDialog(this);
    }

    /**
     * Confirming leaves the screen through doBack. Declining goes back to payment if an order
     * already exists, and otherwise only closes the prompt.
     */
    private MallCancelDialog.MallCancelDialogListener mMallCancelDialogListener = new MallCancelDialog.MallCancelDialogListener() {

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

    private void showMallCancelDialog(Context context) {
        if (mMallCancelDialog == null) {
            mMallCancelDialog = new MallCancelDialog();
            mMallCancelDialog.setListener(mMallCancelDialogListener);
        }

        // The visibility check keeps a repeated back press or cancel from showing the same
        // fragment twice.
        if (!mMallCancelDialog.isVisible()) {
            mMallCancelDialog.show(
                    getSupportFragmentManager(), "dialog");
        }
    }
    /**
     * Needs a chosen address and a loaded plan list, because the plan id comes from the item at
     * index. Index starts at 0 to match the plan that onCompelete preselects.
     */
    private void makeOrder() {
        if (address == null) {
            showToastMessage("请先添加收货地址");
            return;
        }
        // Orders a quantity of "1" of the detail's product under the selected plan; the reply
        // arrives in onCompelete under "MakeOrder".
        getPayBean().makeOrderByProduct("MakeOrder",ProductDetail.getDetailPid(), "1","", "", "0",address.getId(), false, "0",arrayList.get(index).getPlanID(),"");
    }
    /**
     * 当前交易还未完成时
     */
    private void continueDeal() {
        // Swaps the confirmation prompt back for the password dialog so the user can keep paying
        // the existing order.
        if (mMallCancelDialog != null && mMallCancelDialog.isVisible())
            mMallCancelDialog.dismiss();

        showInputPwdDialog();
    }

    /**
     * Reopens the existing password dialog without changing its order content. If no dialog exists
     * yet, this creates one with only a listener and no arguments Bundle.
     */
    private void showInputPwdDialog() {
        getFragmentManager().beginTransaction();

        if (dialog == null) {
            dialog = new MallInputPasswordDialog();
            dialog.setListener(this);
        }

        if (!dialog.isVisible()) {
            //注意第二个参数随便写一个字符串即可。
            dialog.show(
                    getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down part of the back key is handled here; key-up and every other key go to
        // the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() != KeyEvent.ACTION_UP) {
            // Order of checks: first the visible confirmation prompt sends the user back to
            // payment, then an existing order asks for confirmation, and only before any order
            // does back behave normally. Returning true consumes the event in the first two cases.
            if (mMallCancelDialog != null && mMallCancelDialog.isVisible()) {//当放弃支付提示框弹出时，
                // 用户点击"返回支付"
                //回到输入支付密码的夹层画面
                continueDeal();
            } else if (buyed) {
                isGiveUp();
            } else {
                return super.dispatchKeyEvent(event);
            }

        } else {
            return super.dispatchKeyEvent(event);
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Defaults that stay in place when the result Intent carries no error extras.
        String errorCode = "9000";
        String errMessage = "用户取消充值";
        switch (requestCode) {
            case REQUEST_FASTPAY:
                switch (resultCode) {
                    case RESULT_OK:
                        if (data != null) {
                            // Both key spellings are accepted. Because "errorMessage" and
                            // "errorCode" are read after "errDesc" and "errCode", their values win
                            // when both are present.
                            if (data.hasExtra("errCode"))
                                errorCode = data.getStringExtra("errCode");

                            if (data.hasExtra("errDesc"))
                                errMessage = data.getStringExtra("errDesc");

                            if (data.hasExtra("errorMessage"))
                                errMessage = data.getStringExtra("errorMessage");

                            if (data.hasExtra("errorCode"))
                                errorCode = data.getStringExtra("errorCode");

                            // Only code "0" counts as success and opens the pay-success screen
                            // with orderInfo from the PayOrder reply. Any other code, including
                            // the default, cancels this pay attempt. A RESULT_OK with no data does
                            // neither.
                            if ("0".equals(errorCode)) {

                                PaySucessActivity.lanuch(RedStripeShoppingProgramsActivity.this,orderInfo,"0");
                            } else {
                                cancelPayOrder();
                                return;
                            }
                        }
                        break;
                    case RESULT_CANCELED:
                        // A cancelled fast payment always ends in cancelPayOrder, which moves the
                        // order back to balance payment and reopens the password dialog once the
                        // server confirms.
                        if (data != null) {
                            if (data.hasExtra("errCode"))
                                errorCode = data.getStringExtra("errCode");

                            if (data.hasExtra("errDesc"))
                                errMessage = data.getStringExtra("errDesc");

                            if (data.hasExtra("errorMessage"))
                                errMessage = data.getStringExtra("errorMessage");

                            if (data.hasExtra("errorCode"))
                                errorCode = data.getStringExtra("errorCode");
                        }
                        String msg = "充值失败!";

                        if (!StringUtil.isEmpty(errorCode)) {
                            msg += "\n错误码:" + errorCode;
                        }

                        if (!StringUtil.isEmpty(errMessage)) {
                            msg += "\n错误原因:" + errMessage;//错误原因就不显示了。
                        }
                        //充值未成功，则更新订单状态到余额支付。
                        cancelPayOrder();
                        break;
                    default:
                        break;
                }
                break;
            // A newly added address becomes the selected one, and the view switches from the "add
            // address" prompt to the address block. The result Intent must carry an "address"
            // extra when the result is OK.
            case    REQUEST_ADD_ADDRESS :
                if (resultCode == RESULT_OK) {
                    address = (Address) data.getSerializableExtra("address");
                    add_lout.setVisibility(View.VISIBLE);
                    address_tv_new.setVisibility(View.GONE);
                setAddressView(address);
                }
                break;
            // The picked address replaces the current one; the address block is already visible on
            // this path.
            case REQUEST_EDIT_ADDRESS:
                if (resultCode == RESULT_OK) {
                    address = (Address) data.getSerializableExtra("address");
                    setAddressView(address);
                }
                break;
            // Only an OK result with data changes the pay type; a cancelled pick keeps the
            // previous type.
            case REQUEST_SELECTPAYTYPE:
                switch (resultCode) {
                    case RESULT_OK:
                        if (data !=  null) {
                            // Falls back to balance payment when the extra is missing. The label
                            // is then shown in the password dialog, which must already exist at
                            // this point.
                            payType = data.getIntExtra("payType", MallDefine.PayType.AccountBalance);
                            String str = "账户余额付款";
                            if (MallDefine.PayType.AccountBalance == payType){
                                str = "账户余额付款";
                            }else if (MallDefine.PayType.WeiXingApp == payType){
                                str = "微信支付";
                            }else if (MallDefine.PayType.FastPayment == payType){
                                str ="快捷支付";
                            }
                            dialog.setPayType_tv(str);
                            selectedPayType();
                        }
                        break;

                    case RESULT_CANCELED:

                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Current pay method; cancelPayOrder resets it to AccountBalance.
     */
    private int payType = MallDefine.PayType.AccountBalance;
    /**
     * Balance payment waits for the pin through ok(). Any other type sends PayOrder at once with
     * an empty pin, and the reply in onCompelete starts the matching external payment.
     */
    private void selectedPayType() {
        if (payType != MallDefine.PayType.AccountBalance) {
            getPayBean().payOrder("PayOrder", orderId, payType + "", "", payMoney );
        }
    }

    /**
     * Holds the one radio button inside each inflated grid cell.
     */
    class HodleView {
        RadioButton btn_1;
    }

    /**
     * 添加 单选按钮
     */
    private void addRad() {
        // Builds the plan grid once the plan list has loaded and adds it under lout_day_money; the
        // custom grid measures all rows so every plan stays visible.
        MyGridView view = new MyGridView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        view.setHorizontalSpacing(UnionApplication.dip2px(this, 15));
        view.setNumColumns(numColumns);
        view.setVerticalSpacing(UnionApplication.dip2px(this, 3));
        view.setLayoutParams(layoutParams);
        adapter = new MyAdapter();
        view.setAdapter(adapter);
        lout_day_money.addView(view);
    }

    MyAdapter adapter;
    TextView price;
    int index=0;
    /**
     * Selection state lives in the Productred items, not in the buttons. Each click clears every
     * item, marks the clicked one and redraws the grid, so exactly one plan stays checked.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // The tag is the adapter position set in getView, so index always matches arrayList.
            index = (Integer) arg0.getTag();
            for (int i = 0; i < arrayList.size(); i++) {
                Productred productred = arrayList.get(i);
                if (arrayList.get(i).isSelected()) {

                }
                productred.setSelected(false);
            }
            arrayList.get(index).setSelected(true);
            subscription_amount.setText(arrayList.get(index).getMoney() + "元");
            amounts_payable.setText(arrayList.get(index).getMoney() + "元");
            tv_explanation.setText("红条商品折后价为" + product.getPrice() + "元，认购盛金所金额为" + arrayList.get(index).getMoney() + "元，返还期限为" + arrayList.get(index).getDay() + "天");
            // Redrawing lets getView set each button's checked state again from isSelected.
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Single entry point for every successful bean reply, told apart by the tag string passed when
     * the request was made.
     */
    @Override
    public void onCompelete(String arg0, Object arg1) {
        stopProgressDialog();
        if (("GetProductRedList").equals(arg0)) {
            // With no plan data, or a list that parses as empty, the screen closes, because
            // ordering needs a plan.
            if (arg1 == null) {
                showToastMessage("该商品没有购物方案");
                finish();
            } else {
                arrayList = (ArrayList<Productred>) Productred.getList((JSONArray) arg1);
                if (arrayList == null || arrayList.isEmpty()) {
                    showToastMessage("红条产品错误");
                    finish();
                } else {
                    // The first plan is preselected and its amounts fill the summary, matching the
                    // initial value 0 of index.
                    arrayList.get(0).setSelected(true);
                    subscription_amount.setText(arrayList.get(0).getMoney() + "元");
                    amounts_payable.setText(arrayList.get(0).getMoney() + "元");
                    tv_explanation.setText("红条商品折后价为0元，认购红条购物金额为" + arrayList.get(0).getMoney() + "元，返还期限为" + arrayList.get(0).getDay() + "天");
                    addRad();



                }
            }
        }else if ("Address".equals(arg0)) {
            // The first address flagged as default wins, with an early return. Without one, the
            // first address in the list is used. Example: with three addresses where only the
            // second is default, the second is chosen.
            arrayListAddress = (ArrayList<Address>) Address.onParse((JSONArray) arg1);
            if (arrayListAddress != null && arrayListAddress.size() > 0) {
                for (int i = 0; i < arrayListAddress.size(); i++) {
                    if (arrayListAddress.get(i).isDefault()) {
                        address = arrayListAddress.get(i);
                        setAddressView(address);
                        return;
                    }
                }
                setAddressView(arrayListAddress.get(0));
                address = arrayListAddress.get(0);
            } else {
                // An empty result leaves address null, so makeOrder refuses until the user adds
                // one through the prompt shown here.
                arrayListAddress = new ArrayList<Address>();

                address_tv_new.setVisibility(View.VISIBLE);
                add_lout.setVisibility(View.GONE);

                LogUtil.log(TAG, "数据地址为空");
            }
        }else if ("MakeOrder".equals(arg0)) {
            JSONObject json = (JSONObject)arg1;
            String orderId = json.optString("OrderID");
            String payMoney = json.optString("PayMoney");
            // PayMoney must be numeric; Float.valueOf throws on an empty or non-numeric string.
            // Example: "0.00" becomes 0.0 and goes straight to the success screen, while "12.5"
            // goes on to payment.
            Float payMoneys= Float.valueOf(payMoney);
            if (payMoneys<=0.00) {
                // For an order with nothing to pay, orderInfo is built locally with the same
                // OrderPrice and OrderID keys that a PayOrder reply would supply.
                String str = "{\"OrderPrice\":\"" + payMoney + "\", \"OrderID\":\"" + orderId + "\"}";
                try {
                    JSONObject a = new JSONObject(str);orderInfo = a.toString();
                    PaySucessActivity.lanuch(RedStripeShoppingProgramsActivity.this, orderInfo, "0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                makeOrderSucess(orderId ,payMoney);
            }
        }else if (("PayOrder").equals(arg0)) {
            // Saved before branching because the success screen is opened later from
            // onActivityResult or the WX callback, which both read this field.
            orderInfo = arg1.toString();
            if (payType == MallDefine.PayType.AccountBalance) {
                PaySucessActivity.lanuch(RedStripeShoppingProgramsActivity.this, orderInfo, "0");;
            } else if (payType == MallDefine.PayType.FastPayment) {
                startFastPay((JSONObject) arg1);
            } else if (payType == MallDefine.PayType.WeiXingApp) {
                startWXPay((JSONObject) arg1);
            }
        }else if ("CancelPay".equals(arg0)){
            // The server has moved the order back to balance payment, so the password dialog is
            // shown again for another try.
            showToastMessage("请选择别的支付方式支付");
            showInputPwdDialog();
        }
    }

    @Override
    public void onError(String arg0, String arg1, String arg2) {
        stopProgressDialog();
        showToastMessage(arg2);
    }

    @Override
    public void onStart(String arg0) {
        if (arg0.equals("MakeOrder")) {
            startProgressDialog("正在提交订单...");
        } else if( arg0.equals("PayOrder")) {
            startProgressDialog("正在提交支付信息");
        }else if ("CancelPay".equals(arg0)){
            startProgressDialog("当前选择的支付方式失败,正在更新订单的支付状态");
        }else {
            startProgressDialog();
        }
    }

    /**
     * Each call builds a new PayBean with this activity as listener, so every order, pay or cancel
     * request reports back to onCompelete and onError. mPayBean holds only the latest one.
     */
    private PayBean getPayBean() {
        mPayBean = new PayBean(this, this, UnionApplication.getBusinessAreaAccountID(), "http://api.shop.example:1800/BusinessPlatServiceHandel.ashx?");
        return mPayBean;
    }

    /**
     * Shows one radio cell per plan, labelled with its day count.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int arg0, View view, ViewGroup arg2) {
            View view1 = LayoutInflater.from(RedStripeShoppingProgramsActivity.this).inflate(R.layout.redstripe_radbt, null);
            HodleView hodleView = new HodleView();
            hodleView.btn_1 = (RadioButton) view1.findViewById(R.id.btn_1);
            hodleView.btn_1.setOnClickListener(clickListener);
            // The position is stored as the tag so that clickListener knows which plan was chosen.
            hodleView.btn_1.setTag(arg0);
            hodleView.btn_1.setText(arrayList.get(arg0).getDay() + " 天");
            // The checked state is set from the model on every bind, so a redraw after a click
            // updates all cells.
            if (arrayList.get(arg0).isSelected()) {
                hodleView.btn_1.setChecked(true);
            } else {
                hodleView.btn_1.setChecked(false);
            }
            return view1;
        }
    }

    /**
     * Filled in by makeOrderSucess and the PayOrder reply, and read by the payment steps that
     * follow.
     */
    private String orderInfo;
    private String orderId;
    private String payMoney;
    private void cancelPayOrder() {
        // The type goes back to balance so the next try asks for the password, then the server is
        // told to cancel this pay attempt. The "CancelPay" reply reopens the password dialog.
        payType = MallDefine.PayType.AccountBalance;
        getPayBean().cacnePayOrder("CancelPay",orderId);
    }
    /**
     * Reads the WX parameters from the reply's FastParam object. A missing FastParam or a
     * malformed printReturnValue throws inside the try, and the catch turns that into a toast.
     */
    private void startWXPay(JSONObject json) {
        FastPaymentParams param = new FastPaymentParams(json.optJSONObject("FastParam"));
        JSONObject jroder = json.optJSONObject("OrderInfo");
        String price = "";
        if (jroder != null) {
            price = jroder.optString("OrderPrice");
        }
        com.teltalio.fastpayment.FastPaymentParams fp = new com.teltalio.fastpayment.FastPaymentParams();
        fp.setTag("WXPayMent");
        try {
            String wxParam = json.optJSONObject("FastParam").optString("printReturnValue");
            JSONObject wxJsonObject = new JSONObject(wxParam);
            fp.onParseWXParam(wxJsonObject);
            fp.setUserAccountID(UnionApplication.getBusinessAreaAccountID());
            // The app id is stored in a static field and used as the key to register the callback,
            // so the WX result reaches mWxPayHandlerListener before payment starts.
            appid = fp.getAppId();
            WXController.getWXController(appid).registCallBack(mWxPayHandlerListener);
            FastPaymentController.start(RedStripeShoppingProgramsActivity.this, fp);
        } catch (Exception e) {
            showToastMessage(e.getMessage());
        }
    }

    /**
     * Static, so it holds the app id of the most recent WX payment across instances.
     */
    public static String appid = "";
    /**
     * Success opens the pay-success screen with orderInfo from the PayOrder reply; an error or
     * cancel falls back to balance payment through cancelPayOrder.
     */
    private WXController.WXPayHandlerListener mWxPayHandlerListener = new WXController.WXPayHandlerListener() {

        @Override
        public void onError(int arg0, String arg1) {
            cancelPayOrder();
        }

        @Override
        public void onCompelete() {
            PaySucessActivity.lanuch(RedStripeShoppingProgramsActivity.this,orderInfo,"0");
        }

        @Override
        public void onCancel() {
            cancelPayOrder();
        }
    };

    /**
     * 开始快捷支付
     *
     * @param json
     */
    private void startFastPay(JSONObject json) {
        // The payment request combines the stored order id, the server's FastParam values and the
        // OrderInfo price and time; any failure while building it, including a bad time string,
        // ends in a toast.
        try {
            FastPaymentParams param = new FastPaymentParams(json.optJSONObject("FastParam"));
            JSONObject jroder = json.optJSONObject("OrderInfo");
            String price = "";
            String orderTimerString = "";
            if (jroder != null) {
                price = jroder.optString("OrderPrice");
                orderTimerString = jroder.optString("OrderTime");
            }

            // Uses the current time unless OrderTime is present, which must then match the
            // "yyyy-MM-dd HH:mm" pattern or parse throws.
            Date dt = new Date();
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            if (!StringUtil.isEmpty(orderTimerString)) {
                dt = sf.parse(orderTimerString);
            }

            com.teltalio.fastpayment.FastPaymentParams fp = new com.teltalio.fastpayment.FastPaymentParams();

            // The order id comes from the field set by makeOrderSucess, not from the reply.
            fp.setOrderId(orderId);
            fp.setUrl("http://api.shop.example:1800/Deal.ashx?");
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

    /**
     * A grid that is never shorter than its content, so it can sit in a parent layout without
     * scrolling on its own.
     */
    class MyGridView extends GridView {

        public MyGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public MyGridView(Context context) {
            super(context);

        }

        public MyGridView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);

        }

        /**
         * Set the parameters matching the overall size of the screen so that the
         * GridView will be always entirely shown.
         */
        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // AT_MOST with Integer.MAX_VALUE >> 2 lets the grid take as much height as all its
            // rows need. The shift keeps the size clear of the two high bits that MeasureSpec uses
            // for the mode.
            int expandSpec = MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        }

    }
}
