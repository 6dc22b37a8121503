/*
 * Shows a popup list of plain strings. The constructor inflates the shared pop_conditions layout
 * and sizes the window to the full screen width and 400 pixels high. It sets a fully transparent
 * background and lets touches outside close the popup. setData hands the list to a lazily created
 * adapter. The adapter builds one row per string and highlights the row at selectIndex. Each row
 * is wired to the click listener passed to the constructor, with the row's position as its tag.
 */
package com.teltalio.union.Shopping.view;

import android.annotation.SuppressLint;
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

import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.yt.R;

import java.util.List;

public class ShoppingPOPGetItemView extends PopupWindow {
    private Context mContext;
    private View.OnClickListener listener;
    private LayoutInflater inflater;
    private LinearLayout contentView;
    private List<String> datas;
    private ListView list;
    /**
     * Position of the row drawn with the "down" colors; it starts at 0 and nothing here moves it,
     * so the first row is the highlighted one.
     */
    private int selectIndex = 0;
    private Adapter adapter;

    public ShoppingPOPGetItemView(Context context, View view, View.OnClickListener listener) {
        super(context);
        mContext = context;
        this.listener = listener;
        inflater = LayoutInflater.from(mContext);
        contentView = (LinearLayout) inflater.inflate(R.layout.pop_conditions, null);
        setContentView(contentView);
        list = (ListView) contentView.findViewById(R.id.list);
        setWidth(UnionApplication.SCREEN_WIDTH);
        // setHeight takes pixels, so the popup is 400 px tall on every screen density.
        setHeight(400);
        // An ARGB value with alpha 0, so only the inflated layout is visible behind the list.
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
        setBackgroundDrawable(dw);
        setOutsideTouchable(true);
    }

    /**
     * A null list is ignored and the previous data stays. The adapter reads the field directly, so
     * it always shows whatever list was passed last.
     */
    public void setData(List<String> datas) {
        if (datas != null) {
            this.datas = datas;
            this.selectIndex = this.selectIndex;
            // The first call attaches the adapter. Later calls only notify, so the ListView asks
            // again for getCount and getView against the new list.
            if (adapter == null) {
                adapter = new Adapter();
                list.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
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

        View_pop view_pop = null;

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused. Each row gets
            // the constructor's listener.
            view_pop = new View_pop();
            convertView = inflater.inflate(R.layout.pop_conditions_items, null);
            convertView.setOnClickListener(listener);
            view_pop.reout = (RelativeLayout) convertView.findViewById(R.id.reout);
            view_pop.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            view_pop.tv_nubs = (TextView) convertView.findViewById(R.id.tv_nubs);
            if (position == selectIndex) {
                view_pop.reout.setBackgroundColor(mContext.getResources().getColor(R.color.pop_reout_down));
                view_pop.tv_name.setTextColor(mContext.getResources().getColor(R.color.pop_name_down));
            } else {
                view_pop.reout.setBackgroundColor(mContext.getResources().getColor(R.color.pop_reout_up));
                view_pop.tv_name.setTextColor(mContext.getResources().getColor(R.color.pop_name_up));
            }
            // getItem returns the String itself, so toString just gives the label.
            view_pop.tv_name.setText(getItem(position).toString());
            // The tag is the Integer position, which the outer click listener can read to find
            // which entry was tapped.
            convertView.setTag(position);
            return convertView;
        }
    }

    private class View_pop {
        RelativeLayout reout;
        TextView tv_name;
        TextView tv_nubs;
    }

}
