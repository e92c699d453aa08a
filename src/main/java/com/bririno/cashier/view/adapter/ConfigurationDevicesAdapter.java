/*
 * Feeds a ListView with cashier device configurations, one row per entry showing the description,
 * the mobile identifier and the parent node name. The list is replaced through setItems, and
 * callers then call notifyDataSetChanged themselves, as ConfigurationFragment does. Node names
 * come from the hosting dashboard activity's presenter, so the adapter must be built with that
 * activity as its context.
 */
package com.bririno.cashier.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririno.cashier.services.configuration.response.CashierConfigurationDTO;
import com.bririno.cashier.view.CashierDashboardActivity;
import com.faac.jms.R;

import java.util.List;
import java.util.Objects;

public class ConfigurationDevicesAdapter extends BaseAdapter {

    private List<? extends CashierConfigurationDTO> items;
    private final Context context;

    public ConfigurationDevicesAdapter(List<? extends CashierConfigurationDTO> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return (items == null) ? 0 : items.size();
    }

    @Override
    public Object getItem(int item) {
        return items.get(item);
   }

    @Override
    public long getItemId(int position) {
        // The row id is the parent node id, so rows under the same node share an id.
        return items.get(position).getFatherNodeId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = Objects.requireNonNull(inflater).inflate(R.layout.cashier_configuration_list_item, parent, false);
        CashierConfigurationDTO item = (CashierConfigurationDTO) getItem(position);
        TextView txtView = view.findViewById(R.id.device_name);
        txtView.setText(item.getDescription());
        txtView = view.findViewById(R.id.device_number);
        txtView.setText(item.getMobileIdentifier());

        txtView = view.findViewById(R.id.device_node);
        // The cast requires the context to be a CashierDashboardActivity; any other context throws
        // ClassCastException here.
        txtView.setText(((CashierDashboardActivity) context).getPresenter().getParkingNodeName(item.getFatherNodeId()));

        return view;
    }

    public void setItems(List<? extends CashierConfigurationDTO> items) {
        this.items = items;
    }
}
