/*
 * Shows a list of Customers read from the fragment arguments and passes a tapped customer on to a
 * CustomerOverlayClickListener. initView creates the CustomerAdapter, so showCustomer works only
 * after it has run. showCustomer swaps the adapter's data and asks the list to redraw.
 */
package com.teltalio.union.ui.nearby;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltalio.model.Customer;
import com.teltalio.union.ui.BaseFragment;
import com.teltalio.union.yt.R;

import java.util.List;

public class NearbyListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private List<Customer> customers;
    private CustomerAdapter adapter;
    private NearbyMapFragment.CustomerOverlayClickListener listener;
    @Override
    protected int getLayoutId() {
        return R.layout.nearby_list;
    }

    /**
     * Optional; while no listener is set, item clicks do nothing.
     */
    public void setListener(NearbyMapFragment.CustomerOverlayClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.list);
        // The arguments must hold a serializable list under the key "customers"; the unchecked
        // cast assumes its elements are Customer objects.
        customers = (List<Customer>) getArguments().getSerializable("customers");
        adapter = new CustomerAdapter(activity, customers);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public void showCustomer(List<Customer> customers) {
        this.customers = customers;
        adapter.setDatas(this.customers);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter item at the clicked position is cast to Customer before being handed to the
        // listener.
        Customer customer = (Customer) adapter.getItem(position);

        if (listener != null) {
            listener.onClick(customer);
        }
    }
}
