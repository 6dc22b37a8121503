/*
 * Offers two ways to reset the current user's payment password. The remember-password entry opens
 * PwdManagerActivity with the boolean extra "type" set to false, and the forget-password entry
 * opens PawPasswordSMSActivity.
 */
package com.teltalio.union.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.yt.R;

public class PawPasswordActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void initView() {
        setTitle("重置支付密码");

        forget_password = (TextView) findViewById(R.id.forget_password);
        forget_password.setOnClickListener(this);

        remember_password = (TextView) findViewById(R.id.remember_password);
        remember_password.setOnClickListener(this);

        nameID = (TextView) findViewById(R.id.nameID);
        // Requires a logged-in user, because the account name is read from getCurrentUser.
        nameID.setText("您正在为" + UnionApplication.getCurrentUser().getUserAccount() + "重置支付密码");

    }

    TextView forget_password;
    TextView remember_password;
    TextView nameID;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_paw_password;
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first, so its own views keep working before the two
        // entries here are matched.
        super.onClick(view);
        int id = view.getId();
        switch (id){
            case R.id.remember_password:
                Intent intent = new Intent(this,PwdManagerActivity.class);
                intent.putExtra("type",false);
                startActivity(intent);
                break;
            case R.id.forget_password:
                Intent intents = new Intent(this,PawPasswordSMSActivity.class);
                startActivity(intents);
                break;
        }
    }
}
