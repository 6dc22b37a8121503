/*
 * Share screen that shows a preview image and editable template text, then shares them when the
 * title's right button is pressed. The launch overloads put the text, target name, link and image
 * source into extras, and initView reads them and registers the WeChat API. gotoShare saves the
 * edited text to the system config, writes the bitmap to bmFilePath and dispatches by methName to
 * SMS, Weibo, WeChat chat or WeChat timeline. When a remote image is still loading, the send is
 * deferred and the image listener re-enters gotoShare. Static fields context, mBitmap and
 * bmFilePath are shared by all instances, and WeChat results come back to onResp as toasts.
 */
package com.teltalio.union.wxapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.teltalio.model.BusinessAreaSetting;
import com.teltalio.model.ShareModel;
import com.teltalio.model.SystermConfig;
import com.teltalio.systemdefine.Define.ShareModelSource;
import com.teltalio.systemdefine.Define.ShareModelType;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.image.ImageManager;
import com.teltalio.union.ui.BaseActivity;
import com.teltalio.union.yt.R;
import com.teltalio.util.BMapUtil;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.io.File;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	

	private IWXAPI api;
	/**
	 * Selects the share target in gotoShare: messageShare, wbShare, wechatShare0 or wechatShare1,
	 * and any other value sends nothing. initView overwrites it from the intent, so it is null
	 * when the extra is absent.
	 */
	private String methName = "a";
	/**
	 * 显示内容
	 */
	private EditText et_ShareModel;
	private ImageView ivShareModel;
	private TextView tvShareModel;
	
	/**
	 * Template text: initShareModel loads it from the share model, and saveCustom reads it back
	 * from the edit box before each send.
	 */
	private String content = "";
	private String shareText = "";
	/**
	 * Download link appended to SMS and Weibo text. initView builds it from the user's business
	 * area and the WXZ app credentials.
	 */
	private String downUrl = "";
	private ShareModel mShareModel = null;
	private String imageUrl;
	private String imagePath;
	
	/**
	 * Set by every launch overload to the application context, so Toasts here do not hold the launching screen.
	 * wbShare later replaces it with a package context.
	 */
	private static Context context;
	private static String LGName= "shareLG.png";
	private String pingurl ="";
	/**
	 * Static file the preview bitmap is written to before sharing. It is the external storage root
	 * when mounted, else the app files directory, and the latest initView sets it.
	 */
	private static String bmFilePath = "";
	/**
	 * True while a requested send waits for the remote image, so the image listener calls
	 * gotoShare once the image arrives or fails.
	 */
	private boolean isSend = false;
	private boolean needShareBitmap = false;
	/**
	 * needShareBitmap true with getBitmapEnd false means a remote image is still loading, and
	 * gotoShare defers until getBitmapEnd turns true.
	 */
	private boolean getBitmapEnd = true;
	/**
	 * Static, so it outlives one screen. wechatShare1 sets it to null after building the
	 * thumbnail.
	 */
	private static Bitmap mBitmap = null;
	/**
	 * Public and static so callers set the template type before launching. initShareModel and
	 * saveCustom use it to find or create the model.
	 */
	public static ShareModelType mShareModelType = ShareModelType.Promertion;
	
	private static final String TAG="WXEntryActivity";
	/**
	 * Full overload used for WeChat shares: pingurl becomes the link in the message, and imagePath
	 * names a local file used as the image instead of downloading imageUrl.
	 */
	public static void launch(Context context,String shareText,String pingurl,String methName,String imageUrl,String imagePath){
		WXEntryActivity.context = context.getApplicationContext();
		Intent intent = new Intent(context, WXEntryActivity.class);
		intent.putExtra("shareText", shareText);
		intent.putExtra("methName", methName);
		intent.putExtra("imageUrl", imageUrl);
		intent.putExtra("pingurl", pingurl);
		intent.putExtra("imagePath", imagePath);
		context.startActivity(intent);
	}
	/**
	 * pingurl and imagePath are not set here, so initView reads them as null.
	 */
	public static void launch(Context context,String shareText,String methName,String imageUrl){
		WXEntryActivity.context = context.getApplicationContext();
		Intent intent = new Intent(context, WXEntryActivity.class);
		intent.putExtra("shareText", shareText);
		intent.putExtra("methName", methName);
		intent.putExtra("imageUrl", imageUrl);
		context.startActivity(intent);
	}
	/**
	 * With only text and target, initView falls back to the bundled logo as the image.
	 */
	public static void launch(Context context,String shareText,String methName){
		WXEntryActivity.context = context.getApplicationContext();
		Intent intent = new Intent(context, WXEntryActivity.class);
		intent.putExtra("shareText", shareText);
		intent.putExtra("methName", methName);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_sharemodel;
	}

	@Override
	protected void initView() {
		// Needed when the activity starts without going through a launch overload, which is what
		// otherwise sets context.
		if (context == null) context = getApplicationContext();
		UnionApplication.getBusinessAreaSetting();
		if(BusinessAreaSetting.WXAppID!=null)
		{
			// api stays null when no app ID is configured, and the handleIntent call below is
			// skipped in that case.
			api = WXAPIFactory.createWXAPI(this,  BusinessAreaSetting.WXAppID,false);
			LogUtil.log("WXEntryActivity","WXAppID:"+BusinessAreaSetting.WXAppID);
			api.registerApp( BusinessAreaSetting.WXAppID);
		}
		else{
			showMsg("WXAppID为空");
			LogUtil.log("WXEntryActivity","WXAppID为空");
		}
		// Lets the SDK deliver a result carried by the starting intent to onReq or onResp.
		if (api != null) api.handleIntent(getIntent(), this);
		
		// Assumes a current user is available, since its business area ID is read directly.
		downUrl = "http://api.union-promo.example:1800/WEB/register/download.html?&BusinessAreaID="+UnionApplication.getCurrentUser().getBusinessAreaID()+"&AppId="
				+ BusinessAreaSetting.WXZAppID+ "&AppSecret="
				+ BusinessAreaSetting.WXZAppKey;
		
		Intent intent = getIntent();
		shareText = intent.getStringExtra("shareText");
		methName = intent.getStringExtra("methName");
		pingurl = intent.getStringExtra("pingurl");
		imageUrl = intent.getStringExtra("imageUrl");
		imagePath = intent.getStringExtra("imagePath");
		setRight("发送");
		et_ShareModel = (EditText) findViewById(R.id.et_sharemodel);
		ivShareModel =  (ImageView) findViewById(R.id.iv_sharemodel);
		tvShareModel = (TextView) findViewById(R.id.tv_sharemodel);
		//获取shareBM
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {// 如果有SD卡，优先使用SD卡存储分享图片
			bmFilePath = Environment.getExternalStorageDirectory() + "/"
					+ LGName;
		} else {
			bmFilePath = context.getApplicationContext().getFilesDir()
					.getAbsolutePath() + "/" + LGName;
		}
		// Image source order: local file path, then remote URL, then bundled logo. A local file is
		// decoded at once, so no wait is needed.
		if(!StringUtil.isEmpty(imagePath)){
			mBitmap = BitmapFactory.decodeFile(imagePath);
			ivShareModel.setImageBitmap(mBitmap);
		}
		else if(!StringUtil.isEmpty(imageUrl)){
			// Marks a pending download so gotoShare waits; both listener callbacks end the wait.
			needShareBitmap = true;
			getBitmapEnd = false;
			
			// Requests an 80 by 80 image; the result arrives in mImageListener.
			ImageManager.getInstace(WXEntryActivity.this).display(mImageListener, imageUrl, 80, 80);
		}else {
			needShareBitmap = false;	
			//logo
			BitmapDrawable bd = (BitmapDrawable) context.getResources().getDrawable(	 R.drawable.logo);
			mBitmap = bd.getBitmap();
			ivShareModel.setImageBitmap(mBitmap);
		}
		tvShareModel.setText(shareText);
	}

	/**
	 * 获取图像bitmap
	 * 获取图像Url地址的bitmap
	 */
	private ImageListener mImageListener = new ImageListener() {
		// On failure the wait ends with whatever mBitmap already holds, and a deferred send goes
		// ahead with it.
		@Override
		public void onErrorResponse(VolleyError error) {
			cancelProgress();
			getBitmapEnd = true;
			if(isSend){
				gotoShare();
			}
		}

		@Override
		public void onResponse(ImageContainer response, boolean isImmediate) {
			// Volley first calls back immediately with a null bitmap when the image is not cached;
			// that call is ignored and the real result comes later.
			if (isImmediate && response.getBitmap() == null) return;
			cancelProgress();
			mBitmap = response.getBitmap();
			getBitmapEnd = true;
			ivShareModel.setImageBitmap(mBitmap);
			// Completes a send the user requested while the image was loading.
			if(isSend){
				gotoShare();
			}
		}
	};

	@Override
	protected void onResume() {
		// Runs on every resume, so the edit box is reset to the stored template (the customer one
		// if saved, else the system one) each time the screen returns.
		initShareModel();
		super.onResume();
	}

	@Override
	protected void doRight() {
		// The right title button, labelled as send in initView, starts the share.
		gotoShare();
		super.doRight();
		
		
		
	}
	private void gotoShare(){
		
		// Saves the edited text first, so content holds the current box text for the share calls.
		saveCustom();
		// Defers while a remote image loads: shows progress and sets isSend so the image listener
		// re-enters here.
		if(needShareBitmap&&!getBitmapEnd){
			// 图片还在加载，加载结束后再发送
			showProgress("正在生成分享内容");
			isSend = true;
		}else{
			if (mBitmap != null) {
				// Writes the bitmap to bmFilePath, the file whose existence the Weibo and timeline
				// paths check.
				saveBMFile(mBitmap);
			}
			// The names compared are distinct, so at most one branch runs.
			if (methName != null) {
				if (methName.equals("messageShare")) {
					messageShare(content, shareText);
				}
				if (methName.equals("wbShare")) {
					wbShare(content, shareText,bmFilePath);
				}
				if (methName.equals("wechatShare0")) {
					wechatShare0(content, shareText,pingurl,bmFilePath);
				}
				if (methName.equals("wechatShare1")) {
					wechatShare1(content, shareText,pingurl,bmFilePath);
				}
			}
			// Clears the deferred-send flag so a later image callback does not send again.
			isSend = false;
		}
	}
	/**
	 * Prefers the customer template of mShareModelType, then the system one. With no config or no
	 * model, content keeps its previous value, which starts empty.
	 */
	private void initShareModel() {
		SystermConfig sc = UnionApplication.getSystemConfig();
		if (sc != null) {
			mShareModel = UnionApplication.getSystemConfig().getShareModel(
					mShareModelType, ShareModelSource.Custoemr);
			if (mShareModel == null) {
				mShareModel = UnionApplication.getSystemConfig().getShareModel(
						mShareModelType, ShareModelSource.System);
			}
		}
		if (mShareModel != null) {
			content = mShareModel.getContent().toString();
		}
		et_ShareModel.setText(content);
		// Puts the cursor at the end of the text.
		et_ShareModel.setSelection(content.length());
	}

	/**
	 * Empty text is never saved. An existing non-system model with the same text returns early. A
	 * system model or no model leads to a new customer model being added, so system templates are
	 * not overwritten; then the whole config is serialized and saved.
	 */
	private void saveCustom() {
		content = et_ShareModel.getText().toString();
		if (!StringUtil.isEmpty(content)) {
			if (mShareModel != null
					&& !mShareModel.getmShareModelSource().equals(
							ShareModelSource.System)) {
				if (mShareModel.getContent().equals(content)) {
					return;
				}
			} else {
				mShareModel = new ShareModel();
				mShareModel.setmShareModelSource(ShareModelSource.Custoemr);
				mShareModel.setType(mShareModelType);
				UnionApplication.getSystemConfig().getmShareModels()
						.add(mShareModel);
			}
			mShareModel.setContent(content);
			UnionApplication.saveSystemConfig(UnionApplication.getSystemConfig()
					.toString());
		}
	}
	/**
	 * 短信分享
	 */
	public void messageShare(String content, String shareText){
		// Opens the SMS composer with template text, share text and download link in the body,
		// without a recipient.
		Uri smsToUri = Uri.parse("smsto:");  
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);  
        sendIntent.putExtra("sms_body", content + shareText + "\n"+downUrl);  
        sendIntent.setType("vnd.android-dir/mms-sms");  
        startActivity(sendIntent);  
	}
	/**
	 * 分享到微信聊天界面
	 */
	public void wechatShare0(String content, String shareText,String pingurl,String filePath) {
		// Sends a text message to a WeChat chat whose text is content plus the link; the outcome
		// arrives later in onResp.
		WXTextObject textObject = new WXTextObject();
		textObject.text = content + "\n"+pingurl;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObject;
		msg.title = "标题";
        msg.thumbData =null;
        msg.description =shareText;
		final SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());//transaction字段用于唯一标识一个请求
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;// 聊天界面
		api.sendReq(req);
	}
	
	/**
	 * 分享到微信朋友圈
	 */
	public void wechatShare1(String content, String shareText,String pingurl,String filePath) {
		// Stops with a failure toast when a path is given but the saved image file does not exist.
		if(!StringUtil.isEmpty(filePath)){
			File file = new File(bmFilePath);
			if (!file.exists()) {
				Toast.makeText(context, "分享失败",
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// The image object is built from the in-memory bitmap, with pingurl as its imageUrl.
		WXImageObject imgObj = new WXImageObject(mBitmap);
		WXMediaMessage msg = new WXMediaMessage();
		imgObj.imageUrl = pingurl;
		msg.mediaObject = imgObj;
		// The thumbnail must be scaled to 150x150 before mBitmap is released, since a released
		// bitmap cannot be read.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(mBitmap, 150, 150, true);
		mBitmap = null;
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
		
		msg.title = content + "\n"+pingurl;
        msg.description =shareText;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The img prefix plus the time in milliseconds labels this transaction.
		req.transaction = "img" + System.currentTimeMillis();
		req.message = msg;
		 req.scene = SendMessageToWX.Req.WXSceneTimeline;//PYQ
		api.sendReq(req);
		// Closes this screen right after sending, unlike the chat share.
		finish();
	}

	/**
	 * 分享到微博
	 */
	public void wbShare(String content, String shareText,String filePath) {
		// Shares through an explicit intent to the Weibo client's edit screen, carrying the text
		// and the saved image file as the stream.
		File file = null;
		if(!StringUtil.isEmpty(filePath)){
			file = new File(bmFilePath);
			if (!file.exists()) {
				Toast.makeText(context, "分享失败",
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra("Kdescription", content);
		intent.putExtra(Intent.EXTRA_TEXT, content + "\n" + shareText + "\n"+downUrl);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// Replaces the static context with the Weibo package context to start its activity;
			// FLAG_ACTIVITY_NEW_TASK is required because that is not an activity context.
			context = context.createPackageContext("com.sina.weibo",
					Context.CONTEXT_IGNORE_SECURITY);
			intent.setClassName(context, "com.sina.weibo.EditActivity");
			context.startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			// A missing package or a missing activity both mean the client is absent, so both show
			// the same toast.
			Toast.makeText(context.getApplicationContext(), "您的手机没有安装新浪微博客户端",
					Toast.LENGTH_SHORT).show();
			return;
		} catch (NameNotFoundException e) {
			Toast.makeText(context.getApplicationContext(), "您的手机没有安装新浪微博客户端",
					Toast.LENGTH_SHORT).show();
			return;
		}
		
	}
	
	private static boolean saveBMFile(Bitmap mBitmap) {
		// Returns whether the save worked; gotoShare ignores the result.
		return BMapUtil.saveAsFile(mBitmap, bmFilePath);
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
		Toast.makeText(context,"分享成功！",Toast.LENGTH_LONG).show();
		LogUtil.log("WXEntryActivity", "onReq 结果:"+req);
	}
	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		LogUtil.log("WXEntryActivity", "onResp 结果"+resp);
		// Only ERR_OK counts as success; cancel and every other code show the failure toast.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			Toast.makeText(context,"分享成功！",Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context,"分享失败",Toast.LENGTH_SHORT).show();
		}
	}
}
