/*
 * Shows a full-width, full-height popup listing ScreeningBean rows, starting with a single
 * unchecked entry built in the constructor. Tapping the pop_packup image calls close() on the
 * registered POPWindowListner. Tapping any row calls onItemSelected(4, null), and this call does
 * not say which row was tapped. Each row shows the bean's text and an ok or esc icon chosen by its
 * bl flag. The last row instead hides the icon and shows tv_state unless isbl is true. Clicks do
 * nothing until setmPOPWindowListner has been called.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltalio.model.mall.ScreeningBean;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.yt.R;

import java.util.ArrayList;
import java.util.List;

public class ShoppingScreeningPopView extends PopupWindow implements View.OnClickListener {
    private Context mContext;
    private View.OnClickListener listener;
    private LayoutInflater inflater;
    private LinearLayout contentView;
    private ListView list;
    private POPWindowListner mPOPWindowListner;

    public void setmPOPWindowListner(POPWindowListner mPOPWindowListner) {
        this.mPOPWindowListner = mPOPWindowListner;
    }

    /**
     * Backing list for the adapter; the constructor fills it with one entry, and the adapter reads
     * it on every getCount and getView.
     */
    private List<ScreeningBean> listScreening;

    public ShoppingScreeningPopView(Context context) {
        super(context);
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        contentView = (LinearLayout) inflater.inflate(R.layout.pop_conditions, null);
        setContentView(contentView);
        list = (ListView) contentView.findViewById(R.id.list);
        pop_packup = (ImageView) contentView.findViewById(R.id.pop_packup);
        pop_packup.setOnClickListener(this);
        setWidth(UnionApplication.SCREEN_WIDTH);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
        setBackgroundDrawable(dw);

        // The single entry is both the first and the last row, so getView takes the last-row
        // branch for it: the icon is hidden and tv_state is shown while isbl is false.
        listScreening = new ArrayList<>();
        ScreeningBean mScreeningBean = new ScreeningBean();
        mScreeningBean.str = "重置";
        mScreeningBean.bl = false;
        listScreening.add(mScreeningBean);

        // The adapter is created once and never notified, so the rows are drawn from whatever
        // listScreening holds at layout time.
        list.setAdapter(new Adapter());
    }

    @Override
    public void onClick(View view) {
        // The close button is checked first and returns early, so it never also reports a
        // selection.
        if (view.getId() == R.id.pop_packup) {
            if (mPOPWindowListner != null) {
                mPOPWindowListner.close();
            }
            return;
        }
        if (mPOPWindowListner != null) {
            // Every other click comes from a row view registered in getView. The row's position is
            // not passed on, so the code 4 with a null payload is the same for every row.
            mPOPWindowListner.onItemSelected(4, null);
        }
    }

    ImageView pop_packup;
    /**
     * Read only while a row is drawn; when true, the last row's tv_state is hidden. A change shows
     * only after the list redraws.
     */
    boolean isbl = false;

    private class Adapter extends BaseAdapter {
        View_pop view_pop = null;

        @Override
        public int getCount() {
            return listScreening.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position rather than the bean; getView reads listScreening
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            view_pop = new View_pop();
            convertView = inflater.inflate(R.layout.shopping_screening_popview, null);
            // The listener set a few lines below replaces this one, so row taps reach this popup's
            // onClick.
            convertView.setOnClickListener(listener);
            view_pop.reout = (RelativeLayout) convertView.findViewById(R.id.reout);
            view_pop.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setOnClickListener(ShoppingScreeningPopView.this);
            TextView tv_state = (TextView) convertView.findViewById(R.id.tv_state);
            ImageView checkBox1 = (ImageView) convertView.findViewById(R.id.checkBox1);
            view_pop.tv_name.setText(listScreening.get(position).str);
            if (listScreening.get(position).bl) {
                checkBox1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shopping_pop_ok));
            } else {
                checkBox1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shopping_pop_esc));
            }
            // The last-row rule applies only to the final position; other rows keep both the icon
            // and tv_state as inflated.
            if (position == listScreening.size() - 1) {
                checkBox1.setVisibility(View.GONE);
                if (isbl) {
                    tv_state.setVisibility(View.GONE);
                } else {
                    tv_state.setVisibility(View.VISIBLE);
                }
            }
            // The position tag is not read by onClick, which treats every row the same way.
            convertView.setTag(position);
            return convertView;
        }
    }

    private class View_pop {
        RelativeLayout reout;
        CheckBox checkBox1;
        TextView tv_name;
    }
}
