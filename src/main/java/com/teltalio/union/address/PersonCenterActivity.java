/*
 * Shows the member's personal center: a pull-to-refresh list whose single row holds the head
 * photo, two credit balances and entry points to recharge, cards, invitations, bills, cart,
 * orders, settings and the P2P module. initView and onResume call getData. getData runs one reused
 * background task that fetches user info and stores the parsed User in the user field and in
 * UnionApplication. It then resets the adapter so MyAdapter.getView rebuilds the row from that
 * field. getView also reads login state and static BusinessAreaSetting flags on each call to show
 * or hide sections, and the row's click handler opens other screens or sends logged-out users to
 * login.
 */
package com.teltalio.union.address;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.teltalio.application.P2PApplication;
import com.teltalio.model.BusinessAreaSetting;
import com.teltalio.model.response.Response;
import com.teltalio.union.Shopping.ShoppingMyOrderActivity;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.control.ProcessController;
import com.teltalio.union.customview.MyImageView;
import com.teltalio.union.enity.MemberBusinessInfo;
import com.teltalio.union.enity.User;
import com.teltalio.union.login.LoginActivity;
import com.teltalio.union.recharge.RechargeInputMoneyActivity;
import com.teltalio.union.request.CustomerAsyncTask;
import com.teltalio.union.ui.BaseActivity;
import com.teltalio.union.ui.ProfileShareActivity;
import com.teltalio.union.ui.ProfileUserInfoActivity;
import com.teltalio.union.ui.SystemSettingActivity;
import com.teltalio.union.ui.UserCardsActivity;
import com.teltalio.union.yt.R;
import com.teltalio.util.BMapUtil;
import com.teltalio.util.ImageUtils;

import java.util.List;

import org.json.JSONObject;

