/*
 * Shows the signed-in member's bound bank cards in a pull-to-refresh list, taken from a per-member
 * local cache when one exists or fetched from the server otherwise. Tapping a card either hands
 * its details back to the calling screen, when launched with type "1", or opens the card detail
 * screen; the header's right button opens the add-card screen. Deleting goes through a confirm
 * dialog, a server call, removal from the in-memory list and a rewrite of the local cache.
 * dataArray is the one list that loading, refreshing and deleting all feed to the adapter, and
 * onResume relies on the adapter and empty-state layout built in initView.
 */
package com.teltalio.p2p.yjfastpayment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ab.view.pullview.AbPullToRefreshView;
import com.teltalio.application.P2PApplication;
import com.teltalio.enity.BindBankCardEnity;
import com.teltalio.enity.LoginEnity;
import com.teltalio.p2p.R;
import com.teltalio.p2p.yjfastpayment.adapter.BankCardAdapter;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.NativeBankCardList;
import com.teltalio.util.P2PAsyncTask;
import com.teltalio.util.StringUtil;
import com.teltalio.yjfastpayment.BaseActivity;
import com.teltalio.yjfastpayment.adapter.Adapter;
import com.teltalio.yjfastpayment.ui.DialogLinstener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindBankCardActivity extends BaseActivity implements AdapterView.OnItemClickListener, AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener{
	private List<BindBankCardEnity> dataArray;
	private Adapter mBankCardAdapter = null;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private ListView list;
	private RelativeLayout noDataLayout;
	private  Context mContext = this;
	private LoginEnity loginEnity;
	private NativeBankCardList nativeBankCardList;
	/**
	 * True when the intent's "type" extra is "1", meaning a tap returns the chosen card instead of
	 * opening its details.
	 */
	private Boolean isUse; // 判断是否是进行使用银行卡来支付的
	
	@Override
	protected int getLayoutId() {
		return R.layout.p2p_yj_userbindbankcards;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		loginEnity = P2PApplication.getCurrentUser();
		nativeBankCardList = new NativeBankCardList();
		dataArray = new ArrayList<BindBankCardEnity>();
		// A null cache result means no stored card list for this member, so the cards are
		// requested from the server; otherwise they are parsed from the cache.
		if (nativeBankCardList.getBankCards(mContext, loginEnity.getMemberId()) == null) { // 表示不存在本地的银行卡数据
			loadData(); // 刷新数据
		}
		else {
			refreshList();// 从本地读取数据
		}
		// The empty-state layout is chosen from dataArray as it stands right after the cache read
		// or the load is started.
		if (dataArray.size() == 0) {
			noDataLayout.setVisibility(View.VISIBLE);
		} else {
			noDataLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Parses each cached JSON card into an entity, appends it to dataArray and gives the list to
	 * the adapter; it appends, so it depends on onResume having just replaced dataArray with an
	 * empty list.
	 */
	private void refreshList() {
		BindBankCardEnity bindBankCardEnity = new BindBankCardEnity();
		for (int i = 0; i < nativeBankCardList.getBankCards(mContext, loginEnity.getMemberId()).length(); i++) {
			bindBankCardEnity = BindBankCardEnity.onParseResponse(nativeBankCardList.getBankCards(mContext, loginEnity.getMemberId()).optJSONObject(i));
			dataArray.add(bindBankCardEnity);
		}
	    mBankCardAdapter.setDatas((List) dataArray);
	    mBankCardAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void initView() {
		super.initView();
		setCenter(getResources().getString(R.string.bind_bank_card));
		setLeft(R.drawable.p2p_yj_icon_header_back);
		
		setRight(R.drawable.p2p_yj_icon_addbank);
		// The launching intent must carry a "type" string extra; any value other than "1" opens
		// card details on tap.
		if (getIntent().getExtras().getString("type").equals("1")) { // 进行使用银行卡来支付
			isUse = true;
		} else {
			isUse = false;
		}
		
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.yj_userBindBankCardsPullRefreshView);
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setOnFooterLoadListener(this);
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
        mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
    	
		noDataLayout = (RelativeLayout) findViewById(R.id.noDataLayout);
		
		list = (ListView) findViewById(R.id.bankCardList);
		list.setOnItemClickListener(this);
		mBankCardAdapter = new BankCardAdapter(this, (List) dataArray);
		((BankCardAdapter) mBankCardAdapter).setDeleteItemClickListener(deleteBankCardListener);
		list.setAdapter(mBankCardAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long arg3) {
		// The tapped row's view tag is read as its card entity.
		BindBankCardEnity bc = (BindBankCardEnity) view.getTag();
		if (isUse) { // 不进行跳转到银行卡信息界面、返回到充值界面
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("bankCardID", bc.getBankCardID());
			bundle.putString("bankName", bc.getBankName());
			String cardNumber = bc.getBankCardNumber();
			bundle.putString("bankCardNum", cardNumber);
			if (!StringUtil.isEmpty(cardNumber)) {
				int cardNumberLength = cardNumber.length();
				// Only numbers longer than four characters get the short form, which is the last
				// four digits: for "6222021234567890" (length 16) substring(12, 16) gives "7890";
				// shorter numbers send no "bankCardBeforeNum" extra.
				if (cardNumberLength > 4) {
					String cardBeforeNumber = cardNumber.substring(cardNumberLength - 4, cardNumberLength);
					bundle.putString("bankCardBeforeNum", cardBeforeNumber);
				}
			}
			bundle.putString("mobileNumber", bc.getMobileNumber());
			intent.putExtras(bundle);
			// The bundle goes back as the result to the screen that started this one for a result.
			setResult(RESULT_OK, intent);
			finish();
		} else {
			Intent intent = new Intent(this, YJBankCardInfoActivity.class);
			intent.putExtra("bankCard", bc);
			intent.putExtra("type", "2");
			startActivity(intent);
		}
	}
	
	protected void doRight() {
		super.doRight();
		YJBankCardInfoActivity.lanuch(this, "1");
	}

	/**
	 * The delete button's tag holds its card; it is kept in deleteBankcard so the dialog's ok
	 * handler knows which card to remove.
	 */
	private View.OnClickListener deleteBankCardListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			BindBankCardEnity card = (BindBankCardEnity) v.getTag();
			deleteBankcard = card;
			showDeleteDialog();
		}
	};
	
	private BindBankCardEnity deleteBankcard;
	private void showDeleteDialog() {
		showConfirmDialog("", getResources().getString(R.string.delete_bank_card), dialogListener);
	}
	
	private DialogLinstener dialogListener = new DialogLinstener() {
		
		@Override
		public void ok(String tag) {
			cancelConfirmDialog();
			if (deleteBankcard != null) {
				delBankCard();
			}
		}
		
		@Override
		public void cancel(String tag) {
			cancelConfirmDialog();
		}
	};
	
	private P2PAsyncTask mDelBankCard = null;
	/**
	 * The task is built once and reused, so each run reads deleteBankcard as it is when excute is
	 * called, not when the task was created.
	 */
	private void delBankCard() {
		if (mDelBankCard == null) {
			mDelBankCard = new P2PAsyncTask(this) {
				Response res = null;
				@Override
				public void doInBack() {
					try {
						res = P2PNetworkInterface.P2PDelBankCard(BindBankCardActivity.this,
								P2PApplication.baseUrl, loginEnity.getMemberId(), deleteBankcard
								.getBankCardID());
					} catch (PayException e) {
						e.printStackTrace();
						// A PayException becomes a flag-0 response carrying its message, so
						// onPosExcute shows the error instead of touching the list.
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}
				}
				@Override
				public void onPosExcute() {
					super.onPosExcute();
					if (res.flag != 0) {
						int i;
						// Every entry whose card id equals the deleted card's id is removed, and
						// the adapter and empty-state layout are updated after each removal.
						for (i = 0; i < dataArray.size(); i++) {
							BindBankCardEnity bankCard = dataArray.get(i);
							if (bankCard.getBankCardID().equals(deleteBankcard.getBankCardID())) {
								dataArray.remove(i);
							    mBankCardAdapter.setDatas((List) dataArray);
							    mBankCardAdapter.notifyDataSetChanged();
								if (dataArray.size() == 0) {
									noDataLayout.setVisibility(View.VISIBLE);
								} else {
									noDataLayout.setVisibility(View.GONE);
								}
							}
						}
						// Rebuilds the cache from the remaining cards so the next onResume reads
						// the list without the deleted card.
						JSONArray jsonArray = new JSONArray();
						for (i = 0; i < dataArray.size(); i++) {
							BindBankCardEnity bankCard = dataArray.get(i);
							JSONObject jsonObject = nativeBankCardList.bankCardEnityChangeJsonArray(bankCard);
							jsonArray.put(jsonObject);
						}
						nativeBankCardList.saveBankCards(mContext, jsonArray, loginEnity.getMemberId());
					} else {
						showErrorMsg(res.errorMsg);
					}
				}
			};
			mDelBankCard.setMessage(getResources().getString(R.string.deleting));
		}
		mDelBankCard.excute();
	}
	
	private P2PAsyncTask mTradeNotesTask = null;
	/**
	 * Fetches the member's cards from the server, appends each entry of the response's "Cards"
	 * array to dataArray and refreshes the adapter and empty state; like the delete task, it is
	 * created once and re-run.
	 */
	private void loadData() {
		if ( null == mTradeNotesTask ){
        	mTradeNotesTask = new P2PAsyncTask(this){
        		Response res = null;
        		
				@Override
				public void doInBack() {
					try {
						res = P2PNetworkInterface.P2PGetBankCard(BindBankCardActivity.this,
								P2PApplication.baseUrl, loginEnity.getMemberId(), "2");
					} catch (PayException e) {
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
						showErrorMsg(res.errorMsg);
					} else {
						JSONObject json = (JSONObject)res.data;
						BindBankCardEnity bindBankCardEnity = new BindBankCardEnity();
						if (null != json) {
							JSONArray array = (JSONArray)json.opt("Cards");
							if (null != array) {
								for (int i = 0; i < array.length(); i++) {
									try {
										bindBankCardEnity = BindBankCardEnity.onParseResponse(array.getJSONObject(i));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									dataArray.add(bindBankCardEnity);
								}							
							}
						    mBankCardAdapter.setDatas((List) dataArray);
						    mBankCardAdapter.notifyDataSetChanged();

						    if (dataArray.size() == 0) {
						    	noDataLayout.setVisibility(View.VISIBLE);
						    } else {
						    	noDataLayout.setVisibility(View.GONE);
						    }
						}
						
					}
					// Runs after both success and failure so the pull-to-refresh header always
					// stops its progress indicator.
					mAbPullToRefreshView.onHeaderRefreshFinish();
				}

        	};
        	mTradeNotesTask.setMessage(getResources().getString(R.string.loading));
        }
        mTradeNotesTask.excute();
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
        // A fresh list is needed because loadData appends, and reusing the old list would
        // duplicate every card.
        dataArray = new ArrayList<BindBankCardEnity>();
		loadData();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// There is no paging, so a footer pull ends straight away without loading anything.
		mAbPullToRefreshView.onFooterLoadFinish();
	}
}
