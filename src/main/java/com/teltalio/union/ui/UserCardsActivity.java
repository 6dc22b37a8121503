/*
 * Shows the current member's cards in a list that is refetched from the API on every resume, so a
 * card added in AddBankActivity appears on return. The header's right button toggles a per-row
 * delete button, and the add button hides those buttons again before opening AddBankActivity.
 * Tapping a row's delete button stores that card in deleteBankCard and asks for confirmation. Only
 * on confirmation does upBindCard call the API, and on success it removes the card from datas. The
 * datas list is shared by the load, the delete and the adapter, so each change to it is followed
 * by notifyDataSetChanged.
 */
package com.teltalio.union.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.enity.UserCard;
import com.teltalio.union.http.ApiListener;
import com.teltalio.union.http.ApiResponse;
import com.teltalio.union.yt.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class UserCardsActivity extends BaseActivity {

	private ListView mBankCardsList;
	/**
	 * Stays null until the first load returns a non-empty array; the adapter's getCount treats
	 * null as zero rows.
	 */
	private List<UserCard> datas = null;
	private Adapter mAdapter = null;
	/**
	 * Read by getView for every row, so a change here only shows after the list is redrawn.
	 */
	private boolean showDel = false;
	private LayoutInflater inflater = null;

	@Override
	protected int getLayoutId() {
		return R.layout.usercards;
	}

	@Override
	protected void doRight() {
		showDel = !showDel;
		// Redraws the rows so getView reapplies the new delete-button visibility to each visible
		// row.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here, not only in initView, is what refreshes the list after returning from
		// AddBankActivity.
		getData();
	}

	@Override
	protected void initView() {
		setTitle("我的会员卡");
		setRight("删除", R.drawable.bg_header_right_login);
		findViewById(R.id.bankcards_add).setOnClickListener(this);
		mBankCardsList = (ListView) findViewById(R.id.bankcards_list);
		mAdapter = new Adapter();
		mBankCardsList.setAdapter(mAdapter);
	}

	private void getData() {
		getApi().getCards(UnionApplication.getCurrentUser().getMemberID(),
				UnionApplication.getBusinessAreaAccountID(),
				UnionApplication.getBusinessAreaID(), new ApiListener() {

					@Override
					public void onStart() {
						showProgress("正在更新数据...");
					}

					@Override
					public void onError(Object obj) {
						cancelProgress();
						if (obj != null)
							showToastMessage(obj.toString());
					}

					@Override
					public void onCompelete(Object res) {
						cancelProgress();
						ApiResponse mResponse = (ApiResponse) res;
						// A flag of 0 means the server refused the request; its errorMessage is
						// shown and the list is left untouched.
						if (mResponse.flag == 0) {
							showToastMessage(mResponse.errorMessage);
						} else {
							JSONArray jsonArray = (JSONArray) mResponse.data;
							// A null or empty array skips the replacement, so the rows from the
							// previous load stay on screen.
							if (jsonArray != null && jsonArray.length() > 0) {
								if (datas == null)
									datas = new ArrayList<UserCard>();
								else
									datas.clear();
								datas.addAll(UserCard.onParseResponse(jsonArray));
							}
							mAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bankcards_add:
			// The adapter is not notified here; the rows pick up the hidden state on the redraw
			// after the resume reload succeeds.
			showDel = false;
			startActivity(new Intent(UserCardsActivity.this,
					AddBankActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Set by a row's delete button and read later by upBindCard, once the dialog is confirmed.
	 */
	private UserCard deleteBankCard;
	private View.OnClickListener delClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The tag is the UserCard that getView attached to this row's delete view.
			deleteBankCard = (UserCard) v.getTag();
			showDialog();
		}
	};

	private void showDialog() {
		AlertDialog exitDialog = new AlertDialog.Builder(this).create();
		exitDialog.setMessage("确定删除?");
		exitDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						upBindCard();
					}
				});
		// A null listener means the negative button only dismisses the dialog, leaving
		// deleteBankCard set but unused.
		exitDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				(DialogInterface.OnClickListener) null);
		exitDialog.show();
	}

	private void upBindCard() {
		if (deleteBankCard == null)
			return;
		getApi().delBankCard(UnionApplication.getCurrentUser().getMemberID(),
				UnionApplication.getBusinessAreaAccountID(),
				UnionApplication.getBusinessAreaID(),
				deleteBankCard.getBankID(), new ApiListener() {

					@Override
					public void onStart() {
						showProgress("正在更新数据...");
					}

					@Override
					public void onError(Object obj) {
						cancelProgress();
						if (obj != null)
							showToastMessage(obj.toString());
					}

					@Override
					public void onCompelete(Object res) {
						cancelProgress();
						ApiResponse mResponse = (ApiResponse) res;
						if (mResponse.flag == 0) {
							showToastMessage(mResponse.errorMessage);
						} else {
							// Removal is by object, matching the same UserCard instance that was
							// stored from the row tag.
							datas.remove(deleteBankCard);
							mAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are inflated once and their child views cached in a ViewHolder tag; recycled
			// rows skip the findViewById lookups.
			if (convertView == null) {

				ViewHolder mViewHolder = new ViewHolder();

				if (inflater == null)
					inflater = LayoutInflater.from(UserCardsActivity.this);

				convertView = inflater.inflate(R.layout.bankcards_item, null);
				mViewHolder.bankcard_name = (TextView) convertView
						.findViewById(R.id.bankcard_name);
				mViewHolder.bankcard_num = (TextView) convertView
						.findViewById(R.id.bankcard_num);
				mViewHolder.bankcard_type = (TextView) convertView
						.findViewById(R.id.bankcard_type);
				mViewHolder.del = (View) convertView
						.findViewById(R.id.bankcard_del);
				convertView.setTag(mViewHolder);
			}

			ViewHolder mViewHolder = (ViewHolder) convertView.getTag();

			UserCard bankCard = (UserCard) getItem(position);

			mViewHolder.bankcard_name.setText(bankCard.getBankName());

			// Card type codes 0 to 4 map to labels; other codes clear the text.
			switch (bankCard.getBankType()) {
			case 0:
				mViewHolder.bankcard_type.setText("未知");
				break;
			case 1:
				mViewHolder.bankcard_type.setText("借记卡");
				break;
			case 2:
				mViewHolder.bankcard_type.setText("贷记卡");
				break;
			case 3:
				mViewHolder.bankcard_type.setText("准贷记卡");
				break;
			case 4:
				mViewHolder.bankcard_type.setText("预付费卡");
				break;
			default:
				mViewHolder.bankcard_type.setText("");
				break;
			}
			String s = bankCard.getBankNum();
			// mask the middle digits of the card number
			if (s.length() > 6) {
				// Keeps the first six and last four characters, e.g. "6222021234567890" (16 chars)
				// becomes "622202******7890"; numbers of six or fewer characters are shown
				// unchanged.
				s = s.substring(0, 6) + "******"
						+ s.substring(s.length() - 4);
			}
			mViewHolder.bankcard_num.setText(s);
			// The tag and listener are set on every bind because a recycled row may have held a
			// different card.
			mViewHolder.del.setTag(bankCard);
			mViewHolder.del.setVisibility(showDel ? View.VISIBLE : View.GONE);
			mViewHolder.del.setOnClickListener(delClickListener);
			return convertView;
		}

		class ViewHolder {
			TextView bankcard_name;
			TextView bankcard_num;
			TextView bankcard_type;
			View del;
		}
	}

}
