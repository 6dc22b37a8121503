/*
 * Shows the mall trading terms in a WebView. On start it asks AgreementBean for the page by
 * promotion ID, then loads the address handed back to onCompelete. Links inside the page keep
 * opening in the same view.
 */
package com.teltalio.union;

import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.teltalio.bean.AgreementBean;
import com.teltalio.bean.BeanListener;
import com.teltalio.union.enity.User;
import com.teltalio.union.ui.BaseActivity;
import com.teltalio.union.yt.R;

public class AgreementPayActivity extends BaseActivity implements BeanListener {
	private TextView header_center;
	private WebView webview;
	private AgreementBean agreementBean=null;

	private String promotionId = "";

	
	

	@Override
	protected int getLayoutId() {
		return R.layout.activity_agreement;
	}

	@Override
	protected void initView() {
		Intent intent = getIntent();
		// promotionId comes only from the launching intent. It is null when the extra is absent
		// and is passed as is to getpayList.
		promotionId=intent.getStringExtra("promotionId");

		header_center=(TextView)findViewById(R.id.header_center);
		header_center.setText("商城交易条款");
		User user=new User();
		// 用户账号
		String userAccount = "";
		if (user != null) {
			userAccount = user.getUserAccount();
		}
		webview=(WebView)findViewById(R.id.webview);
		 WebSettings settings = webview.getSettings();  
	        //设置支持javascript脚本  
		 settings.setJavaScriptEnabled(true);  
		 settings.setAllowFileAccess(true);      //设置允许访问文件数据 
		 settings.setCacheMode(WebSettings.LOAD_NO_CACHE); 
		 settings.setBuiltInZoomControls(true);  // 设置显示缩放按钮  
		 webview.setWebViewClient(new webViewClient ());  
		 
		agreementBean=new AgreementBean(AgreementPayActivity.this,this, userAccount,"http://api.union.example:1800/JoinCustomer.ashx?");
		
		// The request is sent only after webview and its client are set up, because onCompelete
		// loads the result into webview.
		agreementBean.getpayList(false,promotionId);
		
	}

	@Override
	public void onStart(String tag) {

	}

	@Override
	public void onError(String tag, String code, String message) {

	}

	@Override
	public void onCompelete(String tag, Object result) {
		// The result must be a String URL; any other type makes the cast throw.
		webview.loadUrl((String)result);  
	}
	
	//Web视图  
	private class webViewClient extends WebViewClient {  
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	        view.loadUrl(url);   //在当前webview中打开链接  
	        return true;  
	    }  
	}  
	
	

}
