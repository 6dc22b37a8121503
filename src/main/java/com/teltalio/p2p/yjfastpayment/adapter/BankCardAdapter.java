/*
 * Builds the list rows that show a user's bound bank cards. getView reuses or inflates a row,
 * casts the item at that position to BindBankCardEnity, and shows its bank name with the card
 * number's last four digits between two string resources. It adds one of four bank icons, picked
 * by position in getIconId. The delete icon on each row carries that row's card as its tag and
 * gets whichever listener was last passed to setDeleteItemClickListener, so the listener should be
 * set before rows are drawn.
 */
package com.teltalio.p2p.yjfastpayment.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltalio.enity.BindBankCardEnity;
import com.teltalio.p2p.R;
import com.teltalio.util.StringUtil;
import com.teltalio.yjfastpayment.adapter.Adapter;

import java.util.List;

public class BankCardAdapter extends Adapter {

    /**
     * Created on the first inflation and reused for every later row.
     */
    private LayoutInflater inflater;
    private Resources resources;


    /**
     * Shared by every row's delete icon and null until set, so rows built earlier get no click
     * handling.
     */
    private View.OnClickListener deleteItemClickListener;

    public BankCardAdapter(Context context) {
        super(context);
        resources = context.getResources();
    }


    public BankCardAdapter(Context context, List<Object> datas) {
        super(context, datas);
        resources = context.getResources();

    }

    public void setDeleteItemClickListener(
            View.OnClickListener deleteItemClickListener) {
        this.deleteItemClickListener = deleteItemClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is not inflated again; its text, icon and tags are all set again below.
        if (convertView == null) {
            if (inflater == null) {
                inflater = LayoutInflater.from(mContext);
            }
            convertView = inflater.inflate(R.layout.p2p_yj_userbindbankcard_item,
                    null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.name);
        ImageView ivDelete = (ImageView) convertView.findViewById(R.id.delete);
        // Every item must be a BindBankCardEnity, or this cast throws.
        BindBankCardEnity o = (BindBankCardEnity) getItem(position);
        // Both the row and its delete icon are tagged with the card, so a click handler can read
        // the card back from the clicked view's tag.
        convertView.setTag(o);

        String code = o.getBankCardNumber();
        int end = 0;
        // A null or empty card number leaves end at 0, so the code shown below becomes "".
        if(!StringUtil.isEmpty(code)){
            end = code.length();
        }

        // last four digits of the card number
        code = end > 0 ? code.substring(Math.max(end - 4, 0), end) : "";

        name.setText(o.getBankName() + resources.getString(R.string._bankcard_end_code) + code + resources.getString(R.string._bankcard_end_code1));

        Drawable d=mContext.getResources().getDrawable(getIconId(position));//获取的是原图
        //使用查询到Drawable资源来调用其setBounds()方法获取新转换的Drawable
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        name.setCompoundDrawables(d, null, null, null);


        ivDelete.setTag(o);
		ivDelete.setOnClickListener(deleteItemClickListener);

        return convertView;
    }


    /**
     * Cycles through four icons by position modulo 4: position 5 gives 1, so icon bank1. A
     * negative position gives a negative remainder and falls to the default, bank3.
     */
    private int getIconId(int next) {


        int bankLogoId = R.drawable.p2p_yj_icon_bank0;
        int t = next % 4;
        switch (t) {
            case 0:
                bankLogoId = R.drawable.p2p_yj_icon_bank0;
                break;
            case 1:
                bankLogoId = R.drawable.p2p_yj_icon_bank1;
                break;
            case 2:
                bankLogoId = R.drawable.p2p_yj_icon_bank2;
                break;
            case 3:
                bankLogoId = R.drawable.p2p_yj_icon_bank3;
                break;
            default:
                bankLogoId = R.drawable.p2p_yj_icon_bank3;
                break;
        }
        return bankLogoId;
    }


}
