/*
 * Displays and edits the current user's profile: name, email, phone, sex and a round avatar.
 * Avatar changes follow two paths, and both end in sendBitmap. setFace picks a gallery image and
 * crops it to 320 px, while the popup's camera and gallery buttons crop to 250 px;
 * onActivityResult routes each result by its request code. The cropped image is held in the bitmap
 * field, compressed and uploaded, and it is drawn only when the upload listener reports
 * completion. Leaving by back key or header button may submit name, email and sex through
 * dealSubmit, whose success callback closes the screen.
 */
package com.teltalio.union.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.teltalio.p2p.yjfastpayment.ui.AddPicturePopupWindowUI;
import com.teltalio.pay.http.PayFileUpLoadListener;
import com.teltalio.pay.http.Response;
import com.teltalio.union.SexDialog;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.customview.MyImageView;
import com.teltalio.union.enity.User;
import com.teltalio.union.http.ApiListener;
import com.teltalio.union.http.ApiResponse;
import com.teltalio.union.util.HasSDCardUtil;
import com.teltalio.union.yt.R;
import com.teltalio.util.BMapUtil;
import com.teltalio.util.ImageUtils;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProfileUserInfoActivity extends BaseActivity {
    private MyImageView headImg;// 头像
    private TextView etPhone, etEmail, etName, tvSex, bank_card, phone;
    private User user;
    private byte[] photodata;
    private Bitmap bitmap;
    /**
     * Set by a returned sex choice or by a bank card result of 3; the hardware back key submits
     * only when it is true.
     */
    boolean isModify;
    private AddPicturePopupWindowUI popupWindow;
    private static String TAG = "UpdateUserinfo";
    private String Timestr;
    private HeadImgPath headPath;
    private String[] items = new String[] { "选择本地图片" };
    /* 头像名称 */
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";

    /**
     * Sex label as first shown; the header back button compares against it to detect a change.
     */
    String sexstring = "";

    /**
     * Both outcomes round the image before showing it. On failure the fallback drawable passed by
     * the loader is converted and rounded, and nothing is shown if that drawable is null.
     */
    private BitmapLoadCallBack<ImageView> callBack = new BitmapLoadCallBack<ImageView>() {
        @Override
        public void onLoadFailed(ImageView arg0, String arg1, Drawable arg2) {
            if (arg2 != null) {
                Bitmap icon = BMapUtil.drawableToBitamp(arg2);
                Bitmap su = BMapUtil.toRoundBitmap(icon);
                arg0.setImageBitmap(su);
            }
        }

        @Override
        public void onLoadCompleted(ImageView arg0, String arg1, Bitmap arg2,
                BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
            putHeadLogo(arg2);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.updateuser;
    }

    public static void lanuch(Context context) {
        Intent intent = new Intent(context, ProfileUserInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        super.setTitle("个人信息");
        user = UnionApplication.getCurrentUser();
        findViewById(R.id.profile_info_head).setOnClickListener(this);
        etName = (TextView) findViewById(R.id.up_name);
        etPhone = (TextView) findViewById(R.id.up_phone);
        etEmail = (TextView) findViewById(R.id.up_email);
        tvSex = (TextView) findViewById(R.id.up_sex);
        tvSex.setOnClickListener(this);
        bank_card = (TextView) findViewById(R.id.bank_card);
        bank_card.setOnClickListener(this);
        phone = (TextView) findViewById(R.id.phone);
        headImg = (com.teltalio.union.customview.MyImageView) findViewById(R.id.headImg);
        headImg.setOnClickListener(this);
        etName.setText(user.getName());
        etEmail.setText(user.getEmail());
        String.format(getResources().getString(R.string.upd_phone), user.getUserAccount());
        phone.setText(user.getMobilePhone());
        String nubs = user.getMobilePhone();
        etPhone.setText(StringUtil.mobilePhoneAddSymbol(nubs));
        // Sex code "0" shows 女 and any other value shows 男; dealSubmit maps back the same way, 女
        // to "0" and everything else to "1".
        tvSex.setText(user.getSex().equals("0") ? "女" : "男");
        sexstring = tvSex.getText().toString().trim();
        ImageUtils.getInstace(this).display(headImg, user.getHeadPhoto(),
                callBack);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_info_head:
                setFace();
                break;

            case R.id.up_sex: {
                Intent intent = new Intent(ProfileUserInfoActivity.this,
                        SexDialog.class);
                intent.putExtra("sex", tvSex.getText().toString());
                // The sex dialog reuses TO_SELECT_PHOTO as its request code, and onActivityResult
                // reads the "sex" extra under that code.
                startActivityForResult(intent, TO_SELECT_PHOTO);
                break;
            }
            case R.id.bank_card: {// 银行卡
                startActivityForResult(new Intent(this, BankCardActivity.class),
                        10);
                break;
            }

            case R.id.header_left: // 返回
                // Submits only when the sex label differs from the one shown at start; edits to
                // name or email alone do not trigger a submit from this button.
                if (!sexstring.equals(tvSex.getText().toString().trim())) {
                    dealSubmit();
                } else
                    doBack();
                break;

            case R.id.headImg:
                startAnimation();
                break;

            // The popup buttons start the 250 px crop path through PHOTO_REQUEST_CAMERA or
            // PHOTO_REQUEST_GALLERY.
            case R.id.btn_take_photo:

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                camera();
                break;
            case R.id.btn_pick_photo:
                gallery();
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;

            default:
                break;
        }
    }

    /* 请求码 */
    private static final int CAMERA_REQUEST_CODE = 1;// 相机
    /**
     * Codes 0 to 2 belong to the setFace flow, 3 to the sex dialog, 5 to 7 to the popup flow and
     * 10 to the bank card screen. Each must stay distinct, because onActivityResult routes results
     * by these values alone.
     */
    private static final int IMAGE_REQUEST_CODE = 0;// 本地相册
    private static final int RESULT_REQUEST_CODE = 2;
    public static final int TO_SELECT_PHOTO = 3;

    private File tempFile;

    private static final int PHOTO_REQUEST_CAMERA = 5;// 相机
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
    private static final int PHOTO_REQUEST_GALLERY = 6;// 相册
    private static final int PHOTO_REQUEST_CUT = 7;

    public void gallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");// 选择图片
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    public void camera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With external storage mounted, the camera writes its output to temp_photo.jpg, which the
        // PHOTO_REQUEST_CAMERA case then crops. Without it no output file is requested.
        if (hasSdcard()) {
            intent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory(), PHOTO_FILE_NAME)));
        }
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }

    private void startAnimation() {
        if (popupWindow == null)
            popupWindow = new AddPicturePopupWindowUI(this, this);
        // The popup is built once and reused, and is shown at the bottom centre, anchored on the
        // bank card view.
        popupWindow.showAtLocation((View) findViewById(R.id.bank_card),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    protected void doLeft() {
        // Always submits before the base handling, whether or not anything changed.
        dealSubmit();
        super.doLeft();
    }

    private void setFace() {
        new AlertDialog.Builder(this)
                .setTitle("设置头像")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intentFromGallery = null;
                        // Only one item exists, so index 0 is the sole choice. It opens a
                        // GET_CONTENT picker whose result arrives under IMAGE_REQUEST_CODE.
                        switch (which) {
                            case 0:
                                intentFromGallery = new Intent();
                                intentFromGallery.setType("image/*"); // 设置文件类型
                                intentFromGallery
                                        .setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(intentFromGallery,
                                        IMAGE_REQUEST_CODE);
                                break;
                        }

                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are dropped for every request code before routing, but super still
        // receives them.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    startPhotoZoom(data.getData());
                    break;
                case CAMERA_REQUEST_CODE:
                    if (HasSDCardUtil.hasSdcard()) {
                        File tempFile = new File(
                                Environment.getExternalStorageDirectory() + IMAGE_FILE_NAME);
                        startPhotoZoom(Uri.fromFile(tempFile));
                    } else {
                        Toast.makeText(ProfileUserInfoActivity.this, "未找到存储卡，无法存储照片！", 1).show();
                    }
                    break;
                case RESULT_REQUEST_CODE:
                    if (data != null) {
                        getImageToView(data);
                    }
                    break;
                case TO_SELECT_PHOTO:
                    isModify = true;
                    tvSex.setText(data.getStringExtra("sex"));
                    break;
                case PHOTO_REQUEST_CAMERA:
                    if (hasSdcard()) {
                        tempFile = new File(Environment.getExternalStorageDirectory(),
                                PHOTO_FILE_NAME);
                        crop(Uri.fromFile(tempFile));
                    } else {
                        Toast.makeText(ProfileUserInfoActivity.this, "未找到存储卡，无法存储照片！",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case PHOTO_REQUEST_GALLERY:
                    if (data != null) {
                        Uri uri = data.getData();
                        crop(uri);
                    }
                    break;
                case PHOTO_REQUEST_CUT:
                    // The crop action returns the small bitmap in the "data" extra because
                    // return-data is true. A missing extra leaves the current avatar unchanged.
                    Bitmap cropped = data == null ? null : (Bitmap) data.getParcelableExtra("data");
                    if (cropped != null) {
                        bitmap = cropped;
                        sendBitmap();
                    }
                    break;
                case 10:// 修改银行卡返回
                    // The bank card screen reports a change with result code 3; other codes leave
                    // isModify as it was.
                    if (resultCode == 3) {
                        isModify = true;
                    }
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void startPhotoZoom(Uri uri) {
        // Asks the system crop action for a 1:1 square scaled to 320×320 and returned inline as
        // "data". The result comes back under RESULT_REQUEST_CODE and is read by getImageToView.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    private void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            if (photo != null) {
                bitmap = photo;
                sendBitmap();
            }
        }
    }

    @SuppressLint("NewApi")
    private void dealSex() {
        final String[] items = new String[] {
                "男", "女"
        };
        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle("性别")
                .setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tvSex.setText(items[which]);

                    }
                }).show();
    }

    /**
     * Same crop request as startPhotoZoom, but at 250×250 with JPEG output and no face detection;
     * it answers under PHOTO_REQUEST_CUT.
     */
    private void crop(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // 裁剪框的比例，1：1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);

        intent.putExtra("outputFormat", "JPEG");// 图片格式
        intent.putExtra("noFaceDetection", true);// 取消人脸识别
        intent.putExtra("return-data", true);
        // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    private boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends name and email from the text views, sex as "0" or "1", and the stored birthday and ids
     * unchanged. A response with flag 0 shows the server message and keeps the screen open. Any
     * other flag closes the screen through doBack and toasts success. Errors only show a toast.
     */
    private void dealSubmit() {
        String userAccount = UnionApplication.getCurrentUser().getUserAccount();
        String name = etName.getText().toString();// 昵称
        String birth = user.getBirthday();// 生日
        String email = etEmail.getText().toString();// 邮箱
        String s = tvSex.getText().toString().equals("女") ? "0" : "1";
        getApi().updateUserInfo(UnionApplication.getCurrentUser().getMemberID(), UnionApplication.getBusinessAreaAccountID(),
                UnionApplication.getBusinessAreaID(), name, email,
                user.getIds(), s, birth, new ApiListener() {

                    @Override
                    public void onStart() {
                        showProgress("正在更新数据...");
                    }

                    @Override
                    public void onError(Object err) {
                        cancelProgress();
                        if (err != null) {
                            showToastMessage(err.toString());
                        }
                    }

                    @Override
                    public void onCompelete(Object responseInfo) {
                        cancelProgress();
                        ApiResponse mResponse = (ApiResponse) responseInfo;
                        if (mResponse.flag == 0) {
                            showToastMessage(mResponse.errorMessage);
                        } else {
                            doBack();
                            showToastMessage("修改成功!");
                        }
                    }
                });
    }

    /**
     * 发送bitamp到服务中心
     */
    private void sendBitmap() {
        String userAccount = UnionApplication.getCurrentUser().getUserAccount();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // compressImage lowers JPEG quality until the data is under about 100 KB, then decodes it.
        // The decoded bitmap is re-encoded here as PNG, which is lossless and ignores the quality
        // of 100, so the upload size depends on the decoded pixels, not on the JPEG size.
        compressImage(bitmap).compress(Bitmap.CompressFormat.PNG, 100, b);// 把压缩后的数据存放到baos中
        photodata = b.toByteArray();
        // The upload runs asynchronously; mUploadListener draws the avatar only on completion.
        getApi().sendbyte(UnionApplication.getBusinessAreaID(), photodata, "send", mUploadListener);
    }

    private PayFileUpLoadListener mUploadListener = new PayFileUpLoadListener() {

        @Override
        public void onTransferred(String mFileUrl, long num) {
        }

        @Override
        public void onStart(String mFileUrl, long mFileTotal) {
        }

        @Override
        public void onError(String mFileUrl, String err) {
        }

        @Override
        public void onCompelete(String mFilePath, Response mResponse) {
            // Draws the bitmap field as it is at completion time. The start, progress and error
            // callbacks do nothing, so a failed upload leaves the old avatar on screen.
            putHeadLogo(bitmap);
        }
    };

    private void putHeadLogo(Bitmap bitmap) {
        // Every avatar, loaded or uploaded, passes through BMapUtil.toRoundBitmap before display.
        Bitmap su = BMapUtil.toRoundBitmap(bitmap);
        headImg.setImageBitmap(su);
    }

    int resultCodeInt = -100;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean b = true;
        // Acts on the first non-UP back event, ignores its repeats, and consumes them by returning
        // true. The UP event goes to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() != KeyEvent.ACTION_UP) {// 是否返回键
            if (event.getRepeatCount() > 0)
                return true;
            // Here isModify decides, not the sex comparison, so a back key after only a bank card
            // change still submits.
            if (isModify)
                dealSubmit();
            else
                doBack();
        } else {
            b = super.dispatchKeyEvent(event);
        }
        return b;
    }

    /**
     * 压缩图片
     *
     * @param image
     * @return
     */
    private Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // Loops while the size in whole kilobytes exceeds 100, that is at 103,424 bytes or more.
        // The first pass repeats quality 100, and later passes use 90, 80 and so on. For example,
        // if quality 90 gives 120 KB and quality 80 gives 80 KB, the loop runs three times and
        // keeps the quality-80 data.
        while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果图片大于100kb,则压缩图片质量
            baos.reset(); // 重置baos即清空baos

            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10; // 每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(
                baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        // Decoding yields a new bitmap carrying the chosen quality loss; the caller receives it
        // instead of the original image.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片

        return bitmap;
    }

    /**
     * Serializable holder for one path string, built empty or with the path.
     */
    static class HeadImgPath implements Serializable {
        private String headImgPath;

        public HeadImgPath() {
        }

        public HeadImgPath(String headImgPath) {
            setHeadImgPath(headImgPath);
        }

        public String getHeadImgPath() {
            return headImgPath;
        }

        public void setHeadImgPath(String headImgPath) {
            this.headImgPath = headImgPath;
        }
    }

    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd");
    private Date d = new Date();

    /**
     * Writes the picked date into d. Date counts years from 1900, so 1990 is stored as 90, and
     * both DatePicker and Date use zero-based months, with 0 as January. It then logs Timestr, not
     * the picked date.
     */
    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            d.setYear(year - 1900);
            d.setMonth(monthOfYear);
            d.setDate(dayOfMonth);
            String str = Timestr;
            LogUtil.log(TAG, str);
        }
    };
}
