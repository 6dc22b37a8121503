/*
 * Shows a list of banks of one card type for the user to pick from, and returns the pick to the
 * calling activity. A caller starts it through lanuch, passing any bank already chosen and the
 * card type. initView reads those extras and sends a support-bank request. onStart, onError and
 * onCompelete follow that request with a progress dialog, then either an error dialog or a filled
 * list. Tapping a row finishes the activity with that bank as the result.
 */
package com.teltalio.chinabankfastpayment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltalio.bean.BeanListener;
import com.teltalio.bean.FastPaymentBean;
import com.teltalio.chinabankfastpayment.adapter.Adapter;
import com.teltalio.chinabankfastpayment.adapter.BankAdapter;
import com.teltalio.chinabankfastpayment.ui.DialogLinstener;
import com.teltalio.model.fastpayment.Bank;
import com.teltalio.systemdefine.Define;

import java.util.ArrayList;
import java.util.List;

public class SupportBankActivity extends BaseActivity implements BeanListener, AdapterView.OnItemClickListener {
    FastPaymentBean mFastPaymentBean = null;
    /**
     * The same tag is used for the first request and for each retry.
     */
    private String taskTag = "GetSupportBanks";
    private ListView list;
    private Adapter mBankAdapter = null;
    private Bank selectedBank;
    private List<Bank> banks;
    private Define.BankCardType type;

    /**
     * Uses request code 0, so the caller gets the chosen bank back in onActivityResult under the
     * "selectedBank" extra.
     */
    public static void lanuch(Activity context, Bank selectedBank, Define.BankCardType type) {
        Intent intent = new Intent(context, SupportBankActivity.class);
        intent.putExtra("selectedBank", selectedBank);
        intent.putExtra("type", type);
        context.startActivityForResult(intent, 0);
    }

    @Override // com.teltalio.bean.BeanListener
    public void onStart(String tag) {
        showProgressDialog("正在努力加载...");
    }

    @Override // com.teltalio.bean.BeanListener
    public void onError(String tag, String errorCode, String errorMsg) {
        cancelProgressDialog();
        // Only error code "506" gets a confirm dialog, whose ok button retries the request. Any
        // other code shows a tip dialog titled with the task tag.
        if ("506".equals(errorCode)) {
            showConfirmDialog("", "加载失败\n" + errorMsg, this.mConfirmDilaogListener);
        } else {
            showTipDialog(tag, "加载失败\n" + errorMsg);
        }
    }

    @Override // com.teltalio.bean.BeanListener
    public void onCompelete(String tag, Object obj) {
        cancelProgressDialog();
        // The banks come from the bean, filtered by the card type passed in, rather than from obj.
        this.banks = this.mFastPaymentBean.getBanks(this.type);
        if (this.banks != null && this.banks.size() > 0) {
            if (this.selectedBank != null) {
                // There is no break, so if several items are equal to the earlier pick, each is
                // marked selected and selectedBank ends up as the last match.
                for (Bank item : this.banks) {
                    if (item.equals(this.selectedBank)) {
                        item.selected = true;
                        this.selectedBank = item;
                    }
                }
            }
            // This cast needs getBanks to return an ArrayList. If the list is null or empty, no
            // adapter is set.
            this.mBankAdapter = new BankAdapter(this, (ArrayList<Bank>) this.banks);
            this.list.setAdapter(this.mBankAdapter);
        }
    }

    @Override // com.teltalio.chinabankfastpayment.BaseActivity
    protected int getLayoutId() {
        return R.layout.chinabank_banks;
    }

    @Override // com.teltalio.chinabankfastpayment.BaseActivity
    protected void initView() {
        super.initView();
        setCenter("选择银行");
        setLeft(R.drawable.chinabank_icon_header_back);
        // Both extras must be read before the request below starts, because onCompelete uses them.
        // selectedBank may be null.
        this.selectedBank = (Bank) getIntent().getSerializableExtra("selectedBank");
        this.type = (Define.BankCardType) getIntent().getSerializableExtra("type");
        this.list = (ListView) findViewById(R.id.list);
        this.list.setOnItemClickListener(this);
        this.mFastPaymentBean = new FastPaymentBean(this, this, Global.mGlobal.getUserAccountID(), Global.mGlobal.getUrl());
        this.mFastPaymentBean.getSupportBanks(this.taskTag, Global.mGlobal.getOrderID());
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The bank is read from the row view's tag, not looked up by position. -1 is
        // Activity.RESULT_OK.
        this.selectedBank = (Bank) view.getTag();
        Intent intent = new Intent();
        intent.putExtra("selectedBank", this.selectedBank);
        setResult(-1, intent);
        finish();
    }

    /**
     * Cancel only closes the dialog and leaves the bank list empty.
     */
    private DialogLinstener mConfirmDilaogListener = new DialogLinstener() {
        @Override // com.teltalio.chinabankfastpayment.ui.DialogLinstener
        public void ok(String tag) {
            SupportBankActivity.this.cancelConfirmDialog();
            SupportBankActivity.this.mFastPaymentBean.getSupportBanks(SupportBankActivity.this.taskTag, Global.mGlobal.getOrderID());
        }

        @Override // com.teltalio.chinabankfastpayment.ui.DialogLinstener
        public void cancel(String tag) {
            SupportBankActivity.this.cancelConfirmDialog();
        }
    };
}
