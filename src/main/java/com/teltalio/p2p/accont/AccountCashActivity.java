/*
 * Withdrawal screen. Each time the screen starts, it asks the server for the member's bound bank
 * card with type "2" and shows the first card that parses. The card picker is opened with type
 * "1". The next button sends the member id, the card id, the amount text and the password to the
 * withdraw call. On success it saves the returned "AccountMoney" for the member, opens the order
 * screen with the parsed order and finishes. A text watcher keeps the amount to at most two
 * decimals. Both network tasks are built once and reused, and they read the fields each time they
 * run.
 */
package com.teltalio.p2p.accont;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teltalio.application.P2PApplication;
import com.teltalio.enity.BindBankCardEnity;
import com.teltalio.enity.LoginEnity;
import com.teltalio.enity.OrderEnity;
import com.teltalio.p2p.R;
import com.teltalio.p2p.base.Base_Activity;
import com.teltalio.p2p.yjfastpayment.YJBankCardInfoActivity;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.LogUtil;
import com.teltalio.util.P2PAsyncTask;
import com.teltalio.util.SharedPreferenceUtils;
import com.teltalio.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现界面。
 */
public class AccountCashActivity extends Base_Activity {
    /**
     * Set only by hasBankCard: the card's id, or "" when no card is bound. It stays null until the
     * first card query finishes, and loadData sends whatever it holds.
     */
    private String bankCardID = null;
    private String bankNumText = null;
    private String mobileNumber = null;

    private TextView bankCardSelect;
    private TextView bankName;

    private EditText moneyText;
    private EditText passwordText;

    private Button nextButton;

    private Resources resources;

