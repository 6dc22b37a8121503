/*
 * Grid adapter that turns a list of image address strings into centre-cropped
 * SquareCenterImageView cells. Each cell's image is loaded through ImageUtils, with picwall_null
 * as the default drawable.
 */
package com.teltalio.union.ui.customer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.teltalio.union.yt.R;
import com.teltalio.util.ImageUtils;

import java.util.List;

/**
 * 商户图片网格适配器，每项是一张图片的地址
 */
public class CustomerPhotoAdapter extends BaseAdapter {

	private Context context;
	private List<String> photoes;

	public CustomerPhotoAdapter(Context context, List<String> photoes) {
		this.context = context;
		this.photoes = photoes;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem and getView are never asked for a position of
		// it.
		return photoes == null ? 0 : photoes.size();
	}

	@Override
	public Object getItem(int position) {
		return photoes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SquareCenterImageView imageView;
		// New cells get match-parent width and wrap-content height; recycled cells are reused as
		// they are and only get a new image.
		if (convertView == null) {
			imageView = new SquareCenterImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
		} else {
			imageView = (SquareCenterImageView) convertView;
		}
		ImageUtils.getInstace(context).displayWhithDefault(imageView, photoes.get(position), R.drawable.picwall_null);
		return imageView;
	}
}
