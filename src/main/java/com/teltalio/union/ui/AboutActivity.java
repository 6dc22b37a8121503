/*
 * Fills the About screen from UnionApplication's system config. The name falls back to the
 * app_name string when the config or its name is missing or empty. The about text falls back to a
 * placeholder the same way, and the version always comes from UnionApplication.
 */
package com.teltalio.union.ui;

import android.widget.TextView;

import com.teltalio.model.SystermConfig;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.yt.R;
import com.teltalio.util.StringUtil;

/**
 * 关于：应用名称、版本和系统配置中的介绍
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.about;
	}

	@Override
	protected void initView() {
		setTitle("关于我们");
		SystermConfig config = UnionApplication.getSystemConfig();
		String name = config == null ? null : config.getApplicationName();
		((TextView) findViewById(R.id.about_name)).setText(StringUtil.isEmpty(name) ? getString(R.string.app_name) : name);
		((TextView) findViewById(R.id.about_version)).setText(UnionApplication.getVersion());
		String about = config == null ? null : config.getAbout();
		((TextView) findViewById(R.id.about_content)).setText(StringUtil.isEmpty(about) ? "暂无介绍" : about);
	}
}
