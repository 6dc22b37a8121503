/*
 * Lists the banks returned for the current user's account and returns the tapped one to the
 * caller. initView starts the request, the callback parses the JSON array into datas and attaches
 * the adapter, and each row's TextView carries its Bank as its tag, which onItemClick reads back
 * and sends as the result extra before finishing.
 */
package com.teltalio.union.ui;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.enity.Bank;
import com.teltalio.union.http.ApiListener;
import com.teltalio.union.http.ApiResponse;
import com.teltalio.union.yt.R;

import java.util.List;

import org.json.JSONArray;

public class BankActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ListView list;
	private List<Bank> datas = null;
	private Adapter mAdapter = null;

	@Override
	protected int getLayoutId() {
		return R.layout.bank;
	}

	@Override
	protected void initView() {
		setTitle("选择银行");
		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(this);
		getDatas();
	}

	private void getDatas() {
		String userAccount = UnionApplication.getCurrentUser().getUserAccount();
		getApi().getBank(userAccount, new ApiListener() {

			@Override
			public void onStart() {
				showProgress("正在获取银行信息...");
			}

			@Override
			public void onError(Object err) {
				cancelProgress();
				if (err != null) {
					showToastMessage(err.toString());
				}
			}

			@Override
			public void onCompelete(Object t) {
				cancelProgress();
				ApiResponse mResponse = (ApiResponse) t;
				// A flag of 0 marks a failed request and only its error message is shown; an empty
				// or missing array leaves the list empty with no message.
				if (mResponse.flag == 0) {
					showToastMessage(mResponse.errorMessage);
				} else {
					JSONArray jsonArray = (JSONArray) mResponse.data;
					if (jsonArray != null && jsonArray.length() > 0) {
						datas = Bank.onParseResponse((JSONArray) mResponse.data);
						if (datas != null && datas.size() > 0) {
							// The adapter is attached only once datas is non-empty, since getCount
							// reads datas directly.
							mAdapter = new Adapter();
							list.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
						}
					}

				}
			}
		});
	}

	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas.size();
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
			// Rows are plain TextViews styled once when created; recycled rows only get new text
			// and a new tag.
			if (convertView == null) {
				convertView = new TextView(BankActivity.this);
				((TextView) convertView).setTextColor(Color
						.parseColor("#666666"));
				((TextView) convertView).setBackgroundColor(Color.WHITE);
				((TextView) convertView).setPadding(20, 20, 20, 20);
				((TextView) convertView).setTextSize(14);
			}
			Bank b = (Bank) getItem(position);
			((TextView) convertView).setText(b.getName());
			((TextView) convertView).setTag(b);
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The Bank comes from the row's tag set in getView, not from the position, and goes back
		// under the key result with RESULT_OK.
		Bank b  = (Bank) view.getTag();
		Intent inent = new Intent();
		inent.putExtra("result", b);
		setResult(RESULT_OK,inent);
		finish();
	}
}
