/*
 * Lists vouchers by reusing the configuration list layout, with its "no items" text and with the
 * add button hidden. The presenter is injected through setPresenter and started in onCreateView,
 * and it supplies data through loadVouchers. That method creates or refreshes a VouchersAdapter
 * and, on a tap, pushes a VoucherDetailsFragment with the tapped voucher as its argument.
 */
package com.bririno.cashier.view.payment.voucher;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bririno.cashier.presenter.payment.voucher.VouchersContract;
import com.bririno.cashier.services.payment.response.VoucherDTO;
import com.bririno.cashier.view.BaseFragment;
import com.bririno.cashier.view.adapter.VouchersAdapter;
import com.faac.jms.R;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class VouchersFragment extends BaseFragment implements VouchersContract.View {

    private VouchersContract.Presenter presenter;
    private View view;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.cashier_configuration_fragment, container, false);

        // With no presenter, no data arrives and the no-items text stays.
        if (presenter != null) {
            presenter.start();
        }

        setLabels();
        showBackBtn();

        return view;
    }

    private void setLabels() {
        getCashierActivity().setStatusBar(getLocalizedString(R.string.payment_vouchers));

        ((TextView) view.findViewById(R.id.no_items)).setText(getLocalizedString(R.string.generic_no_items));
        view.findViewById(R.id.add_device_btn).setVisibility(View.GONE);
    }

    @Override
    public void loadVouchers(@NotNull final List<VoucherDTO> vouchers) {
        // An empty list changes nothing: earlier items stay and the no-items text is not shown
        // again.
        if (!vouchers.isEmpty()) {
            view.findViewById(R.id.no_items).setVisibility(View.GONE);

            ListView listView = view.findViewById(R.id.configuration_list);

            // The first call creates the adapter. Later calls reuse it and notify the ListView so
            // it redraws.
            VouchersAdapter adapter = (VouchersAdapter) listView.getAdapter();
            if (adapter == null)
                listView.setAdapter(new VouchersAdapter(vouchers, getActivity()));
            else {
                adapter.setItems(vouchers);
                adapter.notifyDataSetChanged();
            }

            // Set again on each call, replacing the previous listener.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    VoucherDetailsFragment detailsFragment = new VoucherDetailsFragment();
                    // VoucherDetailsFragment reads this voucher back through
                    // getArgumentByClass(VoucherDTO.class).
                    getCashierActivity().pushFragment(detailsFragment, (VoucherDTO) parent.getAdapter().getItem(position));
                }
            });
        }
    }

    /**
     * Has to be called before onCreateView for vouchers to load.
     */
    public void setPresenter(VouchersContract.Presenter presenter) {
        this.presenter = presenter;
    }

}
