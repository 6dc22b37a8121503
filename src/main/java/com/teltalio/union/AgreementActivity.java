/*
 * Shows an agreement page in a WebView under a header title. When started with a URL, it loads
 * that URL directly under the given title. Otherwise it asks AgreementBean for the page and loads
 * the string handed back in onCompelete. Links inside the page keep opening in the same view.
 */
package com.teltalio.union;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.teltalio.bean.AgreementBean;
import com.teltalio.bean.BeanListener;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.enity.User;
import com.teltalio.union.ui.BaseActivity;
import com.teltalio.union.yt.R;
import com.teltalio.util.StringUtil;

/**
 * 
 * 支付协议  
 *
 */
public class AgreementActivity extends BaseActivity implements BeanListener {
	private TextView header_center;
	String titleContent;
	private WebView webview;
	private AgreementBean agreementBean=null;
	private String promotionId = "";
	String url =null;
	/**
	 *  activity之间的跳转方法  
	 */
	public static void onpuseAgreementActivity(Context mContext,String titleContent,String Url) {
		Intent it = new Intent(mContext, AgreementActivity.class);
		it.putExtra("titleContent", titleContent);
		it.putExtra("Url", Url);
		mContext.startActivity(it);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_agreement;
	}

	@Override
	protected void initView() {
		Intent intent = getIntent();
		// onpuseAgreementActivity never sets promotionId, so it is null unless the caller adds it
		// to the intent.
		promotionId=intent.getStringExtra("promotionId");
		url = intent.getStringExtra("Url");
		titleContent = intent.getStringExtra("titleContent");
		header_center=(TextView)findViewById(R.id.header_center);
		header_center.setText("支付协议");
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
		 
		agreementBean=new AgreementBean(AgreementActivity.this,this, userAccount,"http://api.union.example:1800/JoinCustomer.ashx?");
		// Chooses where the page comes from. With no URL, a server request is made and its result
		// arrives later in onCompelete. With a URL, the page loads at once and the caller's title
		// replaces the default heading.
		if(StringUtil.isEmpty(url)){
			header_center.setText("支付协议");
			agreementBean.getList(false, promotionId, UnionApplication.getBusinessAreaID());
		}else{
			header_center.setText(titleContent);
			webview.loadUrl(url);  
		}
	}

	@Override
	public void onStart(String tag) {

	}

	@Override
	public void onError(String tag, String code, String message) {

	}

	@Override
	public void onCompelete(String tag, Object result) {
		// The bean must deliver the page address as a String; any other result type makes this
		// cast throw.
		webview.loadUrl((String)result);  
	}
	
	//Web视图  
	private class webViewClient extends WebViewClient {  
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	        // Returning true tells the WebView that the host handled the navigation, and loading
	        // the URL here keeps it in this view.
	        view.loadUrl(url);   //在当前webview中打开链接  
	        return true;  
	    }  
	}  
	
	

}
