/*
 * Loads the prepayment card companies for the current business area, shows their names and returns
 * the tapped company to the caller. The adapter is attached only after a successful, non-empty
 * load. So rows cannot be clicked, and the adapter never reads datas, while datas is still null.
 */
package com.teltalio.union.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.enity.PrepaymentCardCompany;
import com.teltalio.union.http.ApiListener;
import com.teltalio.union.http.ApiResponse;
import com.teltalio.union.yt.R;

import java.util.List;

import org.json.JSONArray;

/**
 * 选择预付费卡公司，选中的PrepaymentCardCompany以"result"返回
 */
public class PrepaymentCardCompanyActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView list;
	/**
	 * Stays null until the server returns a non-empty array.
	 */
	private List<PrepaymentCardCompany> datas = null;

	@Override
	protected int getLayoutId() {
		return R.layout.payment_card_company;
	}

	@Override
	protected void initView() {
		setTitle("选择预付费卡公司");
		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(this);
		getDatas();
	}

	private void getDatas() {
		getApi().getPrepaymentCardCompany(UnionApplication.getBusinessAreaID(), new ApiListener() {

			@Override
			public void onStart() {
				showProgress("正在获取预付费卡公司...");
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
				// A flag of 0 means the server refused; its errorMessage is shown and no list
				// appears.
				if (mResponse.flag == 0) {
					showToastMessage(mResponse.errorMessage);
				} else {
					JSONArray jsonArray = (JSONArray) mResponse.data;
					if (jsonArray != null && jsonArray.length() > 0) {
						datas = PrepaymentCardCompany.onParseResponse(jsonArray);
					}
					// An empty array, or a parse that yields no entries, leaves the list without
					// an adapter and shows a message instead.
					if (datas != null && datas.size() > 0) {
						list.setAdapter(new Adapter());
					} else {
						showToastMessage("暂无可绑定的预付费卡公司");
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
			if (convertView == null) {
				convertView = LayoutInflater.from(PrepaymentCardCompanyActivity.this).inflate(R.layout.company_name_list_item, null);
			}
			((TextView) convertView).setText(datas.get(position).getName());
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// The chosen PrepaymentCardCompany object itself goes back under "result" with RESULT_OK.
		intent.putExtra("result", datas.get(position));
		setResult(RESULT_OK, intent);
		finish();
	}
}
