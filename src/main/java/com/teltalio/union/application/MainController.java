/*
 * Builds the main screen's bottom tab list once and caches it in the static apps field. Later
 * calls return that same list even if the settings change. Tabs come in this order: business area,
 * optional financing, optional shop, account.
 */
package com.teltalio.union.application;

import com.teltalio.model.BusinessAreaSetting;
import com.teltalio.union.yt.R;

import java.util.ArrayList;
import java.util.List;

public class MainController {
    public static List<App>apps=null;


    public static List<App> getApps(){
        if(apps!=null)return apps;
        List<App>apps=new ArrayList<App>();
        apps.add(new App(-1,R.drawable.main_tab_store,"商圈"));

        // Loads and caches the saved setting before the static UnionP2PSetting is read. The return
        // value itself is unused.
        UnionApplication.getBusinessAreaSetting();
        if (BusinessAreaSetting.UnionP2PSetting.equals("2")) {
            apps.add(new App(-1, R.drawable.main_tab_financing, "理财"));
        }

        if ("1".equals(UnionApplication.isShowShop)) {
            apps.add(new App(-1, R.drawable.main_tab_shop, "商城"));
        }
        apps.add(new App(-1,R.drawable.main_tab_account,"我的"));
        MainController.apps=apps;
        return MainController.apps;
    }

}
