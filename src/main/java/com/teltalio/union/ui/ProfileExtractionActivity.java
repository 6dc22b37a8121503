/*
 * Lets the logged-in member withdraw balance to a bound bank card. initView reads the balance from
 * the current user and starts getBankCard; when no card is bound, setBankInfo opens
 * BindBankActivity for a result, and onActivityResult then either leaves or queries the card
 * again. lengthfilter limits typing to two decimals, and mTextWatcher enables the submit button
 * only for a non-empty amount not above the balance. onClick checks the amount again and shows
 * InputPasswordDialog, whose ok callback calls getData to send the withdrawal. Once a receipt is
 * shown, ProfileExtractionInfoActivity opens and this screen closes.
 */
package com.teltalio.union.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.enity.BankCard;
import com.teltalio.union.enity.Product;
import com.teltalio.union.enity.ResponseDeposit;
import com.teltalio.union.enity.User;
import com.teltalio.union.http.ApiListener;
import com.teltalio.union.http.ApiResponse;
import com.teltalio.union.view.InputPasswordDialog;
import com.teltalio.union.yt.R;
import com.teltalio.util.EncrptUtil;
import com.teltalio.util.StringUtil;

import org.json.JSONObject;

/**
 * @description 提现
 *
 */
public class ProfileExtractionActivity extends BaseFragmentActivity implements View.OnClickListener, InputPasswordDialog.InputPayPasswdListener {
    public static final int PAGE_INDEX_TIXIAN = 3;
    private TextView tixian_tocard;
    private EditText tixian_size;
    private Button tixian_now;
    private TextView mbalance;
    /**
     * Parsed from the user's credit. It stays 0 when the credit cannot be parsed, and then any
     * positive amount counts as exceeding it.
     */
    private float balance;
    private User user;
    private TextView tv_time;

    private InputPasswordDialog dialog;
    private String money;

    /**
     * Formatted card number set by getBankCard. It is shown on screen and also used as the card
     * number in a receipt built locally.
     */
    private String bankNum;
    /**
     * Starts as true. It becomes false only when the bank query returns flag 0, which makes
     * setBankInfo open the binding screen.
     */
    private boolean isBind = true;

    /**
     * Replaced by the parsed server receipt when one arrives; otherwise filled with local values
     * in getData.
     */
    private ResponseDeposit result = null;

    /**
     * Starts this screen with the given product stored as the "product" extra.
     */
    public static void open(Context context, Product p) {
        Intent intent = new Intent(context, ProfileExtractionActivity.class);
        intent.putExtra("product", p);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.profile_extraction;
    }

    @Override
    protected void initView() {
        user = UnionApplication.getCurrentUser();
        tixian_tocard = (TextView) findViewById(R.id.tixian_tocard);
        getBankCard();

        tv_time = (TextView) findViewById(R.id.tv_time);
        String stime = "<font color='#7c7c7c'><b>T+1 </b></font>到账";
        tv_time.setText(Html.fromHtml(stime.toString()));

        tixian_now = (Button) findViewById(R.id.tixian_now);
        tixian_now.setOnClickListener(this);
        mbalance = (TextView) findViewById(R.id.mbalance);
        // A null or non-numeric credit leaves balance at 0.
        try {
            balance = Float.parseFloat(user.getCredit());
        } catch (Exception e) {

        }

        // Float concatenation drops trailing zeros, so a credit of "12.50" is shown as 12.5.
        String sbalance = "可提现金额 <font color='#7c7c7c'><b>" + balance + "</b></font> 元";
        mbalance.setText(Html.fromHtml(sbalance.toString()));

        tixian_size = (EditText) findViewById(R.id.tixian_size_edit);
        tixian_size.addTextChangedListener(mTextWatcher);

        // setFilters replaces the field's existing filter array, so only lengthfilter applies.
        tixian_size.setFilters(new InputFilter[]{lengthfilter});

        result = new ResponseDeposit();

        setTitle("余额退款");
        // Stays disabled until mTextWatcher sees a valid amount.
        tixian_now.setEnabled(false);
    }

