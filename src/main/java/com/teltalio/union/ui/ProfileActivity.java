/*
 * Shows the member's account screen as a single list row below a pull-to-refresh header, and sends
 * taps on its entries to other screens. When the member is logged in, onResume and a header pull
 * both call getData. getData requests member info, saves the parsed user through UnionApplication,
 * reloads the user field with putInfo, and calls notifyDataSetChanged so MyAdapter redraws the
 * row. The user field is shared between that fetch and the adapter, and the adapter reads login
 * state on each getView to choose between the login prompt and the account block. MyAdapter also
 * handles every entry's clicks: most entries need a login and otherwise open LoginActivity.
 */
package com.teltalio.union.ui;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.teltalio.bean.BeanListener;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.enity.User;
import com.teltalio.union.http.ApiListener;
import com.teltalio.union.http.ApiResponse;
import com.teltalio.union.login.LoginActivity;
import com.teltalio.union.recharge.RechargeInputMoneyActivity;
import com.teltalio.union.wxapi.WXEntryActivity;
import com.teltalio.union.yt.R;

import java.util.List;

import org.json.JSONObject;

/**
 * @description 我的账户
 */
public class ProfileActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, BeanListener {
    /**
     * Last user read from UnionApplication. While it is null, getView leaves the name, phone,
     * balance and share fields as they are.
     */
    private User user = null;
    /**
     * Set in getData to the current user's account, or to an empty string when there is no current
     * user.
     */
    private String userAccount;
    private MyAdapter adapter;
    private AbPullToRefreshView mAbPullToRefreshView;

    public ProfileActivity() {
        // Created in the constructor, so it already exists when initView attaches it and when
        // onResume calls notifyDataSetChanged.
        adapter = new MyAdapter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.profile_main;
    }

