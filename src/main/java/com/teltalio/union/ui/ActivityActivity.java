/*
 * Shows a paged list of activities for the current member and business area, fetched 10 at a time
 * through getApi().getActivities. Each activity is one collapsible group whose header holds the
 * title, a date range and the author. Expanding a group shows its detail area and collapses every
 * other group. getData appends each page to datas and refreshes the adapter, and the more button
 * shows while the server's total exceeds the rows loaded. The share icon and author name carry
 * their Message as a view tag, which onClick reads to open sharing or the customer screen.
 */
package com.teltalio.union.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltalio.systemdefine.Define;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.enity.Message;
import com.teltalio.union.http.ApiListener;
import com.teltalio.union.http.ApiResponse;
import com.teltalio.union.login.LoginActivity;
import com.teltalio.union.ui.customer.CustomerActivity;
import com.teltalio.union.wxapi.WXEntryActivity;
import com.teltalio.union.yt.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 活动列表
 */
public class ActivityActivity extends BaseActivity implements ExpandableListView.OnGroupExpandListener {

	private ExpandableListView list;
	private Button btnMore;
	private ListAdapter mAdapter;
	/**
	 * Holds the rows from every page loaded so far, in arrival order; getGroupCount and
	 * getGroupView index into it by group position.
	 */
	private List<Message> datas = new ArrayList<Message>();
	private LayoutInflater inflater;
	private String lastTime;
	private ShareDialog shareDialog;
	private String shareText;
	
