/*
 * Collects bank card details for a fast payment order: the card number comes from a card reader
 * driven by DeviceController, and the other details come from form fields. initView checks the
 * global parameters, wires the views and starts the controller with IC AID/CA parameters loaded
 * through FileServer. Reader events arrive in onResponse, which may ask the user to pick a reader
 * and a read mode before it shows the card number. The next button validates the form, stores the
 * result in Global and asks FastPaymentBean to make a channel order. onCompelete then opens
 * ChinaBankPayOrder, while onError shows a dialog whose confirm button exits through Global with
 * the reported error.
 */
package com.teltalio.chinabankfastpayment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teltalio.bean.BeanListener;
import com.teltalio.bean.FastPaymentBean;
import com.teltalio.bean.FastPaymentMakeOrderParam;
import com.teltalio.chinabankfastpayment.ui.DialogLinstener;
import com.teltalio.device.CardType;
import com.teltalio.device.Device;
import com.teltalio.device.define.DeviceState;
import com.teltalio.devicecontroll.DeviceControllListener;
import com.teltalio.devicecontroll.DeviceController;
import com.teltalio.model.ICAID;
import com.teltalio.model.ICCA;
import com.teltalio.model.ICParams;
import com.teltalio.model.WorkingKey;
import com.teltalio.model.fastpayment.Bank;
import com.teltalio.systemdefine.Define;
import com.teltalio.systemdefine.Item;
import com.teltalio.util.FileServer;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 银行卡信息
 */
public class ChinaBankActivity extends BaseActivity implements View.OnClickListener,BeanListener,DeviceControllListener, RadioGroup.OnCheckedChangeListener,View.OnFocusChangeListener{

    private String TAG = "ChinaBankActivity";
    private TextView tvBankName;
    private TextView tvCardNumber;
    private EditText etValidateMonth;
    private EditText etValidateYear;
    private EditText etCardHolder;
    private EditText etCVV2;
    private EditText etIDs;
    private EditText etMobilePhone;
    
    private ViewGroup creditInfo;
    private RadioGroup rg;
    
