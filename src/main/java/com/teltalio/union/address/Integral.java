/*
 * Shows the current user's credit and solo credit values. getData reads the user from
 * UnionApplication, then init writes both values into their text views.
 */
package com.teltalio.union.address;

import android.view.View;
import android.widget.TextView;

import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.enity.User;
import com.teltalio.union.ui.BaseActivity;
import com.teltalio.union.yt.R;

public class Integral  extends BaseActivity implements View.OnClickListener{
	
	TextView info_credit;
	TextView info_solocredit;
	private User user = null;
	@Override
	protected int getLayoutId() {
		return R.layout.integral;
		
	}
	@Override
	protected void initView() {
		// getData must run before init, because init reads the user it stores.
		getData();
		init();
		setTitle("积分明细");
		
	}
	
	/**
	 * 获取个人信息 积分 额度
	 */
	private void getData(){
		user = UnionApplication.getCurrentUser();

	}
	
	/**
	 * 初始化    积分明细
	 */
	private void init(){	
		info_credit = (TextView) findViewById(R.id.profile_info_credit);
		info_solocredit = (TextView) findViewById(R.id.profile_info_solocredit);
		
		// With no current user, both text views keep whatever the layout gives them.
		if(user!=null){
			info_credit.setText(user.getCredit());
			info_solocredit.setText(user.getSoloCredit());//获取积分 额度
		}
	}
	
}
