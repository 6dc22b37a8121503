/*
 * Password entry page: init builds a summary of merchant, amount and card number from values set
 * beforehand and attaches a keyboard capped at six characters. Each keypress stores the current
 * input and shows one asterisk per character. ok hands the typed value to the listener, and cancel
 * reports a cancellation.
 */
package com.teltalio.payplugin.ui.pay;

import android.content.Context;
import android.widget.TextView;

import com.teltalio.payplugin.R;
import com.teltalio.payplugin.ui.BaseView;
import com.teltalio.payplugin.view.KeyBoard;
import com.teltalio.payplugin.view.PasswdKeyBoard;
import com.teltalio.util.StringUtil;

/**
 * 输入6位数银行卡支付密码
 * 
 */
public class InputPasswd extends BaseView {
	private PasswdKeyBoard mKeyBoard;
	private String amount;
	private String customerName;
	private String cardNumber;
	private String track;
	private String pid;
	
	public InputPasswd(Context context) {
		super(context);
	}
	
	private TextView tvContent;
	private TextView tvPasswd;
	
	/**
	 * The setters must run before init, which reads these values once to build the summary text.
	 */
	public void setAmount(String amount){
		this.amount = amount;
	}
	
	public void setCardNumber(String acNumber){
		this.cardNumber = acNumber;
	}
	
	public void setCustomerName(String name){
		this.customerName = name;
	}
	
	public void setTrack(String track){
		this.track = track;
	}
	
	public void setPid(String pid){
		this.pid = pid;
	}

	private KeyBoard.KeyBoradListener mKeyBoradListener = new KeyBoard.KeyBoradListener() {

		@Override
		public void ok(Object o) {
			// Accepts null, an empty value or exactly six characters; any other length, e.g. four
			// digits, reports an error instead of completing.
			if((o != null && o.toString().length() != 6 && o.toString().length() != 0)){
				mBaseViewListener.onError("请输入正确的银行卡密码");
			}else{
				if (mBaseViewListener != null) {
					mBaseViewListener.onCompelete(o);
				}
			}
		}

		@Override
		public void cancel() {
			if (mBaseViewListener != null) {
				mBaseViewListener.onCancel("请输入正确的银行卡密码");
			}
		}

		@Override
		public void onKeyBoardClick(String inputStr, String resultString) {
			// inputStr is the whole current entry, so the mask is rebuilt from its length each
			// time, e.g. 1234 shows ****.
			passwd = inputStr;
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < inputStr.length(); i++) {
				sb.append("*");
			}
			tvPasswd.setText(sb.toString());
		}

		@Override
		public void showToast() {
		}
	};
	
	private String passwd;
	@Override
	public void init() {
		mKeyBoard = (PasswdKeyBoard) getContentView().findViewById(R.id.keyboard);
		tvContent = (TextView) getContentView().findViewById(R.id.inputpasswd_content);
		tvPasswd = (TextView) getContentView().findViewById(R.id.inputpasswd_passwd);
		mKeyBoard.setListener(mKeyBoradListener);
		mKeyBoard.setMaxlength(6);
		StringBuilder sb = new StringBuilder();
		// Each part appears only when non-empty, and the later parts begin with a newline, so with
		// no merchant name and amount 10 the text starts with a newline: \n交易金额:10 元.
		sb.append(StringUtil.isEmpty(customerName)?"":"商户名称:"+customerName)
		.append(StringUtil.isEmpty(amount)?"":"\n交易金额:"+amount +" 元")
		.append(StringUtil.isEmpty(cardNumber)?"":"\n银行卡号:"+cardNumber);
		tvContent.setText(sb.toString());
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.plugin_account_recharge_inputpasswd;
	}
	
	@Override
	public void onDestory() {
		// Drops the keyboard reference before the base class runs its own cleanup.
		mKeyBoard = null;
		super.onDestory();
	}

}
