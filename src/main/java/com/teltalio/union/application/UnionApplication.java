/*
 * Application subclass that sets up shared services at startup and serves as a static store for
 * app-wide state: server endpoints, screen size, the logged-in user, the chosen business area, the
 * server system configuration and version-check data. Most accessors read and write private
 * SharedPreferences files such as "SystemConfig", "BusinessArea", "USER" and
 * "BusinessAreaSetting". Some values are also cached in static fields so that later reads skip the
 * disk. The static helpers depend on onCreate having set instance and mContext. User and
 * business-area lookups fall back from saved preferences to fields of the current User.
 */
package com.teltalio.union.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.mapapi.BMapManager;
import com.teltalio.application.P2PApplication;
import com.teltalio.db.DBManager;
import com.teltalio.model.BusinessAreaSetting;
import com.teltalio.model.SystermConfig;
import com.teltalio.union.enity.BusinessAreaAccount;
import com.teltalio.union.enity.LocationAdrress;
import com.teltalio.union.enity.User;
import com.teltalio.union.redstripe.RedStripeAsync;
import com.teltalio.union.yt.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商圈平台 APP入口
 */
public class UnionApplication extends Application {
    /**
     * Filled from the display metrics in onCreate; 0 until then.
     */
    public static int SCREEN_HEIGHT;
    public static int SCREEN_WIDTH;
    // 线上服务器地址
    public static final String serverIP = "http://api.union.example:1800";

    /**
     * Every endpoint is built on serverIP; AsyncServer passes baseUrl to UnionApi.
     */
    public static final String baseUrl = serverIP + "/JoinCustomer.ashx?";

    public static final String dealUrl = serverIP + "/Deal.ashx?";
    // 商城
    public static final String mallUrl = serverIP + "/BusinessPlatServiceHandel.ashx?";
    public static final String newAdvertisementUrl = serverIP + "/BusinessPlatServiceHandel.ashx?";
    public static final String advertisementUrl = serverIP + "/AdvertisementHandle.ashx?";
    /**
     * Returned by getBusinessAreaID when nobody is logged in.
     */
    public static String BusinessAreaID = "BA011606010001";
    /**
     * "1" makes MainController add the shop tab.
     */
    public static final String isShowShop = "1";
    /**
     * Computed once at class initialization, so later assignments to BusinessAreaID do not change
     * this URL.
     */
    public static final String upgradeUrl = serverIP + "/apk/JoinCustomer" + BusinessAreaID + ".version";

    private static BMapManager mBMapManager;
    private static User mUser;
    private static LocationAdrress mLocationAdrress;
    private static BusinessAreaSetting mBusinessAreaSetting;
    private static SystermConfig mSystermConfig;
    /**
     * Holds the cache that getSystemConfig returns. saveSystemConfig sets both this and
     * mSystermConfig, and onSaveSystemConfig sets this, so a fresh save is visible without
     * re-reading preferences.
     */
    private static SystermConfig sc;
    /**
     * Finished by exit() when set.
     */
    public static Activity mainActivity = null;
    public static boolean AdsShowCompelete = true;
    public static boolean AdsShowed = false;

    /**
     * Application context set in onCreate. Helpers that read preferences through it throw
     * NullPointerException if they are called before that.
     */
    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        P2PApplication.init(serverIP, this);

