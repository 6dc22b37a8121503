/*
 * Six-digit payment password screen: a PasswdKeyBoard capped at six characters reports input, the
 * text is mirrored as dots in six boxes, and ok hands the password to the BaseViewListener. The
 * password is passed through EncrptUtil.getMd5String unless setNeedEncrpt(false) was called. init
 * must run before input or reset, because it looks up the keyboard and the boxes.
 */
package com.teltalio.payplugin.ui.pay;

import android.content.Context;
import android.widget.TextView;

import com.teltalio.payplugin.R;
import com.teltalio.payplugin.ui.BaseView;
import com.teltalio.payplugin.view.KeyBoard;
import com.teltalio.payplugin.view.PasswdKeyBoard;
import com.teltalio.util.EncrptUtil;

/**
 * 输入6位数支付密码
 */
public class InputPayPasswd extends BaseView {
	private PasswdKeyBoard mKeyBoard;
	private TextView[] tvPasswds;
	private String passwd = "";
	/** 是否对密码做MD5后再返回 */
	private boolean needEncrpt = true;

	public InputPayPasswd(Context context) {
		super(context);
	}

	public void setNeedEncrpt(boolean needEncrpt) {
		this.needEncrpt = needEncrpt;
	}

	private KeyBoard.KeyBoradListener mKeyBoradListener = new KeyBoard.KeyBoradListener() {

		@Override
		public void ok(Object o) {
			// With fewer than six characters only a toast is shown, and the listener hears
			// nothing.
			if (passwd.length() != 6) {
				showMessage("请输入6位支付密码");
			} else {
				if (mBaseViewListener != null) {
					mBaseViewListener.onCompelete(needEncrpt ? EncrptUtil.getMd5String(passwd) : passwd);
				}
			}
		}

		@Override
		public void cancel() {
			if (mBaseViewListener != null) {
				// Cancel sends an empty string as its payload.
				mBaseViewListener.onCancel("");
			}
		}

		@Override
		public void onKeyBoardClick(String inputStr, String resultString) {
			// passwd is replaced by inputStr each time, so its length decides how many dots
			// showPasswd fills.
			passwd = inputStr;
			showPasswd();
		}

		@Override
		public void showToast() {
		}
	};

	@Override
	public void init() {
		mKeyBoard = (PasswdKeyBoard) getContentView().findViewById(R.id.keyboard);
		tvPasswds = new TextView[] { (TextView) getContentView().findViewById(R.id.tvOne),
				(TextView) getContentView().findViewById(R.id.tvTwo),
				(TextView) getContentView().findViewById(R.id.tvThree),
				(TextView) getContentView().findViewById(R.id.tvFour),
				(TextView) getContentView().findViewById(R.id.tvFive),
				(TextView) getContentView().findViewById(R.id.tvSix) };
		mKeyBoard.setListener(mKeyBoradListener);
		mKeyBoard.setMaxlength(6);
	}

	/**
	 * 每输入一位显示一个圆点
	 */
	private void showPasswd() {
		for (int i = 0; i < tvPasswds.length; i++) {
			// Example: with three characters entered, boxes 0 to 2 show a dot and boxes 3 to 5 are
			// blank.
			tvPasswds[i].setText(i < passwd.length() ? "●" : "");
		}
	}

	/**
	 * 清空已输入的密码
	 */
	public void reset() {
		passwd = "";
		// Clears the keyboard's own state as well as the local copy before the dots are redrawn
		// empty.
		mKeyBoard.reset();
		showPasswd();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.plugin_inputpaypasswd;
	}
}