	/**
	 * total is replaced by the server's "total" on each successful response, and page is the next
	 * page to request. With a total of 25, the first two pages leave 20 rows and keep the more
	 * button visible; after the third page, 25 rows are loaded and it is hidden.
	 */
	private int total = 10;
	private int page = 1;
	private int count = 10;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_activity;
	}

	/**
	 * Starts the share text empty so the share dialog has a non-null value before any share icon
	 * is tapped.
	 */
	public ActivityActivity(){
		this.shareText = "";
	}

	/**
	 * Opens RegistActivity after the base class's own handling.
	 */
	@Override
	protected void doRight() {
		super.doRight();
		Intent intent = new Intent(this, RegistActivity.class);
		startActivity(intent);
	}

	@Override
	protected void initView() {
		setTitle("活动列表");
		list = (ExpandableListView) findViewById(R.id.activity_list);
		btnMore = (Button) findViewById(R.id.activity_more);
		btnMore.setOnClickListener(this);
		
		mAdapter = new ListAdapter();
		list.setAdapter(mAdapter);
		// Registers this activity so that expanding one group collapses the others.
		list.setOnGroupExpandListener(this);
		
		// Loads the first page as soon as the views are wired.
		getData();
	}

	/**
	 * 分组打开事件
	 */
	public void onGroupExpand(int groupPosition) {
		// Collapses every group except the one just expanded, so at most one group is open at a
		// time.
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			if (groupPosition != i) {
				// 收缩其他组
				list.collapseGroup(i);
			}
		}
	}

	/**
	 * Requests page number page with count rows, passed as strings; page only advances after a
	 * successful response, so a failed call retries the same page.
	 */
	private void getData() {
		getApi().getActivities(UnionApplication.getCurrentUser().getMemberID(), UnionApplication.getBusinessAreaAccountID(), UnionApplication.getBusinessAreaID(),
				page+"", count+"", new ApiListener() {
			public void onStart() {
				showProgress("正在获取数据...");
			}

			public void onError(Object error) {
				cancelProgress();
				if (error != null) {
					showToastMessage(error.toString());
				}
			}

			public void onCompelete(Object result) {
				cancelProgress();
				ApiResponse mResponse = (ApiResponse) result;
				// A flag of 0 means the server rejected the call; the error text is shown and the
				// list is left unchanged.
				if (mResponse.flag == 0) {
					showToastMessage(mResponse.errorMessage);
				} else {
					page++;
					JSONObject jsonObject =  (JSONObject) mResponse.data;
					// The total arrives as a string and is parsed with Integer.parseInt, so the
					// field must hold digits.
					total = Integer.parseInt(jsonObject.optString("total"));
					List<Message> temp = Message
							.onParseResponse(jsonObject.optJSONArray("list"));
					if (temp != null && temp.size() > 0) {
						datas.addAll(temp);
						mAdapter.notifyDataSetChanged();
					}
					// A total of zero or less means the selected area has no activities, so the
					// user is told.
					if(total<=0){
						showToastMessage("当前选定的城市没有活动信息！");
					}
				}
				// Runs on failure too: before any success total is still 10 and datas is empty, so
				// the more button stays visible to allow a retry.
				if (total <= datas.size()) {
					btnMore.setVisibility(View.GONE);
				} else {
					btnMore.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.activity_more:
			getData();
			break;
		case R.id.activity_tvauthor:
                // The author view was tagged with its Message in getGroupView; its customer ID
                // opens that customer's page.
                Message mm = (Message)v.getTag();
				String id = mm.getCustomerID();
                CustomerActivity.launch(this,id);
			break;
		case R.id.iv_share:
			// Sharing needs a logged-in user; otherwise the login screen opens, and the share is
			// not resumed afterwards.
			if(UnionApplication.isLogin()) {
				Message m = (Message) v.getTag();
				shareText = m.getTitle();
				showShareDialog();
			}else{
				Intent intent = new Intent(this,LoginActivity.class);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Adapter with groups only: every group reports zero children, so expanding a group changes
	 * nothing but the isExpanded flag passed to getGroupView.
	 */
	private class ListAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			return null;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return datas.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
			ViewHolder mViewHolder;
			// Inflates a row and caches its views in a ViewHolder only when no recycled view is
			// given; recycled rows reuse the holder stored in their tag.
			if (convertView == null) {
				if (null == inflater)
					inflater = LayoutInflater.from(ActivityActivity.this);
				mViewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_activity_item, null);
				mViewHolder.iv_open = (ImageView) convertView
						.findViewById(R.id.iv_open);
				mViewHolder.iv_share = (ImageView) convertView
						.findViewById(R.id.iv_share);
				mViewHolder.activity_name = (TextView) convertView
						.findViewById(R.id.activity_name);
				mViewHolder.activity_time = (TextView) convertView
						.findViewById(R.id.activity_time);
                mViewHolder.activity_tvauthor = (TextView) convertView
                        .findViewById(R.id.activity_tvauthor);
				mViewHolder.activity_title = (TextView) convertView
						.findViewById(R.id.activity_title);
				mViewHolder.activity_info = (TextView) convertView
						.findViewById(R.id.activity_info);

				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			// The detail area is shown or hidden from isExpanded on every bind, because a recycled
			// row may come from a group in the other state.
			if (isExpanded) {
				mViewHolder.iv_open.setImageResource(R.drawable.arrow_up);
				convertView.findViewById(R.id.activity_ry).setVisibility(
						View.VISIBLE);
			} else {
				mViewHolder.iv_open.setImageResource(R.drawable.arrow_down);
				convertView.findViewById(R.id.activity_ry).setVisibility(
						View.GONE);
			}

			mViewHolder = (ViewHolder) convertView.getTag();
			Message model = datas.get(groupPosition);
			mViewHolder.iv_share.setOnClickListener(ActivityActivity.this);
			mViewHolder.activity_name.setText(model.getTitle());
			mViewHolder.activity_title.setText(model.getTitle());
            mViewHolder.activity_tvauthor.setText(model.getCustomerName());
			mViewHolder.activity_info.setText(model.getContent());
            mViewHolder.activity_tvauthor.setOnClickListener(ActivityActivity.this);
			// Tags both clickable views with the current model so onClick acts on the row that was
			// tapped, even after recycling.
			mViewHolder.iv_share.setTag(model);
			mViewHolder.activity_tvauthor.setTag(model);
			String startTime = model.getStartTime();
			String endTime = model.getEndTime();

			// Both times must be at least 11 characters. From a value shaped "yyyy-MM-dd HH:mm",
			// the first 11 characters "yyyy-MM-dd " become "yyyy.MM.dd " and are trimmed below.
			String s3 = startTime.substring(0, 11).replace("-", ".");
			String s4 = endTime.substring(0, 11).replace("-", ".");

			// Joins the two dates as "start-end". The field is overwritten on each bind, so it
			// only holds the last row drawn.
			lastTime = s3.trim() + "-" + s4.trim();
			mViewHolder.activity_time.setText(lastTime);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

	}

	/**
	 * Caches a row's child views so getGroupView avoids repeated findViewById calls on recycled
	 * rows.
	 */
	class ViewHolder {
		ImageView iv_open;
		ImageView iv_share;
		TextView activity_name;
		TextView activity_time;
		TextView activity_title;
		TextView activity_info;
		TextView activity_tvauthor;
		RelativeLayout activity_ry;
	}
	
	private void showShareDialog(){
		// The dialog is built once and reused; its listener reads shareText when tapped, so each
		// share uses the last tapped title.
		if(shareDialog==null) {
			shareDialog = new ShareDialog(this, R.style.CustomProgressDialog, new ShareDialog.ShareDialogListener() {
				@Override
				public void onClick(View view) {
					try{
						// Sets the static share type on WXEntryActivity before launching it; each
						// channel button then launches WXEntryActivity with a different channel
						// key.
						WXEntryActivity.mShareModelType = Define.ShareModelType.Activity;
						switch (view.getId()) {
							case R.id.share_wechat0:
								WXEntryActivity.launch(ActivityActivity.this, shareText, "wechatShare0");
								break;
							case R.id.share_wechat1:
								WXEntryActivity.launch(ActivityActivity.this, shareText, "wechatShare1");
								break;
							case R.id.share_sina:
								WXEntryActivity.launch(ActivityActivity.this, shareText, "wbShare");
								break;
							case R.id.share_message:
								WXEntryActivity.launch(ActivityActivity.this, shareText, "messageShare");
								break;
							case R.id.share_cancel:
								shareDialog.dismiss();
								break;
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			});
			shareDialog.setTitle("分享到");
			shareDialog.setCanceledOnTouchOutside(true);
		}
		// Shows the dialog whether it was just built or already existed.
		shareDialog.show();
	}
}
