/*
 * Lists vouchers in a ListView, each row showing the voucher number and the discount value after
 * localized labels. Rows are inflated anew on every getView call and filled from the item at that
 * position. setItems swaps the backing list without notifying, so the caller must call
 * notifyDataSetChanged.
 */
package com.bririno.cashier.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bririno.cashier.services.payment.response.VoucherDTO;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.TextViewCustom;
import com.faac.jms.R;

import java.util.List;
import java.util.Objects;

public class VouchersAdapter extends BaseAdapter {

    private List<? extends VoucherDTO> items;
    private final Context context;

    public VouchersAdapter(List<? extends VoucherDTO> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return (items == null) ? 0 : items.size();
    }

    @Override
    public Object getItem(int item) {
        return items.get(item);
   }

    @Override
    public long getItemId(int position) {
        // The row id is the voucher range id, so vouchers from the same range report the same id.
        return items.get(position).getVoucherRangeId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = Objects.requireNonNull(inflater).inflate(R.layout.voucher_list_item, parent, false);
        VoucherDTO item = (VoucherDTO) getItem(position);
        TextViewCustom txtView = view.findViewById(R.id.voucher_number);
        txtView.setText(LocalizationManager.getLocalizedValue(context, R.string.payment_voucher_number) + ": " + item.getVoucherNumber());

        txtView = view.findViewById(R.id.voucher_discount);
        // The discount value is appended through string concatenation, so it appears unformatted,
        // exactly as its toString gives it.
        txtView.setText(LocalizationManager.getLocalizedValue(context, R.string.payment_voucher_discount) + ": " + item.getDiscountValue());

        return view;
    }

    public void setItems(List<? extends VoucherDTO> items) {
        this.items = items;
    }
}
