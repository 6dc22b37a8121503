/*
 * Shows one merchant's profile. The merchant id arrives as an intent extra; initView binds the
 * views and calls getData, which fetches the merchant using the user's member id and current
 * location. On success, putInfo fills the header, rebate rows, contacts and photo grid, then
 * starts the coupon fragment and the comments request, whose callback draws rows through
 * putCommentes. A failed or empty merchant fetch closes the screen. Taps go through onClick to
 * other screens, to a call prompt that reads phonestr, or, for logged-in users, to a share dialog
 * built from mCustomer.
 */
package com.teltalio.union.ui.customer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.teltalio.model.Customer;
import com.teltalio.systemdefine.Define;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.enity.Comment;
import com.teltalio.union.http.ApiListener;
import com.teltalio.union.http.ApiResponse;
import com.teltalio.union.image.ImageManager;
import com.teltalio.union.login.LoginActivity;
import com.teltalio.union.ui.BaseFragmentActivity;
import com.teltalio.union.ui.ShareDialog;
import com.teltalio.union.wxapi.WXEntryActivity;
import com.teltalio.union.yt.R;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * mCustomer stays null until getData succeeds, so every handler that reads it (map, intro, share,
 * photo taps) depends on that load having finished.
 */
public class CustomerActivity extends BaseFragmentActivity {

	private TextView tvCustomerName;
	private TextView tvCoupon;
	private TextView tvReturnCredit;
	private TextView tvReturnCashCredit;
	private TextView tvMobilePhone;
	private TextView tvTel;
	private TextView tvEmail;
	private TextView tvAddr;

	private LinearLayout llComments;
	private FrameLayout frame;
	private TextView tvCommercialTime;
	private TextView tvCommentTotal;
	private TextView tvCouponTotal;
	private ImageView facePhoto;
	private GridView gvPhoto;
	private TextView tvDetail;

	private String customerID;
	private Customer mCustomer;
	private String tag = "CustomerActivity";

	private CouponsMerchantFragment couponsFragment;
    /**
     * Holds the number chosen in onClick; dialog reads it only when confirmed, so the last tapped
     * number is the one dialed.
     */
    String phonestr="";
	/**
	 * Starts CustomerNewActivity rather than this class, passing the id under the same
	 * "customerID" key that initView reads.
	 */
	public static void launch(Context context, String customerID) {
        Intent intent=new Intent(context,CustomerNewActivity.class);
		intent.putExtra("customerID", customerID);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.customer;
	}

