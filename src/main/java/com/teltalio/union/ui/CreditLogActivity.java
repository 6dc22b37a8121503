/*
 * Shows the current member's credit and balance flow records in a list, fetched page by page from
 * the API and filtered by a date range and an in/out type chosen in a drop-down popup. All request
 * parameters live in the conditions map. initView fills it, each fetch reads it, and the filter
 * popup, the more button and pull-to-refresh each rewrite it before calling getData. Results are
 * appended to datas, so callers that want a fresh list clear datas and the flow cursor first. A
 * calendar activity returns dates through onActivityResult, which writes them only into the
 * popup's fields until the user confirms.
 */
package com.teltalio.union.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.teltalio.model.Credit;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.http.ApiListener;
import com.teltalio.union.http.ApiResponse;
import com.teltalio.union.view.CalendarActivity;
import com.teltalio.union.yt.R;
import com.teltalio.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 积分记录界面
 *
 */
public class CreditLogActivity extends BaseActivity implements
        AbPullToRefreshView.OnHeaderRefreshListener {

    public static final String CREDIT = "2";
    public static final String SOLOCREDIT_TYPE = "4";
    /**
     * Rows shown by the adapter. The list grows by one page per successful fetch and is cleared
     * only by a confirmed filter or a pull-down refresh.
     */
    private List<Credit> datas = new ArrayList<Credit>();
    /**
     * Last parsed page, kept only until it is appended to datas.
     */
    private List<Credit> temps = new ArrayList<Credit>();
    private Adapter mAdapter = null;
    /**
     * Page size sent with each request, and also the divisor setMoreButton uses to decide whether
     * another page may exist.
     */
    private int size = 20;
    /**
     * Counted up per non-empty response and reset by refresh; the request itself pages by flow ID,
     * not by this number.
     */
    private int page = 0;// 页
    private PopupWindow popupWindow = null;// 创建一个PopuWindow对象
    /**
     * Formats dates returned by the calendar in the same pattern as today, so picked dates and the
     * default range compare consistently.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Records which popup field the next calendar result fills: 1 for start, 2 for end. Both
     * calendar launches pass 1 as the request code, so onActivityResult reads this field instead
     * of its requestCode argument.
     */
    private int RequestCode = 1;
    /**
     * Record category taken from the launching intent's TYPE extra and sent as the last filter of
     * every request; it is "-1" when the extra is absent.
     */
    private String mCreditType = "-1";
    /**
     * Request parameters keyed lastestFlowID, minDate, maxDate and QueryType. QueryType "1" means
     * incoming, "3" outgoing and "-1" all, matching the popup's radio buttons.
     */
    private Map<String, String> conditions = null;
    private LayoutInflater inflater;
    private Button btnMore;
    private AbPullToRefreshView mAbPullToRefreshView;
    private ListView mCreditListView;
    private String UserAccount = "";
    /**
     * Scratch label set by getView for each row: balance when the record's money type is "2",
     * credit otherwise.
     */
    String Typeinfo;
    private SimpleDateFormat today = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Creation time of the activity; initConditions uses it so the default range is the day the
     * screen opened.
     */
    private Date selectDate = new Date();

    @Override
    protected int getLayoutId() {
        return R.layout.profile_credit;
    }

    @Override
    protected void doRight() {
        super.doRight();
        showPop();
    }

    @Override
    protected void initView() {
        // A missing TYPE falls back to "-1", and a missing NAME keeps the plain title.
        mCreditType = getIntent().getStringExtra("TYPE");
        String titleName = getIntent().getStringExtra("NAME");
        if (mCreditType == null) {
            mCreditType = "-1";
        }
        // conditions must exist and be filled before getData, at the end of this method, reads it.
        conditions = new HashMap<String, String>();
        initConditions();
        setTitle("积分记录");
        if (titleName != null)
            setTitle(titleName + "积分记录");
        setRight("筛选", R.drawable.bg_header_right_login);
        btnMore = (Button) findViewById(R.id.credit_more);
        btnMore.setOnClickListener(this);

        mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.accountAllNotesPullRefreshView);
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        // Pull-up loading is turned off; further pages come from the more button instead.
        mAbPullToRefreshView.setLoadMoreEnable(false);
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        mCreditListView = (ListView) findViewById(R.id.allNotesListList);
        RelativeLayout hearderViewLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.shopping_hearderview, null);
        RelativeLayout footerViewLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.shopping_footerview, null);
        // Header and footer are added before setAdapter, which older Android versions require for
        // addHeaderView.
        mCreditListView.addHeaderView(hearderViewLayout);
        mCreditListView.addFooterView(footerViewLayout);
        mCreditListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });
        mAdapter = new Adapter();
        mCreditListView.setAdapter(mAdapter);
        UserAccount = UnionApplication.getCurrentUser().getUserAccount();
        // The first fetch runs with the default today-only range and an empty flow cursor.
        getData();
    }

    /**
     * 请求条件参数初始化
     */
    private void initConditions() {
        // Refresh and confirmed filters reset the cursor to this empty value; the more button sets
        // it to the last loaded record's flow ID.
        conditions.put("lastestFlowID", "");
        // The default range is today only, in the same pattern as calendar picks, so the two
        // compare as strings.
        conditions.put("minDate", today.format(selectDate));
        conditions.put("maxDate", today.format(selectDate));
        conditions.put("QueryType", "-1");
    }

    /**
     * Sends one page request built from conditions, size and mCreditType, then appends any parsed
     * records. Both callbacks stop the progress dialog and the pull-down header, so neither stays
     * visible after a reply.
     */
    private void getData() {
        String strSize = String.valueOf(size);
        getApi().getCreditRecorders(UnionApplication.getCurrentUser().getMemberID(),
                UnionApplication.getBusinessAreaAccountID(),
                UnionApplication.getBusinessAreaID(),
                conditions.get("lastestFlowID"), conditions.get("minDate"),
                conditions.get("maxDate"), conditions.get("QueryType"),
                strSize, mCreditType, new ApiListener() {

                    @Override
                    public void onStart() {
                        showProgress("正在获取数据...");
                    }

                    @Override
                    public void onError(Object o) {
                        cancelProgress();
                        mAbPullToRefreshView.onHeaderRefreshFinish();
                        if (o != null)
                            showToastMessage(o.toString());
                    }

                    @Override
                    public void onCompelete(Object o) {
                        cancelProgress();
                        mAbPullToRefreshView.onHeaderRefreshFinish();
                        ApiResponse mResponse = (ApiResponse) o;
                        // A flag of 0 is a failure reported in the response. Its message is shown
                        // and the list is left unchanged.
                        if (mResponse.flag == 0) {
                            showToastMessage(mResponse.errorMessage);
                        } else {
                            JSONArray jsonArray = (JSONArray) mResponse.data;
                            if (jsonArray != null && jsonArray.length() > 0) {
                                temps = Credit.onParseResponse(jsonArray);
                                page++;
                                if (temps != null && temps.size() > 0) {
                                    datas.addAll(temps);
                                    mAdapter.notifyDataSetChanged();
                                    // A non-empty page does not hide the more button outright;
                                    // setMoreButton's size test decides whether it stays.
                                    setMoreButton(false);
                                    return;
                                }
                            }
                            // A null array, an empty array, or a page that parses to no records
                            // hides the more button and reports no data. Rows loaded earlier stay
                            // in the list.
                            setMoreButton(true);
                            showToastMessage("没有数据");
                        }

                    }
                });
    }

    /**
     * 筛选弹框
     */
    private void showPop() {
        // The popup is built once, and its ViewHolder is stored as the content view's tag so
        // onClick and onActivityResult can reach the same widgets later. Each later call toggles
        // the popup.
        ViewHolder mViewHolder = null;
        if (popupWindow == null) {
            View v = LayoutInflater.from(this).inflate(R.layout.pop_screen,
                    null);
            popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            mViewHolder = new ViewHolder();
            mViewHolder.layout_time = (RelativeLayout) v
                    .findViewById(R.id.layout_time);
            mViewHolder.layout_type = (LinearLayout) v
                    .findViewById(R.id.layout_type);
            mViewHolder.screen_time = (TextView) v
                    .findViewById(R.id.screen_time);
            mViewHolder.screen_time.setOnClickListener(this);
            mViewHolder.screen_type = (TextView) v
                    .findViewById(R.id.screen_type);
            mViewHolder.screen_type.setOnClickListener(this);
            mViewHolder.tv_starttime = (TextView) v
                    .findViewById(R.id.tv_starttime);
            mViewHolder.tv_starttime.setOnClickListener(this);
            mViewHolder.tv_endtime = (TextView) v.findViewById(R.id.tv_endtime);
            mViewHolder.tv_endtime.setOnClickListener(this);
            mViewHolder.rg_all = (RadioGroup) v.findViewById(R.id.rg_all);
            v.findViewById(R.id.tv_no).setOnClickListener(this);
            v.findViewById(R.id.tv_clean).setOnClickListener(this);
            v.findViewById(R.id.tv_ok).setOnClickListener(this);
            ColorDrawable dw = new ColorDrawable(0x00000000);
            // 设置弹出窗体的背景
            popupWindow.setBackgroundDrawable(dw);
            // 点击窗口外边不关闭窗口
            popupWindow.setOutsideTouchable(false);
            popupWindow.getContentView().setTag(mViewHolder);
        } else
            mViewHolder = (ViewHolder) popupWindow.getContentView().getTag();
        // Calling again while the popup is shown just closes it.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAsDropDown(
                    findViewById(R.id.layout_header), 0, 0);
            // On each opening the fields are reloaded from conditions, so edits left unconfirmed
            // last time are discarded.
            String minDate = conditions.get("minDate");
            String maxDate = conditions.get("maxDate");
            if (mViewHolder.tv_starttime != null)
                mViewHolder.tv_starttime.setText(minDate);
            if (mViewHolder.tv_endtime != null)
                mViewHolder.tv_endtime.setText(maxDate);
            // QueryType maps back to a radio button: "1" to rb_in, "3" to rb_out, and anything
            // else to rb_all.
            int id = R.id.rb_all;
            String QueryType = conditions.get("QueryType");
            if (QueryType.equals("1"))
                id = R.id.rb_in;
            else if (QueryType.equals("3"))
                id = R.id.rb_out;
            if (mViewHolder.rg_all != null)
                mViewHolder.rg_all.check(id);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        // More loads the page after the last shown record by passing that record's flow ID as the
        // cursor; with no rows the cursor is empty.
        if (i == R.id.credit_more) {
            String lastId = "";
            if (datas != null && datas.size() > 0)
                lastId = datas.get(datas.size() - 1).getFlowID();// 最后一条流水号
            // 请求参数赋值
            conditions.put("lastestFlowID", lastId);
            getData();
        }

        // Every id below belongs to the popup, which exists only after showPop has run once. The
        // more button also falls through to this point but matches none of these ids.
        if (popupWindow == null) {
            return;
        }
        ViewHolder mViewHolder = (ViewHolder) popupWindow.getContentView()
                .getTag();

        // The two tabs swap which panel is visible and show the active tab in white against the
        // grey one.
        if (i == R.id.screen_time) {
            mViewHolder.layout_time.setVisibility(View.VISIBLE);
            mViewHolder.screen_time.setBackgroundColor(0xffffffff);
            mViewHolder.screen_type.setBackgroundColor(0xfff6f6f9);
            mViewHolder.layout_type.setVisibility(View.GONE);

        } else if (i == R.id.screen_type) {
            mViewHolder.layout_type.setVisibility(View.VISIBLE);
            mViewHolder.screen_type.setBackgroundColor(0xffffffff);
            mViewHolder.screen_time.setBackgroundColor(0xfff6f6f9);
            mViewHolder.layout_time.setVisibility(View.GONE);
        } else if (i == R.id.tv_starttime) {// 开始日历
            RequestCode = 1;
            Intent mIntent = new Intent(CreditLogActivity.this,
                    CalendarActivity.class);
            // Both calendar launches use request code 1; RequestCode, set just before each launch,
            // records which field the result is for.
            startActivityForResult(mIntent, 1);
        } else if (i == R.id.tv_endtime) {// 结束日历
            RequestCode = 2;
            Intent mIntent = new Intent(CreditLogActivity.this,
                    CalendarActivity.class);
            startActivityForResult(mIntent, 1);
        } else if (i == R.id.tv_no) {// 取消弹框
            popupWindow.dismiss();
        } else if (i == R.id.tv_clean) {// 清除时间选择

            // Clearing resets only the popup's fields; conditions stay as they were until OK is
            // pressed.
            mViewHolder.tv_endtime.setText("");
            mViewHolder.tv_starttime.setText("");
            mViewHolder.rg_all.check(R.id.rb_all);

        } else if (i == R.id.tv_ok) {// 确认筛选
            String maxDateString = mViewHolder.tv_endtime.getText().toString();
            String minDateString = mViewHolder.tv_starttime.getText()
                    .toString();
            int checkedID = mViewHolder.rg_all.getCheckedRadioButtonId();
            String QueryType;
            switch (checkedID) {
                case R.id.rb_out:
                    QueryType = "3";
                    break;

                case R.id.rb_in:
                    QueryType = "1";
                    break;
                case R.id.rb_all:
                default:
                    QueryType = "-1";
                    break;
            }
            // Dates are validated as strings, which works because yyyy-MM-dd is zero-padded, so a
            // later day sorts after an earlier one. An empty start or end skips the check and is
            // sent as an empty string, and an equal pair passes.
            if (StringUtil.isEmpty(maxDateString)
                    || StringUtil.isEmpty(minDateString)
                    || maxDateString.compareTo(minDateString) >= 0) {
                // 请求参数赋值
                conditions.put("lastestFlowID", "");
                conditions.put("maxDate", maxDateString);
                conditions.put("minDate", minDateString);
                conditions.put("QueryType", QueryType);
                popupWindow.dismiss();
                // datas is emptied before getData because responses are appended, so the new
                // filter starts from an empty list with the cursor reset above.
                datas.clear();
                mAdapter.notifyDataSetChanged();
                getData();
            } else {
                showToastMessage("结束时间不能小于起始时间");
            }
        }
    }

    /**
     * 点击加载更多按钮处理
     *
     * @param no 是否已没有更多
     */
    private void setMoreButton(boolean no) {
        // When a page has arrived, the button stays only if the total row count is a whole number
        // of pages: with size 20, 40 rows show it and 35 hide it. A last page of exactly 20 rows
        // still shows it; the next empty reply then hides it through the no branch.
        if (no) {
            btnMore.setVisibility(View.GONE);
        } else {
            if (datas.size() % size != 0) {
                btnMore.setVisibility(View.GONE);
            } else {
                btnMore.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 日历返回后的设置时间，将日期转化成指定格式的字符串
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This matches on the RequestCode field rather than the requestCode argument, since both
        // launches pass 1. A pick that does not return RESULT_OK leaves the field unchanged.
        if (RequestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Date minDate = (Date) data.getSerializableExtra("date");
                // The picked date is formatted in the same pattern as the default range, so the
                // string comparison made when OK is pressed holds.
                String minDateString = df.format(minDate);
                ViewHolder mViewHolder = (ViewHolder) popupWindow
                        .getContentView().getTag();
                mViewHolder.tv_starttime.setText(minDateString);
            }
        } else if (RequestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                Date maxDate = (Date) data.getSerializableExtra("date");
                String maxDateString = df.format(maxDate);
                ViewHolder mViewHolder = (ViewHolder) popupWindow
                        .getContentView().getTag();
                mViewHolder.tv_endtime.setText(maxDateString);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back first closes an open filter popup and consumes the key; otherwise the activity
        // handles it as usual.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && popupWindow != null
                && popupWindow.isShowing()) {
            popupWindow.dismiss();
            ret = true;
        } else
            ret = super.onKeyDown(keyCode, event);
        return ret;
    }

    // 适配器
    private class Adapter extends BaseAdapter {
        /**
         * The adapter reads datas directly, so every change to datas must be followed by
         * notifyDataSetChanged.
         */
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
            ViewHolder mViewHolder = null;
            // Views are inflated only when no recycled view is supplied; the holder cached in the
            // tag saves repeated findViewById calls.
            if (convertView == null) {
                mViewHolder = new ViewHolder();

                if (inflater == null) {
                    inflater = LayoutInflater.from(CreditLogActivity.this);
                }

                convertView = inflater.inflate(R.layout.credit_list_item, null);

                mViewHolder.tvTypeName = (TextView) convertView
                        .findViewById(R.id.credit_list_item_typeName);
                mViewHolder.tvCredit = (TextView) convertView
                        .findViewById(R.id.credit_list_item_credit);
                mViewHolder.tvStatus = (TextView) convertView
                        .findViewById(R.id.credit_list_item_status);
                mViewHolder.tvTime = (TextView) convertView
                        .findViewById(R.id.credit_list_item_time);
                mViewHolder.tvTradeType = (TextView) convertView
                        .findViewById(R.id.credit_list_item_tradeType);

                convertView.setTag(mViewHolder);
            }
            // The stripe colour is set on every call because a recycled row may carry the other
            // colour from an earlier position. Position counts from the first data row, not from
            // the list header.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(Color.WHITE); // 偶数列用白色
            } else {
                convertView.setBackgroundColor(Color.parseColor("#f1f1f1")); // 奇数列用浅灰色
            }

            mViewHolder = (ViewHolder) convertView.getTag();

            Credit credit = (Credit) getItem(position);

            mViewHolder.tvTime.setText(credit.getEntryTime());
            mViewHolder.tvCredit.setText(credit.getCredit());
            // A money type of "2" labels the row as balance; any other value labels it as credit.
            if (credit.getMoneyType().equals("2"))
                Typeinfo = "余额";
            else
                Typeinfo = "积分";

            mViewHolder.tvTypeName.setText(credit.getTypeName() + "(" + Typeinfo + ")");
            mViewHolder.tvTradeType.setText(credit.getTradeType());
            mViewHolder.tvStatus.setText(credit.getStatus());
            return convertView;
        }
    }

    /**
     * Holds widgets for two uses: the popup fields (layout_time through rg_all) and the list row
     * fields (tvTypeName onward). Each instance fills only one group.
     */
    class ViewHolder {
        RelativeLayout layout_time;
        LinearLayout layout_type;
        TextView screen_time;
        TextView screen_type;
        TextView tv_starttime;
        TextView tv_endtime;
        RadioGroup rg_all;
        TextView tvTypeName, tvCredit, tvStatus, tvTime, tvTradeType;
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // Pull-down reload keeps the current filter dates and type but drops the cursor and the
        // loaded rows, then fetches again.
        page = 0;
        conditions.put("lastestFlowID", "");
        datas.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }
}