        // Some helpers read preferences through instance rather than mContext; both are set here
        // before anything else can use them.
        instance = this;
        mContext = getApplicationContext();
        DBManager.getInstance(mContext).getDb(false);
        // 获取屏幕像素
        DisplayMetrics dm = getResources().getDisplayMetrics();
        UnionApplication.SCREEN_WIDTH = dm.widthPixels;
        UnionApplication.SCREEN_HEIGHT = dm.heightPixels;
    }

    /**
     * Looks up the platform dimen "status_bar_height" by name and returns its size in pixels. If
     * no such resource exists, getIdentifier returns 0 and getDimensionPixelSize throws
     * Resources.NotFoundException.
     */
    public static int getStatusHeight(Activity activity) {
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int result = resources.getDimensionPixelSize(resourceId);
        return result;

    }

    /**
     * True when a user is cached in memory or can be parsed from the "USER" preferences.
     */
    public static boolean isLogin() {
        return (getCurrentUser() != null);
    }

    public static boolean isUpdate = true;
    // 保存时间
    private static SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
    public static UnionApplication instance = null;

    /**
     * Compares today's stamp with the one written by onSaveSystemConfig. If nothing was ever
     * saved, the stored default "" never matches, so this returns false.
     */
    public static boolean checkSaveSystemConfigIsToday() {
        SharedPreferences mSharedPreferences = instance.getSharedPreferences("SystemConfig", MODE_PRIVATE);
        String saveDay = mSharedPreferences.getString("SystemConfigSaveTime", "");
        String today = sf.format(new Date());
        return today.equals(saveDay);
    }

    /**
     * Commits the day stamp and the raw JSON together, then rebuilds the sc cache so
     * getSystemConfig returns the new config without parsing it again.
     */
    public static void onSaveSystemConfig(JSONObject json) {
        SharedPreferences preferences = instance.getSharedPreferences("SystemConfig", MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("SystemConfigSaveTime", sf.format(new Date()));
        edit.putString("SystemConfig", json.toString());
        edit.commit();
        sc = new SystermConfig(json);
    }

    /**
     * Builds the config from preferences only on first use. On a JSONException sc stays null, so
     * the next call tries again. AsyncServer treats a null result as "must wait for the server".
     */
    public static SystermConfig getSystemConfig() {
        if (sc == null) {
            try {
                SharedPreferences mSharedPreferences = mContext.getSharedPreferences("SystemConfig", MODE_PRIVATE);
                String config = mSharedPreferences.getString("SystemConfig", "");
                sc = new SystermConfig(config);
            } catch (JSONException e) {
                e.printStackTrace();
                sc = null;
            }
        }
        return sc;
    }

    // 保存版本信息
    public static void onSaveVersionAPP(String version) {
        SharedPreferences preferences = instance.getSharedPreferences("SystemConfig", MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("VersionAPP", version);
        edit.commit();
    }

    /**
     * 保存商圈信息
     *
     * @param ba
     */
    public static void onSaveBusinessArea(BusinessAreaAccount ba) {
        SharedPreferences businessAreaPreferences = mContext.getSharedPreferences("BusinessArea", MODE_PRIVATE);
        SharedPreferences.Editor mEditor = businessAreaPreferences.edit();
        mEditor.putString("BusinessAreaID", ba.getBusinessAreaID());
        mEditor.putString("AccountID", ba.getAccountID());
        mEditor.putString("BusinessAreaName", ba.getBusinessAreaName());
        mEditor.putBoolean("isOpenBussinessArea", ba.isOpenBussinessArea());
        mEditor.commit();
    }

    /**
     * Defaults to true when nothing has been saved; clearBusinessArea writes false explicitly.
     */
    public static boolean isOpenBussinessArea() {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("BusinessArea", MODE_PRIVATE);
        return mSharedPreferences.getBoolean("isOpenBussinessArea", true);
    }

    /**
     * @return 商圈id
     */
    public static String getBusinessAreaID() {
        User user = getCurrentUser();
        if (user == null) {
            return BusinessAreaID;
        } else {
            SharedPreferences businessAreaPreferences = mContext.getSharedPreferences("BusinessArea", MODE_PRIVATE);
            String str = businessAreaPreferences.getString("BusinessAreaID", "");
            if (str.equals("") && str != null) {
                if (user.getBAInfo() != null)
                    str = user.getBAInfo().getBusinessAreaID();
                else
                    str = user.getBusinessAreaID();
            }
            return str;
        }
    }

    public static String getBusinessAreaName() {
        SharedPreferences businessAreaPreferences = mContext.getSharedPreferences("BusinessArea", MODE_PRIVATE);
        return businessAreaPreferences.getString("BusinessAreaName", "");
    }

    // 设置商圈账户id
    public static void onSaveBusinessAreaAccountID(String AccountID) {
        SharedPreferences businessAreaPreferences = mContext.getSharedPreferences("BusinessArea", MODE_PRIVATE);
        SharedPreferences.Editor mEditor = businessAreaPreferences.edit();
        mEditor.putString("AccountID", AccountID);
        mEditor.commit();
    }

    // 获取商圈账户id
    public static String getBusinessAreaAccountID() {
        User user = getCurrentUser();
        if (user == null)
            return "";
        SharedPreferences businessAreaPreferences = mContext.getSharedPreferences("BusinessArea", MODE_PRIVATE);
        String str = businessAreaPreferences.getString("AccountID", "");
        if (str.equals("") && str != null) {
            if (user.getBAInfo() != null)
                str = user.getBAInfo().getAccountID();
            else
                str = user.getAccountId();
        }
        return str;
    }

    public static void onSaveIs2SelectBusinessArea(boolean is2SelectBusinessArea) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("Is2SelectBusinessArea", MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putBoolean("is2SelectBusinessArea", is2SelectBusinessArea);
        mEditor.commit();
    }

    /**
     * 是否自动跳转到地区选择页面
     *
     * @return
     */
    public static boolean is2SelectBusinessArea() {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("Is2SelectBusinessArea", MODE_PRIVATE);
        return mSharedPreferences.getBoolean("is2SelectBusinessArea", true);
    }

    /**
     * 保存用户信息
     *
     * @param user
     */
    public static void onSaveCurrentUser(User user, JSONObject josnObject) {
        mUser = user;
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("USER", MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("user", josnObject.toString());
        mEditor.commit();

    }

    /**
     * 注意：如果是退出登录请使用logout方法
     */
    public static void clearBusinessArea() {
        SharedPreferences businessAreaPreferences = mContext.getSharedPreferences("BusinessArea", MODE_PRIVATE);
        SharedPreferences.Editor mEditor = businessAreaPreferences.edit();
        // Putting null for a key removes it from SharedPreferences. Later reads therefore get
        // their defaults, and the ID getters fall back to the logged-in user's fields.
        mEditor.putString("BusinessAreaID", null);
        mEditor.putString("AccountID", null);
        mEditor.putString("BusinessAreaName", null);
        mEditor.putBoolean("isOpenBussinessArea", false);
        mEditor.commit();

    }

    /**
     * 注意：如果是退出登录请使用logout方法
     */
    private static void clearUser() {
        mUser = null;
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("USER", MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("user", null);
        mEditor.commit();
    }

    /**
     * 退出登录
     */
    public static void logout() {
        clearBusinessArea();
        clearUser();
    }

    /**
     * 获取登入用户信息
     *
     * @return
     */
    public static User getCurrentUser() {
        if (mUser == null) {
            SharedPreferences mSharedPreferences = mContext.getSharedPreferences("USER", MODE_PRIVATE);
            String jsonString = mSharedPreferences.getString("user", null);
            if (TextUtils.isEmpty(jsonString))
                return null;
            try {
                JSONObject josnObject = new JSONObject(jsonString);
                mUser = User.onParseResponse(josnObject);
            } catch (Exception e) {
                return null;
            }
        }
        return mUser;
    }

    /**
     * Changes the shared in-memory LocationAdrress, creating it if needed; nothing is persisted,
     * so it is lost when the process ends.
     */
    public static void onSaveLocationAdrress(String provice, String city) {
        mLocationAdrress = onGetLocationAdrress();
        mLocationAdrress.setCity(city);
        mLocationAdrress.setProvice(provice);
    }

    public static LocationAdrress onGetLocationAdrress() {
        if (mLocationAdrress == null) {
            mLocationAdrress = new LocationAdrress();
        }
        return mLocationAdrress;
    }

    // 获取定位管理器
    public static BMapManager getBManager() {
        if (mBMapManager == null)
            mBMapManager = new BMapManager(mContext);
        return mBMapManager;
    }

    /**
     * Android calls onTerminate only in emulated process environments, so this cleanup does not
     * run on production devices.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        if (mBMapManager != null) {
            mBMapManager.destroy();
        }
        AdsShowed = false;
    }

    /**
     * True only when both the province and the city are non-empty.
     */
    public static boolean SelectedPosition() {
        LocationAdrress mLocationAdrress = onGetLocationAdrress();
        String provice = mLocationAdrress.getProvice();
        String city = mLocationAdrress.getCity();
        if (TextUtils.isEmpty(provice) || TextUtils.isEmpty(city))
            return false;
        return true;
    }

    // 今天是否已保存过新版本信息
    public static boolean checkNewVersionIsToday() {
        SharedPreferences mSharedPreferences = instance.getSharedPreferences("SystemConfig", MODE_PRIVATE);
        String saveDay = mSharedPreferences.getString("NewVersionSaveTime", "");
        String today = sf.format(new Date());
        return today.equals(saveDay);
    }

    // 检查是否与已保存的版本相同
    public static boolean checkNewVersionAPP(String newVersion) {
        boolean bl = false;
        if (newVersion != null) {
            String oldVersion = instance.getSharedPreferences("SystemConfig", MODE_PRIVATE).getString("VersionAPP", null);
            bl = newVersion.equals(oldVersion);
        }
        return bl;
    }

    /**
     * Stamping today makes checkNewVersionIsToday return true for the rest of the day.
     */
    public static void onSaveNewVersion(String json) {
        SharedPreferences preferences = instance.getSharedPreferences("SystemConfig", MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("NewVersionSaveTime", sf.format(new Date()));
        edit.putString("NewVersion", json);
        edit.commit();
    }

    public static String getNewVersion() {
        SharedPreferences mSharedPreferences = instance.getSharedPreferences("SystemConfig", MODE_PRIVATE);
        String str = mSharedPreferences.getString("NewVersion", null);
        return str;
    }

    /*
     * 判断网络是否有连接
     */
    public static boolean NetWorkIsAlive(Context context) {
        ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectManager != null) {
            NetworkInfo[] activeInfos = connectManager.getAllNetworkInfo();
            if (activeInfos != null && activeInfos.length > 0) {
                for (NetworkInfo info : activeInfos) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Parses the string, then delegates to the SystermConfig overload. On a JSONException
     * mSystermConfig becomes null, nothing is written, and sc keeps its previous value.
     */
    public static void saveSystemConfig(String config) {
        try {
            mSystermConfig = new SystermConfig(config);
            saveSystemConfig(mSystermConfig);
        } catch (JSONException e) {
            e.printStackTrace();
            mSystermConfig = null;
        }
    }

    /**
     * Overwrites the stored JSON with config.toString() and updates both caches. Unlike
     * onSaveSystemConfig, it writes no day stamp; AsyncServer records the update time inside the
     * config instead.
     */
    public static void saveSystemConfig(SystermConfig config) {
        mSystermConfig = config;
        sc = config;
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("SystemConfig", MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        String str = config.toString();
        mEditor.putString("SystemConfig", str);
        mEditor.commit();
    }

    public static boolean isInitSystemConfig() {
        return getSystemConfig() != null;
    }

    /**
     * Mirrors onSaveSystemConfig: it commits a day stamp and the raw JSON, then rebuilds the bc
     * cache.
     */
    public static void onSaveBusinessAreaSetting(JSONObject josnObject) {
        SharedPreferences preferences = instance.getSharedPreferences("BusinessAreaSetting", MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("BusinessAreaSettingSaveTime", sf.format(new Date()));
        edit.putString("BusinessAreaSetting", josnObject.toString());
        edit.commit();
        bc = new BusinessAreaSetting(josnObject);
    }

    private static BusinessAreaSetting bc;

    /**
     * Parses the saved setting only on first use. On a JSONException bc stays null, so the next
     * call retries.
     */
    public static BusinessAreaSetting getBusinessAreaSetting() {
    	if (bc == null) {

            try {
                SharedPreferences mSharedPreferences = mContext.getSharedPreferences("BusinessAreaSetting", MODE_PRIVATE);
                String json = mSharedPreferences.getString("BusinessAreaSetting", "");
                bc = new BusinessAreaSetting(json);
            } catch (JSONException e) {
                e.printStackTrace();
                bc = null;
            }
        }
        return bc;

    }

    public static boolean DEBUG = true;

    public static String DATE_STAY = "DATESTAY";

    // 日期判断 方法
    public static boolean isUpDataStay() {

        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DATE);
        int savedDay = -1;
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(DATE_STAY, MODE_PRIVATE);
        savedDay = mSharedPreferences.getInt(DATE_STAY, savedDay);
        if (day != savedDay) {
            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
            mEditor.putInt(DATE_STAY, day);
            mEditor.commit();
            return true;
        }
        return false;

    }

    public static boolean isShowADList = true;
    public static boolean isShowSlideView = true;
    public static boolean isShop = false;
    public static int CityNubs = 99;
    public static int PromotionType = 0;

    /**
     * Prefixes the versionName from the package manager with the version_name string. On any
     * exception it returns the not_version_name string instead.
     */
    public static String getVersion() {
        String versionText = "";
        try {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            String version = info.versionName;
            versionText = mContext.getString(R.string.version_name) + version;
        } catch (Exception e) {
            e.printStackTrace();
            versionText = mContext.getString(R.string.not_version_name);
        }

        return versionText;
    }

    /**
     * Returns "" when logged out. AsyncServer sends this value to UnionApi.
     */
    public static String getUserAccount() {
        User user = getCurrentUser();
        if (user == null)
            return "";
        return user.getUserAccount();
    }

    /**
     * Finishes the main activity if one is registered, then ends the whole process with
     * System.exit(0).
     */
    public static void exit() {
        if (mainActivity != null) {
            mainActivity.finish();
        }
        System.exit(0);
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel for positive values: 10 dp at
     * density 1.5 gives 15.0 + 0.5 = 15.5, which becomes 15.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Same rounding in reverse: 15 px at density 1.5 gives 10.0 + 0.5 = 10.5, which becomes 10.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Loads the business-area setting first so the static RedGoLogo value is read after it has
     * been loaded.
     */
    public static void showRedStripe(Context context) {
        RedStripeAsync redStripeAsync = RedStripeAsync.getInstance(context);
        getBusinessAreaSetting();
        redStripeAsync.startAsync(BusinessAreaSetting.RedGoLogo);
    }

    /**
     * Type 1 maps to the 180x180 folder and type 2 to the 320x180 folder. Any other value,
     * including 0 or negatives, maps to the 350x350 folder. Each name ends in a backslash.
     */
    public static String getImgSize(int type) {
        return type == 1 ? "P_180x180\\" : (type == 2 ? "P_320x180\\" : "P_350x350\\");
    }

    public static String addImgStr() {
        String img = "p_xxx/";
        return img;
    }
}
