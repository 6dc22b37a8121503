/*
 * Full-height popup listing the areas of the current city, headed by a fixed 全城 entry. Opening it
 * with showAsDropDown(View) requests the area list through ShoppingMainBean while only that entry
 * is present. The bean reports back through the BeanListener callbacks, and onCompelete rebuilds
 * the list while keeping the first entry. Tapping a row highlights it and passes its
 * ShoppingCityType to the listener with type 2, and the collapse button calls close. The popup
 * does not dismiss itself; the listener decides.
 */
package com.teltalio.union.Shopping.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltalio.bean.BeanListener;
import com.teltalio.bean.union.shopping.bean.ShoppingMainBean;
import com.teltalio.model.mall.ShoppingCityType;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.yt.R;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区(当前城市的区县)
 */
public class ShoppingDistancePOPView extends PopupWindow implements View.OnClickListener, BeanListener {
    /**
     * Position of the highlighted area. 0 is "全城", which sends an empty Area.
     */
    private int index;
    private Context mContext;
    private LayoutInflater inflater;
    private LinearLayout contentView;
    /**
     * Index 0 always holds the 全城 entry, and the loaded areas follow it.
     */
    private List<ShoppingCityType> datas = new ArrayList<ShoppingCityType>();
    private ListView list;
    private Adapter adapter;
    private ShoppingMainBean mShoppingMainBean;

    private POPWindowListner mPOPWindowListner;

    public void setmPOPWindowListner(POPWindowListner mPOPWindowListner) {
        this.mPOPWindowListner = mPOPWindowListner;
    }

    public ShoppingDistancePOPView(Context context) {
        super(context);
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        contentView = (LinearLayout) inflater.inflate(R.layout.pop_conditions, null);
        setContentView(contentView);
        list = (ListView) contentView.findViewById(R.id.list);
        contentView.findViewById(R.id.pop_packup).setOnClickListener(this);
        setWidth(UnionApplication.SCREEN_WIDTH);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable is set, here fully transparent, so the list's own colours show
        // through.
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
        setBackgroundDrawable(dw);
        datas.add(new ShoppingCityType("全城", ""));
        adapter = new Adapter();
        list.setAdapter(adapter);
        // The bean reports back to this popup, whose onCompelete fills the list.
        mShoppingMainBean = new ShoppingMainBean(context, this, UnionApplication.getUserAccount(),
                "http://api.mall.example:1800/BusinessPlatServiceHandel.ashx?");
    }

    /**
     * The areas of the current city are loaded the first time the popup opens.
     */
    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        // A size of 1 means only 全城 is present, so a failed or empty load is tried again the next
        // time the popup opens.
        if (datas.size() <= 1) {
            String city = UnionApplication.onGetLocationAdrress().getCity();
            mShoppingMainBean.getgetcityType(UnionApplication.getBusinessAreaAccountID(), city, "3", "0");
        }
    }

    private class Adapter extends BaseAdapter {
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
            View_pop view_pop;
            if (convertView == null) {
                view_pop = new View_pop();
                convertView = inflater.inflate(R.layout.shopping_pop_distance, null);
                view_pop.reout = (RelativeLayout) convertView.findViewById(R.id.reout);
                view_pop.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(view_pop);
                // Clicks go to the whole row; its tag is the holder, so onClick can read the row's
                // position and item.
                convertView.setOnClickListener(ShoppingDistancePOPView.this);
            } else {
                view_pop = (View_pop) convertView.getTag();
            }
            if (index == position) {
                view_pop.reout.setBackgroundColor(Color.parseColor("#EEEEEE"));
            } else {
                view_pop.reout.setBackgroundColor(Color.parseColor("#f8f8f8"));
            }
            // Position and item are re-tagged on every bind, because recycled rows move between
            // positions.
            view_pop.reout.setTag(position);
            ShoppingCityType item = (ShoppingCityType) getItem(position);
            view_pop.tv_name.setText(item.getName());
            view_pop.tv_name.setTag(item);
            return convertView;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.pop_packup) {
            if (mPOPWindowListner != null) {
                mPOPWindowListner.close();
            }
            return;
        }
        // Any click other than the collapse button comes from a row, whose tag is its View_pop.
        View_pop view_pop = (View_pop) view.getTag();
        ShoppingCityType mShoppingCityType = (ShoppingCityType) view_pop.tv_name.getTag();
        index = (Integer) view_pop.reout.getTag();
        adapter.notifyDataSetChanged();
        if (mPOPWindowListner != null) {
            // Type 2 marks an area choice for the shared filter listener.
            mPOPWindowListner.onItemSelected(2, mShoppingCityType);
        }
    }

    @Override
    public void onStart(String type) {

    }

    @Override
    public void onError(String type, String code, String message) {

    }

    @Override
    public void onCompelete(String type, Object result) {
        // Other request types and non-array results are ignored.
        if ("getcityType".equals(type) && result instanceof JSONArray) {
            // Keeps the 全城 entry and replaces every loaded area, so repeated loads do not
            // duplicate rows.
            ShoppingCityType all = datas.get(0);
            datas.clear();
            datas.add(all);
            datas.addAll(ShoppingCityType.onParse((JSONArray) result));
            adapter.notifyDataSetChanged();
        }
    }

    private class View_pop {
        RelativeLayout reout;
        TextView tv_name;
    }

}
