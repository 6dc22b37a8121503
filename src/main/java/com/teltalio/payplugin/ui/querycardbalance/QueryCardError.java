/*
 * Shows a balance-query failure screen: init appends the stored error message to the error label,
 * so setErrorMsg must be called first. Confirm reports completion with an empty string through the
 * base listener, and redo calls the sub-listener's onReDo; when the matching listener is null, the
 * click does nothing.
 */
package com.teltalio.payplugin.ui.querycardbalance;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.teltalio.payplugin.R;
import com.teltalio.payplugin.ui.BaseView;
import com.teltalio.payplugin.ui.BaseViewSubListener;

/**
 * 查询卡余额失败界面
 */
public class QueryCardError extends BaseView implements View.OnClickListener {
	private String errorMsg;
	private BaseViewSubListener mBaseViewSubListener;

	public QueryCardError(Context context) {
		super(context);

	}

	@Override
	public void init() {
		getContentView().findViewById(R.id.confirm).setOnClickListener(this);
		getContentView().findViewById(R.id.redo).setOnClickListener(this);
		setContent(R.id.error_reason, errorMsg);

	}

	/**
	 * Puts three spaces between label and message: "Reason:" plus "timeout" shows "Reason:
	 * timeout". A null message leaves the label as it is.
	 */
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
		return R.layout.plugin_querycardbalace_error;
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