	@Override
	protected void doRight() {
		if (UnionApplication.isLogin()) {
			showShareDialog();
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	@Override
	protected void initView() {
		setTitle("商户简介");
		setRight(R.drawable.icon_share_logo);
		// The id is used as it stands; a missing extra yields null, which is passed on to both
		// requests and the fragment.
		customerID = getIntent().getStringExtra("customerID");

		tvCustomerName = (TextView) findViewById(R.id.customer_customerName);
		tvCoupon = (TextView) findViewById(R.id.customer_coupon);

		tvReturnCredit = (TextView) findViewById(R.id.customer_returncredit);
		tvReturnCashCredit = (TextView) findViewById(R.id.customer_returncashcredit);

		tvMobilePhone = (TextView) findViewById(R.id.customer_info_mobilePhone);
		tvMobilePhone.setOnClickListener(this);
		tvTel = (TextView) findViewById(R.id.customer_info_tel);
		tvTel.setOnClickListener(this);
		tvEmail = (TextView) findViewById(R.id.customer_info_email);
		tvAddr = (TextView) findViewById(R.id.customer_info_addr);

		llComments = (LinearLayout) findViewById(R.id.customer_comments);
		frame = (FrameLayout) findViewById(R.id.customer_content);
		tvCommercialTime = (TextView) findViewById(R.id.customer_commercialTime);
		tvCommentTotal = (TextView) findViewById(R.id.customer_comment_total);
		tvCommentTotal.setOnClickListener(this);
		findViewById(R.id.customer_couponlist_more).setOnClickListener(this);
		findViewById(R.id.customer_intro_more).setOnClickListener(this);
		tvCouponTotal = (TextView) findViewById(R.id.customer_couponlist_title);
		tvCouponTotal.setOnClickListener(this);
		facePhoto = (ImageView) findViewById(R.id.customer_image);
		gvPhoto = (GridView) findViewById(R.id.customer_photolist);
		tvDetail = (TextView) findViewById(R.id.customer_intro);
		
		findViewById(R.id.customer_comment).setOnClickListener(this);
		findViewById(R.id.customer_map).setOnClickListener(this);
		findViewById(R.id.customer_comment_more).setOnClickListener(this);

		// Runs last because the callbacks write into the views bound above.
		getData();
	}

	private void getData() {
		// E6 values are integer degrees times a million, e.g. latitudeE6 39915000 / 1E6 gives
		// "39.915"; without a fix both coordinates are sent as empty strings.
		GeoPoint mGeoPoint = UnionApplication.onGetLocationAdrress().getGeoPoint();
		String longitude = "", latitude = "";
		if (mGeoPoint != null) {
			longitude = new StringBuilder(String.valueOf(mGeoPoint.getLongitudeE6() / 1E6)).toString();
			latitude = new StringBuilder(String.valueOf(mGeoPoint.getLatitudeE6() / 1E6)).toString();
		}
		// Guests send an empty member id instead of calling getCurrentUser.
		getApi().getCustomerInfo((UnionApplication.isLogin() ? UnionApplication.getCurrentUser().getMemberID() : ""), 
				UnionApplication.getBusinessAreaID(), customerID, longitude, latitude, new ApiListener() {
					@Override
					public void onStart() {
						showProgress("正在获取商户信息");
					}

					@Override
					public void onError(Object error) {
						cancelProgress();
						if (error != null) {
							showToastMessage(error.toString());
						}
						// Closes the screen on any error so an unfilled profile is never left
						// showing.
						finish();
					}

					@Override
					public void onCompelete(Object result) {
						cancelProgress();
						ApiResponse mResponse = (ApiResponse) result;
						// Flag 0 marks a failed lookup; a response that parses to a null Customer
						// is handled the same way.
						if (mResponse.flag == 0) {
							showToastMessage("获取商户信息错误, 或商户已被停用");
							finish();
						} else {
							mCustomer = Customer.onParseResponse((JSONObject) mResponse.data);
							if (mCustomer == null) {
								showToastMessage("获取商户信息错误, 或商户已被停用");
								finish();
							} else {
								putInfo();
							}
						}
					}
				});
	}

	/**
	 * Neither field changes in this class, so comments are always the first page of two, and the
	 * same count is given to the coupon fragment.
	 */
	private int page = 1;
	private int count = 2;

	// 商家活动
	private void getCustomerContent() {
		// A new fragment is built on each call, and replace swaps out any earlier one in
		// customer_content after the frame's views are cleared.
		couponsFragment = new CouponsMerchantFragment(R.layout.customerinfocoupons);
		frame.removeAllViews();
		Bundle bundle = new Bundle();
		bundle.putString("customerID", customerID);
		bundle.putInt("count", count);
		couponsFragment.setArguments(bundle);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.customer_content, couponsFragment);
		ft.commit();
	}

	/**
	 * Server-side comment count shown in the header, which can exceed the number of rows drawn.
	 */
	private int total;

	private void getComments() {
		getApi().getCommentes((UnionApplication.isLogin() ? UnionApplication.getCurrentUser().getMemberID() : ""),
				UnionApplication.getBusinessAreaAccountID(),
				UnionApplication.getBusinessAreaID(), 
				customerID, String.valueOf(page), String.valueOf(count),
				new ApiListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onError(Object error) {
						// On error only the progress is cancelled; the comment area keeps whatever
						// it showed before.
						cancelProgress();
					}

					@Override
					public void onCompelete(Object result) {
						cancelProgress();
						ApiResponse mResponse = (ApiResponse) result;
						// Flag 0 responses leave the section untouched, while a null payload is
						// drawn as zero comments with every row removed.
						if (mResponse.flag != 0) {
							JSONObject jsonObject = (JSONObject) mResponse.data;
							if (jsonObject != null) {
								total = Integer.parseInt(jsonObject
										.optString("total"));
								comments = Comment.onParseResponse(jsonObject
										.optJSONArray("list"));
							} else {
								total = 0;
								comments = null;
							}
							putCommentes();
						}
					}
				});
	}

