/*
 * Lists bound bank cards as rows with the bank name, the last four card digits and a rotating bank
 * icon, plus a delete icon. The row and the delete icon are both tagged with the BankCard, so the
 * listener set through setDeleteItemClickListener can read the card from the clicked view.
 */
package com.teltalio.yjfastpayment.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltalio.model.fastpayment.BankCard;
import com.teltalio.util.StringUtil;
import com.teltalio.yjfastpayment.R;

import java.util.List;

public class BankCardAdapter extends Adapter {

	private LayoutInflater inflater;
	private View.OnClickListener deleteItemClickListener;

	public void setDeleteItemClickListener(View.OnClickListener deleteItemClickListener) {
		this.deleteItemClickListener = deleteItemClickListener;
	}

	public BankCardAdapter(Context context) {
		super(context);
	}

	public BankCardAdapter(Context context, List<?> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			if (inflater == null) {
				inflater = LayoutInflater.from(mContext);
			}

			convertView = inflater.inflate(R.layout.yj_userbindbankcard_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		ImageView ivDelete = (ImageView) convertView.findViewById(R.id.delete);
		BankCard card = (BankCard) getItem(position);
		convertView.setTag(card);
		String carNumber = card.getCardNumber();
		// An empty number counts as length 0; numbers of fewer than four characters are shown
		// unchanged, while "12345678" becomes "5678".
		int length = StringUtil.isEmpty(carNumber) ? 0 : carNumber.length();
		// 只显示卡号后四位
		if (length >= 4) {
			carNumber = carNumber.substring(length - 4, length);
		}

		name.setText(card.getBankName() + "(尾号" + carNumber + ")");

		Drawable iconDrawable = mContext.getResources().getDrawable(getIconId(position));
		// setCompoundDrawables draws with the drawable's own bounds, so the intrinsic size is set
		// first; without it the icon would have zero size.
		iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
		name.setCompoundDrawables(iconDrawable, null, null, null);

		ivDelete.setTag(card);
		ivDelete.setOnClickListener(deleteItemClickListener);

		return convertView;
	}

	private int getIconId(int position) {
		// Icons cycle through four drawables by position: remainders 0, 1 and 2 pick bank0 to
		// bank2 and 3 keeps the bank3 default, so position 5 gets bank1.
		int flag = position % 4;
		int resId = R.drawable.yj_icon_bank3;
		switch (flag) {
		case 0:
			resId = R.drawable.yj_icon_bank0;
			break;
		case 1:
			resId = R.drawable.yj_icon_bank1;
			break;
		case 2:
			resId = R.drawable.yj_icon_bank2;
			break;
		default:
			break;
		}
		return resId;
	}

}