    /**
     * Built on the first loadData and reused afterwards. Its doInBack reads the amount, the
     * password and bankCardID at run time, so each run sends the current input.
     */
    private P2PAsyncTask mLoginTask = null;
    private P2PAsyncTask mTradeNotesTask = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_cash_activity);
        initView();
        setLeftButton(R.drawable.fanhuijiantou);
        resources = this.getResources();
        setTitle(resources.getString(R.string.title__tixan));

        getView();
        setClick();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the return from the card picker. onActivityResult only
        // calls super, so the card shown always comes from this server query, not from the
        // picker's result.
        getCard();
    }

    private void setClick() {
        bankCardSelect.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    //获取注册的各个TextView对象
    private void getView() {
        bankCardSelect = (TextView) findViewById(R.id.accountCashBankCardSelect);
        bankName = (TextView) findViewById(R.id.accountCashBankName);
        moneyText = (EditText) findViewById(R.id.accountCashMoneyText);
        passwordText = (EditText) findViewById(R.id.accountCashPasswordText);
        nextButton = (Button) findViewById(R.id.accountCashNextButton);
        moneyText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence str, int start, int lengthBefore, int lengthAfter) {
                // 最多保留两位小数，补全前导0，去掉多余的前导0
                if (str.toString().contains(".")
                        && str.length() - 1 - str.toString().indexOf(".") > 2) {
                    // Example: in "12.345" the dot is at index 2, and 6 - 1 - 2 = 3 > 2, so the
                    // text is cut to index 5, giving "12.34". The cursor moves to the end. setText
                    // fires the watcher again, but the cut text matches no branch, so there is no
                    // loop.
                    str = str.toString().subSequence(0,
                            str.toString().indexOf(".") + 3);
                    moneyText.setText(str);
                    moneyText.setSelection(str.length());
                } else if (str.toString().trim().substring(0).equals(".")) {
                    // A lone "." becomes "0.", and the cursor is placed after the dot at index 2.
                    str = "0" + str;
                    moneyText.setText(str);
                    moneyText.setSelection(2);
                } else if (str.toString().startsWith("0")
                        && str.toString().trim().length() > 1
                        && !str.toString().substring(1, 2).equals(".")) {
                    // A leading 0 followed by anything other than "." is reduced to just "0". For
                    // example, "05" becomes "0", while "0.5" is kept.
                    moneyText.setText(str.subSequence(0, 1));
                    moneyText.setSelection(1);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.accountCashBankCardSelect) {
            Intent intent = new Intent(this, YJBankCardInfoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("type", "1");
            intent.putExtras(bundle);
            // The picker's result is not read here. The shown card is refreshed by the getCard
            // call in onStart.
            startActivityForResult(intent, 0);
        } else if (id == R.id.accountCashNextButton) {//下一步
            recoverKeyboard();
            // Hides the keyboard before the request. The amount and password are sent as typed; no
            // check is done on this side.
            loadData();
        } else {
            super.onClick(view);
        }
    }

    private void loadData() {
        if (mLoginTask == null) {
            mLoginTask = new P2PAsyncTask(this) {
                Response res = null;

                @Override
                public void doInBack() {
                    try {
                        LoginEnity loginEnity = P2PApplication.getCurrentUser();
                        res =  P2PNetworkInterface.P2PGetMoney(AccountCashActivity.this
                                , P2PApplication.baseUrl,
                                loginEnity.getMemberId(),
                                bankCardID, moneyText.getText().toString(),
                                passwordText.getText().toString());
                    } catch (PayException e) {
                        e.printStackTrace();
                        // A PayException becomes a flag-0 Response carrying its message, so
                        // onPosExcute has a single failure path.
                        res = new Response();
                        res.flag = 0;
                        res.errorMsg = e.getMessage();
                    }
                }

                @Override
                public void onPosExcute() {
                    super.onPosExcute();
                    if (res.flag == 0) {
                        showMsg(res.errorMsg);
                    } else {
                        // On success, res.data is treated as a JSONObject. It is parsed into the
                        // order, and its "AccountMoney" is stored for the current member.
                        JSONObject jsonObject = (JSONObject) res.data;
                        OrderEnity orderEnity = OrderEnity.onParseResponse(jsonObject);
                        SharedPreferenceUtils.saveCurrentMoney(AccountCashActivity.this
                                , jsonObject.optString("AccountMoney")
                                , P2PApplication.getP2PMemberID());
                        // The server's errorMsg is shown on success too. If it holds a message,
                        // the user sees it before the order screen.
                        showMsg(res.errorMsg);
                        Intent intent = new Intent(AccountCashActivity.this,
                                AccountCashOrderActivity.class);
                        intent.putExtra("order", orderEnity);
                        startActivity(intent);
                        // Finishing removes this screen, so going back from the order screen does
                        // not return to a filled-in withdrawal form.
                        finish();
                    }
                }
            };
            mLoginTask.setMessage(resources.getString(R.string.load_));
        }
        mLoginTask.excute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The card parsed by the last getCard, or null when none was found. hasBankCard renders
     * whatever it holds.
     */
    protected BindBankCardEnity bankCard;

    /**
     * Copies the card into bankCardID and the labels, showing the bank name and the last four
     * digits. Without a card it sets bankCardID to "" and shows the choose-card prompt.
     */
    private void hasBankCard() {
        if (bankCard != null) {
            bankCardID = bankCard.getBankCardID();
            String name = bankCard.getBankName();
            bankNumText = bankCard.getBankCardNumber();
            String code = "";
            if (!StringUtil.isEmpty(bankNumText)) {
                int length = bankNumText.length();
                if (length > 4) {
                    // Example: "123456789" has length 9, so substring(5, 9) gives "6789". Numbers
                    // of four or fewer characters leave the code empty.
                    code = bankNumText.substring(length - 4, length);
                }
            }
            bankName.setText(name + resources.getString(R.string._bankcard_end_code) +
                    code +
                    resources.getString(R.string._bankcard_end_code1));
            bankCardSelect.setText("");
            mobileNumber = bankCard.getMobileNumber();
        } else {
            bankCardID = "";
            bankName.setText("");
            bankCardSelect.setText(resources.getString(R.string.please_choice_bankcard));
        }
    }

    //查询绑定的银行卡
    private void getCard() {
        if (mTradeNotesTask == null) {
            mTradeNotesTask = new P2PAsyncTask(this) {
                Response res = null;

                @Override
                public void doInBack() {
                    try {
                        // The last argument "2" is the card-query type sent to the server.
                        res = P2PNetworkInterface.P2PGetBankCard(AccountCashActivity.this
                                , P2PApplication.baseUrl
                                , P2PApplication.getCurrentUser().getMemberId(), "2");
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
                    if (res.flag == 0) {
                        showMsg(res.errorMsg);
                        // On failure, the card from any earlier load is rendered again, or the
                        // prompt if there is none.
                        hasBankCard();
                    } else {
                        // Cleared first, so a response without usable cards does not leave the
                        // previous card on screen.
                        bankCard = null;
                        JSONObject json = (JSONObject) res.data;
                        if (json != null) {
                            // Only the first entry that parses is used. Entries that throw
                            // JSONException are skipped, and the break stops at the first success.
                            // An empty or missing "Cards" clears the card and shows the
                            // choose-a-card prompt.
                            JSONArray array = (JSONArray) json.opt("Cards");
                            if (array != null) {
                                LogUtil.log("BankCardsInfo__JSONArray", array.toString());
                                for (int i = 0; i < array.length(); i++) {
                                    try {
                                        bankCard = BindBankCardEnity.onParseResponse(array.getJSONObject(i));
                                        hasBankCard();
                                        break;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        if (bankCard == null) {
                            hasBankCard();
                        }
                    }
                }
            };
            mTradeNotesTask.setMessage(resources.getString(R.string.loading));
        }
        mTradeNotesTask.excute();
    }
}