    /**
     * Sets up the pull view for header refresh only, with load-more turned off. The list header is
     * added before setAdapter, which older ListView versions require.
     */
    private void setListView() {
        mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.accountAllNotesPullRefreshView);
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setLoadMoreEnable(false);
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));

        ListView list = (ListView) findViewById(R.id.allNotesListList);
        RelativeLayout hearderViewLayout = (RelativeLayout) LayoutInflater.from(ProfileActivity.this).inflate(R.layout.all_notes_list_listview_head, null);
        list.addHeaderView(hearderViewLayout);
        list.setAdapter(adapter);
    }

    @Override
    protected void initView() {
        setTitle("我的账户");
        doLeft();
        // Must run in initView so mAbPullToRefreshView is set before any getData callback calls
        // onHeaderRefreshFinish on it.
        setListView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen comes back to the front, so a login done in LoginActivity or
        // a balance change on another screen is picked up here.
        if (UnionApplication.isLogin()) {
            getData();
        } else {
            // No request is sent when logged out. Redrawing the row makes getView show the login
            // prompt and zero balances.
            adapter.notifyDataSetChanged();
        }
    }

    private void getData() {
        user = UnionApplication.getCurrentUser();
        if (user != null) {
            userAccount = user.getUserAccount();
        } else {
            userAccount = "";
        }
        // Every callback path ends the header refresh: onError does, and so do both branches of
        // onCompelete. Without this, a pulled header would keep spinning.
        getApi().getUserInfo(UnionApplication.getCurrentUser().getMemberID(), null, "0", UnionApplication.getBusinessAreaID(), new ApiListener() {

            @Override
            public void onStart() {
                showProgress("正在更新数据");
            }

            @Override
            public void onError(Object data) {
                cancelProgress();
                if (data != null) {
                    showToastMessage(data.toString());
                }
                mAbPullToRefreshView.onHeaderRefreshFinish();
            }

            @Override
            public void onCompelete(Object data) {
                cancelProgress();
                ApiResponse mResponse = (ApiResponse) data;
                // A flag of 0 is a failure. The server's message is shown and the stored user is
                // left unchanged.
                if (mResponse.flag == 0) {
                    showToastMessage(mResponse.errorMessage);
                    mAbPullToRefreshView.onHeaderRefreshFinish();
                } else {
                    // This local user shadows the field. The field is only updated afterwards,
                    // when putInfo reads the saved user back.
                    User user = User.onParseResponse((JSONObject) mResponse.data);
                    if (user == null) {
                        showToastMessage("获取用户信息错误");
                    }
                    // The raw JSON is stored along with the parsed user. putInfo then copies the
                    // stored user into the field before notifyDataSetChanged redraws the row.
                    UnionApplication.onSaveCurrentUser(user, (JSONObject) mResponse.data);
                    putInfo();
                    mAbPullToRefreshView.onHeaderRefreshFinish();
                    adapter.notifyDataSetChanged();
                }
            }


        });
    }

    /**
     * Reloads the field from UnionApplication, so the adapter always draws whatever user was saved
     * last.
     */
    private void putInfo() {
        user = UnionApplication.getCurrentUser();
    }

    @Override
    public void onClick(View arg0) {
        // Defers entirely to the base class. The list entries are handled by MyAdapter.onClick,
        // not here.
        super.onClick(arg0);
    }

    private void gotoLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }


    /**
     * The BeanListener callbacks have empty bodies, so nothing on this screen reacts to them.
     */
    @Override
    public void onStart(String tag) {

    }

    @Override
    public void onCompelete(String tag, Object data) {

    }

    @Override
    public void onError(String tag, String errorCode, String error) {
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {

        // When logged out, the refresh is finished right away, because no request will run whose
        // callback could finish it.
        if (UnionApplication.isLogin()) {
            getData();
        } else {
            mAbPullToRefreshView.onHeaderRefreshFinish();
            adapter.notifyDataSetChanged();
        }

    }


    /**
     * Supplies the single account row and acts as the click listener for every entry inside it.
     */
    class MyAdapter extends BaseAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            // Always exactly one row, the account panel. The ListView header added in setListView
            // is not counted here.
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The row is inflated and wired only once. The recycled view keeps its listeners, and
            // its ViewHolder is stored as the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.profile, null);

                holder = new ViewHolder();
                holder.tvUserName = (TextView) convertView.findViewById(R.id.profile_info_usersname);
                holder.tvTel = (TextView) convertView.findViewById(R.id.profile_info_tel);
                holder.tvCredit = (TextView) convertView.findViewById(R.id.profile_info_credit);
                holder.tvsoloCredit = (TextView) convertView.findViewById(R.id.profile_info_solocredit);
                //我要推广分享
                holder.profile_share = (RelativeLayout) convertView.findViewById(R.id.profile_share);
                holder.profile_share.setOnClickListener(this);
                holder.tvNum = (TextView) convertView.findViewById(R.id.num);

                //登录
                convertView.findViewById(R.id.tv_login).setOnClickListener(this);
                //充值
                convertView.findViewById(R.id.profile_recharge).setOnClickListener(this);
                //提现
                convertView.findViewById(R.id.profile_extraction).setOnClickListener(
                        this);
                //绑定银行卡
                convertView.findViewById(R.id.profile_bankcard).setOnClickListener(
                        this);
                //我的名片
                convertView.findViewById(R.id.profile_card).setOnClickListener(this);
                //我的优惠券
                convertView.findViewById(R.id.profile_coupons).setOnClickListener(
                        this);
                //余额记录
                convertView.findViewById(R.id.profile_creditlog).setOnClickListener(
                        this);
                //订单记录
                convertView.findViewById(R.id.profile_orderlog).setOnClickListener(
                        this);
                //设置
                convertView.findViewById(R.id.profile_setting).setOnClickListener(
                        this);

                holder.union_login = (RelativeLayout) convertView.findViewById(R.id.union_login);
                holder.union_info = (RelativeLayout) convertView.findViewById(R.id.union_info);
                holder.union_info.setOnClickListener(this);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Login state is checked on every draw rather than cached, so logging out or in shows
            // up on the next notifyDataSetChanged.
            if (UnionApplication.isLogin()) {
                holder.union_login.setVisibility(View.GONE);
                holder.union_info.setVisibility(View.VISIBLE);
            } else {
                holder.union_login.setVisibility(View.VISIBLE);
                holder.union_info.setVisibility(View.GONE);
                // The share entry is hidden when logged out. When logged in, its visibility is
                // decided only inside the user block below.
                holder.profile_share.setVisibility(View.GONE);
                holder.tvCredit.setText("0.00");
                holder.tvsoloCredit.setText("0.00");
                // If UnionApplication still returns a user here, the block below overwrites the
                // "0.00" balances just set.
                putInfo();
            }


            if (user != null) {
                holder.tvUserName.setText(user.getName());
                holder.tvTel.setText(user.getUserAccount());
                holder.tvCredit.setText(user.getCredit());
                holder.tvsoloCredit.setText(user.getSoloCredit());
                if (user.isPromotion()) {
                    //显示推广分享入口及已邀请人数
                    holder.profile_share.setVisibility(View.VISIBLE);
                    // A null sub-user list counts as 0. For example, three sub-users render as
                    // "已邀请3人注册", with the 3 shown in bold colour.
                    List<User> subs = user.getSubUsers();
                    int size = 0;
                    if (subs != null) {
                        size = subs.size();
                    }
                    String newMessageInfo = "已邀请<font color='#FABE22'><b>" + size + "</b></font>人注册";
                    // Html.fromHtml turns the font and b tags into styled text for the TextView.
                    holder.tvNum.setText(Html.fromHtml(newMessageInfo.toString()));
                } else {
                    holder.profile_share.setVisibility(View.GONE);
                }

            }
            return convertView;
        }


        @Override
        public void onClick(View v) {

            // Entries are told apart by view id. Every entry except login and settings checks the
            // login state first.
            int id = v.getId();

            if (id == R.id.tv_login) {
                gotoLogin();
            } else if (id == R.id.union_info) {
                if (UnionApplication.isLogin()) {
                    startActivity(new Intent(ProfileActivity.this, ProfileUserInfoActivity.class));
                } else {
                    gotoLogin();
                }
            } else if (id == R.id.profile_recharge) {
                if (UnionApplication.isLogin()) {
                    startActivity(new Intent(ProfileActivity.this, RechargeInputMoneyActivity.class));
                } else {
                    gotoLogin();
                }
            } else if (id == R.id.profile_extraction) {
                if (UnionApplication.isLogin()) {
                    startActivity(new Intent(ProfileActivity.this, ProfileExtractionActivity.class));
                } else {
                    gotoLogin();
                }


            } else if (id == R.id.profile_share) {
                if (UnionApplication.isLogin()) {
                    Intent in = new Intent(ProfileActivity.this, WXEntryActivity.class);
                    startActivity(in);
                } else {
                    gotoLogin();
                }


            } else if (id == R.id.profile_bankcard) {
                if (UnionApplication.isLogin()) {
                    startActivity(new Intent(ProfileActivity.this, BankCardActivity.class));
                } else {
                    gotoLogin();
                }


            } else if (id == R.id.profile_card) {
                if (UnionApplication.isLogin()) {
                    startActivity(new Intent(ProfileActivity.this, UserCardsActivity.class));
                } else {
                    gotoLogin();
                }
            } else if (id == R.id.profile_coupons) {
                if (UnionApplication.isLogin()) {
                    startActivity(new Intent(ProfileActivity.this, MCouponActivity.class));
                } else {
                    gotoLogin();
                }


            } else if (id == R.id.profile_creditlog) {

                if (UnionApplication.isLogin()) {

                    startActivity(new Intent(ProfileActivity.this, CreditLogActivity.class));

                } else {
                    gotoLogin();
                }

            } else if (id == R.id.profile_orderlog) {
                if (UnionApplication.isLogin()) {
                    startActivity(new Intent(ProfileActivity.this, OrderLogActivity.class));

                } else {
                    gotoLogin();
                }

            } else if (id == R.id.profile_setting) {
                // Settings opens without a login check, so it also works for a logged-out member.
                Intent intent = new Intent(ProfileActivity.this, SystemSettingActivity.class);
                startActivity(intent);
            }

        }

    }

    /**
     * Caches the views found once when a row is inflated, so redraws skip findViewById.
     */
    class ViewHolder {

        private TextView tvUserName;
        private TextView tvTel;
        private TextView tvCredit;
        private TextView tvsoloCredit;
        private RelativeLayout profile_share;
        private TextView tvNum;
        private RelativeLayout union_login;
        private RelativeLayout union_info;
    }


}