    /**
     * Set only in onActivityResult from the bank chooser's result; while it is null,
     * packageMakeParam rejects the form.
     */
    private Bank selectedBank;
    /**
     * Last card type chosen in the radio group, passed back to the bank chooser so it can show the
     * matching context.
     */
    private Define.BankCardType type;
    private CheckBox rbAccountType;
    private CheckBox rbAccountType1;
    private List<Object> mAccountTypes;
    private FastPaymentBean bean;
    /**
     * Taken from Global when one already exists, so values set elsewhere survive this screen's
     * assignments.
     */
    private FastPaymentMakeOrderParam makeOrderParams = null;
    private DeviceController dc = null;
    private Device device;
    /**
     * Lets only the first SELECT_DEVICE event open the reader chooser; initView sets it back to
     * true.
     */
    private boolean isdeves = true;
    /**
     * Index picked in the read-mode dialog: 0 maps to CardType.ICCard and any other value to
     * CardType.MagCard.
     */
    private int selectMode = 0;
    /**
     * errorCode and errorMsg are saved by onError so the dialog's confirm button can exit with the
     * last reported error.
     */
    private String errorCode;
    private String errorMsg;
    @Override
    protected void initView() {
        super.initView();
        isdeves = true;
        Global.initGlobal(getIntent());
        // Global must be filled from the launching intent first; if it is incomplete the activity
        // exits with code -1 and returns before any view or the controller is set up.
        if (!Global.globalIsOk()) {
            LogUtil.log("ChinaBankFastPayment", "param is not compelete");
            Global.exit(false, "-1", "系统所需参数不全");
            return;
        }
        setCenter("填写银行卡信息");
        setLeft(R.drawable.chinabank_icon_header_back);
        tvBankName = (TextView)findViewById(R.id.bankName);
        tvBankName.setOnClickListener(this);

        tvCardNumber = (TextView)findViewById(R.id.cardnumber);
        etValidateMonth = (EditText)findViewById(R.id.validate_month);
        etValidateYear = (EditText)findViewById(R.id.validate_year);
        etCardHolder = (EditText)findViewById(R.id.cardHolder);
        etCVV2 = (EditText)findViewById(R.id.cvv2);
        etIDs = (EditText)findViewById(R.id.ids);
        etMobilePhone = (EditText)findViewById(R.id.mobile);


        creditInfo = (ViewGroup)findViewById(R.id.creditInfo);
        rg = (RadioGroup)findViewById(R.id.rgCardType);
        // The listener is attached before rg.check below, so the initial check already runs
        // onCheckedChanged and hides the credit-only fields.
        rg.setOnCheckedChangeListener(this);

        // The enum tags let getBankCardType read the card type straight from whichever radio
        // button is checked.
        findViewById(R.id.rbDebit).setTag(Define.BankCardType.DEBIT);
        findViewById(R.id.rbCredit).setTag(Define.BankCardType.CREDIT);

        rg.check(R.id.rbDebit);

        findViewById(R.id.next).setOnClickListener(this);
        
        rbAccountType = (CheckBox)findViewById(R.id.accountType);
        rbAccountType1 = (CheckBox)findViewById(R.id.accountType1);
        rbAccountType1.setOnClickListener(this);
        rbAccountType.setOnClickListener(this);

        mAccountTypes = Define.getAccountTypes();
        dc = new DeviceController(this);
        dc.setListener(this);
        // Needs at least two Item entries: the first goes to accountType1 and the second to
        // accountType, whose tag getAccountType later returns.
        Item a1 =  (Item) mAccountTypes.get(0);
        Item a2 =  (Item) mAccountTypes.get(1);
        rbAccountType1.setTag(a1.key);
        rbAccountType1.setText(a1.value);
        rbAccountType.setTag(a2.key);
        rbAccountType.setText(a2.value);

        // No working key is supplied, so dc.init always receives null for it here.
        WorkingKey wk = null;
        try {
            String aidsStrs = FileServer.getInstance(this).getICAID();
            String casStrs = FileServer.getInstance(this).getICCA();
            ICParams params = null;
            List<ICAID> aids = null;
            List<ICCA> cas = null;
            if(!StringUtil.isEmpty(aidsStrs)){
                aids = ICAID.ICAID(aidsStrs);
            }
            if(!StringUtil.isEmpty(casStrs)){
                cas = ICCA.ICCA(casStrs);
            }
            boolean used = FileServer.getInstance(this).ICConfigIsUsed();
            // ICParams is built only when both the CA and AID lists were loaded and are non-empty;
            // otherwise init gets null parameters.
            if(null != cas && null != aids && cas.size() > 0 && aids.size() > 0) {
                params = new ICParams(cas, aids, used);
            }
            dc.init(Global.mGlobal.getDeviceModel(), wk,params);
        } catch (Exception e) {
            e.printStackTrace();
            Global.exit(false, "-2", "系统不支持当前用户");
        }
    }

    private void setDebugInfo(){
        tvCardNumber .setText("6222000000000000");
        etCardHolder.setText("李四");
        etIDs.setText("110101199001011234");
        etMobilePhone.setText("13800000000");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chinabank_order;
    }

    @Override
    public void onClick(View view) {
    int id = view.getId();
    if(id == R.id.bankName){
        // The chosen bank comes back through onActivityResult.
        SupportBankActivity.lanuch(this,selectedBank,type);
    }else if(id == R.id.accountType1){
        setAccountType(true);
    }else if(id == R.id.accountType){
        setAccountType(false);
    }else if(id == R.id.next){
        next();
    }
    }

