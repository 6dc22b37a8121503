/*
 * Gender picker. It checks the box that matches the value passed in. A tap on either a label or a
 * box returns the chosen value as the "sex" extra with RESULT_OK and closes at once.
 */
package com.teltalio.union;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teltalio.union.yt.R;

/** 选择性别 */
public class SexDialog extends Activity implements View.OnClickListener {
	TextView male, female;
	CheckBox checkBox1, checkBox2;

	Intent intent;
	String sex = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		sex = intent.getStringExtra("sex");
		setContentView(R.layout.activity_sex_dialog);
		female = (TextView) findViewById(R.id.female);
		female.setOnClickListener(this);
		male = (TextView) findViewById(R.id.male);
		male.setOnClickListener(this);
		checkBox2 = (CheckBox) findViewById(R.id.checkBox2);
		checkBox2.setOnClickListener(this);
		checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
		checkBox1.setOnClickListener(this);

		// Any value other than "男", including an empty string, preselects the female box.
		if (sex.equals("男")) {
			checkBox1.setChecked(true);
		} else {
			checkBox2.setChecked(true);
		}

	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.male:
		case R.id.checkBox1:
			// The other box is cleared first so only one stays checked, even though the activity
			// finishes right away.
			checkBox2.setChecked(false);
			sex = "男";
			i.putExtra("sex", sex);
			setResult(RESULT_OK, i);
			finish();
			break;
		case R.id.female:
		case R.id.checkBox2:
			checkBox1.setChecked(false);
			sex = "女";
			i.putExtra("sex", sex);
			setResult(RESULT_OK, i);
			finish();
			break;
		}
	}

}
