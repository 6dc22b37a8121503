/*
 * Investment-record list with three tabs, GOING, WAITING and DOWN, sent to the server as status
 * "0", "1" and "2". Each tab keeps its own page number, page count and rows in its enum constant.
 * Selecting a tab loads it only when its list is empty. Pulling down resets that tab to page 1 and
 * reloads it. Pulling up advances the page unless it passes PageCount. loadData's task fetches 10
 * rows of one tab and appends them. The adapter always renders the tab that is selected now, and
 * tapping a row opens that loan's product detail.
 */
package com.teltalio.p2p.accont;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.image.AbImageLoader;
import com.ab.view.pullview.AbPullToRefreshView;
import com.teltalio.application.P2PApplication;
import com.teltalio.enity.UserInvestEnity;
import com.teltalio.p2p.R;
import com.teltalio.p2p.base.Base_Activity;
import com.teltalio.p2p.invest.ProductDetailActivity;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.FormatString;
import com.teltalio.util.P2PAsyncTask;
import com.teltalio.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的投资记录
 */
public class AccountMyInvestActivity extends Base_Activity
        implements AdapterView.OnItemClickListener,
        AbPullToRefreshView.OnHeaderRefreshListener,
        AbPullToRefreshView.OnFooterLoadListener {
    private ListView listView;
    /**
     * Reads the state field on every call, so changing the tab and calling notifyDataSetChanged
     * switches the rows shown.
     */
    private RecoderConditionAdapter recoderConditionAdapter = new RecoderConditionAdapter();
    private AbPullToRefreshView mAbPullToRefreshView = null;

    /**
     * Enum constants live for the whole process, so onCreate resets each tab's page number and
     * rows.
     */
    private State state = State.GOING;

    private AbImageLoader mAbImageLoader = null;

    private P2PAsyncTask mLoginTask = null;

    /**
     * The tab that the current mLoginTask was built for. loadData compares it with state to decide
     * whether to build a new task.
     */
    private State loadState = State.GOING;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_mypurse_itemized);
        initView();
        setLeftButton(R.drawable.fanhuijiantou);
        setTitle("投资记录");//设置title名
        mAbImageLoader = AbImageLoader.newInstance(this);
        mAbImageLoader.setLoadingImage(R.drawable.loadtu);
        mAbImageLoader.setErrorImage(R.drawable.morentupian);
        mAbImageLoader.setEmptyImage(R.drawable.morentupian);
        mAbImageLoader.setMaxWidth(0);
        mAbImageLoader.setMaxHeight(0);

        init();
        setListView();
        // Runs before the first loadData, so the opening request asks for page 1 into empty lists,
        // even if a previous instance left rows in these constants.
        for (State s : State.values()) {
            s.nowPage = 1;
            s.intList();
        }
        loadData();
    }

    RadioGroup tabbar;

    private void init() {
        tabbar = (RadioGroup) findViewById(R.id.accountMypurseInvestRadioGroup);
        tabbar.setVisibility(View.VISIBLE);
        tabbar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.accountMypurseInvestGoingListButton) {
                    state = State.GOING;
                } else if (checkedId == R.id.accountMypurseInvestWaitListButton) {
                    state = State.WAITING;
                } else if (checkedId == R.id.accountMypurseInvestDownListButton) {
                    state = State.DOWN;
                }
                // A tab that already holds rows is shown from its cached list without a request.
                if (state.dataArray.isEmpty()) {
                    loadData();
                }
                recoderConditionAdapter.notifyDataSetChanged();
            }
        });
    }

    //设置投资记录列表。
    private void setListView() {
        mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.accountMypurseItemizedPullRefreshView);
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setOnFooterLoadListener(this);
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
        mAbPullToRefreshView.getFooterView().
                setFooterProgressBarDrawable(this.getResources()
                        .getDrawable(R.drawable.progress_circular));
        listView = (ListView) findViewById(R.id.accountMypurseItemizedList);
        listView.setOnItemClickListener(this);
        listView.setAdapter(recoderConditionAdapter);
    }

    //查看投资详情
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header rows, so position indexes the selected tab's list directly.
        UserInvestEnity enity = state.dataArray.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("ProductID", enity.getLoanId());
        // The detail screen gets an empty MemberId and whereIn "-1" along with the loan id.
        bundle.putString("MemberId", "");
        bundle.putString("whereIn", "-1");
        goActivity(ProductDetailActivity.class, bundle);
    }

    public void goActivity(Class activityClass, android.os.Bundle bundle) {
        Intent intent = new Intent(AccountMyInvestActivity.this, activityClass);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void getState() {
        switch (state) {
            case GOING:
                break;
            case WAITING:
                break;
            case DOWN:
                break;
        }
    }

    private void loadData() {
        if (mLoginTask == null || loadState != state) {
            // Each task serves the tab selected when it was built, asking for 10 rows of that
            // tab's nowPage; a new one is built when the tab changes.
            loadState = state;
            mLoginTask = new P2PAsyncTask(this, mAbPullToRefreshView) {
                Response res = null;
                // Captured when the task is built, so a response still goes to the tab that asked
                // for it, even if the user switches tabs during the request.
                State taskState = loadState;

                @Override
                public void doInBack() {
                    try {
                        res = P2PNetworkInterface.P2PInvestNotes(AccountMyInvestActivity.this,
                                P2PApplication.baseUrl,
                                P2PApplication.getCurrentUser().getMemberId(),
                                String.valueOf(taskState.nowPage),
                                String.valueOf(10),
                                taskState.status);
                    } catch (PayException e) {
                        e.printStackTrace();
                        res = new Response();
                        res.flag = 0;
                        res.errorMsg = e.getMessage();
                    }
                }

                @Override
                public void onPosExcute() {
                    super.onPosExcute();
                    if (res.flag == 0) {
                        showMsg(res.errorMsg);
                        // Undoes the page increment made by onFooterLoad, never going below 1. For
                        // example, a failed page 3 returns nowPage to 2, so the next pull retries
                        // page 3.
                        if (taskState.nowPage > 1) {
                            taskState.nowPage--;
                        }
                    } else {
                        JSONObject json = (JSONObject) res.data;
                        if (json != null) {
                            // Kept as a string. onFooterLoad parses it with Integer.valueOf, which
                            // throws NumberFormatException if the value is not a number.
                            taskState.pageCount = json.optString("PageCount");
                            // The fetched page is appended to the tab's list.
                            taskState.dataArray.addAll(UserInvestEnity.onParseResponse4List(json));
                            recoderConditionAdapter.notifyDataSetChanged();
                        }
                    }
                    // Both indicators are finished, because the task does not record whether it
                    // was started by a pull-down or a pull-up.
                    mAbPullToRefreshView.onHeaderRefreshFinish();
                    mAbPullToRefreshView.onFooterLoadFinish();
                }
            };
            mLoginTask.setMessage(getResources().getString(R.string.load_));
        }
        mLoginTask.excute();
    }

    @Override
    protected void showMsg(String msg) {
        // Null or empty messages show no toast. Otherwise the message is shown as a long toast.
        if (msg != null && msg.length() > 0)
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // Example: with pageCount "3" and nowPage 3, the page becomes 4 > 3, so the bottom message
        // shows and no request is sent. nowPage stays above the count until a pull-down resets it.
        state.nowPage++;
        if (state.nowPage > Integer.valueOf(state.pageCount)) {
            showMsg(getResources().getString(R.string.has_bottom));
            mAbPullToRefreshView.onFooterLoadFinish();
        } else {
            loadData();
        }

    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        state.nowPage = 1;
        // A new list replaces the old one rather than clearing it. The adapter reads
        // state.dataArray on each call, so it picks up the new list.
        state.dataArray = new ArrayList<UserInvestEnity>();
        recoderConditionAdapter.notifyDataSetChanged();
        loadData();
    }

    public class RecoderConditionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return state.dataArray.size();
        }

        @Override
        public Object getItem(int position) {
            return state.dataArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            UserInvestEnity item = (UserInvestEnity) getItem(position);
            FormatString formatString = new FormatString();
            if (item != null) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.account_my_invest_item, null);
                    mViewHolder = new ViewHolder();
                    mViewHolder.titleName = (TextView) convertView.findViewById(R.id.account_my_invest_item_title);
                    mViewHolder.expectMoney = (TextView) convertView.findViewById(R.id.account_my_invest_item_expected_text);
                    mViewHolder.loanMoney = (TextView) convertView.findViewById(R.id.cont_my_invest_item_loan_text);
                    mViewHolder.investMoney = (TextView) convertView.findViewById(R.id.account_my_invest_item_invest_text);
                    mViewHolder.rate = (TextView) convertView.findViewById(R.id.account_my_invest_item_rate_text);
                    mViewHolder.investTime = (TextView) convertView.findViewById(R.id.account_my_invest_item_invest_time_text);
                    mViewHolder.getTime = (TextView) convertView.findViewById(R.id.account_my_invest_item_get_time_text);
                    mViewHolder.textTerm = (TextView) convertView.findViewById(R.id.account_my_invest_item_title_term);
                    convertView.setTag(mViewHolder);
                } else {
                    mViewHolder = (ViewHolder) convertView.getTag();
                }

                mViewHolder.titleName.setText(item.getName());

                // The term label is hidden on the GOING tab. The other tabs show it as "第N期".
                if (state == State.GOING) {
                    mViewHolder.textTerm.setVisibility(View.GONE);
                } else {
                    mViewHolder.textTerm.setVisibility(View.VISIBLE);
                    mViewHolder.textTerm.setText("第" +
                            item.getTerm() +
                            "期");
                }

                Double obj = 0.0;
                if (!StringUtil.isEmpty(item.getLoanMoney())) {
                    obj = Double.valueOf(item.getLoanMoney());
                }

                mViewHolder.loanMoney.setText("¥" + formatString.formatStringToTwoDecimal(item.getLoanMoney()));
                mViewHolder.investMoney.setText("¥" + formatString.formatStringToTwoDecimal(item.getInvestMoney()));
                mViewHolder.expectMoney.setText("¥" + formatString.formatStringToTwoDecimal(item.getInterestMoney()));
                Double rate = 0.0;
                if (!StringUtil.isEmpty(item.getYearRate())) {
                    // The year rate is scaled to a percentage, so "0.085" becomes 8.5 before
                    // formatting and the "%" suffix. An empty rate shows as 0.
                    rate = Double.valueOf(item.getYearRate()) * 100;
                }
                mViewHolder.rate.setText(formatString.formatStringToTwoDecimal(rate.toString()) + "%");
                mViewHolder.investTime.setText(item.getInvestTime());
                mViewHolder.getTime.setText(item.getFootTime());
            }
            return convertView;
        }

        /**
         * Cached in the row view's tag, so a recycled row skips the findViewById lookups.
         */
        class ViewHolder {
            TextView titleName;// 项目名称

            TextView expectMoney;//预期收益

            TextView investMoney;//投资金额

            TextView loanMoney;

            TextView rate;//年化利率%

            TextView investTime;//投资日期

            TextView textTerm;

            TextView getTime;//退出时间
        }
    }

    /**
     * Per-tab state that is shared across every instance of this activity, because enum constants
     * are singletons. status is the code sent to the server, and pageCount starts at "1" until a
     * response replaces it.
     */
    enum State {
        GOING("0"), WAITING("1"), DOWN("2");
        public int nowPage = 1;
        public String pageCount = "1";
        public List<UserInvestEnity> dataArray = new ArrayList<UserInvestEnity>();
        public String status;

        State(String status) {
            this.status = status;

        }

        /**
         * Replaces the list rather than clearing it. onCreate calls this for every tab.
         */
        public void intList() {
            this.dataArray = new ArrayList<UserInvestEnity>();
        }
    }
}
