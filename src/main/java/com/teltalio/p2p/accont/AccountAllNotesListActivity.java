/*
 * Shows the logged-in member's transaction records in a pull-to-refresh list, fetched ten per page
 * from the server, with two bottom buttons that open a popup for filtering by record type or by
 * status. onCreate wires the views, builds both option lists and loads page 1. A header pull
 * reloads from page 1, and a footer pull moves to the next page until pageCount is reached.
 * Picking a popup option updates oType and status, clears the list and reloads. One reused async
 * task reads nowPage, oType and status from the fields each time it runs, and it appends results
 * to dataArray.
 */
package com.teltalio.p2p.accont;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.teltalio.application.P2PApplication;
import com.teltalio.enity.LoginEnity;
import com.teltalio.enity.TradeNotesEnity;
import com.teltalio.p2p.R;
import com.teltalio.p2p.base.Base_Activity;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.FormatString;
import com.teltalio.util.P2PAsyncTask;
import com.teltalio.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易记录列表，可按记录类型和状态筛选
 */
public class AccountAllNotesListActivity extends Base_Activity implements AdapterView.OnItemClickListener
,AbPullToRefreshView.OnHeaderRefreshListener,AbPullToRefreshView.OnFooterLoadListener{

    private TextView bottomSiftButton;
    private TextView bottomStateButton;

    /**
     * Rows shown by tradeAdapter; a refresh or filter change swaps in a new list, which the
     * adapter picks up because it reads this field on every call.
     */
    private List<TradeNotesEnity> dataArray;
 
    /**
     * Rebuilt each time a bottom button opens the popup; onItemClick dismisses it after a choice.
     */
    private PopupWindow downPopWindow = null;
    private TradeAdapter tradeAdapter = new TradeAdapter();
    
    private AbPullToRefreshView mAbPullToRefreshView = null;
    
    /**
     * 1-based page requested next; onFooterLoad raises it, while refresh and filter changes reset
     * it to 1.
     */
    private int nowPage = 1;
    /**
     * Index of the checked entry in siftPopListItems, which equals the server type code; 0 means
     * no type filter and is sent as an empty string.
     */
    private int oType = 0;
    /**
     * Server status code to filter by; 0 means no filter and is sent as an empty string.
     */
    private int status = 0;
	/**
	 * Total page count as the server's "PageCount" text; onFooterLoad compares nowPage against it.
	 */
	private String pageCount = "1";

    /**
     * Created on the first loadData call and reused, so every request shares one callback and one
     * response slot.
     */
    private P2PAsyncTask mTradeNotesTask = null;
    
    /**
     * Serves whichever option list isBottomSiftButton selects, so that flag must be set before the
     * popup list asks for its count.
     */
    private RecoderConditionAdapter recoderConditionAdapter = new RecoderConditionAdapter();

    //弹出框的状态 true--类型筛选弹出框   false--状态选择弹出框
    private Boolean isBottomSiftButton;
    //弹出框中数据
    private List<Map<String , Object>> siftPopListItems;
    private List<Map<String , Object>> statePopListItems;

    //初始化界面
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        // The layout must be set before getView and setListView look up their views.
        this.setContentView(R.layout.all_notes_list);
        
        initView();
        
        setLeftButton(R.drawable.fanhuijiantou);
        setTitle(getResources().getString(R.string.title_top_up));
        // Created before setListView attaches the adapter, which calls dataArray.size() at once.
        dataArray = new ArrayList<TradeNotesEnity>();
        getView();
        setClick();
        setListView();
        setPopListContent();
        // Runs last because the task is built with mAbPullToRefreshView, which only setListView
        // assigns.
        loadData();
    }

    //获取布局中控件
    private void getView(){
        bottomSiftButton = (TextView)findViewById(R.id.allNotesListBottomSiftButton);
        bottomStateButton = (TextView)findViewById(R.id.allNotesListBottomStateButton);
    }
    //设置监听事件
    private void setClick(){
        bottomSiftButton.setOnClickListener(this);
        bottomStateButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View view){
    	int id = view.getId();
        if (id == R.id.allNotesListBottomSiftButton) {
            // Set before the popup is shown, because RecoderConditionAdapter and onItemClick
            // branch on it.
            isBottomSiftButton = true;
            showDownPopwindow(siftPopListItems);
        } else if (id == R.id.allNotesListBottomStateButton) {
            isBottomSiftButton = false;
            showDownPopwindow(statePopListItems);
        } else{
        	super.onClick(view);
		}
    }

    //设置显示流水列表
    private void setListView(){
    	mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.accountAllNotesPullRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
        // Both the header and footer progress indicators use the same circular drawable.
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));        
        mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular)); 
        ListView list = (ListView)findViewById(R.id.allNotesListList);
        RelativeLayout hearderViewLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.all_notes_list_listview_head , null);
		RelativeLayout footerViewLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.all_notes_list_listview_footer , null);
		// Header and footer rows are added before setAdapter, which older ListView versions
		// require.
		list.addHeaderView(hearderViewLayout);
        list.addFooterView(footerViewLayout);
        list.setAdapter(tradeAdapter);
    }
    //根据流水的状态码返回对应的字符串
    private String selectState(int code){
        String str;
        switch (code){
            case 1:
                str = "待付款";
                break;
            case 2:
                str = "处理中";
                break;
            case 3:
                str = "失败";
                break;
            case 4:
                str = "成功";
                break;
            case 5:
                str = "已取消";
                break;
            case 7:
                str = "异常";
                break;
            case 8:
                str = "提单";
                break;
             default:
             	str = "未知";
             	
        }
        return str;
    }
    //根据流水的类型码返回对应的类型
    private String selectOrderType(int code){
        String str = null;
        switch (code){
            case 0:
                str = "借款";
                break;
            case 1:
                str = "投资";
                break;
            case 2:
                str = "还款";
                break;
            case 3:
                str = "转入";
                break;
            case 4:
                str = "转出";
                break;
            case 5:
                str = "充值";
                break;
            case 6:
                str = "提现";
                break;
            case 7:
                str = "放款";
                break;
            case 8:
                str = "清算";
                break;
            case 9:
                str = "流标退款";
                break;
        }
        return str;
    }
    /**
     * 统一加载流水列表数据的方法
     */
    private void loadData(){
    	
    	if (mTradeNotesTask == null) {
        	mTradeNotesTask = new P2PAsyncTask(this, mAbPullToRefreshView) {
				
    			Response res = null;
				@Override
				public void doInBack() {
	    			try {
						LoginEnity loginEnity = new LoginEnity();
						loginEnity = P2PApplication.getCurrentUser();
						
						// Filter values of 0 are turned into empty strings, so the server gets no
						// type or status constraint.
						String  sta = String.valueOf(status);
						String  motype = String.valueOf(oType);
						
						if (status == 0) {
							sta = "";
						}
						if (oType == 0) {
							motype = "";
						}
						
						// Requests page nowPage with a fixed page size of 10 for the current
						// member.
						res = P2PNetworkInterface.P2PTradeNotesList(AccountAllNotesListActivity.this, P2PApplication.baseUrl, loginEnity.getMemberId(),String.valueOf(nowPage), String.valueOf(10), motype, sta);
					} catch (PayException e) {
						e.printStackTrace();
						
						// A failed call is turned into a Response with flag 0, so onPosExcute
						// handles errors and server failures along one path.
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
						
					}
	    		}
				

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					
					// A flag of 0 covers both a server-side failure and the PayException built in
					// doInBack.
					if (res.flag == 0) {
						showMsg(res.errorMsg);
						// A failed page is requested again on the next pull-up.
						if (nowPage > 1) {
							nowPage--;
						}
					}else {
						
						TradeNotesEnity tradeNotesEnity = new TradeNotesEnity();
						JSONObject json = (JSONObject) res.data;
						
						if (json != null) {
							
							// PageCount is refreshed on every successful page, so a change in the
							// server total changes how far onFooterLoad goes.
							pageCount = json.optString("PageCount");
							
							JSONArray array = (JSONArray) json.opt("List");
							
							if (array != null) {
								
								int lenth = array.length();
								
								// Results are appended to dataArray, so page 2 follows page 1; a
								// row that fails to parse is skipped and the rest are still added.
								for (int i = 0; i < lenth; i++) {
									
									try {
										tradeNotesEnity = TradeNotesEnity.onParseResponse(array.getJSONObject(i));
									} catch (JSONException e) {
										e.printStackTrace();
										continue;
									}
									dataArray.add(tradeNotesEnity);
								}
								
								tradeAdapter.notifyDataSetChanged();
							}
						}
					}
					// Both pull indicators are stopped whatever the outcome, so neither stays
					// spinning after a failure.
					mAbPullToRefreshView.onHeaderRefreshFinish();
	                mAbPullToRefreshView.onFooterLoadFinish();
				}
			};
        	mTradeNotesTask.setMessage("正在加载");
        }
    	mTradeNotesTask.excute();
    	
    }
    /**
     * 流水列表adapter
     */
    public class TradeAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return dataArray.size();
        }

        @Override
        public Object getItem(int i) {
            return dataArray.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses a recycled row's ViewHolder when it can, then turns the item's type and status
         * into int codes and maps them to labels.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TradeNotesEnity item = (TradeNotesEnity)getItem(i);
            FormatString formatString = new FormatString();
            ViewHolder myViewHolder;
            if (view == null){
                view  = getLayoutInflater().inflate(R.layout.all_notes_list_item,null);
                myViewHolder = new ViewHolder();
                myViewHolder.title  =(TextView) view.findViewById(R.id.allNotesListItemNotesTitle) ;
                myViewHolder.money = (TextView)view.findViewById(R.id.allNotesListItemNotesMoney);
                myViewHolder.ID = (TextView)view.findViewById(R.id.allNotesListItemNotesID);
                myViewHolder.time = (TextView)view.findViewById(R.id.allNotesListItemNotesTime);
                myViewHolder.state = (TextView)view.findViewById(R.id.allNotesListItemNotesState);
                view.setTag(myViewHolder);
            }else {
                myViewHolder = (ViewHolder)view.getTag();
            }

            int code =Integer.valueOf(item.getOrderType());
            
            myViewHolder.title.setText(selectOrderType(code));
            // The amount goes through formatStringToTwoDecimal and is shown with a yen sign in
            // front.
            myViewHolder.money.setText("¥ "+formatString.formatStringToTwoDecimal(item.getOrderMoney()));
            myViewHolder.ID.setText(item.getOrderId());
            myViewHolder.time.setText(item.getOrderTime());
            code = Integer.valueOf(item.getStatus());
            myViewHolder.state.setText(selectState(code));

            return view;
        }

        class ViewHolder{
            TextView title ,money ,time ,ID,state;
        }
    }
    //筛选弹出框使用的adapter
    public class RecoderConditionAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Unboxes isBottomSiftButton, so this is only safe once onClick has set it.
            return isBottomSiftButton ? siftPopListItems.size():statePopListItems.size();
        }

        @Override
        public Object getItem(int position) {
            return isBottomSiftButton ? siftPopListItems.get(position):statePopListItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row for every option and shows the check image only on the option whose
         * "checked" flag is true.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String , Object> item = (Map<String, Object>) getItem(position);
            View view  = getLayoutInflater().inflate(R.layout.all_notes_pop_item,null);
            TextView itemTitle = (TextView)view.findViewById(R.id.allNotesPopItemTitle);
            itemTitle.setText((String) item.get("title"));
            if ((Boolean)item.get("checked") == true){
                ImageView image = (ImageView)view.findViewById(R.id.allNotesPopItemImage);
                image.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }
    //显示筛选弹出框
    private void showDownPopwindow(List<Map<String , Object>> listItems)
    {
        View v = this.getLayoutInflater().inflate(R.layout.all_notes_pop, null);
        TextView tv = (TextView)v.findViewById(R.id.allNotesPopItemHeadText);
        if (isBottomSiftButton){
            tv.setText("选择要查看的交易记录");
        }else {
            tv.setText("状态选择");
        }

        TextPaint tp = tv.getPaint();
        tp.setFakeBoldText(true);

        ListView list = (ListView)v.findViewById(R.id.allNotesPopList);

        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        int screenH = dm.heightPixels; // 取屏幕的高
        int headH = this.findViewById(R.id.allNotesListHead).getHeight();  // 取头部的高

        // The popup height is the screen height minus the title bar and status bar, so it fills
        // the area below the title; for example 1920 − 144 − 75 gives 1701 pixels.
        downPopWindow = new PopupWindow(v ,ViewGroup.LayoutParams.MATCH_PARENT, screenH-headH-ViewUtil.getStatusHeight(this));
        downPopWindow.setTouchable(true);
        downPopWindow.setFocusable(true);
        // A non-null background lets the popup close on an outside touch or on back on older
        // platform versions.
        downPopWindow.setBackgroundDrawable(new BitmapDrawable());

        setPopListView(listItems,list); //设置列表的点击事件和adapter

        if (downPopWindow.isShowing())
        {
            downPopWindow.dismiss();
        }

        // Anchored to the list's window with Gravity.BOTTOM, the popup sits at the bottom of the
        // screen.
        downPopWindow.showAtLocation((View) this.findViewById(R.id.allNotesListList), Gravity.BOTTOM, 0, 0);
    }
    //设置列表点击事件
    private void setPopListView(List<Map<String,Object>> listItems ,ListView list)
    {
        list.setOnItemClickListener(this);
        list.setAdapter(recoderConditionAdapter);
    }
    // 加入弹出列表的各个数据
    private void setPopListContent()
    {
        siftPopListItems = new ArrayList<Map<String, Object>>();
        statePopListItems = new ArrayList<Map<String, Object>>();

        addPopListItem(siftPopListItems,"全部记录",true);
        addPopListItem(siftPopListItems,"投资记录",false);
        addPopListItem(siftPopListItems,"还款记录",false);
        addPopListItem(siftPopListItems,"转入记录",false);
        addPopListItem(siftPopListItems,"转出记录",false);
        addPopListItem(siftPopListItems,"充值记录",false);
        addPopListItem(siftPopListItems,"提现记录",false);
        addPopListItem(siftPopListItems,"放款记录",false);
        addPopListItem(siftPopListItems,"清算记录",false);
        addPopListItem(siftPopListItems,"流标退款记录",false);

        addPopListItem(statePopListItems,"不限制",true);
        addPopListItem(statePopListItems,"成功",false);
        addPopListItem(statePopListItems,"失败",false);
    }
    //列表中数据赋值
    private void addPopListItem(List<Map<String , Object>> listItems,String str,Boolean checked)
    {
        // Each option is a map holding a "title" label and a "checked" flag, which the popup
        // adapter and onItemClick read.
        Map<String,Object> listItem = new HashMap<String, Object>();
        listItem.put("title",str);
        listItem.put("checked", checked);
        listItems.add(listItem);
    }
    //列表选项的点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The popup list has no header row, so position indexes the active option list directly.
        Map<String , Object> item = (Map<String, Object>) recoderConditionAdapter.getItem(position);

        // Only the active list is cleared, which keeps one checked entry per list and leaves the
        // other filter's choice alone; a type choice also sets the screen title to its label.
        if (isBottomSiftButton){
            for (int i=0;i<siftPopListItems.size();i++){
                Map<String , Object> item0 = siftPopListItems.get(i);
                item0.put("checked",false);
            }
            setTitle((String) item.get("title"));
        }else {
            for (int i=0;i<statePopListItems.size();i++){
                Map<String , Object> item0 = statePopListItems.get(i);
                item0.put("checked",false);
            }
        }
        item.put("checked",true);

         // int0 ends up as the index of the checked status option.
         int int0 = 0;
		 // Scans for the checked type entry; for example, picking "充值记录" at index 5 sets oType to
		 // 5, which selectOrderType also maps to "充值".
		 for (int i=0;i<siftPopListItems.size();i++){
			 Map<String , Object> item0 = siftPopListItems.get(i);
			 if ((Boolean)item0.get("checked") == true){
				 oType =i;
				}
		 }
		 for (int i=0;i<statePopListItems.size();i++){
			 Map<String , Object> item0 = statePopListItems.get(i);
			 if ((Boolean)item0.get("checked") == true){
				 int0 =i;
				}
		 }

		 // 状态选项的位置对应流水状态码：不限制--0，成功--4，失败--3
		 if (int0 == 0) {
			status = 0;
		} else if (int0 == 1) {
			status = 4;
		}else if (int0 == 2) {
			status = 3;
		}
		// A filter change starts again from page 1 with an empty list, so rows from the old filter
		// are not mixed in.
		nowPage = 1;
		dataArray = new ArrayList<TradeNotesEnity>();
		tradeAdapter.notifyDataSetChanged();
		loadData();
        // Redraws the popup rows so the new check mark shows before the popup is dismissed.
        recoderConditionAdapter.notifyDataSetChanged();
        if (downPopWindow != null)
        {
            downPopWindow.dismiss();
        }
    }

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// nowPage is raised before the check; with pageCount "3" and nowPage 3 it becomes 4, shows
		// the end-of-list message and stops the footer spinner without loading.
		nowPage ++;
		// After the limit is passed nowPage keeps growing on each pull-up, so the message repeats
		// until a header refresh or filter change resets it.
		if (nowPage > Integer.valueOf(pageCount)) {
			showMsg("已到底部了");
			mAbPullToRefreshView.onFooterLoadFinish();
		}else {
			loadData();
		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// A header pull discards the loaded rows and fetches page 1 again with the current
		// filters.
		nowPage = 1;
		dataArray = new ArrayList<TradeNotesEnity>();
		tradeAdapter.notifyDataSetChanged();
		loadData();
	}
}
