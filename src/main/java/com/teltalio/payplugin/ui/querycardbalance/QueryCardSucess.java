/*
 * Shows a successful balance query by appending the order's card number and balance to their
 * labels. setOrder must come before init, which reads the order directly and skips null fields.
 */
package com.teltalio.payplugin.ui.querycardbalance;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.teltalio.payplugin.R;
import com.teltalio.payplugin.ui.BaseView;

public class QueryCardSucess extends BaseView implements View.OnClickListener {
	private QueryCardBalanceOrder order;

	public QueryCardSucess(Context context) {
		super(context);
	}

	@Override
	public void init() {

		getContentView().findViewById(R.id.completion).setOnClickListener(this);
		setContent(R.id.querycardsucess_cardnumber, order.cardNumber);
		setContent(R.id.querycardsucess_cardbalance, order.cardBalance);
	}

	private void setContent(int id, String content) {
		if (content != null) {
			TextView textView = (TextView) getContentView().findViewById(id);
			String title = textView.getText().toString();
			textView.setText(title + content);
		}
	}

	public void setOrder(QueryCardBalanceOrder order) {
		this.order = order;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.plugin_querycardbalance_sucess;
	}

	@Override
	public void onClick(View v) {

		// The view id is not checked; init gives this listener only to the completion button, so
		// any click that arrives here means completion.
		if (mBaseViewListener != null) {
			mBaseViewListener.onCompelete("");
		}
	}

}
