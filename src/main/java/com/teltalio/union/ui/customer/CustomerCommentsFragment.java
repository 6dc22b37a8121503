/*
 * Shows a customer's comments in a list that is built in code, loads them page by page through a
 * CustomerBean, and lets long comments be expanded. onCreateView builds the list view once from
 * the "height" and "customerId" arguments and requests the first page; later calls detach the same
 * view from its old parent and reuse it. The response arrives in onCompelete, which replaces or
 * appends to the shared comments list, advances page and calls putdata to attach or refresh the
 * adapter and notify the listener. Rows come from getCommentItemView, and a ViewHolder stored as
 * the row's tag keeps its views and fold state, which the arrow button toggles.
 */
package com.teltalio.union.ui.customer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltalio.bean.BeanListener;
import com.teltalio.bean.union.CustomerBean;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.enity.Comment;
import com.teltalio.union.view.CustomerListViewNew;
import com.teltalio.union.yt.R;
import com.teltalio.util.BMapUtil;
import com.teltalio.util.LogUtil;

import java.util.List;

import org.json.JSONObject;

public class CustomerCommentsFragment extends Fragment implements CustomerFragmentInterface, BeanListener{
	private CustomerListViewNew contentView;
	private CustomerBean mCustomerBean;
	/**
	 * Null until the first non-empty page arrives; page 1 replaces it and later pages append to
	 * it, and the adapter reads this field directly.
	 */
	private List<Comment> comments;
	private CustomerFragmentListener listener;
	private String customerId;//商户id
	private int height;
	private Context mContext;
	private Adapter adapter = null;
	/**
	 * Next page to request: it starts at 1 and is incremented only after a non-empty response, so
	 * an empty reply leaves the same page to be requested again.
	 */
	private int page = 1;
	private int count = 20;
	private int total;
	/**
	 * Number of lines a collapsed comment shows; rows whose estimated line count exceeds it show
	 * the expand button.
	 */
	private final int lineCount = 5;
	private boolean flag = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		
		// contentView is null only on the first call, so the request and view setup run once and
		// the loaded rows survive view recreation.
		if(contentView == null){
			Bundle bundle = getArguments();
			// The fragment must be given arguments holding "height" and "customerId", otherwise
			// getArguments returns null and this line throws.
			height = bundle.getInt("height");
			customerId = bundle.getString("customerId");
			contentView = new CustomerListViewNew(mContext);
			contentView.index = 3;
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, height);
			contentView.setBackgroundColor(0xffffffff);
			Drawable driver = new ColorDrawable(Color.parseColor("#D7D7D7"));
			contentView.setDivider(driver);
			contentView.setDividerHeight(2);
			contentView.setCacheColorHint(0);
			contentView.setLayoutParams(params);
			