    private void getBankCard() {
        UnionApplication.getCurrentUser().getUserAccount();
        getApi().getMBank(UnionApplication.getCurrentUser().getMemberID(), UnionApplication.getBusinessAreaAccountID(), UnionApplication.getBusinessAreaID(), new ApiListener() {

            @Override
            public void onStart() {
                showProgress("正在查询银行卡...");
            }

            @Override
            public void onError(Object data) {
                cancelProgress();
                if (data != null) {
                    showToastMessage(data.toString());
                }
            }

            @Override
            public void onCompelete(Object data) {
                cancelProgress();
                ApiResponse mResponse = (ApiResponse) data;
                // Flag 0 is treated as no bound card, which leads to the binding screen in
                // setBankInfo.
                if (mResponse.flag == 0) {
                    showToastMessage(mResponse.errorMessage);
                    isBind = false;

                } else {
                    isBind = true;
                    JSONObject jsonArray = (JSONObject) mResponse.data;

                    // A missing or empty data object ends this screen with a toast.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        BankCard mBank = BankCard.onParseResponse((JSONObject) mResponse.data);
                        bankNum = mBank.getBankCard();
                        bankNum = StringUtil.formatBankCardNumber(bankNum);
                    } else {
                        showToastMessage("获取银行卡错误");
                        finish();
                    }
                }
                setBankInfo();
            }
        });
    }

    private void setBankInfo() {
        if (isBind) {
            tixian_tocard.setText(bankNum);
        } else {
            Intent intent = new Intent(this, BindBankActivity.class);
            intent.putExtra("ID", "0");
            // Request code 0; onActivityResult does not look at the request code.
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as backing out of binding, leaves this screen.
        // RESULT_OK queries again so the new card is shown.
        if (RESULT_OK != resultCode) {
            doBack();
        } else {
            getBankCard();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.tixian_now) {
            // Empty or non-numeric input stays 0 and hits the "不能为0" toast, so "abc" never reaches
            // the password dialog.
            float size_standard = 0f;
            try {
                size_standard = Float.parseFloat(tixian_size.getText().toString());
            } catch (Exception e) {

            }
            if (size_standard <= 0) {
                showToastMessage("提现金额不能为0!");
            } else if (size_standard > balance) {
                showToastMessage("提现金额超过余额!");
            } else {
                //输入密码对话框
                showInputPwdDialog(this, "");
            }


        }
        super.onClick(v);
    }

    // InputFilter过滤限制余额长度x.xx
    InputFilter lengthfilter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            // InputFilter的返回有三种：
            // 1.返回null  source不变
            // 2. 返回"“  过滤source
            // 3. 返回一个CharSequence  source改变
            if (!"".equals(source.toString())) {
                String destText = dest.toString();
                // 小数部分的长度
                int lengthPoint = 0;
                String[] splitArray = destText.split("\\.");
                if (splitArray.length > 1) { // 已经输入了.符号
                    String dotValue = splitArray[1]; // 小数部分
                    lengthPoint = dotValue.length() + 1; // 1为.符号
                    int diff = lengthPoint - 2; // 相差长度 1 说明已经有2位小数了
                    if (diff > 0 && dstart > destText.indexOf(".")) { // 已经到达两位了,只截取对应的位数
                        return source.subSequence(start, end - diff);
                    }
                }
            }
            // source不变
            return null;
        }
    };

    // 判断输入余额是否大于当前余额
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Unparsable text gives 0, which is not above the balance, so the button is enabled;
            // onClick then rejects 0.
            float size_standard = 0f;
            try {
                size_standard = Float.parseFloat(s.toString());
            } catch (Exception e) {

            }
            if (size_standard > balance) {
                tixian_now.setEnabled(false);
            } else {
                tixian_now.setEnabled(s.length() > 0 ? true : false);

                // The background colour is set only in this branch; the disabled branch leaves it
                // as it is.
                tixian_now.setBackgroundColor(getResources().getColor(
                        R.color.theme_color));
            }
        }
    };

    /**
     * The dialog is created once with this activity as its listener and reused on every later
     * submit.
     */
    private void showInputPwdDialog(Context context, String tips) {
        if (dialog == null) {
            dialog = new InputPasswordDialog();
            dialog.setListener(this);
        }
        dialog.show(getSupportFragmentManager(), "dialog");

    }


    /***
     * 提交提现申请
     */
    private void getData(String passwd) {
        // The amount is read at submit time and also used for a locally built receipt.
        money = tixian_size.getText().toString();
        // The password is sent as an uppercase MD5 hex string, together with the amount.
        String RequestParam = "Passwd=" + EncrptUtil.getMd5String(passwd).toUpperCase() + "& Money=" + money;

        getApi().getWithdraw(UnionApplication.getCurrentUser().getMemberID(), UnionApplication.getBusinessAreaAccountID(), UnionApplication.getBusinessAreaID(), RequestParam,
                new ApiListener() {
                    @Override
                    public void onStart() {
                        showProgress("正在提交申请...");
                    }

                    @Override
                    public void onError(Object data) {
                        cancelProgress();
                        if (data != null) {
                            showToastMessage(data.toString());
                        }
                    }

                    @Override
                    public void onCompelete(Object data) {
                        cancelProgress();
                        ApiResponse mResponse = (ApiResponse) data;
                        // A null response is ignored: the progress is cancelled and the screen
                        // stays.
                        if (null != mResponse) {
                            JSONObject jsonArray = (JSONObject) mResponse.data;

                            // When the server returns data, its parsed receipt is shown and this
                            // screen closes.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                result = ResponseDeposit.onParseResponse((JSONObject) mResponse.data);
                                ProfileExtractionInfoActivity.open(ProfileExtractionActivity.this, result);
                                doBack();
                            } else {
                                // Without data, the receipt is built locally from the card, a
                                // "0.00" fee, the typed amount and an empty order id and date. It
                                // is opened only when the flag is non-zero.
                                result.setCardNumber(bankNum);
                                result.setFee("0.00");
                                result.setMoney(money);
                                result.setOrderID("");
                                result.setPaymentDate("");
                                if (mResponse.flag != 0) {
                                    ProfileExtractionInfoActivity.open(ProfileExtractionActivity.this, result);
                                    doBack();
                                }
                            }
                            // With flag 0 the server's message is shown and the screen stays open
                            // for another try.
                            if (mResponse.flag == 0) {
                                showToastMessage(mResponse.errorMessage);
                            }

                        }
                    }
                });
    }

    @Override
    public void ok(String pin) {
        // Progress is shown before the dialog closes; getData's onStart shows it again when the
        // request begins.
        showProgress("正在提交申请...");
        dialog.dismiss();
        getData(pin);
    }

    @Override
    public void cancel() {
        dialog.dismiss();
    }
}
