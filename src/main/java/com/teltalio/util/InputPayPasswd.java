/*
 * Pay-password view on BaseView. The OK and cancel buttons of its layout report through
 * mBaseViewListener.
 */
package com.teltalio.util;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.teltalio.p2p.R;
import com.teltalio.p2p.base.BaseView;

/**
 * Asks for the pay password. OK reports the typed password through onCompelete, or an error when
 * it is empty; cancel reports onCancel.
 */
public class InputPayPasswd extends BaseView {
	private EditText etPasswd;

	public InputPayPasswd(Context context) {
		super(context);
	}

	@Override
	public void init() {
		etPasswd = (EditText) getContentView().findViewById(R.id.inputPayPasswdText);
		getContentView().findViewById(R.id.inputPayPasswdOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, OK does nothing and does not even read the field.
				if (mBaseViewListener == null) {
					return;
				}
				String passwd = etPasswd.getText().toString();
				// An empty entry goes to onError with a prompt instead of onCompelete, so the
				// listener never gets an empty password.
				if (StringUtil.isEmpty(passwd)) {
					mBaseViewListener.onError("请输入支付密码");
				} else {
					mBaseViewListener.onCompelete(passwd);
				}
			}
		});
		getContentView().findViewById(R.id.inputPayPasswdCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBaseViewListener != null) {
					// Cancel passes an empty string, as it has no message.
					mBaseViewListener.onCancel("");
				}
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.inputpaypasswd;
	}
}
