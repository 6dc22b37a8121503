/*
 * Shows a list of products supplied by the caller and, when one is tapped, forwards it with the
 * caller's parameter list to an activity the caller chose, then closes itself. open packs the
 * products, params, a header text and the target class into Intent extras. initView unpacks them
 * before building the adapter, which reads the product list for every row. This screen sends no
 * result back to its opener; it only starts the next activity.
 */
package com.teltalio.union.enity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalio.union.ui.BaseActivity;
import com.teltalio.union.yt.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final int PAGE_INDEX = 2;
    private ListView mListView;
    private Adapter adapter;
    private ArrayList<Product> mPayProducts = new ArrayList<>();
    private TextView tvContent;
    private String content;
    private List<Object> params;
    private Class targetClass;

    /**
     * context must be an Activity, because it is cast to one to start this screen. The product and
     * params lists are cast to Serializable, so the lists passed in must be serializable. initView
     * reads the products back as an ArrayList.
     */
    public static void open(Context context, List<Product> payProducts, List<Object> params, String content, Class targetClass) {
        Intent intent = new Intent(context, ProductsActivity.class);
        intent.putExtra("mPayProducts", (Serializable) payProducts);
        intent.putExtra("params", (Serializable)params);
        intent.putExtra("content", content);
        intent.putExtra("targetClass", (Serializable)targetClass);
        ((Activity)context).startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain the channels_list ListView and the recharge_content TextView
        // that initView looks up.
        return R.layout.choice_channel;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initView() {
        // Extras are read before the adapter is created, because getCount and getView index into
        // mPayProducts. This replaces the field's initial empty list.
        mPayProducts =(ArrayList<Product>) getIntent().getSerializableExtra("mPayProducts");
        params =(List<Object>) getIntent().getSerializableExtra("params");
        content = getIntent().getStringExtra("content");
        targetClass = (Class) getIntent().getSerializableExtra("targetClass");
        mListView = (ListView) findViewById(R.id.channels_list);
        mListView.setOnItemClickListener(this);
        tvContent = (TextView) findViewById(R.id.recharge_content);
        tvContent.setText(content);
        adapter = new Adapter();
        mListView.setAdapter(adapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        setTitle("选择产品");
    }

    @Override
    public void onClick(View v) {


    }



    private class Adapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mPayProducts.size();
        }

        @Override
        public Object getItem(int position) {
            return mPayProducts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new TextView is styled only when no recycled view is offered. Reused views keep
            // their styling and only receive new text.
            if(convertView == null){
                convertView = new TextView(ProductsActivity.this);
                ((TextView) convertView).setTextSize(18);
                ((TextView) convertView).setTextColor(Color.BLACK);
                ((TextView) convertView).setBackgroundColor(Color.parseColor("#E1E1E1"));
                convertView.setPadding(10, 10, 10, 10);
            }
            Product mProduct = (Product)getItem(position);
            ((TextView) convertView).setText(mProduct.getpName());
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Product p = mPayProducts.get(position);
        // The chosen product and the unchanged params go to targetClass as the "product" and
        // "params" extras. finish removes this picker from the back stack, so going back from the
        // target skips it.
        Intent resultIntent=new Intent(this,targetClass);
        resultIntent.putExtra("product",p);
        resultIntent.putExtra("params", (Serializable)params);
        startActivity(resultIntent);
        finish();


    }
}
