/*
 * Data arrives through setDatas or setNubs, before or after the view exists, or else through the
 * fragment arguments, which are read only when neither list is set. refresh redraws the title,
 * count row and list, and it does nothing until onCreateView has made the adapter. selectIndex and
 * count are shared by the list clicks and the buttons; ok reads them and hands the result to the
 * listener. The listener must close the dialog itself, because neither ok nor esc dismisses it.
 */
package com.teltalio.union.Shopping;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalio.model.mall.ProductDetail;
import com.teltalio.model.mall.ProductSpec;
import com.teltalio.union.yt.R;
import com.teltalio.util.StringUtil;

import java.util.List;

/**
 * 选择商品规格与数量的弹框.
 * With the argument "datas" (List of ProductDetail) it lists the variants and has a count
 * picker; ok gives the chosen ProductDetail and the count. With "nums" (List of String) it lists
 * numbers only; ok gives the chosen number text and its value.
 */
public class ShoppingFramentDown extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	public interface ShoppingFramentDownListener {
		void ok(Object o, int num);

		void cancel();
	}

	/**
	 * Receives ok with the selection and quantity, or cancel; when it is null, ok and esc do
	 * nothing.
	 */
	private ShoppingFramentDownListener listener;
	private List<ProductDetail> datas;
	private List<String> nums;
	/**
	 * Highlighted row returned on ok; it indexes nums in number mode and datas otherwise.
	 */
	private int selectIndex = 0;
	/**
	 * Quantity in variant mode; it starts at 1 and goes back to 1 when a new variant list is set
	 * or a variant row is tapped.
	 */
	private int count = 1;
	private ListView list;
	private TextView tvTitle, tvCount;
	private View countLout;
	private Adapter adapter;

	public void setListener(ShoppingFramentDownListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置规格列表
	 * @param selected 初始选中的位置
	 */
	public void setDatas(List<ProductDetail> datas, String selected) {
		this.datas = datas;
		this.nums = null;
		// Non-numeric input such as null or "a" falls back to the first row; a number past the
		// list is kept, matches no row, and ok then sends null.
		try {
			selectIndex = Integer.parseInt(selected);
		} catch (Exception e) {
			selectIndex = 0;
		}
		count = 1;
		refresh();
	}

	/**
	 * 设置可选的数量
	 */
	public void setNubs(List<String> nums) {
		this.nums = nums;
		this.datas = null;
		// count is not reset here; the count row is hidden in number mode and ok sends the picked
		// number instead.
		selectIndex = 0;
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle bundle = getArguments();
		// Arguments are only a fallback: lists given through the setters win, and "datas" is
		// checked before "nums".
		if (bundle != null && datas == null && nums == null) {
			if (bundle.containsKey("datas")) {
				datas = (List<ProductDetail>) bundle.getSerializable("datas");
			} else if (bundle.containsKey("nums")) {
				nums = (List<String>) bundle.getSerializable("nums");
			}
		}
		View view = inflater.inflate(R.layout.activity_shopping_frament_down, container, false);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvCount = (TextView) view.findViewById(R.id.tv_count);
		countLout = view.findViewById(R.id.count_lout);
		list = (ListView) view.findViewById(R.id.list);
		view.findViewById(R.id.bt_minus).setOnClickListener(this);
		view.findViewById(R.id.bt_plus).setOnClickListener(this);
		view.findViewById(R.id.bt_ok).setOnClickListener(this);
		view.findViewById(R.id.bt_esc).setOnClickListener(this);
		adapter = new Adapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		refresh();
		return view;
	}

	private void refresh() {
		// Before onCreateView the widgets are null, so calls from the setters only store the data.
		if (adapter == null) return;
		boolean numberMode = nums != null;
		tvTitle.setText(numberMode ? "选择数量" : "选择规格");
		countLout.setVisibility(numberMode ? View.GONE : View.VISIBLE);
		tvCount.setText(count + "");
		adapter.notifyDataSetChanged();
	}

	/**
	 * The stock of the chosen variant, or 0 when unknown.
	 */
	private int getStorage() {
		if (datas == null || selectIndex < 0 || selectIndex >= datas.size()) return 0;
		try {
			return Integer.parseInt(datas.get(selectIndex).getAmount());
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bt_minus) {
			// The quantity never goes below 1.
			if (count > 1) {
				count--;
				tvCount.setText(count + "");
			}
		} else if (id == R.id.bt_plus) {
			int storage = getStorage();
			// Unknown stock, 0 or less, lets count grow without limit; with an amount of "3",
			// count stops at 3.
			if (storage <= 0 || count < storage) {
				count++;
				tvCount.setText(count + "");
			}
		} else if (id == R.id.bt_esc) {
			if (listener != null) {
				listener.cancel();
			}
		} else if (id == R.id.bt_ok) {
			if (listener == null) return;
			if (nums != null) {
				// An index past the list sends "1". A text that is not an integer still goes out
				// as is, with num left at 1.
				String n = selectIndex < nums.size() ? nums.get(selectIndex) : "1";
				int num = 1;
				try {
					num = Integer.parseInt(n);
				} catch (Exception e) {
				}
				listener.ok(n, num);
			} else {
				ProductDetail detail = null;
				if (datas != null && selectIndex >= 0 && selectIndex < datas.size()) {
					detail = datas.get(selectIndex);
				}
				listener.ok(detail, count);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectIndex = position;
		if (datas != null) {
			// Tapping a variant restarts the quantity at 1; in number mode count is not used, so
			// it stays as it was.
			count = 1;
			tvCount.setText(count + "");
		}
		adapter.notifyDataSetChanged();
	}

	private class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			if (nums != null) return nums.size();
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			return nums != null ? nums.get(position) : datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through the ViewHolder tag, so each row view is inflated only
			// once.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.shopping_down_list_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.price = (TextView) convertView.findViewById(R.id.tv_nubs);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (nums != null) {
				holder.name.setText(nums.get(position));
				holder.price.setText("");
			} else {
				ProductDetail detail = datas.get(position);
				StringBuilder sb = new StringBuilder();
				List<ProductSpec> specs = detail.getSpecs();
				if (specs != null) {
					for (ProductSpec spec : specs) {
						// Example: specs color:red and size:L give "color:red size:L"; a variant
						// with no specs shows 默认规格.
						sb.append(spec.getSpecName() + ":" + spec.getSpecValue() + " ");
					}
				}
				holder.name.setText(sb.length() > 0 ? sb.toString().trim() : "默认规格");
				// The special price wins when it is non-empty; otherwise the regular price is
				// shown.
				String price = StringUtil.isEmpty(detail.getSpecial()) ? detail.getPrcie() : detail.getSpecial();
				holder.price.setText("￥" + price);
			}
			// The background is set on every bind, because a recycled row may carry the previous
			// row's highlight.
			convertView.setBackgroundColor(position == selectIndex ? Color.parseColor("#EEEEEE") : Color.WHITE);
			return convertView;
		}
	}

	private class ViewHolder {
		TextView name;
		TextView price;
	}
}
