/*
 * Settings screen whose rows all report clicks to onClick, which sends each id to its action:
 * password and pay-password screens, about, sign-in, cache clearing, upgrade, logout or login, and
 * account switching. Actions tied to an account first check login and otherwise leave through
 * gotoLogin. Sign-in fetches a working key and stores it per user account. Account switching loads
 * the business-area list in a CustomerAsyncTask, then opens the selector and finishes.
 * UnionApplication.BusinessAreaID hides the switch row and picks which logout dialog appears.
 * onResume relabels the exit button by login state.
 */
package com.teltalio.union.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teltalio.model.WorkingKey;
import com.teltalio.model.response.Response;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.UnionApi;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.control.ProcessController;
import com.teltalio.union.enity.BusinessAreaAccount;
import com.teltalio.union.http.ApiListener;
import com.teltalio.union.http.ApiResponse;
import com.teltalio.union.image.ImageManager;
import com.teltalio.union.login.LoginActivity;
import com.teltalio.union.login.LoginSelectBusinessArea;
import com.teltalio.union.request.CustomerAsyncTask;
import com.teltalio.union.util.Update;
import com.teltalio.union.yt.R;
import com.teltalio.util.FileServer;
import com.teltalio.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemSettingActivity extends BaseActivity {

	/**
	 * Cache-clear confirmation, built on the first tap and shown again on later taps.
	 */
	private AlertDialog ad;

	/**
	 * Version checker used both for the label in putVeresionInfo and for the upgrade click.
	 */
	private Update mUpdate;
	private TextView systemsetting_version;

	private Button btnExit;

	private TextView switchAccount ,pay_password;

	@Override
	protected int getLayoutId() {
		return R.layout.systensetting;
	}

	@Override
	protected void doLeft() {
		super.doLeft();
	}

	@Override
	protected void initView() {
		mUpdate = new Update(this);

		findViewById(R.id.systemsetting_password).setOnClickListener(this);
		findViewById(R.id.systemsetting_about).setOnClickListener(this);
		findViewById(R.id.systemsetting_signin).setOnClickListener(this);
		findViewById(R.id.systemsetting_clearcache).setOnClickListener(this);

		switchAccount = (TextView) findViewById(R.id.switchAccount);
		switchAccount.setOnClickListener(this);

		// The switch row is hidden whenever BusinessAreaID is non-empty; onClick uses the same
		// value to choose between the two logout dialogs.
		if (!StringUtil.isEmpty(UnionApplication.BusinessAreaID))
			switchAccount.setVisibility(View.GONE);

		systemsetting_version = (TextView) findViewById(R.id.systemsetting_version);

		btnExit = (Button) findViewById(R.id.systemsetting_exit);
		btnExit.setOnClickListener(this);

		this.setTitle("设置");

		pay_password = (TextView) findViewById(R.id.pay_password);
		pay_password.setOnClickListener(this);
		
		putVeresionInfo();
	}

	/**
	 * Registers the upgrade row for clicks and fills the version label: the new version with an
	 * install hint when one exists, otherwise the current version.
	 */
	private void putVeresionInfo() {

		TextView tv = (TextView) findViewById(R.id.systemsetting_upgrade);
		tv.setOnClickListener(this);

		String ss = tv.getText().toString();
		boolean hasNewVersion = mUpdate.hasNewVersion();
		if (hasNewVersion) {
			tv.setOnClickListener(this);
			systemsetting_version.setText(" 新版本:"
					+ mUpdate.getNewVersion().getVersion() + " 点击安装");
		} else {
			tv.setOnClickListener(this);
			systemsetting_version.setText(" 当前已是最新版本:"
					+ mUpdate.getOldVersion().getVersion());
		}
	}

	@Override
	public void onClick(View view) {
		// Password, sign-in, exit, pay password and switch account check login first and otherwise
		// go to gotoLogin, which ends this screen; about, cache clearing and upgrade work without
		// login.
		int id = view.getId();
		if (id == R.id.systemsetting_password) {
			if(!UnionApplication.isLogin()){
				gotoLogin();
				return;
			}
			
			Intent intent = new Intent(this, PwdManagerActivity.class);
			intent.putExtra("type", true);
			startActivity(intent);
		} else if (id == R.id.systemsetting_about) {
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
		} else if (id == R.id.systemsetting_signin) {
			if(!UnionApplication.isLogin()){
				gotoLogin();
				return;
			}
			
			sigin();
		} else if (id == R.id.systemsetting_clearcache) {
			clearCache();
		} else if (id == R.id.systemsetting_upgrade) {
			mUpdate.LocalUpdate();
		} else if (id == R.id.systemsetting_exit) {
			
			// When logged out, this button reads as login, so tapping it goes to the login screen.
			if(!UnionApplication.isLogin()){
				gotoLogin();
				return;
			}else{
				// An empty BusinessAreaID leads to showQuitDialog, which returns through
				// gotoLogin; a set one leads to onConfirmLoginOut, which starts LoginActivity with
				// CLEAR_TOP.
				if(StringUtil.isEmpty(UnionApplication.BusinessAreaID)){
					showQuitDialog();
				}else{
					onConfirmLoginOut();
				}
			}
		}else if(id == R.id.pay_password){
			
			if(!UnionApplication.isLogin()){
				gotoLogin();
				return;
			}
			
			Intent intent = new Intent(this, PawPasswordActivity.class);

			startActivity(intent);
			
		}else if(id == R.id.switchAccount){
			if(!UnionApplication.isLogin()){
				gotoLogin();
				return;
			}
			
			getBusnessAreaList();
		}else{
			// Ids not handled here, such as title bar buttons, fall through to BaseActivity.
			super.onClick(view);
		}
	}

	/**
	 * Created on the first switch request and kept, so later requests call excute on the same
	 * instance.
	 */
	private CustomerAsyncTask task;
	private ArrayList<BusinessAreaAccount> businessAreaAccounts = null;
	/**
	 * Loads the business areas of the current user account in the background, with a progress
	 * dialog shown in onPrepare and closed in onPosExcute.
	 */
	protected void getBusnessAreaList(){
		if(task==null){
			task = new CustomerAsyncTask(this) {
				Response res = null;
				
				@Override
				public void onPrepare() {
					
					super.onPrepare();
					SystemSettingActivity.this.showProgress("正在获取账户列表");
				}
				
				@Override
				public void doInBack() {
					try {
						res = new UnionApi(SystemSettingActivity.this, "http://api.union.example:1800/JoinCustomer.ashx?")
								.getUserBusinessAreaList(UnionApplication.getUserAccount());
					} catch (PayException e) {
						e.printStackTrace();
					}
				}
				
				@SuppressLint("NewApi")
				@Override
				public void onPosExcute() {
					SystemSettingActivity.this.cancelProgress();
					if(res == null){
						SystemSettingActivity.this.showToastMessage("获取信息错误");
						return;
					}
					if(res.flag == Response.FLAG.FAIL) 
				    	SystemSettingActivity.this.showToastMessage(res.errorMessage);
				    else{
				    	// On success the response data is cast to a JSONArray and converted; a
				    	// null list is reported as an error instead of opening the selector.
				    	JSONArray jsonArray = (JSONArray)res.data;
				    	businessAreaAccounts = (ArrayList<BusinessAreaAccount>) BusinessAreaAccount.getList(jsonArray);
				    	
				    	if(businessAreaAccounts==null){
				    		SystemSettingActivity.this.showToastMessage("获取信息错误");
				    		return;
				    	}
				    	
				    	// The selector gets this activity's name as its origin, and this screen
				    	// finishes right after.
				    	LoginSelectBusinessArea.lanuch(SystemSettingActivity.this,"SystemSettingActivity", businessAreaAccounts);
				    	
				    	SystemSettingActivity.this.finish();
				    	
				    }
				}
			};
		}
		
		task.excute();
	}
	
	private void onConfirmLoginOut() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setMessage("注销当前账户?");
        // Button -1 is DialogInterface.BUTTON_POSITIVE and -2 BUTTON_NEGATIVE; the negative button
        // only closes the dialog.
        dialog.setButton(-1 ,"确定", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                UnionApplication.logout();
                // Logout happens first; this activity is then added to the "SystemSet"
                // controller's cache only when that controller exists.
                if(ProcessController.getController("SystemSet")!=null)
            		ProcessController.getController("SystemSet").addCache(SystemSettingActivity.this);
                Intent intent = new Intent(SystemSettingActivity.this,
                        LoginActivity.class);
                // CLEAR_TOP removes activities above an existing LoginActivity in the task rather
                // than stacking a second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
                SystemSettingActivity.this.finish();
            }
        });
        dialog.setButton(-2,"取消", (android.content.DialogInterface.OnClickListener) null);
        dialog.show();
    }
	
	/**
	 * Same logout and controller step as onConfirmLoginOut, but leaves through gotoLogin, which
	 * also finishes the main activity.
	 */
	private void showQuitDialog() {
		new AlertDialog.Builder(this)
				.setTitle("注销账号")
				.setMessage("确定注销当前账号吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						UnionApplication.logout();
						if(ProcessController.getController("SystemSet")!=null)
	                		ProcessController.getController("SystemSet").addCache(SystemSettingActivity.this);
						gotoLogin();

					}
				}).setNegativeButton("取消", null).create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Relabelled on every resume, since login state can change while another screen is in
		// front.
		if(UnionApplication.isLogin())
			btnExit.setText("退出登录");
		else{
			btnExit.setText("登  录");
		}
	}
	
	/**
	 * Confirming clears the ImageManager cache and shows a toast; cancelling does nothing.
	 */
	private void clearCache() {
		if (ad == null) {
			ad = new AlertDialog.Builder(this).create();
			ad.setMessage("确认清除本地缓存数据？");
			ad.setButton(-1,"确认",new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					ImageManager.getInstace(SystemSettingActivity.this).clear();
					showToastMessage("缓存已清除");
				}
			});

			ad.setButton(-2 ,"取消", (android.content.DialogInterface.OnClickListener) null);
		}

		ad.show();
	}

	/**
	 * Signs in with the current business-area account id; a progress dialog spans the request and
	 * is closed in both onError and onCompelete.
	 */
	private void sigin() {
		getApi(false).signIn(
				UnionApplication.getBusinessAreaAccountID(), new ApiListener() {

					@Override
					public void onStart() {

						showProgress("正在签到...");
					}

					@Override
					public void onError(Object o) {

						cancelProgress();
						showToastMessage("签到失败!" + o.toString());
					}

					@Override
					public void onCompelete(Object o) {

						cancelProgress();
						final ApiResponse response = (ApiResponse) o;
						// Only flag 1 counts as success; any other flag shows the server's error
						// message.
						if (response.flag == 1) {
							
							JSONObject json = (JSONObject) response.data;
							try {
								// The DataKey value is copied under "DATA" before the JSON becomes
								// a WorkingKey; optString yields an empty string when DataKey is
								// absent.
								json.put("DATA",((JSONObject)json).optString("DataKey"));
								
								showToastMessage("签到成功!");
							} catch (JSONException e) {
								e.printStackTrace();
								showToastMessage("签到失败!");
								return;
							}

							// The key is stamped with the current time in milliseconds and saved
							// under the current user account.
							WorkingKey mWorkingKey = new WorkingKey(json);
							mWorkingKey.setSignTime(new Date().getTime());
							
							FileServer.getInstance(SystemSettingActivity.this).saveWorkingKey(mWorkingKey,UnionApplication.getUserAccount());
						} else{							
							showToastMessage("签到失败!" + response.errorMessage);
						}
					}
				});
	}

	/**
	 * Finishes the main activity, opens the login screen and finishes itself, so the back stack no
	 * longer leads into the app's main screens.
	 */
	private void gotoLogin(){
		UnionApplication.mainActivity.finish();

		startActivity(new Intent(this, LoginActivity.class));

		finish();
		
	}
	
}