public class PersonCenterActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,
		View.OnClickListener {
	private Context mContext;
	/**
	 * Seeded from UnionApplication in onCreate and replaced after each successful fetch; getView
	 * reads the credits and head photo from it and checks it for null first.
	 */
	private User user;
	private ListView mList;
	private AbPullToRefreshView mAbPullToRefreshView;
	private MyAdapter adapter = new MyAdapter();
	/**
	 * Built on the first getData call and reused afterwards; each getData call runs the same
	 * object again.
	 */
	CustomerAsyncTask task;

	@Override
	protected int getLayoutId() {
		return R.layout.personmain;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		user = UnionApplication.getCurrentUser();
	}

	/**
	 * 加载控件
	 */
	@Override
	protected void initView() {
		// The fetch is started before setListView builds the list, but its completion code uses
		// mList and mAbPullToRefreshView, so both must be set by the time it finishes.
		getData();
		setListView();
	}

	private void setListView() {
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.accountAllNotesPullRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		// Only header refresh is used; the adapter has a single row, so there is nothing more to
		// page in.
		mAbPullToRefreshView.setLoadMoreEnable(false);
		// 设置进度条的样式
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mList = (ListView) findViewById(R.id.allNotesListList);
		RelativeLayout hearderViewLayout = (RelativeLayout) LayoutInflater.from(PersonCenterActivity.this)
				.inflate(R.layout.all_notes_list_listview_head, null);
		// Added before setAdapter, so the single adapter row sits below this header.
		mList.addHeaderView(hearderViewLayout);
		mList.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen starts a new fetch; resetting the adapter also rebuilds the
		// row at once from the current user field, before the fetch completes.
		getData();
		adapter.notifyDataSetChanged();
		mList.setAdapter(adapter);
	}

	private void getData() {
		if (task == null) {
			task = new CustomerAsyncTask(this) {
				// Lives on the reused task object, so it keeps the previous run's response until
				// doInBack overwrites it.
				Response res = null;

				@Override
				public void onPrepare() {
					super.onPrepare();
					showProgress("正在更新数据");
				}

				@Override
				public void doInBack() {
					// The member ID is taken from UnionApplication's current user, not from the
					// user field, so it follows whoever is logged in when the task runs.
					res = getNewApi().getUserInfo(UnionApplication.getBusinessAreaID(),
							UnionApplication.getCurrentUser().getMemberID(), "0",null);
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					cancelProgress();
					// On failure only a toast is shown and the refresh header is not finished
					// here; onHeaderRefresh finishes it by itself.
					if (res.flag == Response.FLAG.FAIL) {
						showToastMessage(res.errorMessage);
					} else {
						user = User.onParseResponse((JSONObject)res.data);
						if(user == null)
							showToastMessage("获取用户信息错误");
						 // Saved even when parsing returned null, so the stored current user
						 // follows the response either way.
						 UnionApplication.onSaveCurrentUser(user, (JSONObject)res.data);
						mAbPullToRefreshView.onHeaderRefreshFinish();
						// the row is inflated again, so it shows the credits just read
						mList.setAdapter(adapter);
					}
				}
			};
		}
		task.excute();
	}

	private void gotoLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * Logged-in users are passed to the P2P module with their member ID, the literal "2", their
	 * P2P account ID and a fixed base URL; anyone else is sent to login.
	 */
	private void toP2P() {
		if (UnionApplication.isLogin()) {
			User mLoginUser = UnionApplication.getCurrentUser();
			String P2PAccountID = mLoginUser.getP2PAccountID();
			String url = "http://api.union.example:1800";
			P2PApplication.start(mLoginUser.getMemberID(), "2", P2PAccountID, url, this);
		} else {
			Intent intent = new Intent(PersonCenterActivity.this, LoginActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// A logged-out pull only redraws the row. In both branches the header is finished right
		// away, so the spinner does not wait for the fetch, which finishes it again on success.
		if (UnionApplication.isLogin()) {
			getData();
			adapter.notifyDataSetChanged();
			mList.setAdapter(adapter);
		} else
			adapter.notifyDataSetChanged();
		mAbPullToRefreshView.onHeaderRefreshFinish();
	}

	/**
	 * Serves exactly one row, the whole personal-center panel, and also acts as the click listener
	 * for every control in that row.
	 */
	class MyAdapter extends BaseAdapter implements View.OnClickListener {
		@Override
		public int getCount() {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Views are looked up and listeners attached only when the row is inflated, and the
			// credits are written only here too, so new credits need a fresh inflation rather than
			// notifyDataSetChanged.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.personcenter, null);
				holder = new ViewHolder();
		
				holder.p2p = (LinearLayout) convertView.findViewById(R.id.p2p); 
				holder.lins_p2p =(View) convertView.findViewById(R.id.lins_p2p);
				holder.headImage = (MyImageView) convertView.findViewById(R.id.person_title);
				holder.headImage.setOnClickListener(this);
				holder.vitation = (LinearLayout) convertView.findViewById(R.id.vitation);
				holder.red_stripe_lout = (LinearLayout) convertView.findViewById(R.id.red_stripe_lout);
				holder.red_stripe_lout.setOnClickListener(this);
				holder.vitation_view = ( View) convertView.findViewById(R.id.vitation_view);
				holder.invite_tv = (TextView) convertView.findViewById(R.id.invite_tv);
				convertView.findViewById(R.id.tv_login).setOnClickListener(this);
				convertView.findViewById(R.id.card).setOnClickListener(this);
				convertView.findViewById(R.id.vitation).setOnClickListener(this);
				convertView.findViewById(R.id.bill1).setOnClickListener(this);
				convertView.findViewById(R.id.SET).setOnClickListener(this);
				convertView.findViewById(R.id.userRecharge).setOnClickListener(this);
				holder.spIntegral = (TextView) convertView.findViewById(R.id.spIntegral);
				holder.csIntegral = (TextView) convertView.findViewById(R.id.csIntegral);
				if (user != null) {
					// Business-area credits take priority over the user's own credit fields; with
					// no user both text views keep their layout text.
					if (user.getBAInfo() != null) {
						holder.spIntegral.setText(user.getBAInfo().getSoloCredit());
						holder.csIntegral.setText(user.getBAInfo().getCredit());
					} else {
						holder.spIntegral.setText(user.getSoloCredit());
						holder.csIntegral.setText(user.getCredit());
					}
				}
				convertView.findViewById(R.id.shopcar).setOnClickListener(this);
				convertView.findViewById(R.id.all_order).setOnClickListener(this);
				convertView.findViewById(R.id.p2p).setOnClickListener(this);

				holder.union_login = (RelativeLayout) convertView.findViewById(R.id.union_login);

				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			// The returned setting is discarded; the branch below reads the static
			// BusinessAreaSetting.RedGo field, showing the red-stripe entry only when it equals
			// "1".
			UnionApplication.getBusinessAreaSetting();
			if(BusinessAreaSetting.RedGo.equals("1"))
				holder.red_stripe_lout.setVisibility(View.VISIBLE);
			else
				holder.red_stripe_lout.setVisibility(View.GONE);

			// Logged out: show the login prompt and hide the invitation entry and head photo.
			if (UnionApplication.isLogin()) {
				holder.union_login.setVisibility(View.GONE);
			} else {
				holder.union_login.setVisibility(View.VISIBLE);
				holder.vitation.setVisibility(View.GONE);
				holder.vitation_view.setVisibility(View.GONE);
				holder.headImage.setVisibility(View.GONE);
			}

			if (UnionApplication.isLogin()) {
				UnionApplication.getBusinessAreaSetting();
				// The P2P entry and its divider show only for a logged-in user when
				// UnionP2PSetting equals "2".
				if (BusinessAreaSetting.UnionP2PSetting.equals("2")) {
					holder.p2p.setVisibility(View.VISIBLE);
					holder.lins_p2p.setVisibility(View.VISIBLE);
				} else {
					holder.p2p.setVisibility(View.GONE);
					holder.lins_p2p.setVisibility(View.GONE);
				}

				// The invitation entry needs business-area info flagged as promotion; the badge
				// shows the number of sub-members, e.g. a list of 3 gives "3" and a null list
				// gives "0".
				if (UnionApplication.getCurrentUser().getBAInfo() != null
						&& UnionApplication.getCurrentUser().getBAInfo().isIsPromotion()) {
					holder.vitation.setVisibility(View.VISIBLE);
					holder.vitation_view.setVisibility(View.VISIBLE);
					int size = 0;
					List<MemberBusinessInfo> infos = UnionApplication.getCurrentUser().getBAInfo()
							.getmSubs();
					if (infos != null) {
						size = infos.size();
					}
					holder.invite_tv.setText(size + "");
				} else {
					holder.vitation.setVisibility(View.GONE);
					holder.vitation_view.setVisibility(View.GONE);
				}
			} else {
				holder.vitation.setVisibility(View.GONE);
				holder.p2p.setVisibility(View.GONE);
				holder.lins_p2p.setVisibility(View.GONE);
			}

			if (user != null) {
				// The loaded photo is handed to callBack, which crops it round before display.
				ImageUtils.getInstace(mContext).display(holder.headImage, user.getHeadPhoto(), callBack);
			}

			return convertView;
		}

		@Override
		public void onClick(View v) {
			// Most branches check login first and send logged-out users to LoginActivity; SET
			// skips the check, and p2p leaves it to toP2P.
			int id = v.getId();
			if (id == R.id.tv_login) {
				/**
				 * 登录页
				 */
				gotoLogin();
			} else if (id == R.id.person_title) {
				/**
				 * 个人信息
				 */
				if (UnionApplication.isLogin()) {
					ProfileUserInfoActivity.lanuch(mContext);
				} else
					gotoLogin();

			} else if (id == R.id.userRecharge) {
				/**
				 * 充值
				 */
				if (UnionApplication.isLogin()) {
					startActivity(new Intent(PersonCenterActivity.this, RechargeInputMoneyActivity.class));
				} else
					gotoLogin();

			} else if (id == R.id.card) {
				/**
				 * 银行卡
				 */
				if (UnionApplication.isLogin()) {
					Intent intentcard = new Intent(PersonCenterActivity.this, UserCardsActivity.class);
					startActivity(intentcard);
				} else
					gotoLogin();

			} 
			else
				if (id == R.id.vitation) {
				/**
				 * 邀请
				 */
				if (UnionApplication.isLogin()) {
					Intent intent1 = new Intent(PersonCenterActivity.this, ProfileShareActivity.class);
					startActivity(intent1);
				} else
					gotoLogin();

			}
			else if (id == R.id.bill1) {
				/**
				 * 个人账单
				 */
				if (UnionApplication.isLogin()) {
					Intent intent2 = new Intent(PersonCenterActivity.this, Bill.class);
					startActivity(intent2);
				} else
					gotoLogin();

			} else if (id == R.id.shopcar) {
				/**
				 * 购物车
				 */
				if (UnionApplication.isLogin()) {
					Intent intent3 = new Intent(PersonCenterActivity.this, ShoppingCar.class);
					startActivity(intent3);
				} else
					gotoLogin();

			} else if (id == R.id.SET) {
				// Registers this activity in the "SystemSet" controller cache before the settings
				// screen opens.
				ProcessController.createController("SystemSet").addCache(PersonCenterActivity.this);
				/**
				 * 设置
				 */
				Intent intent5 = new Intent(PersonCenterActivity.this, SystemSettingActivity.class);
				startActivity(intent5);
			} else if (id == R.id.all_order) {
				// The full order list and the red-stripe entry open the same order screen with
				// different argument pairs, ("", "0") here and ("0", "1") below.
				if (UnionApplication.isLogin())
					ShoppingMyOrderActivity.start(PersonCenterActivity.this, "", "0");
				else
					gotoLogin();
			} else if (id == R.id.p2p) {
				toP2P();
			}else if (id == R.id.red_stripe_lout){
				if (UnionApplication.isLogin())
					ShoppingMyOrderActivity.start(PersonCenterActivity.this, "0", "1");
				else
					gotoLogin();
			}
		}
	}

	/**
	 * Head-photo callback: a loaded bitmap is cropped round through BMapUtil before display; when
	 * loading fails and a drawable is given, the view's background becomes the personh drawable.
	 */
	private BitmapLoadCallBack<ImageView> callBack = new BitmapLoadCallBack<ImageView>() {
		@SuppressLint("NewApi")
		@Override
		public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
			if (drawable != null) {
				Bitmap b = BMapUtil.drawableToBitamp(drawable);
				b = BMapUtil.toRoundBitmap(b);
				container.setBackground(PersonCenterActivity.this.getResources().getDrawable(R.drawable.personh));
			}
		}

		@Override
		public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
				BitmapLoadFrom from) {
			Bitmap map = BMapUtil.toRoundBitmap(bitmap);
			container.setImageBitmap(map);
		}
	};

	/**
	 * Holds the row's views, found once at inflation and kept in the row tag so later getView
	 * calls skip the lookups.
	 */
	class ViewHolder {
		private MyImageView headImage;
		private TextView spIntegral;
		private TextView csIntegral;
		private LinearLayout vitation;
		private LinearLayout red_stripe_lout;

		private LinearLayout p2p;
		private TextView invite_tv;

		private View vitation_view;
		View lins_p2p;
		private RelativeLayout union_login;
	}
}
