/*
 * Shows a paged list of bid records for the product whose id the host activity supplies, inside a
 * pull-to-refresh list. onCreateView builds the list and starts the first load. A pull on the
 * header resets to page 1 with an empty list; a pull on the footer advances nowPage and loads the
 * next page unless it passes the page count from the last response. Each load fetches ten records
 * in a background step, then appends the parsed records to dataArray and redraws the adapter,
 * which reads dataArray directly.
 */
package com.teltalio.p2p.invest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.teltalio.application.P2PApplication;
import com.teltalio.enity.BidNotesEnity;
import com.teltalio.p2p.R;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.FormatString;
import com.teltalio.util.P2PAsyncTask;
import com.teltalio.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") 
public class ProductDetailBidNotesFragment extends Fragment implements AbPullToRefreshView.OnHeaderRefreshListener,AbPullToRefreshView.OnFooterLoadListener {
	
	/**
	 * Backing list for the adapter. onHeaderRefresh swaps in a new list instead of clearing this
	 * one, which works because the adapter reads this field on every call.
	 */
	private List<BidNotesEnity> dataArray;
	private ListView listView;
	private RecoderConditionAdapter recoderConditionAdapter =  new RecoderConditionAdapter();
	private AbPullToRefreshView mAbPullToRefreshView = null;
	/**
	 * One-based page number of the last page requested. It is sent to the service and rolled back
	 * by one when a load fails past page 1.
	 */
	private int nowPage = 1;
	/**
	 * Total page count as the string from the last successful response. onFooterLoad parses it to
	 * decide whether another page exists.
	 */
	private String pageCount = "1";
	/**
	 * Built once on the first loadData call and run again on each later call. Its callbacks
	 * therefore read nowPage and dataArray at run time rather than copying them.
	 */
	private P2PAsyncTask mLoginTask = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.product_detail_bid_notes_fragment, null);
		dataArray = new ArrayList<BidNotesEnity>();
		setListView(view);
		loadData();
		return view;
	}
	
	private void setListView(View view) {
		mAbPullToRefreshView = (AbPullToRefreshView) view.findViewById(R.id.productDetailBidNotesPullRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		listView = (ListView) view.findViewById(R.id.productDetailBidNotesList);
		RelativeLayout hearderViewLayout = (RelativeLayout) LayoutInflater.
				from(getActivity()).inflate(R.layout.product_detail_bid_notes_listview_head, null);
		// The header is added before setAdapter, so it sits above the records and scrolls with
		// them.
		listView.addHeaderView(hearderViewLayout);
		listView.setAdapter(recoderConditionAdapter);
	}
	
	private void loadData() {
		if (mLoginTask == null) {
			mLoginTask = new P2PAsyncTask (getActivity(),mAbPullToRefreshView){
				Response res = null;
				@Override
				public void doInBack() {
					try {
						// Null when the host activity does not implement ProductDetailInterface;
						// the null is passed to the service unchanged.
						String productID = getID();
						// Asks for page nowPage with a fixed page size of 10 records.
						res = P2PNetworkInterface.P2PBidNotes(ProductDetailBidNotesFragment.this.getActivity(), P2PApplication.baseUrl, productID
								,String.valueOf(nowPage),String.valueOf(10));
					} catch (PayException e) {
						e.printStackTrace();
						// Turns a service exception into a failed Response, so onPosExcute handles
						// both errors the same way.
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}
				}
				
				@Override
				public void onPosExcute() {
					super.onPosExcute();
					if(res.flag == 0) {
						// Rolls back the increment made by onFooterLoad. For example, a failed
						// request for page 3 leaves nowPage at 2, so the next footer pull asks for
						// page 3 again. Page 1 is never decremented.
						if (nowPage > 1) {
							nowPage--;
						}
						showMsg(res.errorMsg);
					} else {
						BidNotesEnity bidNotesEnity = new BidNotesEnity();
						JSONObject json = (JSONObject) res.data;
						if(json != null){
							// The response object carries PageCount and a List array. Each array
							// element is parsed on its own, so one bad element is skipped without
							// dropping the others.
							pageCount = json.optString("PageCount");
							JSONArray array = (JSONArray) json.opt("List");
							if (array != null) {
								for(int i = 0;i < array.length();i++){
									try {
										bidNotesEnity = BidNotesEnity.onParseResponse(array.getJSONObject(i));
										dataArray.add(bidNotesEnity);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								// Called once after the whole page is appended, not once per
								// record.
								recoderConditionAdapter.notifyDataSetChanged();
							}
						}
					}
					// Both indicators are stopped whatever the outcome, because this task serves
					// header and footer pulls alike.
					mAbPullToRefreshView.onHeaderRefreshFinish();
					mAbPullToRefreshView.onFooterLoadFinish();
				}
			};
			mLoginTask.setMessage(getResources().getString(R.string.load_));
		}
		mLoginTask.excute();
	}
	
	/**
	 * 获取当前产品id
	 */
	private String getID() {
		String productID = null;
		Activity activity = getActivity(); 
		if(activity instanceof ProductDetailInterface) {
			ProductDetailInterface mMainActivity = (ProductDetailInterface) activity;
			productID = mMainActivity.getProductID();
		}
		return productID;
	}
	
	protected void showMsg(String msg) {
		if (msg != null && msg.length() > 0) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onFooterLoad(AbPullToRefreshView arg0) {
		nowPage++;
		// Compares the already incremented page with the total. With pageCount "2" and nowPage
		// moving to 3, the code shows the bottom-reached message, stops the footer spinner and
		// sends no request.
		if(nowPage > Integer.valueOf(pageCount)){
			showMsg(getResources().getString(R.string.have_bottom));
			mAbPullToRefreshView.onFooterLoadFinish();
			return;
		}
		loadData();
	}
	
	@Override
	public void onHeaderRefresh(AbPullToRefreshView arg0) {
		nowPage = 1;
		// A new empty list shown before the reload, so the old records disappear while page 1 is
		// fetched.
		dataArray = new ArrayList<BidNotesEnity>();
		recoderConditionAdapter.notifyDataSetChanged();
		loadData();
	}
	
	public class RecoderConditionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataArray.size();
		}

		@Override
		public Object getItem(int position) {
			return dataArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BidNotesEnity item = (BidNotesEnity) getItem(position);
			FormatString formatString = new FormatString();
			ViewHolder myViewHolder;

			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.product_detail_bid_notes_item, null);
				myViewHolder = new ViewHolder();
				myViewHolder.bidMoneyNum = (TextView) convertView
						.findViewById(R.id.productDetailBidNotesItemBidMoneyNum);
				myViewHolder.effectiveBidMoneyNum = (TextView) convertView
						.findViewById(R.id.productDetailBidNotesItemEffectiveBidMoneyNum);
				myViewHolder.bidPeopleText = (TextView) convertView
						.findViewById(R.id.productDetailBidNotesItemBidPeopleText);
				myViewHolder.bidTimeText = (TextView) convertView
						.findViewById(R.id.productDetailBidNotesItemBidTimeText);
				convertView.setTag(myViewHolder);
			} else {
				myViewHolder = (ViewHolder) convertView.getTag();
			}
			
			//投资金额
			myViewHolder.bidMoneyNum.setText(formatString.formatStringToTwoDecimal(
					item.getInvestMoney())+getResources().getString(R.string.renMinbi));
			//投标有效金额
			myViewHolder.effectiveBidMoneyNum.setText(formatString.formatStringToTwoDecimal(
					item.getFootMoney())+getResources().getString(R.string.renMinbi));
			//会员名称
			if (!StringUtil.isEmpty(item.getMemberName())) {
				// Masks the member name down to its first character plus two asterisks. For
				// example, "abc" is shown as "a**", and an empty name shows nothing.
				char cha = item.getMemberName().charAt(0);
				myViewHolder.bidPeopleText.setText(cha+"**");
			} else {
				myViewHolder.bidPeopleText.setText("");
			}
			//投标时间
			myViewHolder.bidTimeText.setText(item.getInvestTime());
			return convertView;
		}
		
		class ViewHolder{
			
			TextView bidMoneyNum;
			TextView effectiveBidMoneyNum;
			TextView bidPeopleText;
			TextView bidTimeText;
		}
	}
}
