/*
 * Shows one loan instalment, passed in as a RepaymentNotesEnity, and lets the member pay it. init
 * reads the "data" extra, turns each amount string into a Double, derives the paid-so-far and
 * due-now totals and fills the views, prefilling the editable repay amount with the due total. The
 * repay button runs a reusable task that sends the edited amount; on success the activity returns
 * RESULT_OK with the same entity as "data" and finishes. The recharge button opens the top-up
 * screen.
 */
package com.teltalio.p2p.accont;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teltalio.application.P2PApplication;
import com.teltalio.enity.LoginEnity;
import com.teltalio.enity.RepaymentNotesEnity;
import com.teltalio.p2p.R;
import com.teltalio.p2p.base.Base_Activity;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.FormatString;
import com.teltalio.util.P2PAsyncTask;
import com.teltalio.util.StringUtil;

/**
 * 账户管理->还款
 */
public class AccountRepaymentOfLoanActivity extends Base_Activity {

	// 控件部分
	EditText editRepaySum;// 还款总额

	TextView tvRepayThisTime, tvRepayAccrualThisTime, tvRepaypenalty,
			tvQishu, tvBecomeTime, tvLastTime;//本期还款信息
	TextView textQishuSum,textTitle,textLoanMoney,textLoanRate,// 总期数
			textAlreadyPayMoney, textAlreadyRePayAccrual,//已还款
			textNoRepayMoney, textLoanTime;// 未还款

	Button btRecharge, btOk;//充值、还款按钮

	// 数据部分
	RepaymentNotesEnity repaymentNotes;

