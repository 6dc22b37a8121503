/*
 * Promotion screen that draws a QR code for either the user's registration link with promotion ID
 * or the download page, chosen by a radio group. Each drawing also saves a 180 by 180 copy to a
 * file. The share button opens a bottom dialog whose WeChat chat and timeline entries launch
 * WXEntryActivity with the current link and that file. The activity also handles WeChat SDK
 * results: onCreate passes its intent to the API, and onResp reports type-5 responses to an
 * optional listener and to WXController before finishing. initView draws the registration code
 * first.
 */
package com.teltalio.union.wxapi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.teltalio.systemdefine.Define;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.application.WXController;
import com.teltalio.union.ui.BaseActivity;
import com.teltalio.union.ui.ShareDialog;
import com.teltalio.union.ui.ShareDialog.ShareDialogListener;
import com.teltalio.union.yt.R;
import com.teltalio.util.BMapUtil;
import com.teltalio.util.LogUtil;
import com.teltalio.util.QRCUtil;

public class WXEntryHomeActivity extends BaseActivity implements
OnCheckedChangeListener, IWXAPIEventHandler {

	private ImageView iv_qr;
	private TextView profile_text;
	private ShareDialog shareDialog;

	/**
	 * QR edge in pixels; initView replaces it with the screen width so the code spans the screen.
	 */
	private int w = 720;
	private static String QRName = "shareQR.png";
	/**
	 * Static path of the saved QR file, passed to WXEntryActivity as imagePath.
	 */
	private static String bmFilePath = "";
	private Bitmap bm = null;
	private String selfPromotionID = null;
	/**
	 * Reused 180 by 180 bitmap for the saved copy, created once and erased before each save.
	 */
	private Bitmap mBitmap = null;
	/**
	 * Link encoded in the current QR code, also sent as pingurl so the shared link matches the
	 * selected tab.
	 */
	private String url1="";
	String TAG="WXEntryActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.log("WXPayHandler","onCreate");
		// Uses the app ID held by WXController; a result carried by the starting intent reaches
		// onReq or onResp.
		WXAPIFactory.createWXAPI(this, WXController.getWXController().appid).handleIntent(getIntent(), this);
	}
	@Override
	protected int getLayoutId() {
		return R.layout.profile_share;
	}

	@Override
	protected void initView() {
		setTitle("我要推广");
		
		iv_qr = (ImageView) findViewById(R.id.profile_qr);
		profile_text = (TextView) findViewById(R.id.profile_text);
		
		w = UnionApplication.SCREEN_WIDTH;
		((RadioGroup) findViewById(R.id.profile_rg_title)).setOnCheckedChangeListener(this);
		
		findViewById(R.id.profile_tv_share).setOnClickListener(this);
		
		selfPromotionID = UnionApplication.getCurrentUser()
				.getSelfPromotionID();
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {// 如果有SD卡，优先使用SD卡存储二维码图片
			bmFilePath = Environment.getExternalStorageDirectory() + "/"
					+ QRName;
		} else {
			bmFilePath = getApplicationContext().getFilesDir()
						.getAbsolutePath() + "/" + QRName;
		}
		
		setBitmap(true);
	}
	
	private void setBitmap(boolean seleProfile) {
		if (seleProfile) {
			// 推广注册页面的二维码链接
			url1 = "http://api.union-promo.example:1800/WEB/register/register.html?"
					+ "PromotionID="
					+ UnionApplication.getCurrentUser().getSelfPromotionID()
					+ "&BusinessAreaID="
					+ UnionApplication.getCurrentUser()
							.getBusinessAreaID();
			// Square code, w by w pixels.
			bm = QRCUtil.CreateQRCCode(url1, w, w);
			profile_text.setText("推广人号码："+selfPromotionID);
		} else {
			// 手机直接进入软件下载页面的二维码链接
			url1 = "http://api.union-promo.example:1800/WEB/register/download.html?&BusinessAreaID="
					+ UnionApplication.getCurrentUser()
							.getBusinessAreaID();
			bm = QRCUtil.CreateQRCCode(url1, w, w);
			profile_text.setText("手机扫描二维码\n直接进入软件下载");
		}
		// Each switch rewrites the file, so the shared image follows the visible code.
		saveBtimap(bm);
		iv_qr.setBackgroundDrawable(new BitmapDrawable(bm));
	}
	
	// 把二维码缩放到180x180的白底图片并保存到文件
	private void saveBtimap(Bitmap bm) {
		if (mBitmap == null) {
			// RGB_565 has no alpha, so the white erase below gives the saved image an opaque
			// background.
			mBitmap = Bitmap.createBitmap(180, 180,
					Config.RGB_565);
		}
		mBitmap.eraseColor(Color.WHITE);
		Canvas mCanvas = new Canvas(mBitmap);
		// Scales the whole QR code into the full 180 by 180 target rectangle.
		mCanvas.drawBitmap(bm, new Rect(0, 0, bm.getWidth(),
				bm.getHeight()), new Rect(0, 0,
				mBitmap.getWidth(), mBitmap.getHeight()), null);
		BMapUtil.saveAsFile(mBitmap, bmFilePath);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.profile_tv_share) {
			showShareDialog();
		} 
		// Every click is also passed on to BaseActivity.
		super.onClick(v);
	}
	
	// 推广分享
	private void showShareDialog() {
		shareDialog = new ShareDialog(this,R.style.CustomProgressDialog, new ShareDialogListener() {
					// Text carried into WXEntryActivity as shareText for both WeChat targets.
					String shareText = "我的推广人号码:"+ selfPromotionID;
					@Override
					public void onClick(View view) {
						try {
						// Sets the static template type that WXEntryActivity reads before it is
						// launched.
						WXEntryActivity.mShareModelType = Define.ShareModelType.Promertion;
						int id = view.getId();
						
						if (id == R.id.share_cancel) {
							shareDialog.dismiss();
						} else if (id == R.id.share_wechat0) {
							//聊天界面
							WXEntryActivity.launch(WXEntryHomeActivity.this,
									shareText, url1, "wechatShare0","",bmFilePath);
						} else if (id == R.id.share_wechat1) {
							//朋友圈
							WXEntryActivity.launch(WXEntryHomeActivity.this,
									shareText, url1,"wechatShare1","",bmFilePath);
						}
											
						}catch(Exception e){ e.printStackTrace(); } 
					}
				});
		// Places the dialog at the bottom of the screen at full screen width.
		Window window = shareDialog.getWindow();
		window.getAttributes().gravity = Gravity.BOTTOM;
		window.getAttributes().width = UnionApplication.SCREEN_WIDTH;
		shareDialog.setTitle("分享到");
		shareDialog.setCanceledOnTouchOutside(true);
		shareDialog.show();
		shareDialog.setSinaGone();
		shareDialog.setMsgGone();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.profile_code) {
			setBitmap(true);
		} else if (checkedId == R.id.profile_down) {
			setBitmap(false);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls return it; it is not handed to the SDK
		// here.
		setIntent(intent);
	}
	@Override
	public void onReq(BaseReq req) {
		LogUtil.log(TAG, "onReq"+req.toString());
		
	}
	 /**
	  * Optional; null until setListener, in which case onResp skips it.
	  */
	 private WXPayHandlerListener listener;
	public void setListener(WXPayHandlerListener listener) {
		this.listener = listener;
	}
	@Override
	public void onResp(BaseResp resp) {
		LogUtil.log("WXPayHandler",resp.errCode+"  "+resp.errStr);
		LogUtil.log(TAG, "onResp:"+resp.toString());
		// Only type 5 reaches listener.onError with the SDK code and message, and the listeners
		// registered on WXController. Every response then closes this activity.
		switch(resp.getType()){
		case 5:
			if(listener!=null){
				listener.onError(resp.errCode,resp.errStr);
				}
			// ERR_OK maps to OK, ERR_USER_CANCEL to Cancel, and any other code to Error.
			WXController.getWXController().notifyAll(resp.errCode == BaseResp.ErrCode.ERR_OK ? WXController.Result.OK
					: resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? WXController.Result.Cancel
							: WXController.Result.Error, resp.errCode, resp.errStr);
			break;
		}
		finish();
		
	}
	
	/**
	 * Callback for type-5 responses, through which onResp reports the SDK error code and message
	 * via onError.
	 */
	public  interface WXPayHandlerListener {
		public void onCompelete();

		public void onError(int errCode, String err);

		public void onCancel();
	}

}
