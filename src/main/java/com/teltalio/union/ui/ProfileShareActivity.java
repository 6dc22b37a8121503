/*
 * Shows a QR code for the current user's promotion link and lets them share it to WeChat. initView
 * picks a file path and renders the default code. Each radio change rebuilds the link and the code
 * through setBitmap, which also writes a 180×180 copy to that path. The share dialog passes the
 * current link (url1) and the saved image path to WXEntryActivity, so both always match the code
 * on screen.
 */
package com.teltalio.union.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teltalio.model.BusinessAreaSetting;
import com.teltalio.systemdefine.Define;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.wxapi.WXEntryActivity;
import com.teltalio.union.yt.R;
import com.teltalio.util.BMapUtil;
import com.teltalio.util.LogUtil;
import com.teltalio.util.QRCUtil;

public class ProfileShareActivity extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener {
    private final static String TAG = "ProfileShareActivity";
    private ImageView iv_qr;
    private TextView profile_text;
    /**
     * Starting value only; initView replaces it with the screen width, so the QR is a square as
     * wide as the display.
     */
    private int w = 720;// 二维码图片大小
    private Bitmap bm = null;
    private String selfPromotionID = null;// 自己的会员号
    private ShareDialog shareDialog;// 分享弹框
    private static String QRName = "shareQR.png";
    /**
     * Static, so every instance sees the path chosen by the latest initView; each setBitmap call
     * overwrites the same file.
     */
    private static String bmFilePath = "";
    /**
     * Thumbnail buffer allocated on the first save and redrawn for every later code.
     */
    private Bitmap mBitmap = null;
    private String url1 = "";

    protected int getLayoutId() {
        return R.layout.profile_share;
    }

    @Override
    protected void initView() {
        setTitle("我要推广");
        iv_qr = (ImageView) findViewById(R.id.profile_qr);
        profile_text = (TextView) findViewById(R.id.profile_text);
        w = UnionApplication.SCREEN_WIDTH;
        RadioGroup select = (RadioGroup) findViewById(R.id.profile_rg_title);
        select.setOnCheckedChangeListener(this);
        findViewById(R.id.profile_tv_share).setOnClickListener(this);
        selfPromotionID = UnionApplication.getCurrentUser().getBAInfo().getSelfPromotionID();
        // Uses external storage when it is mounted, otherwise the app's private files directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            bmFilePath = Environment.getExternalStorageDirectory() + "/" + QRName;
        } else {
            bmFilePath = this.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + QRName;
        }
        // Renders the promoter-code variant at startup so the image, url1 and the saved file are
        // set before the share button is pressed.
        setBitmap(true);
    }

    /**
     * seleProfile true builds the phone.html promoter link; false builds the apppromotion.html
     * download link. Both carry the same query, e.g.
     * "<mallurl>/union/phone.html?PromotionID=123&BusinessAreaID=9". The code is encoded at w×w
     * pixels, saved as the share thumbnail and shown as the view background.
     */
    private void setBitmap(boolean seleProfile) {
        BusinessAreaSetting bas = UnionApplication.getBusinessAreaSetting();
        if (seleProfile) {
            url1 = getString(R.string.mallurl) + "/union/phone.html?"
                    + "PromotionID=" + selfPromotionID + "&BusinessAreaID="
                    + UnionApplication.getBusinessAreaID();
            LogUtil.log(TAG, "url1;" + url1);
            bm = QRCUtil.CreateQRCCode(url1, w, w);
            profile_text.setText("推广人号码：" + selfPromotionID);
        } else {
            url1 = getString(R.string.mallurl) + "/union/apppromotion.html?"
                    + "PromotionID=" + selfPromotionID + "&BusinessAreaID="
                    + UnionApplication.getBusinessAreaID();
            LogUtil.log(TAG, "url1;" + url1);
            bm = QRCUtil.CreateQRCCode(url1, w, w);
            profile_text.setText("手机扫描二维码\n直接进入软件下载");
        }
        // Saved before display, so the file on disk always matches url1 when a share starts.
        saveBtimap(bm);
        iv_qr.setBackgroundDrawable(new BitmapDrawable(bm));
    }

    /**
     * 生成分享用的图片
     */
    private void saveBtimap(Bitmap bm) {
        if (mBitmap == null) {
            mBitmap = Bitmap.createBitmap(180, 180, Bitmap.Config.RGB_565);
        }
        // -1 is 0xFFFFFFFF, opaque white, which wipes the previous code before the new one is
        // drawn.
        mBitmap.eraseColor(-1);
        // 初始化画布绘制的图像到icon上
        Canvas mCanvas = new Canvas(mBitmap);
        // The source rect covers the whole QR and the destination the whole buffer, so the code is
        // scaled down: a 1080 px code becomes 180 px, one sixth.
        mCanvas.drawBitmap(bm, new Rect(0, 0, bm.getWidth(), bm.getHeight()),
                new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), null);
        BMapUtil.saveAsFile(mBitmap, bmFilePath);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.profile_tv_share) {
            BusinessAreaSetting bs = UnionApplication.getBusinessAreaSetting();
            // Sharing is refused only when settings exist but the static WXAppID is null; with
            // null settings the dialog still opens.
            if (bs != null && BusinessAreaSetting.WXAppID == null) {
                showMsg("该会员不支持分享功能");
            } else {
                showShareDialog();
            }
        }
        // BaseActivity receives every click afterwards, the share button included.
        super.onClick(v);
    }

    private void showShareDialog() {
        // Each tap builds a new dialog; the field keeps the latest one so the listener can dismiss
        // it.
        shareDialog = new ShareDialog(this, R.style.CustomProgressDialog,
                new ShareDialog.ShareDialogListener() {
                    String shareText = "我的推广人号码:" + selfPromotionID;

                    @Override
                    public void onClick(View v) {
                        try {
                            // Set before the switch, so even the cancel button marks the next
                            // WeChat entry as a promotion share.
                            WXEntryActivity.mShareModelType = Define.ShareModelType.Promertion;
                            switch (v.getId()) {
                                case R.id.share_cancel:
                                    shareDialog.dismiss();
                                    break;
                                case R.id.share_wechat0:
                                    if (shareDialog != null)
                                        shareDialog.dismiss();
                                    // The two WeChat buttons differ only by the tag "wechatShare0"
                                    // or "wechatShare1". Both send the promoter text, the current
                                    // url1 and the saved thumbnail path.
                                    WXEntryActivity.launch(ProfileShareActivity.this,
                                            shareText, url1, "wechatShare0", "",
                                            bmFilePath);
                                    break;
                                case R.id.share_wechat1:
                                    if (shareDialog != null)
                                        shareDialog.dismiss();
                                    WXEntryActivity.launch(ProfileShareActivity.this,
                                            shareText, url1, "wechatShare1", "",
                                            bmFilePath);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        // Window attributes are changed before show, so the dialog appears docked at the bottom at
        // full screen width.
        shareDialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        shareDialog.getWindow().getAttributes().width = UnionApplication.SCREEN_WIDTH;
        shareDialog.setTitle("分享到");
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.show();
        shareDialog.setSinaGone();
        shareDialog.setMsgGone();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only these two ids regenerate the code; any other id keeps the current image and link.
        if (checkedId == R.id.profile_code) {
            setBitmap(true);
        } else if (checkedId == R.id.profile_down) {
            setBitmap(false);
        }
    }
}
