/*
 * Hosts the app's main screen: a TabHost with four tab activities, switched by a radio-button
 * footer built from the app list. onCreate sends the user down one of three paths. With no
 * business area account ID and no login, it opens the login screen and finishes. If no business
 * area has been selected yet, it fetches the user's business area list in the background, opens
 * the selection screen from that task's callback, and finishes at once. Otherwise it builds the
 * tabs and footer and starts an update check. The static mTabHost is shared so other classes can
 * switch tabs.
 */
package com.teltalio.union.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.teltalio.application.P2PApplication;
import com.teltalio.bean.BeanListener;
import com.teltalio.bean.union.ForcePromotionBean;
import com.teltalio.model.response.Response;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.UnionApi;
import com.teltalio.union.Shopping.ShoppingActivity;
import com.teltalio.union.address.PersonCenterActivity;
import com.teltalio.union.application.App;
import com.teltalio.union.application.MainController;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.enity.BusinessAreaAccount;
import com.teltalio.union.enity.User;
import com.teltalio.union.login.LoginActivity;
import com.teltalio.union.login.LoginSelectBusinessArea;
import com.teltalio.union.request.CustomerAsyncTask;
import com.teltalio.union.util.Updatecontroller;
import com.teltalio.union.yt.R;
import com.teltalio.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {
    private TabWidget tabWidget;
    /**
     * Assigned only on the path of onCreate that builds the tabs, so on the other paths it keeps
     * whatever value it last had.
     */
    public static TabHost mTabHost;
    private RadioGroup main_radio;
    /**
     * Holds the id of the checked footer button. init gives each button its app's icon drawable
     * id, so this starts on the store button.
     */
    private int lastSelectId = R.drawable.main_tab_store;
    private boolean isEnd = false;
    private Context mContext;

    private ArrayList<BusinessAreaAccount> businessAreaAccounts = null;
    protected ProgressDialog mProgress;
    private CustomerAsyncTask task;
    /**
     * Number of apps from MainController. It picks the tab branch in init and divides the screen
     * width among the footer buttons.
     */
    int size;
    private ForcePromotionBean forcePromotionBean = null;

    private Updatecontroller updatecontroller;

    public static TabHost getmTabHost() {
        return mTabHost;
    }

    public static void lanuch(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this instance in UnionApplication before any of the branches below run.
        UnionApplication.mainActivity = this;
        mContext = this;
        Intent intent = getIntent();

        // Sends the user to login only when both checks fail. A stored business area account ID
        // alone is enough to skip login.
        if (StringUtil.isEmpty(UnionApplication.getBusinessAreaAccountID()) && !UnionApplication.isLogin()) {
            LoginActivity.OnLoginActivity(MainActivity.this);
            finish();
        } else if (!UnionApplication.is2SelectBusinessArea()) {
            // The activity finishes right after starting the task, so the selection screen is
            // opened from the task's completion callback, not from here.
            getBusnessAreaList();
            finish();
        } else {
            // equals is called on the ID, so it must not be null here.
            if (!UnionApplication.getBusinessAreaID().equals("")) {
                getBusinessAreaSetting(UnionApplication.getBusinessAreaID());
            }
            // The layout must be set before getTabHost and findViewById can find the host and the
            // radio group.
            setContentView(R.layout.main_activity);

            mTabHost = getTabHost();
            tabWidget = mTabHost.getTabWidget();
            tabWidget.setStripEnabled(false);

            main_radio = (RadioGroup) findViewById(R.id.main_radio);

            // When the launching intent carries "shopping" under this key, the shop tab and its
            // button are selected instead of the first tab.
            String Shop = intent.getStringExtra("shoppingcar");

            // init adds the tabs, so it has to run before setCurrentTab is called.
            init();

            if ("shopping".equals(Shop)) {
                mTabHost.setCurrentTab(2);
                main_radio.check(R.drawable.main_tab_shop);
            } else {
                mTabHost.setCurrentTab(0);
            }

            // Started only after the UI is built; onDestroy stops it.
            updatecontroller = new Updatecontroller(mContext);
            updatecontroller.CheckNewVersionIsToday();
        }

    }

    /**
     * Creates the task once and reuses it on later calls. Its callbacks show the progress dialog,
     * request the list for the current user account, then dismiss the dialog and handle the
     * response.
     */
    protected void getBusnessAreaList() {
        if (task == null) {
            task = new CustomerAsyncTask(this) {
                // Stays null when the request throws PayException, which the completion callback
                // reports as a failure toast.
                Response res = null;

                @Override
                public void onPrepare() {
                    super.onPrepare();
                    MainActivity.this.showProgress("正在获取商圈列表");

                }

                @Override
                public void doInBack() {
                    try {
                        res = new UnionApi(MainActivity.this.mContext, "http://api.union.example:1800/JoinCustomer.ashx?").getUserBusinessAreaList(UnionApplication.getUserAccount());

                    } catch (PayException e) {
                        e.printStackTrace();
                    }
                }

                @SuppressLint("NewApi")
                @Override
                public void onPosExcute() {
                    MainActivity.this.cancelProgress();
                    if (res == null) {
                        MainActivity.this.showToastMessage("获取商圈列表失败,请稍后重试");
                        return;
                    }
                    if (res.flag == Response.FLAG.FAIL) {

                        MainActivity.this.showToastMessage(res.errorMessage);
                    } else {
                        // A successful response is expected to carry a JSONArray. If getList
                        // yields null, a toast is shown but the selection screen is still launched
                        // with that null list.
                        JSONArray jsonArray = (JSONArray) res.data;
                        businessAreaAccounts = (ArrayList<BusinessAreaAccount>) BusinessAreaAccount.getList(jsonArray);
                        if (businessAreaAccounts == null) {
                            MainActivity.this.showToastMessage("获取用户信息错误");
                        }

                        // The flag is saved as false before the selection screen is opened.
                        UnionApplication.onSaveIs2SelectBusinessArea(false);
                        LoginSelectBusinessArea.lanuch(MainActivity.this.mContext, businessAreaAccounts);


                    }
                }
            };
        }

        task.excute();
    }

    //控制进度条
    protected void showProgress(String msg) {
        try {
            // A single dialog is created lazily and reused. The message is set only when
            // non-empty, so an empty or null msg leaves the previous text shown. Any exception
            // from showing the dialog is ignored.
            if (mProgress == null) {
                mProgress = new ProgressDialog(this);
                mProgress.setCanceledOnTouchOutside(false);
            }
            mProgress.show();
            if (msg != null && msg.length() > 0) {
                mProgress.setMessage(msg);
            }
        } catch (Exception e) {

        }
    }

    //控制进度条取消
    protected void cancelProgress() {
        try {
            // Does nothing if the dialog was never created. Exceptions from dismiss are ignored.
            if (mProgress != null)
                mProgress.dismiss();
        } catch (Exception e) {

        }
    }

    protected void showToastMessage(String errorMessage) {

        Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();

    }

    /**
     * Registers four tab activities in the order union, P2P, shopping and personal center, then
     * inflates one footer button per app and wires the check listener.
     */
    private void init() {
        final List<App> apps = MainController.getApps();
        size = apps.size();
        // Both branches register the same four activities in the same order and differ only in the
        // indicator strings.
        if (size == 4) {
            mTabHost.addTab(mTabHost.newTabSpec("TAG1").setIndicator("0")
                    .setContent(new Intent(this, UnionActivity.class)));
            mTabHost.addTab(mTabHost.newTabSpec("TAG2").setIndicator("1")
                    .setContent(new Intent(this, ToP2PActivity.class)));
            mTabHost.addTab(mTabHost.newTabSpec("TAG3").setIndicator("2")
                    .setContent(new Intent(this, ShoppingActivity.class)));
            mTabHost.addTab(mTabHost.newTabSpec("TAG4").setIndicator("3")
                    .setContent(new Intent(this, PersonCenterActivity.class)));
        } else {
            mTabHost.addTab(mTabHost.newTabSpec("TAG1").setIndicator("0")
                    .setContent(new Intent(this, UnionActivity.class)));
            mTabHost.addTab(mTabHost.newTabSpec("TAG2").setIndicator("1")
                    .setContent(new Intent(this, ToP2PActivity.class)));
            mTabHost.addTab(mTabHost.newTabSpec("TAG3").setIndicator("1")
                    .setContent(new Intent(this, ShoppingActivity.class)));
            mTabHost.addTab(mTabHost.newTabSpec("TAG4").setIndicator("2")
                    .setContent(new Intent(this, PersonCenterActivity.class)));
        }

        LayoutInflater.from(this);
        int height = getResources().getDimensionPixelSize(R.dimen.footer);
        float scale = getResources().getDisplayMetrics().density;
        int i = (int) (height / scale + 0.5f);
        int height1 = i / 3;

        // Each button gets an equal share of the screen width, for example 1080 / 4 = 270 px. An
        // empty app list makes size zero and throws ArithmeticException here.
        int width = UnionApplication.SCREEN_WIDTH / size;
        // One LayoutParams instance is shared by every button.
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        for (int i1 = 0; i1 < size; i1++) {
            App app = apps.get(i1);
            RadioButton rb = (RadioButton) LayoutInflater.from(this).inflate(R.layout.main_activity_item, null);

            Drawable icon = getResources().getDrawable(app.iconId);
            int w = icon.getMinimumWidth();
            int h = icon.getMinimumHeight();

            // icon is scaled to a third of the footer height, keeping its aspect ratio
            int lh = height / 3;
            // Example: with a footer 150 px high and an icon 120x80, lh = 50 and lw = 120 * 50 /
            // 80 = 75. An icon whose minimum height is zero would divide by zero.
            int lw = w * lh / h;
            icon.setBounds(0, 0, lw, lh);

            rb.setLayoutParams(param);
            rb.setText(app.name);
            rb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            // The button id is the icon drawable id, which is why the listener and lastSelectId
            // compare against R.drawable values.
            rb.setId(app.iconId);
            rb.setCompoundDrawables(null, icon, null, null);
            main_radio.addView(rb);
        }

        // The initial button is checked before the listener is attached, so this check does not
        // trigger a tab switch.
        main_radio.check(lastSelectId);
        main_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int id) {
                // Re-checking the current button is ignored. This also absorbs the re-check that
                // toP2P makes to restore the previous selection.
                if (id != lastSelectId) {
                    // Both size branches use the same mapping: store to tab 0, shop to tab 2,
                    // account to tab 3. Financing never changes the tab or lastSelectId.
                    if (size == 4) {
                        if (id == R.drawable.main_tab_store) {
                            mTabHost.setCurrentTab(0);
                            lastSelectId = id;
                        } else if (id == R.drawable.main_tab_financing) {
                            toP2P();
                        } else if (id == R.drawable.main_tab_shop) {
                            mTabHost.setCurrentTab(2);
                            lastSelectId = id;
                        } else if (id == R.drawable.main_tab_account) {
                            mTabHost.setCurrentTab(3);
                            lastSelectId = id;
                        }
                    } else {
                        if (id == R.drawable.main_tab_store) {
                            mTabHost.setCurrentTab(0);
                            lastSelectId = id;
                        } else if (id == R.drawable.main_tab_financing) {
                            toP2P();
                        } else if (id == R.drawable.main_tab_shop) {
                            mTabHost.setCurrentTab(2);
                            lastSelectId = id;
                        } else if (id == R.drawable.main_tab_account) {
                            mTabHost.setCurrentTab(3);
                            lastSelectId = id;
                        }
                    }
                }
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();


    }


    /**
     * The financing button opens a separate screen instead of a tab. A logged-in user starts the
     * P2P module with the member ID, the P2P account ID and the API base address; otherwise the
     * login screen opens. In both cases the footer selection is then put back on lastSelectId.
     */
    private void toP2P() {
        if (UnionApplication.isLogin()) {
            User mLoginUser = UnionApplication.getCurrentUser();
            String P2PAccountID = mLoginUser.getP2PAccountID();

            P2PApplication.start(mLoginUser.getMemberID(), "2", P2PAccountID, "http://api.union.example:1800", MainActivity.this);

        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        main_radio.check(lastSelectId);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;
        // Any back event other than key-up opens the quit dialog and is consumed by returning
        // true. All other keys, and back key-up, go to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
            showQuitDialog();
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    private void showQuitDialog() {

        new AlertDialog.Builder(this)
                .setTitle("退出提示")
                .setMessage("确定退出吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming hands shutdown to UnionApplication.exit. The negative button
                        // only closes the dialog.
                        UnionApplication.exit();
                    }
                })
                .setNegativeButton("取消", null)
                .create()
                .show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 0 with RESULT_OK, the returned p2pAccountID is stored on the current
        // user, so a later toP2P passes the new ID.
        if (resultCode == RESULT_OK && (requestCode == 0)) {
            String p2pID = data.getStringExtra("p2pAccountID");
            UnionApplication.getCurrentUser().setP2PAccountID(p2pID);

        }

    }


    private void getBusinessAreaSetting(String businessAreaID) {

        // Creates the bean once per activity. Its listener saves the JSON object it receives as
        // the business area setting. onStart and onError are empty, so failures leave the saved
        // setting unchanged without any message.
        if (forcePromotionBean == null) {
            forcePromotionBean = new ForcePromotionBean(this, new BeanListener() {
                @Override
                public void onStart(String tag) {

                }

                @Override
                public void onCompelete(String tag, Object data) {
                    JSONObject jsonObject = (JSONObject) data;
                    UnionApplication.onSaveBusinessAreaSetting(jsonObject);
                }

                @Override
                public void onError(String tag, String code, String message) {

                }
            }, businessAreaID, "http://api.union.example:1800/JoinCustomer.ashx?");

        }

    }


    @Override
    protected void onDestroy() {
        // updatecontroller is null when onCreate took a redirect path, hence the check.
        if (updatecontroller != null) {
            updatecontroller.stopUpate();
        }
        super.onDestroy();
    }


}
