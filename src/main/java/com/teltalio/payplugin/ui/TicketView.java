/*
 * Shows a signature ticket bitmap and uploads it as PNG as soon as init runs, so the setters and
 * setTicketBitmap must be called before init. uploadTicket compresses the last bitmap set and
 * sends it with userAccount and orderId through PayManager. On success it hands the bitmap to the
 * listener's onCompelete. On failure it shows the error text, or, when the exception code is
 * BankCardNotAuthen, an AuthenConfirmDialog that carries the order id and card number.
 */
package com.teltalio.payplugin.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.teltalio.model.response.PayResponse;
import com.teltalio.model.response.Response;
import com.teltalio.pay.http.PayException;
import com.teltalio.payplugin.PayManager;
import com.teltalio.payplugin.task.CustomerAsyncTask;
import com.teltalio.payplugin.view.AuthenConfirmDialog;
import com.teltalio.systemdefine.ExceptionCode;
import com.teltalio.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 显示签名小票并上传签名图片
 */
public class TicketView extends BaseView {
	private String userAccount;
	private String url;
	private Bitmap bitmap;
	private String orderId;
	private String cardNumber;
	private AuthenConfirmDialog mCancelDialog;
	private static final String BankCard_Authentication_CODE = "200";

	public TicketView(Context context) {
		super(context);
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	/**
	 * Each call replaces the shown ImageView. Only the last bitmap is kept, and that is the one
	 * uploaded.
	 */
	public void setTicketBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		ImageView view = new ImageView(getContext());
		view.setImageBitmap(bitmap);
		((ViewGroup) getContentView()).removeAllViews();
		((ViewGroup) getContentView()).addView(view);
	}

	/**
	 * 上传签名
	 */
	public void uploadTicket() {

		CustomerAsyncTask task = new CustomerAsyncTask(getContext()) {

			Response res = null;

			@Override
			public void onPrepare() {
				setMessage("正在上传签名");
				super.onPrepare();
			}

			@Override
			public void doInBack() {

				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// PNG is lossless, so Bitmap.compress ignores the quality value of 90.
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
					byte[] datas = baos.toByteArray();
					baos.close();
					res = PayManager.getInstance(url).uploadSignData(
							TicketView.this.getContext(), userAccount,
							orderId, datas);
				} catch (PayException e) {
					e.printStackTrace();
					// Both failure paths produce a FAIL PayResponse, so onPosExcute always has a
					// res to read; an IOException gets a generic "upload failed" text.
					res = new PayResponse();
					res.flag = Response.FLAG.FAIL;
					res.errorMessage = e.getMessage();
				} catch (IOException e) {
					e.printStackTrace();
					res = new PayResponse();
					res.flag = Response.FLAG.FAIL;
					res.errorMessage = "上传失败";
				}
			}

			@Override
			public void onPosExcute() {
				super.onPosExcute();

				// With no listener set, neither success nor failure shows anything.
				if (mBaseViewListener != null) {
					if (res.flag.equals(Response.FLAG.FAIL)) {
						if (res.mExceptionCode != null && res.mExceptionCode.equals(ExceptionCode.BankCardNotAuthen)) {
							showMallCancelDialog(res.errorMessage,orderId,cardNumber);
						} else {
							TicketView.this.showMessage(res.errorMessage);
						}
					} else {
						TicketView.this.showMessage(res.errorMessage);
						mBaseViewListener.onCompelete(bitmap);
						LogUtil.log("SCXP","res"+res.data);
					}
				}
			}
		};
		task.excute();
	}

	/**
	 * A single dialog is reused and only refreshed with new content; the isAdded check stops it
	 * being shown twice. mContext must be a FragmentActivity.
	 */
	private void showMallCancelDialog(String failInfo,String orderId,String cardNumber) {
		if (mCancelDialog == null) {
			mCancelDialog = new AuthenConfirmDialog();
		}
		mCancelDialog.setContent(failInfo);
		mCancelDialog.setOrderId(orderId);
		mCancelDialog.setCardNumber(cardNumber);
		if (!mCancelDialog.isAdded()) {
			mCancelDialog.show(
					((FragmentActivity) mContext).getSupportFragmentManager(),
					"dialog");
		}
	}

	@Override
	public void init() {
		uploadTicket();
	}

	@Override
	protected int getLayoutId() {
		// Returns -1 instead of a layout resource; the content is the ScrollView built in
		// generateContentView, which setTicketBitmap fills.
		return -1;
	}

	@Override
	protected View generateContentView() {
		ScrollView siView = new ScrollView(getContext());
		return siView;
	}
}
