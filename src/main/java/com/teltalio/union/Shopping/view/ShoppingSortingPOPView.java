/*
 * Shows a sort-order popup listing every SortingType from SortingType.getSortingTypeAll, with the
 * selected row shaded darker. Rows are recycled through a View_pop holder stored as the row's tag.
 * Each bind stores the row's position on reout's tag and its SortingType on tv_name's tag. On a
 * row click, onClick reads those tags back, stores the position in index and reports
 * onItemSelected(3, type) to the registered listener. The pop_packup image reports close()
 * instead.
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

import com.teltalio.model.mall.SortingType;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.yt.R;

import java.util.List;

/**
 * 排序
 */
public class ShoppingSortingPOPView extends PopupWindow implements View.OnClickListener {
    /**
     * Selected position, default 0, so the first sort type starts highlighted. onClick updates it,
     * and the shading follows when rows are next bound.
     */
    private int index;
    private Context mContext;
    private View.OnClickListener listener;
    private LayoutInflater inflater;
    private LinearLayout contentView;
    private List<SortingType> datas;
    private ListView list;

    private POPWindowListner mPOPWindowListner;

    public void setmPOPWindowListner(POPWindowListner mPOPWindowListner) {
        this.mPOPWindowListner = mPOPWindowListner;
    }

    public ShoppingSortingPOPView(Context context) {
        super(context);
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        contentView = (LinearLayout) inflater.inflate(R.layout.pop_conditions, null);
        setContentView(contentView);
        list = (ListView) contentView.findViewById(R.id.list);
        contentView.findViewById(R.id.pop_packup).setOnClickListener(this);
        setWidth(UnionApplication.SCREEN_WIDTH);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
        setBackgroundDrawable(dw);
        // The sort types are loaded once here; the adapter reads this list for its count and
        // items.
        datas = SortingType.getSortingTypeAll();
        list.setAdapter(new Adapter());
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is offered. Its holder is kept as the
            // tag, so later binds skip the findViewById calls.
            if (convertView == null) {
                view_pop = new View_pop();
                convertView = inflater.inflate(R.layout.shopping_pop_paixu, null);
                convertView.setOnClickListener(listener);
                view_pop.reout = (RelativeLayout) convertView.findViewById(R.id.reout);
                view_pop.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(view_pop);
                // This replaces the listener set just above, so row taps go to this popup's
                // onClick.
                convertView.setOnClickListener(ShoppingSortingPOPView.this);
            } else {
                view_pop = (View_pop) convertView.getTag();
            }
            // Both branches set a color, because a recycled row may still carry the shading of the
            // position it showed before.
            if (index == position) {
                view_pop.reout.setBackgroundColor(Color.parseColor("#EEEEEE"));
            } else {
                view_pop.reout.setBackgroundColor(Color.parseColor("#f8f8f8"));
            }
            // Position and type are written on every bind, so a recycled row always reports its
            // current entry when clicked.
            view_pop.reout.setTag(position);
            SortingType mList = (SortingType) getItem(position);
            view_pop.tv_name.setText(mList.getName());
            view_pop.tv_name.setTag(mList);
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
        // Any non-close view clicked here is a row root whose tag is the View_pop holder set in
        // getView.
        View_pop view_pop = (View_pop) view.getTag();
        SortingType mSortingType = (SortingType) view_pop.tv_name.getTag();
        // Unboxes the Integer stored on reout. For example, tapping the third row sets index to 2.
        index = (int) view_pop.reout.getTag();
        if (mPOPWindowListner != null) {
            // Passes 3 with the chosen type; the screening popup passes 4 with null instead.
            mPOPWindowListner.onItemSelected(3, mSortingType);
        }
    }

    private class View_pop {
        RelativeLayout reout;
        TextView tv_nubs;
        TextView tv_name;
    }

}
