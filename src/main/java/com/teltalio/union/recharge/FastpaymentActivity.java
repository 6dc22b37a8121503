/*
 * Shows the fastpayment layout as an account recharge screen, reads the Customer passed under the
 * "customer" intent extra, and attaches an editor-action listener to the amount field.
 */
package com.teltalio.union.recharge;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.teltalio.model.Customer;
import com.teltalio.union.enity.Product;
import com.teltalio.union.ui.BaseActivity;
import com.teltalio.union.yt.R;

import java.util.List;

public class FastpaymentActivity extends BaseActivity{
		private Customer customer;
		private EditText etMoney;
		private String customerID;
		private String money;

		public static void open(RechargeInputMoneyActivity rechargeActivity, Product p, List<Object> params) {
		}

		@Override
		protected int getLayoutId() {
			return R.layout.fastpayment;
		}

		@Override
		protected void initView() {
			setTitle("账户充值");
			customer = (Customer) getIntent().getSerializableExtra("customer");
			customerID = customer.getCustomerId();
			etMoney = (EditText) findViewById(R.id.money);
			// The field's text is captured once, during setup, so later typing does not change
			// money.
			money = etMoney.getText().toString();
			etMoney.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Returning false leaves the editor action to the default handling.
					return false;
				}
			});
		}
}
