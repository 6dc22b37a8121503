/*
 * Lets the user edit a share template and send it by SMS, WeChat (friend or timeline) or Weibo,
 * with the channel picked by the methName extra. A launch overload records the caller as the
 * static context and passes extras. initView reads them, picks the preview image and computes
 * bmFilePath. onResume fills the edit box from the stored template. The right button runs
 * gotoShare, which saves an edited template, then either waits for a remote image through the
 * isSend/getBitmapEnd handshake with mImageListener or writes the bitmap to bmFilePath and calls
 * the matching share method.
 */
package com.teltalio.union.ui;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.teltalio.model.ShareModel;
import com.teltalio.systemdefine.Define;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.image.ImageManager;
import com.teltalio.union.yt.R;
import com.teltalio.util.BMapUtil;
import com.teltalio.util.StringUtil;

import java.io.File;

public class ShareModelActivity extends BaseActivity{
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String DebugAPP_ID = "YOUR_DEBUG_WECHAT_APP_ID";
	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String DebugAPP_KEY = "YOUR_DEBUG_WEIBO_APP_KEY";
	
	private EditText et_ShareModel;
	private ImageView ivShareModel;
	private TextView tvShareModel;

	private String methName = "a"; 
	private String content="";
	private String shareText="";
	private String downUrl="";
	
	private String imageUrl;
	private String imagePath;

	private ShareModel mShareModel = null;
	private String pingurl ="";


	/**
	 * Shared by every instance: each launch overload sets it to the caller, and initView sets it
	 * to this activity only when it is still null; every share method starts its activity through
	 * it.
	 */
	private static Context context;
	private static String LGName="shareLG.png";
	/**
	 * The one file all image shares read; initView recomputes it, and gotoShare overwrites it with
	 * mBitmap just before dispatching.
	 */
	private static String bmFilePath = "";
	private static Bitmap mBitmap = null;
	
	/**
	 * Static, so the type set here applies to every later share screen until changed;
	 * initShareModel and saveCustom both key templates by it.
	 */
	public static Define.ShareModelType mShareModelType = Define.ShareModelType.Promertion;
	
	/**
	 * Only this overload passes pingurl and imagePath; the shorter overloads leave those extras
	 * absent, so initView reads them back as null.
	 */
	public static void launch(Context context,String shareText,String pingurl,String methName,String imageUrl,String imagePath){
		ShareModelActivity.context = context;
		Intent intent = new Intent(context,ShareModelActivity.class);
		intent.putExtra("shareText", shareText);
		intent.putExtra("methName", methName);
		intent.putExtra("imageUrl", imageUrl);
		intent.putExtra("pingurl", pingurl);
		intent.putExtra("imagePath", imagePath);
		context.startActivity(intent);
	}
	
	public static void launch(Context context,String shareText,String methName,String imageUrl){
		ShareModelActivity.context = context;
		Intent intent = new Intent(context,ShareModelActivity.class);
		intent.putExtra("shareText", shareText);
		intent.putExtra("methName", methName);
		intent.putExtra("imageUrl", imageUrl);
		context.startActivity(intent);
	}
	
	public static void launch(Context context,String shareText,String methName){
		ShareModelActivity.context = context;
		Intent intent = new Intent(context,ShareModelActivity.class);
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
		// Download link appended to SMS and Weibo text, built from the logged-in user's business
		// area.
		downUrl = "http://api.union.example:1800/WEB/register/download.html?&BusinessAreaID="+UnionApplication.getCurrentUser().getBusinessAreaID();
		
		Intent intent = getIntent();
		shareText = intent.getStringExtra("shareText");
		methName = intent.getStringExtra("methName");
		pingurl = intent.getStringExtra("pingurl");
		imageUrl = intent.getStringExtra("imageUrl");
		imagePath = intent.getStringExtra("imagePath");
		setRight("发送");
		
		et_ShareModel = (EditText) findViewById(R.id.et_sharemodel);
		ivShareModel = (ImageView) findViewById(R.id.iv_sharemodel);
		tvShareModel = (TextView) findViewById(R.id.tv_sharemodel);

		if (context == null)
			context = this;
		// With external storage mounted the image goes to the storage root, otherwise into the
		// app's private files directory; both use the same file name.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			bmFilePath = Environment.getExternalStorageDirectory() + "/" + LGName;
		} else {
			bmFilePath = context.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + LGName;
		}
		
