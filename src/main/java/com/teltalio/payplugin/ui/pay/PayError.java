package com.teltalio.payplugin.ui.pay;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.teltalio.payplugin.R;
import com.teltalio.payplugin.ui.BaseView;
import com.teltalio.payplugin.ui.BaseViewSubListener;

/**
 * 交易失败界面
 */
public class PayError extends BaseView implements View.OnClickListener {
	private String errorMsg;
	private BaseViewSubListener mBaseViewSubListener;

	public PayError(Context context) {
		super(context);
	}

	@Override
	public void init() {
		getContentView().findViewById(R.id.confirm).setOnClickListener(this);
		getContentView().findViewById(R.id.redo).setOnClickListener(this);
		setContent(R.id.error_reason, errorMsg);
	}

	private void setContent(int id, String content) {
		if (content != null) {
			TextView textView = (TextView) getContentView().findViewById(id);
			String title = textView.getText().toString();
			textView.setText(title + "   " + content);
		}
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.plugin_pay_error;
	}

	public void setBaseViewSubListener(BaseViewSubListener l) {
		mBaseViewSubListener = l;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.confirm) {
			if (mBaseViewListener != null) {
				mBaseViewListener.onCompelete("");
			}
		} else if (id == R.id.redo) {
			if (mBaseViewSubListener != null) {
				mBaseViewSubListener.onReDo();
			}
		}
	}
}
