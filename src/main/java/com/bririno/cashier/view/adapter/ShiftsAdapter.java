/*
 * Shows shift details in a list, one freshly inflated row per shift, with localized labels
 * followed by the shift id, device id, status and username. getItem is typed as ShiftDetailsDTO,
 * so getItemId and getView read fields without casting. The list can be swapped through setItems,
 * after which the caller must notify the adapter.
 */
package com.bririno.cashier.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririno.cashier.services.shift.response.ShiftDetailsDTO;
import com.bririno.janus.LocalizationManager;
import com.faac.jms.R;

import java.util.List;
import java.util.Objects;

public class ShiftsAdapter extends BaseAdapter {

    private List<? extends ShiftDetailsDTO> items;
    private final Context context;

    public ShiftsAdapter(List<? extends ShiftDetailsDTO> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null items list is treated as an empty list.
        return (items == null) ? 0 : items.size();
    }

    @Override
    public ShiftDetailsDTO getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The shift id becomes the row id, so click callbacks receive the shift's own id.
        return getItem(position).shiftId;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = Objects.requireNonNull(inflater).inflate(R.layout.shifts_list_item, parent, false);
        ShiftDetailsDTO item = getItem(position);
        TextView txtView = view.findViewById(R.id.shift_id);
        txtView.setText(LocalizationManager.getLocalizedValue(context, R.string.shift_id) + ": " + item.shiftId);

        txtView = view.findViewById(R.id.shift_device_id);
        txtView.setText(LocalizationManager.getLocalizedValue(context, R.string.shift_device_id) + ": " + item.deviceId);

        txtView = view.findViewById(R.id.shift_status);
        // status must be non-null, and its enum constant name is shown as it is, not localized.
        txtView.setText(LocalizationManager.getLocalizedValue(context, R.string.shift_status) + ": " + item.status.name());

        txtView = view.findViewById(R.id.shift_username);
        // TextUtils.isEmpty is true for both null and an empty string, so a shift with no username
        // hides that line with GONE, which also frees its space.
        if(!TextUtils.isEmpty(item.username)) {
            txtView.setVisibility(View.VISIBLE);
            txtView.setText(LocalizationManager.getLocalizedValue(context, R.string.login_username) + ": " + item.username);
        }
        else {
            txtView.setVisibility(View.GONE);
        }

        return view;
    }

    public void setItems(List<? extends ShiftDetailsDTO> items) {
        this.items = items;
    }
}