    private void setBankName(){
        tvBankName.setText(selectedBank.getName());
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows a message and returns
     * false without touching Global.
     */
    private boolean packageMakeParam(){
        if(selectedBank == null) {
            showErrorMsg("请选择银行名称");
            return false;
        }
        Define.BankCardType cardType = getBankCardType();
        //获取CVV2码和有效期查验
        String cvv2 = etCVV2.getText().toString();
        // Year text is placed before month text, so year "AB" and month "CD" give "ABCD"; only
        // emptiness is checked, and only for credit cards.
        String validate = etValidateYear.getText().toString()+etValidateMonth.getText().toString();
        // CVV2 and validity are enforced only for credit cards, but they are copied into the order
        // for debit cards too.
        if(cardType == Define.BankCardType.CREDIT) {
            if(!StringUtil.isCVV2(cvv2)){
                showErrorMsg("请输入正确的CVV2码");
                return false;
            }

            if(StringUtil.isEmpty(validate)){
                showErrorMsg("信用卡有效期不正确，请按格式输入正确的有效期");
                return false;
            }
        }
        //银行卡号查验
        String cardNumber = tvCardNumber.getText().toString();
        if(!StringUtil.isBankCardNumber(cardNumber)){
            showErrorMsg("银行卡号不正确，请通过刷卡获取正确的银行卡号");
            return false;
        }
        Define.AccountType accountType = getAccountType();
        //持卡人姓名查验
        String cardHolder = etCardHolder.getText().toString();
        if(StringUtil.isEmpty(cardHolder)){
            showErrorMsg("请输入持卡人姓名");
            return false;
        }
        //身份证号查验
        String ids = etIDs.getText().toString();
        if(!StringUtil.isIDs(ids)){
            showErrorMsg("请输入正确的身份证号码");
            return false;
        }
        //手机号查验
        String mobile = etMobilePhone.getText().toString();
        if(!StringUtil.isPhoneNumber(mobile)){
            showErrorMsg("请输入正确的手机号码");
            return false;
        }
        makeOrderParams = Global.mGlobal.getMakeOrderParams();
        if(makeOrderParams == null) {
            makeOrderParams = new FastPaymentMakeOrderParam();
        }
        //数据赋值
        makeOrderParams.bankName = selectedBank.getName();
        makeOrderParams.bankCode = selectedBank.getCode();
        makeOrderParams.accountType = accountType;
        makeOrderParams.cardHolder = cardHolder;
        makeOrderParams.cardNumber = cardNumber;
        makeOrderParams.cardType = cardType;
        makeOrderParams.cvv2 = cvv2;
        makeOrderParams.ids = ids;
        makeOrderParams.mobilePhone = mobile;
        makeOrderParams.validate = validate;

        // Stored back so the next screen reads the same object from Global.
        Global.mGlobal.setMakeOrderParams(makeOrderParams);
        return true;
    }

    private Define.BankCardType getBankCardType(){
        Define.BankCardType type = Define.BankCardType.DEBIT;
        // Relies on a checked radio button, which initView ensures with rg.check; the button's tag
        // holds the enum.
        RadioButton rb =   (RadioButton) findViewById(rg.getCheckedRadioButtonId());
        type = (Define.BankCardType) rb.getTag();
        return type;
    }

    private Define.AccountType getAccountType(){
        // setAccountType can swap the two checkboxes' tags, so this returns whichever type
        // currently sits on accountType.
        Define.AccountType type = (Define.AccountType) rbAccountType.getTag();
        return type;
    }

    private void next(){
        // The bean is created once, with this activity as both context and listener, and reused on
        // later presses.
        if(bean == null) {
            bean = new FastPaymentBean(this,this, Global.mGlobal.getUserAccountID(),Global.mGlobal.getUrl());
        }
        if(packageMakeParam()) {
        	// Sent only after validation succeeds; progress and results come back through onStart,
        	// onCompelete and onError.
        	bean.channelMakeOrder("", Global.mGlobal.getOrderID(),makeOrderParams);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser keeps the previously selected bank and label.
        if(resultCode == Activity.RESULT_OK) {
            selectedBank = (Bank)data.getSerializableExtra("selectedBank");
            setBankName();
        }
    }


    @Override
    public void onCompelete(String tag, Object result) {
        // Dismisses the progress dialog opened in onStart before moving on to the pay-order
        // screen.
        cancelProgressDialog();
        ChinaBankPayOrder.lanuch(this);
    }

    /**
     * Installed by onError; confirming exits with the saved error, and cancelling leaves the user
     * on the form.
     */
    private DialogLinstener mDialogLinstener = new DialogLinstener() {

		@Override
		public void ok(String tag) {
			Global.exit(false, errorCode, errorMsg);
		}

		@Override
		public void cancel(String tag) {
		}
	};
	
    @Override
    public void onError(String tag, String errorCode, String message) {
    	cancelProgressDialog();
    	// The listener and error values are set before the dialog shows, so confirming always
    	// reports this error.
    	setTipDialogListener(mDialogLinstener);
    	this.errorCode = errorCode;
    	this.errorMsg = message;
        showTipDialog(tag, message);
    }



    @Override
    public void onStart(String tag) {
    	showProgressDialog("正在处理...");
    }

    @Override
    public void onResponse(DeviceState state, Object data) {
        switch (state) {
            case DETECTING_DEVICE: {
                putSwipeCardResult(false, "正在搜索设备...");
                break;
            }
            case CONNECTING: {
                putSwipeCardResult(false, "设备连接中...");
                break;
            }
            case CONNECT_SUCCESS: {
                putSwipeCardResult(false, "设备连接成功");
                // If the controller supports choosing a card type, the user picks chip or magnetic
                // first; otherwise reading starts at once with an empty argument.
                if (dc.selectCardType()) {
                    showSelectModeDialog();
                } else {
                    dc.readData("");                    
                }
                break;
            }

            case DECODING_ERROR:
                putSwipeCardResult(false, "读取数据失败");
                break;

            case TIMEOUT:
                putSwipeCardResult(false, "操作超时");
                break;

            case CONNECT_ERROR: {
                putSwipeCardResult(false, "连接设备出错,请重新插入设备");
                break;
            }
            case COMPELETED:
                // For COMPELETED the data is a Bundle whose "CardNumber" entry is shown and also
                // stored as the view's tag.
                Bundle b = (Bundle) data;
                String cardNumber1 = b.getString("CardNumber");
                putSwipeCardResult(true, cardNumber1);

                break;
            case READING: {
                putSwipeCardResult(false, "正在读取卡数据...");
                break;
            }
            case ERROR: {
                putSwipeCardResult(false, "连接设备出错,请重新插入设备");
                break;
            }
            case SELECT_DEVICE:
                Map<String, Device> devices = (Map<String, Device>) data;
                LogUtil.log("SwipeBaseUI", "--------SELECT_DEVICE-------------");
                // isdeves becomes false after the first chooser, so later SELECT_DEVICE events are
                // ignored until initView runs again.
                if (isdeves) {
                    selectDevice(devices);
                    isdeves =  !isdeves;
                }
                break;
            default:
                break;
        }
    }

    private void selectDevice(Map<String, Device> devices) {
        // Copies the map's devices into a list in iteration order, and that order sets the
        // chooser's indices.
        ArrayList<Device> arrayList = new ArrayList<Device>();
        Iterator<Map.Entry<String, Device>> iter = devices.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Device> entry = iter.next();
            Object key = entry.getKey();
            entry.getValue();
            arrayList.add(devices.get(key));
            LogUtil.log("SwipeBaseUI", key + "  -SELECT_DEVICE-  " + devices.get(key).name);
        }

        showSinChosDia(arrayList);
    }

    private void showSinChosDia(final ArrayList<Device> arrayList) {
        String mList[] = new String[arrayList.size()];
        for (int i = 0; i < arrayList.size(); i++) {
            mList[i] = arrayList.get(i).name;
        }
        // Preselects the first device to match the dialog's initial index 0, so confirming without
        // tapping uses the first entry.
        if (arrayList.size() > 0) {
            device = arrayList.get(0);
        }
        AlertDialog.Builder sinChosDia = new AlertDialog.Builder(this);
        sinChosDia.setTitle("选择刷卡器设备");
        sinChosDia.setSingleChoiceItems(mList, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtil.log(TAG, "which: " + which);
                device = arrayList.get(which);
                LogUtil.log(TAG, "arry id :" + device.id);
            }
        });
        sinChosDia.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With an empty list no device is passed to the controller when confirming.
                if (arrayList.size() > 0) {
                    dc.selectDevice(device);
                }
            }
        });
        sinChosDia.create().show();
    }

    /**
     * The text is always replaced, but the tag is set only on success, so it keeps the last card
     * number read while the text may show a status.
     */
    private void putSwipeCardResult(boolean flag, String msg) {

        tvCardNumber.setText(msg);

        if(flag){
            tvCardNumber.setTag(msg);
        }
    }

    private Dialog alterDialog = null;

    public void showSelectModeDialog() {
        // Built once and reused, so the reader's later reconnects show the same dialog; it cannot
        // be dismissed by back or an outside tap, only by its buttons.
        if (alterDialog == null) {
            alterDialog = new AlertDialog.Builder(ChinaBankActivity.this)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectMode();
                        }
                    })
                    .setSingleChoiceItems(new String[]{"芯片卡", "磁条卡"}, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only records the index; reading starts when the positive button
                            // calls selectMode.
                            selectMode = which;
                        }
                    })
                    .create();
            alterDialog.setTitle("设备初始成功,请选择卡片类型");
            alterDialog.setCancelable(false);
            alterDialog.setCanceledOnTouchOutside(false);
        }
        alterDialog.show();
    }

    private void selectMode() {
        if (selectMode == 0) {
            // Starts reading with argument "0" and the card type that matches the chosen index.
            dc.readData("0", CardType.ICCard);
        } else {
            dc.readData("0", CardType.MagCard);
        }
        String msg = "请开始刷卡";
        if (selectMode == 0) {
            msg = "请插入芯片卡";
        }
        putSwipeCardResult(false, msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dc is null when initView exited early because of missing parameters, hence the check.
        if (dc != null) {
            dc.onDestory();
        }
    }

    private void selectCreditCard(Define.BankCardType type){
        // Stores the type for the bank chooser and shows the credit-only fields just for CREDIT.
        this.type  = type;
        switch (type){
            case DEBIT:
                creditInfo.setVisibility(View.GONE);
                break;
            case CREDIT:
                creditInfo.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
    
    private boolean isShow = false;
    private void setAccountType(boolean change){
    	// Each click flips isShow: the second checkbox appears or hides, and the first becomes
    	// checked or unchecked with it. If the second was clicked, the two checkboxes swap their
    	// text and tags. Example: from hidden, clicking accountType shows accountType1; clicking
    	// accountType1 then hides it and moves the first Item onto accountType.
    	isShow = !isShow;
    	rbAccountType1.setVisibility(isShow ? View.VISIBLE : View.GONE);
    	rbAccountType.setChecked(isShow);
    	if(change){
    		String s1 = rbAccountType.getText().toString();
    		String s2 = rbAccountType1.getText().toString();
    		Define.AccountType t1 = (Define.AccountType)rbAccountType.getTag();
    		Define.AccountType t2= (Define.AccountType) rbAccountType1.getTag();
    		rbAccountType.setTag(t2);
    		rbAccountType1.setTag(t1);
    		rbAccountType.setText(s2);
    		rbAccountType1.setText(s1);
    	}
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Radio IDs map to card types here, matching the tags set in initView.
        if(i == R.id.rbDebit){
            selectCreditCard(Define.BankCardType.DEBIT);
        }else if(i == R.id.rbCredit){
            selectCreditCard(Define.BankCardType.CREDIT);
        }
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        int id = view.getId();
        if(id == R.id.accountType){


        }
    }
}
