/*
 * Lets the user choose a business area from a list passed in the launch intent, sorted so opened
 * areas come before unopened ones. Tapping an opened area other than the current one saves it,
 * requests member info for it, starts the main screen, signs in to store a fresh working key, and
 * closes this screen. Rows for unopened areas show a control that sends an open request; on
 * success the row is updated in place. The account list and the last-touched account are shared by
 * the adapter, the row listeners and the click handler, and initView must read the list before the
 * adapter is attached.
 */
package com.teltalio.union.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalio.bean.BeanListener;
import com.teltalio.bean.union.ForcePromotionBean;
import com.teltalio.model.WorkingKey;
import com.teltalio.model.response.Response;
import com.teltalio.pay.http.PayException;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.enity.BusinessAreaAccount;
import com.teltalio.union.enity.MemberBusinessInfo;
import com.teltalio.union.http.ApiListener;
import com.teltalio.union.http.ApiResponse;
import com.teltalio.union.request.CustomerAsyncTask;
import com.teltalio.union.ui.BaseActivity;
import com.teltalio.union.ui.MainActivity;
import com.teltalio.union.ui.SystemSettingActivity;
import com.teltalio.union.yt.R;
import com.teltalio.util.FileServer;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginSelectBusinessArea extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView listView;
	/**
	 * Filled from the intent extra and sorted in place once; the adapter and both click paths
	 * index into this same list, so it must be non-null before the adapter calls getCount.
	 */
	private List<BusinessAreaAccount> businessAreaAccounts = null;
	private final int maxSize = 5;
	/**
	 * Overwritten by getView for every row drawn, by the open-control listener and by onItemClick,
	 * so it holds whichever account was touched last, not a stable selection.
	 */
	private BusinessAreaAccount selectBusinessAreaAccount = null;
	private EditText etPwd;
	private Adapter mAdapter = null;

	private ViewGroup views;
	/**
	 * Row that setLoginItem scrolls to; it is 0 unless assigned from outside.
	 */
	public int position;
	/**
	 * Chooses the screen that doLeft returns to.
	 */
	private String inType;
	private final int ID_PWD = 3857;
	CustomerAsyncTask getMemberBusinessInfoTask;

	private ForcePromotionBean forcePromotionBean;

	/**
	 * Leaves the inType extra unset, so inType reads null and the back action returns to
	 * LoginActivity.
	 */
	public static void lanuch(Context mContext, ArrayList<BusinessAreaAccount> businessAreaAccountlist) {
		Intent intent = new Intent(mContext, LoginSelectBusinessArea.class);
		intent.putExtra("businessAreaAccounts", businessAreaAccountlist);
		mContext.startActivity(intent);
	}

	/**
	 * Passing "SystemSettingActivity" as inType makes the back action return to the settings
	 * screen instead of the login screen.
	 */
	public static void lanuch(Context mContext, String inType, ArrayList<BusinessAreaAccount> businessAreaAccountlist) {
		Intent intent = new Intent(mContext, LoginSelectBusinessArea.class);
		intent.putExtra("businessAreaAccounts", businessAreaAccountlist);
		intent.putExtra("inType", inType);
		mContext.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.login_selcet_businessarea;
	}

	@Override
	protected void doLeft() {
		super.doLeft();
		// The empty check runs first, so a null inType never reaches equals and falls through to
		// LoginActivity.
		if (!StringUtil.isEmpty(inType) && inType.equals("SystemSettingActivity"))
			startActivity(new Intent(this, SystemSettingActivity.class));
		else
			startActivity(new Intent(this, LoginActivity.class));
		doBack();

	}

	@Override
	protected void initView() {
		setCenter("请选择商圈");
		Intent intent = getIntent();
		// The extra must have been put as an ArrayList, as both launch methods do, or this cast
		// fails.
		businessAreaAccounts = (ArrayList<BusinessAreaAccount>) intent.getSerializableExtra("businessAreaAccounts");
		inType = intent.getStringExtra("inType");

		// Built before any click can happen, because the member-info completion calls
		// forcePromotionBean.
		createBean();

		listView = (ListView) findViewById(R.id.list_businessArea);

		// Sorting before the adapter exists makes row positions match the sorted order that
		// OpenBAListener and onItemClick index into.
		this.sortList();
		mAdapter = new Adapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		setLoginItem();
	}

	private void setLoginItem() {

		if (businessAreaAccounts != null) {
			listView.setSelected(true);
			listView.setSelection(position);
		}

	}

	private void createBean() {

		// Only completion is handled: the JSON result is stored as the business area setting,
		// while start and error are ignored.
		forcePromotionBean = new ForcePromotionBean(this, new BeanListener() {

			@Override
			public void onStart(String tag) {

			}

			@Override
			public void onError(String tag, String message, String exception) {

			}

			@Override
			public void onCompelete(String tag, Object result) {
				JSONObject jsonObject = (JSONObject) result;
				UnionApplication.onSaveBusinessAreaSetting(jsonObject);
			}
		}, UnionApplication.getUserAccount(), "http://api.union.example:1800/JoinCustomer.ashx?");

	}

	/**
	 * Each row maps one-to-one to an index in businessAreaAccounts, and the row id is that index.
	 */
	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return businessAreaAccounts.size();
		}

		@Override
		public Object getItem(int position) {
			return businessAreaAccounts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is; color, text, visibility and listener are all reset
			// below, so stale values from another account do not remain.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.login_selcet_businessarea_item, null);
			}

			TextView baName = (TextView) convertView.findViewById(R.id.baName);
			TextView isOpenBA = (TextView) convertView.findViewById(R.id.isOpenBA);

			selectBusinessAreaAccount = (BusinessAreaAccount) getItem(position);

			// The area matching the one stored in the application is drawn red and all others
			// black.
			if (selectBusinessAreaAccount.getBusinessAreaID().equals(UnionApplication.getBusinessAreaID())) {
				baName.setTextColor(Color.RED);
			} else {
				baName.setTextColor(Color.BLACK);
			}
			baName.setText(selectBusinessAreaAccount.getBusinessAreaName());

			// The open control is visible only for areas not yet opened.
			if (selectBusinessAreaAccount.isOpenBussinessArea()) {
				isOpenBA.setVisibility(View.GONE);
			} else {
				isOpenBA.setVisibility(View.VISIBLE);
			}

			// A new listener is attached on every bind so it carries this row's index.
			OpenBAListener onOpenBaListener = new OpenBAListener(position);

			isOpenBA.setOnClickListener(onOpenBaListener);

			return convertView;
		}
	}

	public class OpenBAListener implements View.OnClickListener {

		int index;

		public OpenBAListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// The stored index stays valid because the list is never reordered after the initial
			// sort.
			selectBusinessAreaAccount = businessAreaAccounts.get(index);
			openBussinessArea(selectBusinessAreaAccount);
		}
	}

	private void sortList() {
		Comparator<BusinessAreaAccount> itemComparator = new Comparator<BusinessAreaAccount>() {
			@SuppressLint("NewApi")
			@Override
			public int compare(BusinessAreaAccount lhs, BusinessAreaAccount rhs) {
				boolean b1 = lhs.isOpenBussinessArea();
				boolean b2 = rhs.isOpenBussinessArea();
				// Arguments are swapped so true sorts first: lhs open and rhs closed gives
				// compare(false, true) = -1, putting lhs ahead. Collections.sort is stable, so the
				// incoming order is kept within each group.
				return Boolean.compare(b2, b1);
			}
		};

		Collections.sort(businessAreaAccounts, itemComparator);
	}

	// 开通商圈
	protected void openBussinessArea(final BusinessAreaAccount businessAreaAccount) {
		// Read up front so the background step and completion use this account's ID.
		final String businessAreaID = businessAreaAccount.getBusinessAreaID();

		// a new task each time, since it captures the account to open
		openBussinessAreaTask = new CustomerAsyncTask(this) {
			Response res = null;

			@Override
			public void onPrepare() {
				super.onPrepare();
			}

			@Override
			public void doInBack() {
				try {
					// A PayException leaves res null, and the completion step then returns after
					// only cancelling the progress.
					res = LoginSelectBusinessArea.this.getNewApi().openBusinessArea(businessAreaID, UnionApplication.getCurrentUser().getMemberID());
				} catch (PayException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPosExcute() {
				super.onPosExcute();
				LoginSelectBusinessArea.this.cancelProgress();

				if (res == null) {
					return;
				}

				if (res.flag == Response.FLAG.FAIL) {
					LoginSelectBusinessArea.this.showToastMessage(res.errorMessage);
					// Redraws the list after a failed request, so each row is rebound from the
					// list's current values.
					mAdapter.notifyDataSetChanged();
				} else {
					// On success the returned AccountID and the opened flag are written to the
					// same list entry, so the redraw hides its open control; the list is not
					// re-sorted, so the row keeps its place.
					JSONObject jsonObject = (JSONObject) res.data;
					String accountID = jsonObject.optString("AccountID");
					businessAreaAccount.setAccountID(accountID);
					businessAreaAccount.setIsOpenBussinessArea(true);
					mAdapter.notifyDataSetChanged();
					LoginSelectBusinessArea.this.showMsg("开通成功");
				}

			}

		};

		openBussinessAreaTask.excute();
	}

	public CustomerAsyncTask openBussinessAreaTask;

	// 获取商圈配置
	protected void getMemberBusinessInfo(final String businessAreaID) {

		// The task is built only on the first call and run again on later calls.
		if (getMemberBusinessInfoTask == null) {
			getMemberBusinessInfoTask = new CustomerAsyncTask(this) {

				Response res = null;

				@Override
				public void onPrepare() {
					super.onPrepare();
				}

				@Override
				public void doInBack() {
					res = LoginSelectBusinessArea.this.getNewApi().getMemberBusinessInfo(businessAreaID, UnionApplication.getCurrentUser().getMemberID(), "0");
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					LoginSelectBusinessArea.this.cancelProgress();

					if (res.flag == Response.FLAG.FAIL) {
						LoginSelectBusinessArea.this.showToastMessage(res.errorMessage);
					} else {
						JSONObject nObject = (JSONObject) res.data;
						MemberBusinessInfo memberBusinessInfo = MemberBusinessInfo.onParseResponse(nObject);
						UnionApplication.getCurrentUser().setBAInfo(memberBusinessInfo);
						// Once member info is stored on the current user, the forced-promotion
						// request runs for that area; its result is saved by the listener set up
						// in createBean.
						forcePromotionBean.getForcePromotion(memberBusinessInfo.getBusinessAreaID());
					}

				}

			};
		}

		getMemberBusinessInfoTask.excute();
	}

	/**
	 * Order matters: the member-info request starts in the background, the main screen is launched
	 * with FLAG_ACTIVITY_CLEAR_TOP, the selection flag is saved, sign-in starts, and only then is
	 * this screen closed.
	 */
	private void loginSuccess(String businessAreaID) {
		showToastMessage("登录成功");
		UnionApplication.AdsShowed = true;
		getMemberBusinessInfo(businessAreaID);
		Intent i = new Intent(LoginSelectBusinessArea.this, MainActivity.class);
		if (UnionApplication.isShop)
			i.putExtra("shoppingcar", "shopping");
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		UnionApplication.onSaveIs2SelectBusinessArea(true);
		sigin();
		doBack();

	}

	private void sigin() {
		// The account ID comes from application state; onItemClick saves the chosen area there
		// before loginSuccess runs.
		getApi(false).signIn(UnionApplication.getBusinessAreaAccountID(), new ApiListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onError(Object ex) {
				cancelProgress();
				showToastMessage("签到失败!" + ex.toString());
			}

			@Override
			public void onCompelete(Object result) {
				cancelProgress();
				ApiResponse mResponse = (ApiResponse) result;
				// A flag of 1 means success; DataKey is copied under the key "DATA" before the
				// JSON is turned into a WorkingKey, which is stamped with the current time in
				// milliseconds and saved under the user account.
				if (mResponse.flag == 1) {
					JSONObject json = (JSONObject) mResponse.data;
					try {
						json.put("DATA", json.optString("DataKey"));
						LogUtil.log("Sign", "签到成功!");
					} catch (JSONException e) {
						e.printStackTrace();
						showToastMessage("签到失败!");
						return;
					}
					WorkingKey mWorkingKey = new WorkingKey(json);
					Date mDate = new Date();
					mWorkingKey.setSignTime(mDate.getTime());
					FileServer.getInstance(LoginSelectBusinessArea.this).saveWorkingKey(mWorkingKey,
							UnionApplication.getUserAccount());
				} else {
					showToastMessage("签到失败!" + mResponse.errorMessage);
				}
			}

		});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
		selectBusinessAreaAccount = businessAreaAccounts.get(index);

		// Tapping the area that is already current does nothing.
		if (!selectBusinessAreaAccount.getBusinessAreaID().equals(UnionApplication.getBusinessAreaID())) {
			// The selection is saved only for an opened area, so an unopened area is not stored
			// while the user stays on this page.
			if (selectBusinessAreaAccount.isOpenBussinessArea()) {
				UnionApplication.onSaveBusinessArea(selectBusinessAreaAccount);
				loginSuccess(selectBusinessAreaAccount.getBusinessAreaID());
			} else {
				showMsg("请先开通商圈功能");
			}
		}
	}
}
