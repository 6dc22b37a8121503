/*
 * Keeps payment configuration in the private SharedPreferences file "system_config". It holds a
 * working key per customer, one IC config entry with CAS and AIDS arrays and a "used" flag, a
 * merged map of last deal data, a terminal deal number and a per-customer CanBindWX value. One
 * instance comes from getInstance, and it caches the last working key it loaded, with the customer
 * ID it belongs to. dealSignInfo stamps a newly signed key with the current time and saves it,
 * then reports whether the IC config still has to be downloaded. getWorkingKeyModel hides any key
 * not signed today.
 */
package com.teltalio.pay.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.teltalio.model.SignInfo;
import com.teltalio.model.WorkingKey;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileServer {
    private SharedPreferences mPreferences;
    private String SYSTEM_CONFIG = "system_config";
    private final String WORKINGKEY = "WORKINGKEY";
    private final String LASTDEALDATA = "LASTDEALDATA";
    private final String TERMINAL_DEAL_NUMBER = "TERMINAL_DEAL_NUMBER";
    private final String ICCONFIG = "ICCONFIG";
    private final String ICCA = "CAS";
    private final String ICAID = "AIDS";
    private final String CANBINDWX = "canBindWx";
    /**
     * This field and mWorkingKeyCustomerID are always set and cleared together; getWorkingKeyModel
     * compares the ID to decide whether the cached key can be reused.
     */
    private WorkingKey mWorkingKey;
    private String mWorkingKeyCustomerID;
    private static FileServer instance;
    private String TAG = "FileServer";
    private Context context;

    private FileServer(Context context) {
        this.context = context;
        mPreferences = context.getSharedPreferences(SYSTEM_CONFIG, Context.MODE_PRIVATE);
    }

    /**
     * Only the context from the first call is kept; contexts passed in later calls are not used.
     */
    public static FileServer getInstance(Context context) {
        if (instance == null)
            instance = new FileServer(context);
        return instance;
    }


    /**
     * The local mWorkingKey hides the field, which saveWorkingKey sets. The sign time in
     * milliseconds makes the key valid only until the day ends, as checked in getWorkingKeyModel.
     */
    public boolean dealSignInfo(JSONObject json, String CustomerID) {
        SignInfo signInfo = new SignInfo(json);
        WorkingKey mWorkingKey = signInfo.getmWorkingKey();
        mWorkingKey.setSignTime(new Date().getTime());
        saveWorkingKey(mWorkingKey, CustomerID);
        return needDownLoadICConfig();
    }


    /**
     * A null key writes nothing and keeps the old cache. The preference key is WORKINGKEY plus
     * CustomerID, so a null ID becomes "WORKINGKEYnull".
     */
    public void saveWorkingKey(WorkingKey mWorkingKey, String CustomerID) {
        if (mWorkingKey != null) {
            SharedPreferences.Editor mEditor = mPreferences.edit();
            // The cache is a single field, tagged with the CustomerID it belongs to.
            this.mWorkingKey = mWorkingKey;
            this.mWorkingKeyCustomerID = CustomerID;
            mEditor.putString(WORKINGKEY + CustomerID,mWorkingKey.toJsonString());
            mEditor.commit();
        }
    }


    /**
     * Reads preferences only when nothing is cached for this customer; a parse failure leaves null. A key signed on
     * another day is dropped and null returned, while its stored copy stays in preferences.
     */
    public WorkingKey getWorkingKeyModel(String CustomerID) {
        // Reloads when nothing is cached or the customer differs, comparing null safely. With a
        // key cached for "A", a call for "B" reads the entry WORKINGKEYB.
        if (mWorkingKey == null || (CustomerID == null ? mWorkingKeyCustomerID != null : !CustomerID.equals(mWorkingKeyCustomerID))) {
            // Cleared first so that a missing or unreadable entry gives null rather than the
            // previous customer's key.
            mWorkingKey = null;
            mWorkingKeyCustomerID = CustomerID;
            String json = getWorkingKey(CustomerID);
            if (!StringUtil.isEmpty(json)) {
                try {
                    JSONObject obj = new JSONObject(json);
                    if (obj != null)
                        mWorkingKey = new WorkingKey(obj);
                } catch (Exception e) {

                }
            }
        }
        // isToday checks the local calendar day, so a key signed at 23:59 yesterday returns null
        // now.
        if (mWorkingKey != null && !DateUtils.isToday(mWorkingKey.getSignTime())) {
            mWorkingKey = null;
        }
        return mWorkingKey;
    }


    /**
     * Replaces the whole ICCONFIG entry with both arrays and "used" set to false. Any exception,
     * including one from a null array in the log line, is caught and nothing is saved.
     */
    public void saveICPublicCertificates(JSONArray ICAID, JSONArray ICCA) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(FileServer.this.ICCA, ICCA);
            jsonObject.put(FileServer.this.ICAID, ICAID);
            jsonObject.put("used", false);
            LogUtil.log(TAG, "ICCA:" + ICCA.toString() + "," + "ICAID:" + ICAID.toString());

            saveICPublicCertificates(jsonObject);
        } catch (Exception e) {
        }
    }



    /**
     * Writes to the same ICCONFIG entry as saveICPublicCertificates; the stored AIDS are kept.
     */
    public void saveWorkingKey(JSONArray ICCA) {
        try {
            String json = getICPublicCertificates();
            // getICPublicCertificates returns "" when nothing is stored, so the merge starts from
            // an empty object.
            JSONObject jsonObject = json.length() > 0 ? new JSONObject(json) : new JSONObject();
            jsonObject.put(FileServer.this.ICCA, ICCA);
            jsonObject.put("used", false);
            LogUtil.log(TAG, "ICCA:" + ICCA.toString());
            saveWorkingKey(jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Sets "used" to true on the stored IC config; it does nothing when nothing is stored or the
     * entry does not parse.
     */
    public void usedICPublicCertificates() {
        try {
            String local = getICPublicCertificates();
            if (local != null && local.length() > 0) {
                JSONObject object = new JSONObject(local);
                object.put("used", true);
                saveICPublicCertificates(object);
            }
        } catch (Exception e) {

        }
    }

    /**
     * The key is null when none is stored, it is unreadable, or it was not signed today;
     * saveWorkingKey then writes nothing.
     */
    public void usedWorkingKey(String customerId) {
        WorkingKey wk = getWorkingKeyModel(customerId);
        if((wk!=null))
            wk.setUsed(true);
        saveWorkingKey(wk,customerId);

    }


    /**
     * Overwrites ICCONFIG with the given object; commit writes synchronously.
     */
    public void saveICPublicCertificates(JSONObject jsonObject) {
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putString(ICCONFIG, jsonObject.toString());
        mEditor.commit();

    }

    public void saveWorkingKey(JSONObject jsonObject) {
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putString(ICCONFIG, jsonObject.toString());
        mEditor.commit();

    }

    public void saveCanBindWX(JSONObject jsonObject,String customerID) {
        // optString gives "" when the field is absent, so "" is stored.
        String canBindWX=jsonObject.optString("CanBindWX");

        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putString(CANBINDWX + customerID, canBindWX);
        mEditor.commit();
    }

    public String getICPublicCertificates() {
        return mPreferences.getString(ICCONFIG, "");
    }
    public String getWorkingKey(String CustomerID) {
        return mPreferences.getString(WORKINGKEY + CustomerID, "");
    }
    public String getCanBidWx(String customerID){
        return mPreferences.getString(CANBINDWX + customerID,"");
    }

    /**
     * Returns true only if the entry parses and its "used" is true; a missing entry, a missing
     * flag or a parse error all give false.
     */
    public boolean ICConfigIsUsed() {
        String local = getICPublicCertificates();
        if (local != null)
            try {
                if (local.length() > 0) {
                    JSONObject object = new JSONObject(local);
                    if (object.has("used")) {
                        return object.optBoolean("used");
                    }
                }
            } catch (Exception e) {

            }
        return false;
    }


    public String getICCA() {
        try {
            String local = getICPublicCertificates();
            if (local != null && local.length() > 0) {
                JSONObject object = new JSONObject(local);
                // A missing CAS array makes optJSONArray return null; the toString exception is
                // caught and the method returns null.
                return object.optJSONArray(ICCA).toString();
            }
        } catch (Exception e) {

        }
        return null;
    }

    public String getICAID() {
        try {
            String local = getICPublicCertificates();
            if (local != null && local.length() > 0) {
                JSONObject object = new JSONObject(local);
                // As in getICCA: a missing AIDS array ends in the catch and returns null.
                return object.optJSONArray(ICAID).toString();
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * True only while ICCONFIG is empty; a config already marked used still counts as downloaded.
     */
    public boolean needDownLoadICConfig() {
        String local = getICPublicCertificates();
        return local.isEmpty();
    }

    public void onSaveLastDealData(Map<String, String> dats) {
        String datas = mPreferences.getString(LASTDEALDATA, "");
        JSONObject obj = null;
        try {
            // Merges new entries into the stored JSON, overwriting same-named keys: stored
            // {"a":"1"} plus {a:2, b:3} gives {"a":"2","b":"3"}. The stored default "" fails to
            // parse, so the catch builds an object from the new map alone.
            obj = new JSONObject(datas);
            Iterator<String> iterator = dats.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String str = dats.get(key);
                obj.put(key, str);
            }
        } catch (Exception e) {
            obj = new JSONObject();
            Iterator<String> iterator = dats.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String str = dats.get(key);
                try {
                    obj.put(key, str);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putString(LASTDEALDATA, obj == null ? "" : obj.toString());
        mEditor.commit();

        LogUtil.log("FileSercer", "LASTDEALDATA " + obj.toString());
    }

    /**
     * Returns the stored data and empties it, so a second call returns "".
     */
    public String usedLastDealData() {
        String data = mPreferences.getString(LASTDEALDATA, "");
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putString(LASTDEALDATA, "");
        mEditor.commit();
        return data;
    }

    public int getDealNumber() {
        // Defaults to 100 until saveDealNumber is called; the number is not incremented here.
        return mPreferences.getInt(TERMINAL_DEAL_NUMBER, 100);
    }

    public void saveDealNumber(int dealNumber) {
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putInt(TERMINAL_DEAL_NUMBER, dealNumber);
        mEditor.commit();

    }

    /**
     * Removes every entry, including all customers' working keys, and resets the cached mWorkingKey
     * field.
     */
    public void clearConfig() {
        // The cache is cleared with preferences so getWorkingKeyModel cannot return a key whose
        // stored copy is gone.
        mWorkingKey = null;
        mWorkingKeyCustomerID = null;
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.clear();
        mEditor.commit();
    }

}
