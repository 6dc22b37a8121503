/*
 * Shows a loan product passed in through the launching Intent's extras, loads the user's account
 * balance, and submits a bid with the entered amount and pay password. onCreate fills the header
 * views from the extras in refresh, then starts loadBalance. The confirm button reaches certainBid
 * through onClick. Both network calls run in lazily built P2PAsyncTask instances held in fields
 * and reused on later calls, each storing a Response whose flag of 0 means failure. The bid task
 * reads the product id from the same extras that refresh uses, so the launcher must supply the
 * ProductID key alongside the display keys.
 */
package com.teltalio.p2p.invest;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teltalio.application.P2PApplication;
import com.teltalio.enity.AccountBalanceEnity;
import com.teltalio.enity.LoginEnity;
import com.teltalio.p2p.R;
import com.teltalio.p2p.base.Base_Activity;
import com.teltalio.p2p.base.P2PAgreementActivity;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.FormatString;
import com.teltalio.util.P2PAsyncTask;
import com.teltalio.util.StringUtil;

import org.json.JSONObject;

/**
 * 描述:确定购买
 */
public class ProductCertainBuyActivity extends Base_Activity {

    /**
     * 标题
     */
    private TextView productCertainBuyTitle;
    /**
     * 借款金额
     */
    private TextView productCertainBuyBorrowMoneyText;
    /**
     * 完成进度
     */
    private TextView productCertainBuyFinishProgerssText;
    /**
     * 预期年化收益
     */
    private TextView productCertainBuyAPRText;
    /**
     * 借款期限
     */
    private TextView productCertainBuyTimeLimitText;
    /**
     * 还款方式
     */
    private TextView productCertainBuyRepaymentWayText;
    /**
     * 可投金额
     */
    private TextView productCertainBuyCanInvestMoneyText;
    /**
     * 账号余额
     */
    private TextView productCertainBuyHaveMoneyText;
    /**
     * 投标金额
     */
    private EditText productCertainBuyInvestMoneyText;
    /**
     * 支付密码
     */
    private EditText productCertainBuyPayPasswordText;
    /**
     * 确定投标按钮
     */
    private Button productCertainBuyCertainButton;
    /**
     * 协议变色文字
     */
    private TextView regist_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_certain_buy_activity);
        initView(); // 父类方法 在父类中初始化共有的View控件
        setLeftButton(R.drawable.fanhuijiantou);
        setTitle("确认投标");
        // getView must run before refresh and loadBalance, because both write into the view fields
        // it assigns; in another order those fields would still be null.
        getView();
        setClick();
        refresh();
        loadBalance();
    }

    /**
     * 根据id获取相应的View
     */
    private void getView() {
        productCertainBuyTitle = (TextView) findViewById(R.id.productCertainBuyTitle);
        productCertainBuyBorrowMoneyText = (TextView) findViewById(R.id.productCertainBuyBorrowMoneyText);
        productCertainBuyFinishProgerssText = (TextView) findViewById(R.id.productCertainBuyFinishProgerssText);
        productCertainBuyAPRText = (TextView) findViewById(R.id.productCertainBuyAPRText);
        productCertainBuyTimeLimitText = (TextView) findViewById(R.id.productCertainBuyTimeLimitText);
        productCertainBuyRepaymentWayText = (TextView) findViewById(R.id.productCertainBuyRepaymentWayText);
        productCertainBuyCanInvestMoneyText = (TextView) findViewById(R.id.productCertainBuyCanInvestMoneyText);
        productCertainBuyHaveMoneyText = (TextView) findViewById(R.id.productCertainBuyHaveMoneyText);
        productCertainBuyInvestMoneyText = (EditText) findViewById(R.id.productCertainBuyInvestMoneyText);
        productCertainBuyPayPasswordText = (EditText) findViewById(R.id.productCertainBuyPayPasswordText);
        productCertainBuyCertainButton = (Button) findViewById(R.id.productCertainBuyCertainButton);
        regist_tv = (TextView) findViewById(R.id.regist_tv);

        //设置投资协议字体
        SpannableString ss = new SpannableString(getString(R.string.text_note_protool_invest));
        // Characters 13 to 16 of the resource text are made bold; the offsets are fixed, so if the
        // string resource changes length or wording the highlighted range moves, and a text
        // shorter than 17 characters makes setSpan throw IndexOutOfBoundsException.
        ss.setSpan(new StyleSpan(Typeface.BOLD), 13, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The same range is made clickable and opens P2PAgreementActivity, passing the value "2"
        // under the key data.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ProductCertainBuyActivity.this, P2PAgreementActivity.class);
                i.putExtra("data", "2");
                startActivity(i);
            }
        }, 13, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        regist_tv.setText(ss);
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan, so
        // the agreement link would not react.
        regist_tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 控件绑定点击事件
     */
    private void setClick() {
        productCertainBuyCertainButton.setOnClickListener(this);
    }

    /**
     * 重载 onClick 调用父类的onClick方法 根据id绑定相应的事件
     */
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // certainBid only starts the request; the keyboard is hidden right after, without
            // waiting for the result.
            case R.id.productCertainBuyCertainButton:
                certainBid();
                recoverKeyboard();
                break;
            default:
                // Any other id is left to Base_Activity's own click handling.
                super.onClick(v);
        }

    }

    /**
     *
     * 初始命令操作类
     */
    private P2PAsyncTask mBalanceTask = null;

    /**
     * 加载账户余额
     */
    private void loadBalance() {
        // The task is built once and kept; later calls run the same instance again, so its
        // balanceRes field is overwritten by each run.
        if (mBalanceTask == null) {
            mBalanceTask = new P2PAsyncTask(this) {
                Response balanceRes = null;

                @Override
                public void doInBack() {
                    try {

                        // The member id of the application's current user is the only per-user
                        // input to the balance request.
                        LoginEnity loginEnity = P2PApplication.getCurrentUser();
                        balanceRes = P2PNetworkInterface.P2PAccountBalance(
                                ProductCertainBuyActivity.this,
                                P2PApplication.baseUrl, loginEnity.getMemberId());
                    } catch (PayException e) {
                        e.printStackTrace();
                        // A failed request is turned into a Response with flag 0 and the exception
                        // text, so onPosExcute handles network errors and server errors the same
                        // way.
                        balanceRes = new Response();
                        balanceRes.flag = 0;
                        balanceRes.errorMsg = e.getMessage();
                    }

                }

                @Override
                public void onPosExcute() {
                    super.onPosExcute();
                    // With flag 0 the error text is shown; otherwise data is cast to JSONObject
                    // and parsed into the balance entity passed to refreshBalance.
                    if (balanceRes.flag == 0) {
                        showMsg(balanceRes.errorMsg);
                    } else {
                        AccountBalanceEnity accountBalanceEnity = new AccountBalanceEnity();
                        JSONObject balanceData = (JSONObject) balanceRes.data;
                        accountBalanceEnity = AccountBalanceEnity
                                .onParseResponse(balanceData);
                        refreshBalance(accountBalanceEnity);
                    }

                }
            };
            mBalanceTask.setMessage("正在加载");
        }
        mBalanceTask.excute();

    }

    /**
     * 刷新余额
     */
    private void refreshBalance(AccountBalanceEnity balance) {
        // A null entity leaves the balance text as laid out; otherwise the balance string is
        // formatted to two decimals and prefixed with a yen sign and a space.
        if (balance != null) {
            FormatString formatString = new FormatString();
            productCertainBuyHaveMoneyText.setText("¥ "+formatString.formatStringToTwoDecimal(balance.getBalance()));
        }
    }

    /**
     * 初始命令操作类
     */
    private P2PAsyncTask mcertainBidTask = null;

    /**
     * 提交投标
     */
    private void certainBid() {
        // Built once like the balance task; each click reruns it, so the product id, amount and
        // password are read afresh inside doInBack on every submit.
        if (mcertainBidTask == null) {
            mcertainBidTask = new P2PAsyncTask(this) {
                Response res = null;

                @Override
                public void doInBack() {
                    try {

                        LoginEnity loginEnity = P2PApplication.getCurrentUser();
                        // ProductID comes from the extras that started this activity and is sent
                        // with the raw text of the amount and pay password fields, none of them
                        // checked here.
                        Bundle bundle = ProductCertainBuyActivity.this.getIntent().getExtras();
                        String productID = bundle.getString("ProductID");
                        res = P2PNetworkInterface.P2PCertainBid(
                                ProductCertainBuyActivity.this,
                                P2PApplication.baseUrl, loginEnity.getMemberId(),
                                productID, productCertainBuyInvestMoneyText.getText().toString(),
                                productCertainBuyPayPasswordText.getText().toString());
                    } catch (PayException e) {
                        e.printStackTrace();
                        res = new Response();
                        res.flag = 0;
                        res.errorMsg = e.getMessage();
                    }

                }

                @Override
                public void onPosExcute() {
                    super.onPosExcute();
                    // The server message is shown on both outcomes; a non-zero flag closes the
                    // screen, while flag 0 keeps it open so the user can change the input.
                    showMsg(res.errorMsg);
                    if (res.flag != 0) {
                        finish();
                    }

                }
            };
            mcertainBidTask.setMessage("正在加载");
        }
        mcertainBidTask.excute();

    }

    /**
     * 刷新
     */
    private void refresh() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            FormatString formatString = new FormatString();
            Double number = Double.valueOf(0);
            productCertainBuyTitle.setText(bundle.getString("name"));
            productCertainBuyBorrowMoneyText.setText(formatString.formatStringToTwoDecimal(bundle.getString("money")) + "元");
            if (!StringUtil.isEmpty(bundle.getString("arLoanMoney")))
                number = Double.valueOf(bundle.getString("arLoanMoney"));
            // Completion percent is raised amount over total: arLoanMoney "25000" and money
            // "100000" give 0.25, times 100 is 25.0, passed to formatStringToTwoDecimal as the
            // string "25.0" before % is appended. Empty values count as 0, so a zero total makes
            // the double division give NaN or Infinity rather than throw; non-numeric text makes
            // Double.valueOf throw NumberFormatException.
            Double allMoney = Double.valueOf(0);
            if (!StringUtil.isEmpty(bundle.getString("money")))
                allMoney = Double.valueOf(bundle.getString("money"));
            number = number / allMoney;
            number = number * 100;
            productCertainBuyFinishProgerssText.setText(formatString.formatStringToTwoDecimal(number + "") + "%");
            // The variable is reset and reused for the yield, which arrives as a fraction:
            // profitNum "0.5" becomes 50.0 and is shown as a percentage.
            number = Double.valueOf(0);
            if (!StringUtil.isEmpty(bundle.getString("profitNum")))
                number = Double.valueOf(bundle.getString("profitNum"));
            number = number * 100;
            productCertainBuyAPRText.setText(formatString.formatStringToTwoDecimal(number + "") + "%");
            productCertainBuyTimeLimitText.setText(bundle.getString("time") + "个月");
            productCertainBuyRepaymentWayText.setText(bundle.getString("way"));
            // The investable amount uses the same two-decimal yen format as the balance line.
            productCertainBuyCanInvestMoneyText.setText("¥ " + formatString.formatStringToTwoDecimal(bundle.getString("canBuy")));
        }
    }
}
