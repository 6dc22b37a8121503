/*
 * Lists the user's bound bank cards passed in by lanuch and returns the tapped card to the caller
 * as the "selected" result. A delete click stores the card in deleteBankcard and opens a confirm
 * dialog, whose ok calls unBindBankCard. The BeanListener callbacks then show progress and either
 * drop the card from the list or report failure. Removing the last card opens the add-card screen
 * and closes this one.
 */
package com.teltalio.yjfastpayment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltalio.bean.BeanListener;
import com.teltalio.bean.FastPaymentBean;
import com.teltalio.model.fastpayment.BankCard;
import com.teltalio.yjfastpayment.adapter.Adapter;
import com.teltalio.yjfastpayment.adapter.BankCardAdapter;
import com.teltalio.yjfastpayment.ui.DialogLinstener;

import java.util.ArrayList;
import java.util.List;

public class BindBankCardActivity extends BaseActivity implements AdapterView.OnItemClickListener, BeanListener{

	private List<BankCard> bankCards;
	private Adapter mBankCardAdapter = null;
	private ListView list ;
	private BankCard deleteBankcard;
	private FastPaymentBean bean;
	
	/**
	 * The list is cast to ArrayList so it can travel as a serializable extra, so callers must pass
	 * an ArrayList. The caller receives the result under request code 0.
	 */
	public static void lanuch(Activity context, List<BankCard> bankCards){
		Intent in = new Intent(context, BindBankCardActivity.class);
		in.putExtra("bankCards", (ArrayList<BankCard>)bankCards);
		context.startActivityForResult(in, 0);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.yj_userbindbankcards;
	}

	
	@Override
	protected void initView() {
		super.initView();
		setCenter("选择银行卡");
		setLeft(R.drawable.yj_icon_header_back);
		setRight(R.drawable.yj_icon_addbank);
		// This activity is the bean's listener, so onStart, onCompelete and onError for the unbind
		// request are delivered here.
		bean = new FastPaymentBean(this, this, Global.mGlobal.getUserAccountID(), Global.mGlobal.getUrl());
		
		bankCards = (ArrayList<BankCard>) getIntent().getSerializableExtra("bankCards");
		
		list = (ListView) findViewById( R.id.list);
		list.setOnItemClickListener(this);
		
		
		mBankCardAdapter = new BankCardAdapter(this, (ArrayList<BankCard>) bankCards);
		((BankCardAdapter)mBankCardAdapter).setDeleteItemClickListener(deleteBankCardListener);
		list.setAdapter(mBankCardAdapter);
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The card is read from the row view's tag rather than looked up by position.
		BankCard bc = (BankCard)view.getTag();
		Intent intent = new Intent();
		intent.putExtra("selected", bc);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private View.OnClickListener deleteBankCardListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			BankCard card = (BankCard)v.getTag();
			deleteBankcard = card;
			showDeleteDialog();
		}
	};

	@Override
	protected void doRight() {
		super.doRight();
		YJBankCardInfoActivity.lanuch(this);
	}
	
	
	private void showDeleteDialog(){
		// The card number is shown on its own line under the question.
		showConfirmDialog("", "确定解绑银行卡\n" + deleteBankcard.getCardNumber() + "?", dialogListener );
	}
	
	private DialogLinstener dialogListener = new DialogLinstener() {
		
		@Override
		public void ok(String tag) {
			cancelConfirmDialog();
			if(deleteBankcard != null){
				bean.unBindBankCard("", Global.mGlobal.getOrderID(), deleteBankcard.getId());
			}
			
		}
		
		@Override
		public void cancel(String tag) {
			cancelConfirmDialog();
		}
	};

	@Override
	public void onCompelete(String tag, Object result) {
		cancelProgressDialog();
		// The card is removed by equals(). If no cards remain, the add-card screen opens and this
		// screen closes without showing a success tip.
		bankCards.remove(deleteBankcard);
		if(bankCards.size() <= 0){ //如果删除后没有银行卡，则返回进入到添加银行卡界面
			YJBankCardInfoActivity.lanuch(this);
			doLeft();
		} else{
			mBankCardAdapter.setDatas((ArrayList<BankCard>) bankCards);
			mBankCardAdapter.notifyDataSetChanged();
			showTipDialog("", "解绑成功");
			deleteBankcard = null;
		}
	}

	@Override
	public void onError(String tag, String errorCode, String msg) {
		// The pending card is cleared so a later ok with no card selected sends no request.
		deleteBankcard = null;
		cancelProgressDialog();
		showTipDialog("", "解绑失败");
		
	}

	@Override
	public void onStart(String tag) {
		showProgressDialog("正在解绑，请稍后..");
		
	}
}
