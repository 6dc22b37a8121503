/*
 * Login screen that checks the account and password, calls the login API, saves the returned user,
 * and then settles the user's business area before opening the main screen. A user record that
 * carries a business area goes through forcePromotionBean, whose completion and error both end in
 * staticActivity. A record without one makes the business-area list load in a CustomerAsyncTask
 * and leads to LoginSelectBusinessArea instead. initView must build forcePromotionBean before any
 * login succeeds, since onLoginSucess calls it. The header's right button switches to
 * registration, and the find-password link opens FindPWDActivity.
 */
package com.teltalio.union.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.teltalio.bean.BeanListener;
import com.teltalio.bean.union.ForcePromotionBean;
import com.teltalio.model.response.Response;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.UnionApi;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.control.ProcessController;
import com.teltalio.union.enity.BusinessAreaAccount;
import com.teltalio.union.enity.User;
import com.teltalio.union.http.ApiListener;
import com.teltalio.union.http.ApiResponse;
import com.teltalio.union.request.CustomerAsyncTask;
import com.teltalio.union.ui.BaseActivity;
import com.teltalio.union.ui.FindPWDActivity;
import com.teltalio.union.ui.MainActivity;
import com.teltalio.union.ui.RegistActivity;
import com.teltalio.union.yt.R;
import com.teltalio.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private EditText Findpassword;
	private EditText etUserAccount;

	private EditText etPasswd;

	/**
	 * Taken from the "loginshopping" extra; the value "login" makes staticActivity add the
	 * "shoppingcar" extra for MainActivity.
	 */
	String Shop;
	/**
	 * Set to this in initView; staticActivity uses it to build the MainActivity intent.
	 */
	Context mcContext;
	@Override
	protected int getLayoutId() {
		return R.layout.login;
	}

	private CustomerAsyncTask task;

	/**
	 * finish() only schedules the close, so the registration screen still starts and login is not
	 * left beneath it.
	 */
	@Override
	protected void doRight() {
		finish();
		startActivity(new Intent(this, RegistActivity.class));
	}

	public static void OnLoginActivity(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void doLeft() {
		super.doLeft();
		// Drops the stored "SystemSet" controller, if any, after the base back handling.
		if (ProcessController.getController("SystemSet") != null) {
			ProcessController.clearController("SystemSet");
		}
	}

	private ArrayList<BusinessAreaAccount> businessAreaAccounts = null;

	@Override
	protected void initView() {

		Shop = getIntent().getStringExtra("loginshopping");
		findViewById(R.id.login_login).setOnClickListener(this);
		mcContext = this;
		etUserAccount = (EditText) findViewById(R.id.login_userAccount);

		
		findViewById(R.id.Findpassword).setOnClickListener(this);
		etPasswd = (EditText) findViewById(R.id.login_passwd);

		// Pressing Done on the keyboard in the password field runs the same doLogin as the login
		// button; returning false leaves the default IME handling in place.
		etPasswd.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView arg0, int actionId,
					KeyEvent arg2) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					doLogin();
				}
				return false;
			}
		});
		
		setRight("注 册", R.drawable.bg_header_right_login);
		setTitle(getResources().getString(
				com.teltalio.p2p.R.string.app_name));

		// Both callbacks end in staticActivity, so a failed promotion lookup still completes the
		// login; on success the JSON is stored as business-area settings first.
		forcePromotionBean = new ForcePromotionBean(this,
				new BeanListener() {

					@Override

					public void onStart(String tag) {

					}

					@Override

					public void onError(String tag, String code, String msg) {
						staticActivity();
					}

					@Override

					public void onCompelete(String tag, Object response) {
						JSONObject jsonObject = (JSONObject)response;
						UnionApplication.onSaveBusinessAreaSetting(jsonObject);
						staticActivity();
					}
				},UnionApplication.getUserAccount(),"http://api.union.example:1800/JoinCustomer.ashx?");
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.login_login:
			doLogin();
			break;
		// Without a break this falls into default, which only breaks, so no further action
		// follows.
		case R.id.Findpassword:
			startActivity(new Intent(this, FindPWDActivity.class));
		default:
			break;
		}
	}

	private void doLogin() {
		String userAccount = etUserAccount.getText().toString();
		String passwd = etPasswd.getText().toString();

		// An empty account stops with a field error and no request is made.
		if (TextUtils.isEmpty(userAccount)) {
			editTextShowError("用户名不能为空!", etUserAccount);
		} else {
			try {
				StringUtil.isUnionLoginPasswd(passwd);
			} catch (Exception e) {
				// The validator signals a bad password by throwing; its message is shown on the
				// password field and the login is abandoned.
				editTextShowError(e.getMessage(), etPasswd);
				return;
			}
			getApi(false).login(userAccount, passwd,
					UnionApplication.getBusinessAreaID(), new ApiListener() {

						@Override
						public void onStart() {

							showProgress("正在登录,请稍等...");
						}

						@Override
						public void onError(Object error) {
							cancelProgress();
							if (error != null) {
								showToastMessage(error.toString());
							}
						}

						@Override
						public void onCompelete(Object response) {
							cancelProgress();
							ApiResponse mResponse = (ApiResponse) response;
							// Flag 0 means failure and shows the server's message; any other flag
							// treats data as the user JSONObject.
							if (mResponse.flag == 0) {
								showToastMessage(mResponse.errorMessage);
							} else {
								onLoginSucess((JSONObject) mResponse.data);
							}
						}
					});
		}

	}
	
	boolean isgetBusinessAreaId=false;
	private ForcePromotionBean forcePromotionBean;
	
	/**
	 * 登陆成功后之后先加载商圈设置
	 * @param json
	 */
	private void onLoginSucess(JSONObject json) {
		// A null parse result is reported as a failure and nothing is saved.
		User user = User.onParseResponse(json);
		if(user==null){
			showToastMessage("登录失败!用户信息错误");
		}else {
			
			//保存用户信息
			UnionApplication.onSaveCurrentUser(user,json);
			// With a non-empty BusinessAreaID the area is marked as needing selection and
			// promotion settings load for it; otherwise an existing BAInfo is used without that
			// mark; with neither, the area list is fetched.
			if (user.getBusinessAreaID()!=null&&!user.getBusinessAreaID().equals("")) {
				UnionApplication.onSaveIs2SelectBusinessArea(true);
				forcePromotionBean.getForcePromotion(user.getBAInfo().getBusinessAreaID());
			}else if (user.getBAInfo()!=null&&!user.getBAInfo().equals("")) {
				forcePromotionBean.getForcePromotion(user.getBAInfo().getBusinessAreaID());
			}else {
				//获取用户商圈信息
				getBusnessAreaList();
			}
		}
	}
	
	protected void getBusnessAreaList() {

		// The task is built once and kept, so later calls run excute on the same object.
		if (task == null) {
			task = new CustomerAsyncTask(this) {
				
				// Stays null when doInBack catches a PayException, which onPosExcute reports as a
				// load failure.
				com.teltalio.model.response.Response res = null;

				@Override
				public void onPrepare() {
					super.onPrepare();
					LoginActivity.this.showProgress("正在获取商圈列表");
				}

				@Override
				public void doInBack() {
					try {
						res = new UnionApi(LoginActivity.this,
								"http://api.union.example:1800/JoinCustomer.ashx?")
								.getUserBusinessAreaList(UnionApplication
										.getUserAccount());
					} catch (PayException e) {
						e.printStackTrace();
					}
				}

				@Override
				@SuppressLint("NewApi")
				public void onPosExcute() {
					LoginActivity.this.cancelProgress();
					// 请求异常时没有结果
					if (res == null) {
						LoginActivity.this.showToastMessage("获取商圈列表失败,请稍后重试");
						return;
					}
					// A FAIL flag shows the server's message and keeps the user on this screen.
					if (res.flag == Response.FLAG.FAIL) {
						LoginActivity.this.showToastMessage(res.errorMessage);
					} else {
						JSONArray jsonArray = (JSONArray) res.data;
						businessAreaAccounts = (ArrayList<BusinessAreaAccount>) BusinessAreaAccount
								.getList(jsonArray);
						if (businessAreaAccounts == null) {
							LoginActivity.this.showToastMessage("获取信息错误");
						} else {
							
							// Marks the area as not yet chosen, opens the selection screen with
							// the parsed list, and closes login.
							UnionApplication.onSaveIs2SelectBusinessArea(false);
							LoginSelectBusinessArea.lanuch(LoginActivity.this, businessAreaAccounts);
							LoginActivity.this.doBack();
						}
					}
				}
			};
		}
		task.excute();
	}
	
	/**
	 * Marks ads as shown, opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP so an existing
	 * MainActivity in the task comes forward with the screens above it removed, then closes this
	 * screen through doBack.
	 */
	private void staticActivity() {
		showToastMessage("登录成功");
		UnionApplication.AdsShowed = true;
		Intent i = new Intent(mcContext, MainActivity.class);
		if ("login".equals(Shop)) {
			i.putExtra("shoppingcar", "shopping");
		}
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		doBack();
	}
}
