/*
 * Shows a paged list of comments for the customer whose ID arrives as an intent extra, loading
 * page 1 from initView. The "more" button sets isMore and fetches the next page, which is appended
 * instead of replacing the list. The response's total hides that button once every record is
 * loaded. A long press on a comment written by the current member offers deletion. On API success,
 * delComment removes the row at the position saved by that long press.
 */
package com.teltalio.union.ui.customer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.enity.Comment;
import com.teltalio.union.http.ApiListener;
import com.teltalio.union.http.ApiResponse;
import com.teltalio.union.ui.BaseActivity;
import com.teltalio.union.yt.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommentListActivity extends BaseActivity implements
		android.widget.AdapterView.OnItemLongClickListener {
	private ListView mCommentListView;
	private Button btnMore;
	private List<Comment> datas = new ArrayList<Comment>();
	private Adapter mAdapter = null;
	private LayoutInflater inflater;
	private String customerID;
	private int size = 20;// 每页展示数目
	private int page = 1;// 第一页 以此类推
	private int total = 0;// 总记录数

	/**
	 * True only while a "more" request is in flight; it decides append versus replace and is reset
	 * after every response.
	 */
	private boolean isMore = false;

	public static void launch(Context context, String customerId) {
		Intent mIntent = new Intent(context, CommentListActivity.class);
		// The key must match the one read in initView, or customerID will be null.
		mIntent.putExtra("customerId", customerId);
		context.startActivity(mIntent);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.comment_list;
	}

	@Override
	protected void initView() {
		setTitle("会员评论");
		customerID = getIntent().getStringExtra("customerId");
		mCommentListView = (ListView) findViewById(R.id.comment_list);
		btnMore = (Button) findViewById(R.id.comment_more);

		btnMore.setOnClickListener(this);

		mAdapter = new Adapter();
		mCommentListView.setAdapter(mAdapter);
		mCommentListView.setOnItemLongClickListener(this);

		getData();
	}

	/**
	 * 获取更多信息
	 */
	private void getData() {
		getApi().getCommentes(UnionApplication.getCurrentUser().getMemberID(),
				UnionApplication.getBusinessAreaAccountID(),
				UnionApplication.getBusinessAreaID(), customerID,
				page + "", size + "", new ApiListener() {

					@Override
					public void onStart() {
						showProgress("正在获取数据...");
					}

					@Override
					public void onError(Object obj) {
						cancelProgress();
						if (obj != null)
							showToastMessage(obj.toString());
						isMore = false;
					}

					@Override
					public void onCompelete(Object res) {
						cancelProgress();
						ApiResponse mResponse = (ApiResponse) res;
						if (mResponse.flag == 0) {
							showToastMessage(mResponse.errorMessage);
						} else {
							JSONObject jsonObject = (JSONObject) mResponse.data;
							total = Integer.parseInt(jsonObject
									.optString("total"));
							// Advances only on success, so a failed request retries the same page.
							// For example, the first load asks for page 1 and leaves page at 2.
							page++;
							List<Comment> temps = Comment
									.onParseResponse(jsonObject
											.optJSONArray("list"));
							// A load that is not a "more" request replaces the whole list with the
							// fresh page.
							if (!isMore)
								datas.clear();
							if (temps != null && temps.size() > 0)
								datas.addAll(temps);
							mAdapter.notifyDataSetChanged();
							// With total 45 and size 20, the button stays visible at 20 and 40
							// loaded rows and is hidden once all 45 are loaded.
							setMoreButton(total <= datas.size());
						}
						// Cleared on both paths, so a refused "more" request does not make a later
						// load append.
						isMore = false;
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.comment_more:
			isMore = true;
			getData();
			break;
		default:
			break;
		}
	}

	private void setMoreButton(boolean isGone) {
		if (isGone) {
			btnMore.setVisibility(View.GONE);
		} else {
			btnMore.setVisibility(View.VISIBLE);
		}
	}

	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {

				ViewHolder mViewHolder = new ViewHolder();

				if (inflater == null)
					inflater = LayoutInflater.from(CommentListActivity.this);

				convertView = inflater.inflate(R.layout.comment_item, null);
				mViewHolder.tvTitle = (TextView) convertView
						.findViewById(R.id.comment_item_title);
				mViewHolder.tvContent = (TextView) convertView
						.findViewById(R.id.comment_item_content);
				mViewHolder.tvTime = (TextView) convertView
						.findViewById(R.id.comment_item_time);

				convertView.setTag(mViewHolder);
			}

			ViewHolder mViewHolder = (ViewHolder) convertView.getTag();

			Comment comment = (Comment) getItem(position);

			mViewHolder.tvTitle.setText(comment.getMemberName() + "\n 评论 "
					+ comment.getCustomerName());
			mViewHolder.tvContent.setText(comment.getContent());
			mViewHolder.tvTime.setText(comment.getEntryTime());

			return convertView;
		}

		class ViewHolder {
			TextView tvTitle;
			TextView tvContent;
			TextView tvTime;
		}
	}

	/**
	 * The long-pressed row position, saved for delComment's success handler, which removes by this
	 * position and not by the comment.
	 */
	int index;

	/**
	 * 长按删除自己评论
	 */
	public boolean onItemLongClick(AdapterView<?> adapter, View arg1, int index,
			long arg3) {
		this.index = index;
		final Comment c = datas.get(index);
		if (c != null && UnionApplication.getCurrentUser() != null
				&& !"".equals(UnionApplication.getCurrentUser())) {
			// Deletion is only offered when the comment's member ID equals the current member's
			// ID; other comments get no dialog.
			if (c.getMemberId().equals(
					UnionApplication.getCurrentUser().getMemberID())) {
				new AlertDialog.Builder(this)
				.setItems(
						new String[] { "删除评论"},
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

								switch (which) {
								case 0:
									delComment(c);
									break;
								}
							}
						}).show();
			}
		}
		// Returning false leaves the long click unconsumed.
		return false;
	}

	/**
	 * 删除自己评论
	 */
	private void delComment(Comment c) {
		getApi().delComment(
				UnionApplication.getCurrentUser().getMemberID(),
				UnionApplication.getBusinessAreaAccountID(),
				UnionApplication.getBusinessAreaID(), customerID, c.getCommentId(),
				new ApiListener() {

					@Override
					public void onStart() {
						showProgress("正在删除...");
					}

					@Override
					public void onError(Object obj) {
						cancelProgress();
						if (obj != null)
							showToastMessage(obj.toString());
					}

					@Override
					public void onCompelete(Object res) {
						cancelProgress();
						ApiResponse mResponse = (ApiResponse) res;
						if (mResponse.flag == 0) {
							showToastMessage(mResponse.errorMessage);
						} else {
							datas.remove(index);
							mAdapter.notifyDataSetChanged();
						}
					}
				});
	}
}
