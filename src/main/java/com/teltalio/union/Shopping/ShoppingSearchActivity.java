/*
 * Lets the user choose a shop search term and hands it back to the caller as result code -2 with a
 * "SearchTAG" extra. The term can come from a suggestion grid filled by ShoppingSearchBean, or
 * from typed text submitted with the Enter action. Leaving through the back icon or the hardware
 * back key also returns whatever is in the box. A clear icon is visible only while the box holds
 * text, and a QR scan can fill the box. The store icon opens a map screen instead of returning.
 */
package com.teltalio.union.Shopping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zxing.activity.CaptureActivity;
import com.teltalio.model.mall.ShoppingSearchBean;
import com.teltalio.union.ui.nearby.NearbyBaiDuMapActivity;
import com.teltalio.union.yt.R;
import com.teltalio.util.LogUtil;

import java.util.ArrayList;

/**
 * 商城搜索界面
 */
public class ShoppingSearchActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private Context context;
	private GridView search_gridview;
	private GridviewAdapter adapter;
	private ArrayList<String> arrayList = new ArrayList<String>();
	private ImageView searchstore; // 搜索
	private ImageView back; // 返回
	private EditText ed_search; // 搜索框
	private ImageView exinfo_fail;
	private String tag = "ShoppingSearchActivity";
	private ImageView scanqrcode; // 二维码
	String tagString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller must pass a "tag" extra, since its length is read further down.
		tagString = getIntent().getStringExtra("tag");
		setContentView(R.layout.activity_shopping_search);
		context = this;
		scanqrcode =(ImageView) findViewById(R.id.scanqrcode);
		scanqrcode.setOnClickListener(this);   // 设置二维码展示监听

		// Replaces the initial empty list; the grid adapter reads arrayList directly.
		arrayList = ShoppingSearchBean.getShoppingSearchBeanList();
		search_gridview = (GridView) findViewById(R.id.search_gridview);
		adapter = new GridviewAdapter();
		search_gridview.setAdapter(adapter);
		search_gridview.setOnItemClickListener(this);
		searchstore = (ImageView) findViewById(R.id.searchstore);
		searchstore.setOnClickListener(this);

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		ed_search = (EditText) findViewById(R.id.ed_search);
		ed_search.setText(tagString);
		exinfo_fail = (ImageView) findViewById(R.id.exinfo_fail);
		exinfo_fail.setOnClickListener(this);
		// The watcher is added after setText, so visibility for the initial text is set here by
		// hand.
		if (tagString.length() > 0) {
			exinfo_fail.setVisibility(View.VISIBLE);
		} else {
			exinfo_fail.setVisibility(View.GONE);
		}

		ed_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					exinfo_fail.setVisibility(View.VISIBLE);
				} else {
					exinfo_fail.setVisibility(View.GONE);
				}
			}
		});

		ed_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// 判断是否按下回车键
				boolean result = false;
				// Only IME_NULL (Enter on a keyboard, or no specific action) submits; any other
				// action returns false and is left to the system.
				if (actionId == EditorInfo.IME_NULL) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(ed_search.getWindowToken(),
							0);
					// 根据输入框内容搜索
					String SearchTAG = ed_search.getText().toString().trim();
					Intent intent = new Intent();
					intent.putExtra("SearchTAG", SearchTAG);
					// Result code -2 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the
					// caller can tell a returned search term apart.
					setResult(-2, intent);
					finish();
					result = true;
				}
				return result;
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LogUtil.log(tag, arrayList.get(position));
		// Shows the chosen suggestion in the box before the activity closes with it.
		ed_search.setText(arrayList.get(position));
		Intent intent = new Intent();
		intent.putExtra("SearchTAG", arrayList.get(position));
		setResult(-2, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.searchstore:
			startActivity(new Intent(this, NearbyBaiDuMapActivity.class));
			break;

		case R.id.back:
			// This path returns the text untrimmed, while the Enter and back-key paths trim it.
			String SearchTAG = ed_search.getText().toString();
			Intent intent = new Intent();
			intent.putExtra("SearchTAG", SearchTAG);
			setResult(-2, intent);
			finish();
			break;
		case R.id.exinfo_fail:
			ed_search.setText("");
			exinfo_fail.setVisibility(View.GONE);
			break;
		case R.id.scanqrcode:
			// Request code 0; onActivityResult does not check it and reacts only to RESULT_OK.
			startActivityForResult(new Intent(this, CaptureActivity.class), 0);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A scan returns RESULT_OK with a "data" string, which replaces the search text.
		if (resultCode != RESULT_OK)
			return;
		// The scanned text replaces the search box content without submitting it.
		String str=data.getStringExtra("data");
		ed_search.setText(str);
	}

	class GridviewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One grid cell per suggestion string.
			return arrayList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			HoldeView ho = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.shopping_search_gridview_item, null);
				ho = new HoldeView();
				// The text view id comes from the com.teltalio.p2p R class, not from this module's
				// R.
				ho.tv = (TextView) convertView.findViewById(com.teltalio.p2p.R.id.tv);
				convertView.setTag(ho);
			} else {
				ho = (HoldeView) convertView.getTag();
			}
			ho.tv.setText(arrayList.get(position));
			return convertView;
		}

	}

	/**
	 * Caches the cell's TextView so recycled grid cells skip findViewById.
	 */
	class HoldeView {
		TextView tv;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns the trimmed text as the result, then lets the superclass handle the key as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String SearchTAG = ed_search.getText().toString().trim();
			Intent intent = new Intent();
			intent.putExtra("SearchTAG", SearchTAG);
			setResult(-2, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