			mCustomerBean = new CustomerBean(mContext,this,UnionApplication.getBusinessAreaAccountID(),"http://api.service.example:1800/JoinCustomer.ashx?",customerId);
			getData(true);
		}else{
			// A View can have only one parent, so the reused list is removed from its previous
			// container before being returned; otherwise adding it again would throw.
			ViewGroup parent = (ViewGroup) contentView.getParent();
			if(parent != null){
				parent.removeView(contentView);
			}
		}
		return contentView;
	}
	
	public void setListener(CustomerFragmentListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void getData(boolean refrush) {
		// Sends the current page and the page size of 20; the member id is an empty string when
		// nobody is logged in.
		mCustomerBean.getComments("", page, count, (UnionApplication.isLogin() ? UnionApplication.getCurrentUser().getMemberID() : ""), UnionApplication.getBusinessAreaAccountID(), UnionApplication.getBusinessAreaID());
	}
	
	private void putdata(){
		// Does nothing while there are no comments; the first load creates and attaches the
		// adapter, later loads just refresh it, since the adapter reads the comments field and
		// sees a replaced list too.
		if(comments !=null && comments.size()>0){if(adapter == null){
				adapter = new Adapter();
				contentView.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
			if(listener != null){
				listener.onLoadCompelete(contentView);
			}
		}
	
		
	}
	
	private View.OnClickListener moreOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The button's tag is the row's ViewHolder, set in getCommentItemView.
			ViewHolder holder = (ViewHolder) v.getTag();
			holder.folding();
		}
	};
	
	/**
	 * Padding scales with width as w*26/720, e.g. w=720 gives 26 and w=1080 gives 39. Views get
	 * ids 1 to 5 in the order icon, name, time, content, button, and the RelativeLayout rules
	 * below refer to those numbers, so changing the order breaks the layout.
	 */
	public ViewGroup getCommentItemView(int w){
		int id = 1;
		int padding = w*26/720;
		ViewHolder holder = new ViewHolder();
		RelativeLayout item = new RelativeLayout(mContext);
		item.setBackgroundColor(Color.WHITE);
		item.setPadding(padding, padding, padding, padding);
		
		//头像
		ImageView icon = new ImageView(mContext);
		Drawable drawable = getResources().getDrawable(R.drawable.default_ads);
		// The default_ads drawable must be a bitmap drawable for this cast to work.
		BitmapDrawable bd = (BitmapDrawable) drawable;
		Bitmap bt = bd.getBitmap();
		icon.setImageBitmap(BMapUtil.toRoundBitmap(bt));
		icon.setBackgroundColor(0);
		icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// The avatar is a square of twice the padding, which also sets the name row's height.
		RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams( padding*2, padding*2);
		icon.setLayoutParams(iconParam);
		icon.setId(id++);
		item.addView(icon);
		holder.icon = icon;
		
		//会员名称
		TextView memberName = new TextView(mContext);
		memberName.setTextSize(14);
		memberName.setTextColor(Color.rgb(0x33, 0x3f, 0x58));
		memberName.setBackgroundColor(0);
		memberName.setGravity(Gravity.CENTER_VERTICAL);
		memberName.setSingleLine();
		RelativeLayout.LayoutParams memberNameParams = new RelativeLayout.LayoutParams(w/2, padding*2);
		memberNameParams.addRule(RelativeLayout.RIGHT_OF,1);
		memberNameParams.addRule(RelativeLayout.ALIGN_TOP,1);
		memberNameParams.addRule(RelativeLayout.ALIGN_BOTTOM,1);
		memberNameParams.setMargins(padding, 0, padding, 0);
		memberName.setLayoutParams(memberNameParams);
		memberName.setId(id++);
		item.addView(memberName);
		holder.tvMemberName = memberName;
		
		//评论时间
		TextView time = new TextView(mContext);
		time.setTextSize(11);
		time.setTextColor(Color.rgb(0xa3, 0xa3, 0xa3));
		time.setBackgroundColor(0);
		time.setGravity(Gravity.CENTER_VERTICAL);
		time.setSingleLine();
		// Height 0 is overridden by aligning top and bottom to the name view (id 2), so the time
		// sits on the name's row at the right edge.
		RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 0);
		timeParams.addRule(RelativeLayout.ALIGN_TOP,2);
		timeParams.addRule(RelativeLayout.ALIGN_BOTTOM,2);
		timeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		time.setLayoutParams(timeParams);
		time.setId(id++);
		item.addView(time);
		holder.tvTime = time;
		
		//评论内容
		TextView content = new TextView(mContext);
		content.setTextSize(14);
		content.setTextColor(Color.rgb(0x2f, 0x2f, 0x2f));
		content.setBackgroundColor(0);
		content.setMaxLines(5);
		// Width is the row's inner width, w minus both paddings; countContentLines divides the
		// text width by this value.
		RelativeLayout.LayoutParams contentParam = new RelativeLayout.LayoutParams(w - padding*2, RelativeLayout.LayoutParams.WRAP_CONTENT);
		contentParam.setMargins(0, 10, 0, 0);
		contentParam.addRule(RelativeLayout.ALIGN_LEFT,1);
		// The content spans from the icon's left edge (id 1) to the time's right edge (id 3),
		// below the icon.
		contentParam.addRule(RelativeLayout.ALIGN_RIGHT,3);
		contentParam .addRule(RelativeLayout.BELOW,1);
		content.setLayoutParams(contentParam);
		content.setId(id++);
		item.addView(content);
		holder.tvContent = content;
		
		//查看更多内容
		ImageButton more = new ImageButton(mContext);
		more.setBackgroundColor(0);
		more.setPadding(padding, 0, padding, 0);
		RelativeLayout.LayoutParams moreParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		moreParam.setMargins(0, padding, 0, 0);
		// The button sits below the content (id 4), centered.
		moreParam.addRule(RelativeLayout.BELOW,4);
		moreParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		more.setLayoutParams(moreParam);
		more.setImageResource(R.drawable.bg_mall_arrow_down);
		more.setId(id++);
		more.setTag(holder);
		more.setOnClickListener(moreOnClickListener );
		item.addView(more);
		holder.more = more;
		
		// ListView children need AbsListView layout params.
		AbsListView.LayoutParams itemParam = new AbsListView.LayoutParams(w, AbsListView.LayoutParams.WRAP_CONTENT);
		item.setLayoutParams(itemParam);
		item.setTag(holder);
		
		return item;
	}
	
	private class Adapter extends BaseAdapter{
		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = getCommentItemView(UnionApplication.SCREEN_WIDTH);
			}
			ViewHolder mViewHolder = (ViewHolder) convertView.getTag();
			// A recycled row may have been expanded for another comment, so the fold state, max
			// lines and arrow are reset before binding.
			mViewHolder.folding = false;
			mViewHolder.tvContent.setMaxLines(lineCount);
			mViewHolder.more.setImageResource(R.drawable.bg_mall_arrow_down);
			
			Comment comment = (Comment) getItem(position);
			mViewHolder.tvMemberName.setText(comment.getMemberName());
			String comm = comment.getContent();
			mViewHolder.tvContent.setText(comm);
			// The estimate is kept in the holder so that expanding can set maxLines to it.
			int lc = countContentLines(mViewHolder.tvContent, comm);
			mViewHolder.lines = lc;
			mViewHolder.more.setVisibility(lc > lineCount?View.VISIBLE:View.GONE);
			mViewHolder.tvTime.setText(comment.getEntryTime());
			return convertView;
		}
		
		/**
		 * Estimates lines as the text's pixel width divided by the view width, rounded up: 1500 px
		 * of text in a 668 px view gives 1500/668 = 2 with a remainder of 164, so 3 lines. It uses
		 * the width from the layout params, which getCommentItemView fixes, so it works before
		 * layout has run.
		 */
		private int countContentLines(TextView tv,String content){
			float fontSize = tv.getTextSize();
			TextPaint paint = new TextPaint(); 
			paint.setTextSize(fontSize);
			float cw = paint.measureText(content);
			int tvW = tv.getLayoutParams().width;
			int lineCount = (int) (cw / tvW);
			if((int)(cw % tvW)>0){
				lineCount++;
			}
			return lineCount;
		}
	}
	
	class ViewHolder {
		ImageView icon;
		TextView tvMemberName;
		TextView tvContent;
		ImageButton more;
		TextView tvTime;
		int lines = 0;
		boolean folding = false;
		
		/**
		 * Expanding sets maxLines to the estimated count and shows the up arrow; collapsing goes
		 * back to lineCount and the down arrow.
		 */
		void folding(){
			folding = !folding;
			tvContent.setMaxLines(folding?lines:lineCount);
			more.setImageResource(folding?R.drawable.bg_mall_arrow_up:R.drawable.bg_mall_arrow_down);
		}
	}
	
	@Override
	public void onScrollToBottom() {
		flag = true;
		
	}
	
	@Override
	public void onCompelete(String url, Object result) {
		// A null result is ignored and the list stays unchanged.
		if(result != null){
			JSONObject jsonObject = (JSONObject) result;
			// The response must carry "total" as a numeric string, otherwise parseInt throws.
			total = Integer.parseInt(jsonObject.optString("total"));
			List<Comment> temp = Comment.onParseResponse(jsonObject.optJSONArray("list"));
			if(temp != null && temp.size()>0){
				// When page is above 1, comments was already set by an earlier non-empty page, so
				// addAll has a list to extend.
				if(page == 1){
					comments = temp;
				}else{
					comments.addAll(temp);
				}
				page ++;
			}
			putdata();
		}
	}

	@Override
	public void onError(String url, String code, String message) {
		
	}

	@Override
	public void onStart(String url) {
		
	}
	private void log(String msg) {
		LogUtil.log("CustomerCommentsFragment", msg);
	}
}
