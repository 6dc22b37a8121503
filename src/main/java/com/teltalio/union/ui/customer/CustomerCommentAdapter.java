/*
 * Shows a list of Comment items, one comment_item layout per item, and keeps the three text views
 * of each row in a ViewHolder so reused rows skip the lookups. The item count is stored in size
 * when setDatas runs, so items added to or removed from the list later are not counted until
 * setDatas is called again.
 */
package com.teltalio.union.ui.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltalio.union.enity.Comment;
import com.teltalio.union.yt.R;

import java.util.List;

public class CustomerCommentAdapter extends BaseAdapter {

	private List<Comment> datas = null;
	private Context context = null;
	private int size = 0;
	private LayoutInflater inflater = null;

	/**
	 * Leaves the list null, so getCount returns 0 until setDatas supplies items.
	 */
	public CustomerCommentAdapter(Context context) {
		this.context = context;
	}

	public CustomerCommentAdapter(Context context, List<Comment> datas) {
		this.context = context;
		setDatas(datas);
	}

	public void setDatas(List<Comment> datas) {
		this.datas = datas;
		countSize();
	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (contentView == null) {
			mViewHolder = new ViewHolder();
			if (inflater == null) {
				inflater = LayoutInflater.from(context);
			}
			// Inflated with no parent, so the row layout's own root layout parameters are not
			// applied.
			contentView = inflater.inflate(R.layout.comment_item, null);
			mViewHolder.tvTitle = (TextView) contentView
					.findViewById(R.id.comment_item_title);
			mViewHolder.tvContent = (TextView) contentView
					.findViewById(R.id.comment_item_content);
			mViewHolder.tvTime = (TextView) contentView
					.findViewById(R.id.comment_item_time);
			contentView.setTag(mViewHolder);
		}

		mViewHolder = (ViewHolder) contentView.getTag();
		Comment comment = (Comment) getItem(position);
		// Puts the member's name on one line and the commented customer's name after it on the
		// next.
		mViewHolder.tvTitle.setText(comment.getMemberName() + "\n 评论 " + comment.getCustomerName());
		mViewHolder.tvContent.setText(comment.getContent());
		mViewHolder.tvTime.setText(comment.getEntryTime());
		return contentView;
	}

	class ViewHolder {
		TextView tvTitle;
		TextView tvContent;
		TextView tvTime;
	}

	private void countSize() {
		// A null list counts as empty.
		size = datas == null ? 0 : datas.size();
	}

}