		// Image source precedence is local file, then remote URL, then the bundled logo. Only the
		// URL branch is asynchronous, so only it clears getBitmapEnd and makes gotoShare wait.
		if(!StringUtil.isEmpty(imagePath)){
			
			mBitmap = BitmapFactory.decodeFile(imagePath);
			
			ivShareModel.setImageBitmap(mBitmap);
		}else if(!StringUtil.isEmpty(imageUrl)){
			needShareBitmap = true;
			getBitmapEnd = false;
			ImageManager.getInstace(this).display(mImageListener, imageUrl, 80, 80);
			
		}else{
			needShareBitmap = false;
			BitmapDrawable bd = (BitmapDrawable) context.getResources().getDrawable(R.drawable.logo);
			mBitmap = bd.getBitmap();
			
			ivShareModel.setImageBitmap(mBitmap);
		}
		
		tvShareModel.setText(shareText);
	}
	
	@Override
	protected void onResume() {
		
		// Runs on every resume, so returning from a share target refills the edit box from the
		// stored template; edits persist only because saveCustom stores them before sharing.
		initShareModel();
		
		super.onResume();
	}
	
	@Override
	protected void doRight() {
		gotoShare();
		super.doRight();
	}
	
	/**
	 * Handshake for a remote image: needShareBitmap marks that one was requested, getBitmapEnd
	 * that the request finished (with or without a bitmap), and isSend that a share is waiting for
	 * it.
	 */
	private boolean isSend = false;
	private boolean needShareBitmap = false;
	private boolean getBitmapEnd = true;
	
	private void gotoShare(){
		// Runs first so content holds the current edit box text even when saveCustom returns
		// without saving.
		saveCustom();
		
		// 图片仍在加载时先等待，加载结束后再分享
		if(needShareBitmap && !getBitmapEnd){
			showProgress("正在生成分享内容");
			// Tells mImageListener to call gotoShare again when the load ends; by then
			// getBitmapEnd is true, so the second pass reaches the else branch and shares.
			isSend = true;
		}else{
			// Only a non-null bitmap is written; otherwise the share methods use whatever file
			// already sits at bmFilePath.
			if(mBitmap!=null)
				saveBMFile(mBitmap);
			// methName must equal one of these four strings; any other value sends nothing but
			// still clears isSend.
			if(methName.equals("messageShare")){
				messageShare(content,shareText);
			}else if(methName.equals("wbShare")){
				wbShare(content,shareText,bmFilePath);		
			}else if(methName.equals("wechatShare0")){
				wechatShare0(content,shareText,pingurl,bmFilePath);		
			}else if(methName.equals("wechatShare1")){
				wechatShare1(content,shareText,pingurl,bmFilePath);		
			}
			isSend = false;
		}
	}

	/**
	 * Renders the sharing layout into an ARGB bitmap of its current size and writes it to
	 * bmFilePath; the view must already be laid out, as a zero width or height makes createBitmap
	 * throw.
	 */
	private void saveScreen(){
		View view = findViewById(R.id.ly_sharemodel);
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		
		BMapUtil.saveAsFile(bitmap,bmFilePath);
	}
	
	/**
	 * Receives the remote image from the URL branch of initView; both callbacks close the progress
	 * dialog, mark the load finished and resume a pending share.
	 */
	private ImageLoader.ImageListener mImageListener = new ImageLoader.ImageListener() {
		
		@Override
		public void onErrorResponse(VolleyError error) {
			
			cancelProgress();
			
			getBitmapEnd = true;
			
			if(isSend)
				gotoShare();
		}
		
		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			
			// Volley reports an uncached image first with isImmediate true and a null bitmap; that
			// call is skipped so the flags change only when the real response or an error arrives.
			if (isImmediate && response.getBitmap() == null)
				return;
			
			cancelProgress();
			
			mBitmap = response.getBitmap();
			
			getBitmapEnd = true;
			
			ivShareModel.setImageBitmap(mBitmap);
			
			if(isSend)
				gotoShare();
		}
	};
	
	/**
	 * A customer template of the current type wins over the system one; if neither exists, content
	 * keeps its previous value, initially empty. The cursor is placed at the end of the text.
	 */
	private void initShareModel(){
		mShareModel = UnionApplication.getSystemConfig().getShareModel(mShareModelType, Define.ShareModelSource.Custoemr);
		if(mShareModel==null)
			mShareModel = UnionApplication.getSystemConfig().getShareModel(mShareModelType, Define.ShareModelSource.System);
		if(mShareModel!=null)
			content = mShareModel.getContent().toString();
		
		et_ShareModel.setText(content);
		et_ShareModel.setSelection(content.length());
	}
	
	private void saveCustom(){
		content = et_ShareModel.getText().toString();
		// Nothing is stored when the box is empty or its text equals the current template's, so
		// repeated sends do not rewrite the config.
		if(StringUtil.isEmpty(content) || (mShareModel!=null && mShareModel.getContent().equals(content)))
			return;
		
		// A system template is never edited in place: a new customer template is created and
		// appended to the config's list, and the edit goes there instead.
		if(mShareModel==null || mShareModel.getmShareModelSource().equals(Define.ShareModelSource.System)){
			mShareModel = new ShareModel();
			mShareModel.setmShareModelSource(Define.ShareModelSource.Custoemr);
			mShareModel.setType(mShareModelType);
			UnionApplication.getSystemConfig().getmShareModels().add(mShareModel);
		}
		
		mShareModel.setContent(content);
		
		// The whole system config is serialised through toString and saved, so the new customer
		// entry is available to later screens.
		UnionApplication.saveSystemConfig(UnionApplication.getSystemConfig().toString());
	}
	
	// 短信分享
	public void messageShare(String content,String shareText) {
		Uri smsToUri = Uri.parse("smsto:");// 联系人地址
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		// With content "Hi " and shareText "offer", the message body is "Hi offer", a newline,
		// then downUrl.
		sendIntent.putExtra("sms_body",content+shareText+"\n"+downUrl);// 短信内容
		
		sendIntent.setType("vnd.android-dir/mms-sms");
		context.startActivity(sendIntent);
	}

	// 微信分享给朋友
	public void wechatShare0(String content,String shareText,String pingurl,String filePath) {
		WXAPIFactory.createWXAPI(this, null);
		
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT,"分享");
		// Sends text only, made of content, a newline and pingurl; no image is attached on this
		// path.
		intent.putExtra(Intent.EXTRA_TEXT, content+"\n"+pingurl);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("Kdescription", content);
		intent.setType("text/*");
		
		try {
			// Targets WeChat's send-to-friend screen by explicit component; if WeChat is absent,
			// startActivity throws ActivityNotFoundException and the user sees a not-installed
			// toast.
			ComponentName comp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareImgUI");
			intent.setComponent(comp);
			context.startActivity(intent);
		}catch (ActivityNotFoundException e) {
			Toast.makeText(context.getApplicationContext(), "您的手机没有安装微信客户端", Toast.LENGTH_SHORT).show();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	// 微信分享到朋友圈
	public void wechatShare1(String content,String shareText,String pingurl,String filePath) {
		
		File localFile = null;
		boolean hasBitmap = false;
		
		// A non-empty filePath means an image is expected, and the check uses bmFilePath; if that
		// file is missing, the share is abandoned with a failure toast rather than sent as text.
		if(!StringUtil.isEmpty(filePath)){
			localFile = new File(bmFilePath);
			if(!localFile.exists()){
				Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
				return;
			}else
				hasBitmap = true;
		}
		
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT, content);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("Kdescription", content);
		
		// With a verified file the intent carries it as EXTRA_STREAM with an image type; otherwise
		// it goes out as plain text.
		if(hasBitmap){
			intent.setType("image/*"); 
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(localFile));
		}else
			intent.setType("text/*");
		
		try {
			ComponentName comp = new ComponentName("com.tencent.mm",
					"com.tencent.mm.ui.tools.ShareToTimeLineUI");
			intent.setComponent(comp);
			context.startActivity(intent);
		}catch (ActivityNotFoundException e) {
			Toast.makeText(context.getApplicationContext(), "您的手机没有安装微信客户端", Toast.LENGTH_SHORT).show();
		}
	}

	// 新浪微博分享
	public void wbShare(String content,String shareText,String filePath) {
		
		File localFile = null;
		// As in wechatShare1, a non-empty filePath requires the file at bmFilePath to exist before
		// anything is sent.
		if(!StringUtil.isEmpty(filePath)){
			localFile = new File(bmFilePath);
			if(!localFile.exists()){
				Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		
		// Unlike wechatShare1, the type is always image and EXTRA_STREAM is always set, and the
		// text adds shareText and downUrl after content.
		intent.setType("image/*");
		intent.putExtra("Kdescription", content);
		intent.putExtra(Intent.EXTRA_TEXT, content+"\n"+shareText+"\n"+downUrl);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(localFile));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		
		try {
			// The Weibo package context is used only to name its EditActivity; a missing package
			// raises NameNotFoundException, which shows the same not-installed toast as
			// ActivityNotFoundException.
			context = context.createPackageContext("com.sina.weibo",Context.CONTEXT_IGNORE_SECURITY);
			intent.setClassName(context, "com.sina.weibo.EditActivity");
			context.startActivity(intent);
		} catch (ActivityNotFoundException | PackageManager.NameNotFoundException e) {
			Toast.makeText(context.getApplicationContext(), "您的手机没有安装新浪微博客户端",Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * Writes to the shared bmFilePath and returns BMapUtil's result.
	 */
	private static boolean saveBMFile(Bitmap mBitmap){
        return BMapUtil.saveAsFile(mBitmap,bmFilePath);
    }

	
	
}