	private void putInfo() {
		// Both loads start before the header is filled; they are asynchronous and write to
		// separate views.
		getCustomerContent();
		getComments();

		// The URL is logo path + addImgStr + face photo; getWidth returns 0 if the view has not
		// been laid out yet, and the height is fixed at 160.
		ImageManager.getInstace(this).display(facePhoto,
				mCustomer.getLogoAndFacePhotoPath()+UnionApplication.addImgStr()+ mCustomer.getFacePhoto(),
				facePhoto.getWidth(), 160);
		tvCustomerName.setText(mCustomer.getCustomerName());

		// Parse failures leave the value at 0, so the row hides: "5" shows the row ending "5%",
		// while "abc" or null hides it. The solo credit percent feeds tvReturnCredit and the
		// return credit feeds tvReturnCashCredit.
		float ReturnCredit = 0;
		float ReturnCashCredit = 0;
		try {
			ReturnCredit = Float.parseFloat(mCustomer.getSoloCreditPercent());
		} catch (Exception e) {
		}
		try {
			ReturnCashCredit = Float.parseFloat(mCustomer.getReturnCredit());
		} catch (Exception e) {
		}

		if (ReturnCredit <= 0) {
			tvReturnCredit.setVisibility(View.GONE);
		} else {
			tvReturnCredit.setVisibility(View.VISIBLE);
			tvReturnCredit.setText("购物积分返利 " + mCustomer.getSoloCreditPercent() + "%");
		}

		if (ReturnCashCredit <= 0) {
			tvReturnCashCredit.setVisibility(View.GONE);
		} else {
			tvReturnCashCredit.setVisibility(View.VISIBLE);
			tvReturnCashCredit.setText("现金积分返利 " + mCustomer.getReturnCredit() + "%");
		}

		// The discount row shows only when the merchant has discount text.
		if (StringUtil.isEmpty(mCustomer.getDiscount())) {
			tvCoupon.setVisibility(View.GONE);
		} else {
			tvCoupon.setVisibility(View.VISIBLE);
			tvCoupon.setText(mCustomer.getDiscount());
		}

		tvMobilePhone.setText(mCustomer.getMobilePhone());
		tvTel.setText(mCustomer.getTel());
		tvEmail.setText(mCustomer.getEmail());
		tvAddr.setText(mCustomer.getAddr());

		tvCommercialTime.setText(mCustomer.getCommercialTime());
		tvDetail.setText(mCustomer.getIntro());
		// The adapter is set only when photos exist, but the click listener below is attached
		// either way.
		if (mCustomer.getPhotoes() != null) {
			CustomerPhotoAdapter adapter = new CustomerPhotoAdapter(this, mCustomer.getPhotoes());
			gvPhoto.setAdapter(adapter);
		}

		gvPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes the same photo list given to the adapter; ViewpageActivity
				// receives the whole customer plus that index.
				LogUtil.log(tag, "index :" + position + " --url:" + mCustomer.getPhotoes().get(position));
				Intent intent = new Intent(CustomerActivity.this,
						ViewpageActivity.class);
				intent.putExtra("index", position);
				intent.putExtra("mCustomer", mCustomer);
				startActivity(intent);
			}
		});

		facePhoto.setFocusable(true);
		facePhoto.setFocusableInTouchMode(true);
		facePhoto.requestFocus();
	}

	private List<Comment> comments = null;

	/**
	 * The header uses the server total, while the rows reflect only the returned list.
	 */
	private void putCommentes() {
		String s = "<font size=28 >评论</font>( 共 " + total + " 条 )";
		tvCommentTotal.setText(Html.fromHtml("" + s));
		if (comments != null && comments.size() > 0) {
			LayoutInflater inflater = LayoutInflater.from(this);
			for (int i = 0; i < comments.size(); i++) {
				Comment comment = comments.get(i);
				// Existing rows are reused by index and new ones are inflated only when missing.
				// With two rows present and one comment, row 0 is rewritten and the loop below
				// removes row 1.
				View view = llComments.getChildAt(i);
				if (view == null) {
					ViewHolder mViewHolder = new ViewHolder();
					view = inflater.inflate(R.layout.comment_item, null);
					mViewHolder.tvTitle = (TextView) view
							.findViewById(R.id.comment_item_title);
					mViewHolder.tvContent = (TextView) view
							.findViewById(R.id.comment_item_content);
					mViewHolder.tvContent.setSingleLine();
					mViewHolder.tvTime = (TextView) view
							.findViewById(R.id.comment_item_time);
					view.setTag(mViewHolder);
					llComments.addView(view);
				}
				ViewHolder mViewHolder = (ViewHolder) view.getTag();
				mViewHolder.tvTitle.setText(comment.getMemberName());
				mViewHolder.tvContent.setText(comment.getContent());
				mViewHolder.tvTime.setText(comment.getEntryTime());
			}
			// drop rows left over beyond the current comment count
			while (comments.size() < llComments.getChildCount()) {
				llComments.removeViewAt(llComments.getChildCount() - 1);
			}
		} else {
			// A null or empty list clears every row.
			llComments.removeAllViews();
		}
	}

	/**
	 * Caches a row's three text views in its tag, so refreshes skip repeated findViewById calls.
	 */
	class ViewHolder {
		TextView tvTitle;
		TextView tvContent;
		TextView tvTime;
	}

	@Override
	public void onClick(View v) {
		// The base class handles its own controls first; the switch covers only this screen's ids.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.customer_couponlist_more://更多优惠
			CouponsListActivity.launch(this, customerID);
			break;
		case R.id.customer_comment://评论
			if (!UnionApplication.isLogin()) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				SendCommentActivity.launch(this, customerID);
			}
			break;
		case R.id.customer_map://地图
			// Map and intro read mCustomer, which is set only once getData has succeeded.
			CustomerMapActivity.lanuch(this, mCustomer);
			break;
		case R.id.customer_comment_more://更多评论
		// Both the "more" link and the count header open the full comment list.
		case R.id.customer_comment_total:
			CommentListActivity.launch(this, customerID);
			break;
		case R.id.customer_intro_more://查看详细
			CustomerIntroActivity.launch(this, mCustomer.getDetail());
			break;
        case R.id.customer_info_tel://电话
        	if(tvTel.getText().toString()!=null){
        		phonestr = tvTel.getText().toString();
        		dialog();
        	}
			break;
        case R.id.customer_info_mobilePhone://手机
        	if(tvMobilePhone.getText().toString()!=null){
        		phonestr = tvMobilePhone.getText().toString();
        		dialog();
        	}
			break;
		}
		
	}
	/**
	 * Confirming dismisses the prompt and fires ACTION_CALL with a tel: URI built from phonestr,
	 * which Android allows only with the CALL_PHONE permission; cancel only dismisses.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(phonestr);
		builder.setTitle("拨打电话提示");
		builder.setPositiveButton("确认", 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:"+phonestr));
				startActivity(intent);
			}
		});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private ShareDialog shareDialog;

	private void showShareDialog() {
		shareDialog = new ShareDialog(this, R.style.CustomProgressDialog, new ShareDialog.ShareDialogListener() {
			// The share text is captured once, when the dialog is built.
			String shareText = mCustomer.getCustomerName();
			@Override
			public void onClick(View v) {
				try {
					// The static share type is set before every tap, cancel included, so
					// WXEntryActivity treats each launch as a merchant share.
					WXEntryActivity.mShareModelType = Define.ShareModelType.Customer;
					switch (v.getId()) {
					case R.id.share_cancel:// 取消
						shareDialog.dismiss();
						break;
					case R.id.share_message:
						WXEntryActivity.launch(CustomerActivity.this, shareText, "messageShare", mCustomer.getLogoAndFacePhotoPath()+UnionApplication.addImgStr()+mCustomer.getFacePhoto());
						break;
					case R.id.share_sina:
						WXEntryActivity.launch(CustomerActivity.this, shareText, "wbShare", mCustomer.getLogoAndFacePhotoPath()+UnionApplication.addImgStr()+mCustomer.getFacePhoto());
						break;
					case R.id.share_wechat0:
						WXEntryActivity.launch(CustomerActivity.this, shareText, "wechatShare0", mCustomer.getLogoAndFacePhotoPath()+UnionApplication.addImgStr()+mCustomer.getFacePhoto());
						break;
					case R.id.share_wechat1:
						WXEntryActivity.launch(CustomerActivity.this, shareText, "wechatShare1", mCustomer.getLogoAndFacePhotoPath()+UnionApplication.addImgStr()+mCustomer.getFacePhoto());
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Window attributes are changed before show, so the dialog opens at the bottom at full
		// screen width.
		shareDialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
		shareDialog.getWindow().getAttributes().width = UnionApplication.SCREEN_WIDTH;
		shareDialog.setTitle("分享到");
		shareDialog.setCanceledOnTouchOutside(true);
		shareDialog.show();
	}
}
