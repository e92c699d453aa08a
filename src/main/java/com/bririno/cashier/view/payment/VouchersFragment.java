/*
 * Lists the available vouchers and opens a detail screen for the one that is tapped. The
 * presenter, if one is set, is started when the view is created and later delivers the data
 * through `loadVouchers`. The list adapter is created on the first non-empty load and refilled on
 * later loads. Tapping a row builds a `VoucherDetailsFragment`, pairs it with a new
 * `VoucherDetailsPresenter` for that voucher, and pushes it onto the dashboard activity.
 */
package com.bririno.cashier.view.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bririno.cashier.presenter.payment.VoucherDetailsPresenter;
import com.bririno.cashier.presenter.payment.VouchersContract;
import com.bririno.cashier.services.payment.response.VoucherDTO;
import com.bririno.cashier.view.BaseFragment;
import com.bririno.cashier.view.CashierDashboardActivity;
import com.bririno.cashier.view.adapter.VouchersAdapter;
import com.bririno.janus.LocalizationManager;
import com.faac.jms.R;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class VouchersFragment extends BaseFragment implements VouchersContract.View {
	private VouchersContract.Presenter presenter;
	private View view;

	public VouchersFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.cashier_configuration_fragment, container, false);
		// This null check lets the fragment be inflated without a presenter; in that case no data
		// is requested.
		if (presenter != null)
			presenter.start();
		setLabels();
		showBackBtn();
		return view;
	}

	private void setLabels() {
		((CashierDashboardActivity) getActivity()).setStatusBar(LocalizationManager.getLocalizedValue(getActivity(), R.string.payment_vouchers));
		((TextView) view.findViewById(R.id.no_items)).setText(LocalizationManager.getLocalizedValue(getActivity(), R.string.generic_no_items));
		// The shared configuration layout includes an add button, which is not used for vouchers.
		view.findViewById(R.id.add_device_btn).setVisibility(View.GONE);
	}


	@Override
	public void loadVouchers(@NotNull List<VoucherDTO> vouchers) {
		// An empty list changes nothing: the "no items" label stays visible and any earlier
		// adapter keeps its old rows.
		if (!vouchers.isEmpty()) {
			view.findViewById(R.id.no_items).setVisibility(View.GONE);

			ListView listView = (ListView) view.findViewById(R.id.configuration_list);
			VouchersAdapter adapter = (VouchersAdapter) listView.getAdapter();

			// The adapter is created once and reused afterwards. A second load replaces its items
			// and refreshes the list instead of making a new adapter.
			if (adapter == null) {
				adapter = new VouchersAdapter(vouchers, getActivity());
				listView.setAdapter(adapter);
			} else {
				adapter.setItems(vouchers);
				adapter.notifyDataSetChanged();
			}

			// The listener is set again on every non-empty load, and each time it replaces the
			// previous one.
			listView.setOnItemClickListener(
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
							// The voucher is read from the adapter at the tapped position, so it
							// matches the rows currently shown.
							VoucherDTO voucher = (VoucherDTO) parent.getAdapter().getItem(position);
							VoucherDetailsFragment fragment = new VoucherDetailsFragment();
							// The presenter object is not kept in a variable here; it is created
							// with the voucher and the new fragment.
							new VoucherDetailsPresenter(voucher, fragment);
							((CashierDashboardActivity) getActivity()).pushFragment(fragment);
						}
					});
		}
    }

	@Override
	public void setPresenter(VouchersContract.Presenter presenter) {
		this.presenter = presenter;
	}
}