	/**
	 * Created on the first repayment call and then reused, so a repeated tap re-runs the same task
	 * object.
	 */
	private P2PAsyncTask mPayTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p2p_account_repayment_activity);
		initView();
		setLeftButton(R.drawable.fanhuijiantou);
		this.setTitle("偿还贷款");

		// This no-argument method must run before init, which writes into the views it looks up;
		// it overloads, rather than replaces, Activity's findViewById(int), which it calls.
		findViewById();
		init();

	}

	private void init() {
		repaymentNotes = (RepaymentNotesEnity) this.getIntent()
				.getSerializableExtra("data");
		// Without the extra, every view keeps its layout text and repaymentNotes stays null.
		if (repaymentNotes != null) {
			Double loanMoney = 0d;
			// Each amount defaults to 0 when its string is empty, so a missing field adds nothing
			// to the sums below.
			if (!StringUtil.isEmpty(repaymentNotes.getLoanMoney())) {
				loanMoney = Double.valueOf(repaymentNotes.getLoanMoney());
			}
			Double uReAddAccrual = 0d;
			if (!StringUtil.isEmpty(repaymentNotes.getuReAddAccrual())) {
				uReAddAccrual = Double.valueOf(repaymentNotes.getuReAddAccrual());
			}
			Double uReAccrual = 0d;
			if (!StringUtil.isEmpty(repaymentNotes.getuReAccrual())) {
				uReAccrual = Double.valueOf(repaymentNotes.getuReAccrual());
			}
			Double uReMoney = 0d;
			if (!StringUtil.isEmpty(repaymentNotes.getuReMoney())) {
				uReMoney = Double.valueOf(repaymentNotes.getuReMoney());
			}
			Double reAddAccrual = 0d;
			if (!StringUtil.isEmpty(repaymentNotes.getReAddAccrual())) {
				reAddAccrual = Double.valueOf(repaymentNotes.getReAddAccrual());
			}
			Double reAccrual = 0d;
			if (!StringUtil.isEmpty(repaymentNotes.getReAccrual())) {
				reAccrual = Double.valueOf(repaymentNotes.getReAccrual());
			}
			Double reMoney = 0d;
			if (!StringUtil.isEmpty(repaymentNotes.getReMoney())) {
				reMoney = Double.valueOf(repaymentNotes.getReMoney());
			}
			
			textLoanMoney.setText("¥"+FormatString.formatStringToTwoDecimalStatic(loanMoney.toString()));//贷款金额
			double rate = Double.valueOf(repaymentNotes.getLoanRate());
			// The rate is multiplied by 100 and printed in Double's default format, e.g. "0.5"
			// gives "50.0%".
			textLoanRate.setText(100*rate+"%");//贷款利率
			textQishuSum.setText(repaymentNotes.getLoanExpect()+"期");// 总期数
			// reMoney minus uReMoney, e.g. 1000 and 250 give 750.0; the interest figure below is
			// derived the same way from reAccrual and uReAccrual.
			Double alreReMoney = reMoney - uReMoney;
			textAlreadyPayMoney.setText("¥"+FormatString.formatStringToTwoDecimalStatic(alreReMoney.toString()));// 已还总额
			Double alreReAccrual = reAccrual - uReAccrual;
			textAlreadyRePayAccrual.setText("¥"+FormatString.formatStringToTwoDecimalStatic(alreReAccrual.toString()));// 累计已还利息
			textLoanTime.setText(repaymentNotes.getSubmitTime());//贷款时间
			textTitle.setText(repaymentNotes.getName());

			tvQishu.setText("第" + repaymentNotes.getCurrentTerm() + "期");
			tvRepayThisTime.setText("¥"+FormatString.formatStringToTwoDecimalStatic(uReMoney.toString()));
			tvRepayAccrualThisTime.setText("¥"+FormatString.formatStringToTwoDecimalStatic(uReAccrual.toString()));
			tvRepaypenalty.setText("¥"+FormatString.formatStringToTwoDecimalStatic(uReAddAccrual.toString()));// 逾期罚息
			tvBecomeTime.setText(repaymentNotes.getReTime());// 还款时间
			tvLastTime.setText(repaymentNotes.getLastTime());

			// The amount due now adds this term's penalty, principal and interest fields, e.g. 10
			// + 250 + 20 gives 280.0. It fills the unpaid label with a ¥ prefix and the editable
			// repay field without one, because that field's text is what repayment sends.
			Double ReMoneySum = uReAddAccrual + uReMoney + uReAccrual;
			textNoRepayMoney.setText("¥"+FormatString.formatStringToTwoDecimalStatic(ReMoneySum.toString()));
			editRepaySum.setText(FormatString.formatStringToTwoDecimalStatic(ReMoneySum.toString()));

		}

	}

	private void findViewById() {
		// 还款期数
		tvQishu = (TextView) findViewById(R.id.account_repay_body_qishu_text);
		// 本期应还本金
		tvRepayThisTime = (TextView) findViewById(R.id.account_repay_body_repay_money_text);
		// 本期应还利息
		tvRepayAccrualThisTime = (TextView) findViewById(R.id.account_repay_body_repay_accrual_text);
		// 逾期罚息
		tvRepaypenalty = (TextView) findViewById(R.id.account_repay_body_repay_penalty_text);
		// 实际还款日期
		tvBecomeTime = (TextView) findViewById(R.id.account_repay_body_become_time_text);
		// 最后还款日期
		tvLastTime = (TextView) findViewById(R.id.account_repay_body_last_time_text);
		editRepaySum = (EditText) findViewById(R.id.account_repay_body_repay_sum_text);

		// 贷款金额
		textLoanMoney = (TextView) findViewById(R.id.account_repay_title_loan_money_text);
		//贷款利率
		textLoanRate = (TextView) findViewById(R.id.account_repay_title_rate_text);
		//标题名称
		textTitle = (TextView) findViewById(R.id.account_repay_title);
		// 总期数
		textQishuSum = (TextView) findViewById(R.id.account_repay_title_qishu_sum_text);
		// 已还总额
		textAlreadyPayMoney = (TextView) findViewById(R.id.account_repay_title_already_repay_money_text);
		// 累积已还利息
		textAlreadyRePayAccrual = (TextView) findViewById(R.id.account_repay_title_already_repay_accrual_text);
		// 未还本息
		textNoRepayMoney = (TextView) findViewById(R.id.account_repay_title_nead_repay_money_text);
		// 贷款申请时间
		textLoanTime = (TextView) findViewById(R.id.account_repay_title_loan_time_text);

		// 充值按钮
		btRecharge = (Button) findViewById(R.id.account_repay_recharge);
		// 还款按钮
		btOk = (Button) findViewById(R.id.account_repay_ok);

		// One shared listener, ol, serves both buttons; as a field it is initialised before
		// onCreate runs, so it is already set here.
		btRecharge.setOnClickListener(ol);
		btOk.setOnClickListener(ol);
	}

	View.OnClickListener ol = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.account_repay_recharge) {//充值
				Intent intent = new Intent(AccountRepaymentOfLoanActivity.this,
						AccountTopupActivity.class);
				startActivity(intent);
			} else if (v.getId() == R.id.account_repay_ok) {//还款
				repayment();
			}

		}
	};

	private void repayment() {
		if (mPayTask == null) {
			mPayTask = new P2PAsyncTask(this) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						LoginEnity loginEnity = P2PApplication.getCurrentUser();
						// The amount sent is the current text of editRepaySum, so any edit the
						// member makes to the prefilled total is what gets submitted, along with
						// the loan id and current term.
						res = P2PNetworkInterface.P2PRepayment(
								AccountRepaymentOfLoanActivity.this,
								P2PApplication.baseUrl,
								loginEnity.getMemberId(),
								repaymentNotes.getLoanId(),
								repaymentNotes.getCurrentTerm(),
								editRepaySum.getText().toString());
					} catch (PayException e) {
						// A PayException becomes a failed Response with flag 0 carrying the
						// exception message, so onPosExcute shows it like any other failure.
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
						AccountRepaymentOfLoanActivity.this.showMsg(res.errorMsg);
					} else {// 成功操作
						AccountRepaymentOfLoanActivity.this.showMsg("还款成功");
						// On success the caller receives the same RepaymentNotesEnity back under
						// "data" with RESULT_OK before this screen closes.
						Intent data = new Intent();
						data.putExtra("data", repaymentNotes);
						AccountRepaymentOfLoanActivity.this.setResult(RESULT_OK, data);
						AccountRepaymentOfLoanActivity.this.finish();
					}
				}
			};
			mPayTask.setMessage("正在还款");
		}
		mPayTask.excute();
	}
}
