/*
 * Shows one voucher's details inside a container that is filled by the presenter, with a close
 * button that returns to the previous screen. `onCreateView` inflates the layout, sets the
 * localized labels and buttons, and then starts the presenter. The presenter calls back through
 * the contract methods to get an input widget, add views, read localized strings and read the
 * currency code. `setPresenter` must run before the view is created, because `start()` is called
 * without a null check.
 */
package com.bririno.cashier.view.payment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririno.cashier.presenter.BasePresenter;
import com.bririno.cashier.presenter.payment.VoucherDetailsContract;
import com.bririno.cashier.view.BaseFragment;
import com.bririno.cashier.view.CashierDashboardActivity;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.form.EditTextCustom;
import com.bririno.janus.model.ParkingTreeNode;
import com.faac.jms.R;

import java.util.Currency;

import org.jetbrains.annotations.NotNull;

public class VoucherDetailsFragment extends BaseFragment implements VoucherDetailsContract.View {
    private View view;
    private BasePresenter presenter;

    public VoucherDetailsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up in this inflated tree, so `setView` and the label and button setup
        // only work after this assignment.
        view = inflater.inflate(R.layout.shift_details_fragment, container, false);
        setLabels();
        setBtn();
        // Presenter start comes last so that `info_container` already exists when the presenter
        // begins adding views through `setView`.
        presenter.start();
        return view;
    }

    private void setLabels() {
        ((TextView) view.findViewById(R.id.title_details)).setText(LocalizationManager.getLocalizedValue(getActivity(), R.string.payment_voucher_info));
        ((TextView) view.findViewById(R.id.cancel_button)).setText(LocalizationManager.getLocalizedValue(getActivity(), R.string.generic_close));
        ((CashierDashboardActivity)getActivity()).setStatusBar(LocalizationManager.getLocalizedValue(getActivity(), R.string.payment_vouchers));

    }

    /**
     * The activity-level info buttons are hidden for this screen. The only action left is close,
     * which acts like the system back key and pops this fragment.
     */
    private void setBtn() {
		getActivity().findViewById(R.id.info_btn).setVisibility(View.GONE);
		getActivity().findViewById(R.id.info_payment_btn).setVisibility(View.GONE);

		view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // The OK button from the shared layout has no role here and is hidden.
        view.findViewById(R.id.ok_button).setVisibility(View.GONE);
    }

    @Override
    public EditTextCustom getView() {
        // Every call builds a new widget on the activity with three empty strings. No instance is
        // cached.
        return new EditTextCustom(getActivity(),"","","");
    }

    @Override
    public void setView(@NonNull View view) {
        // Each added view is appended to `info_container`, so rows appear in the order the
        // presenter supplies them.
        ViewGroup layout = (ViewGroup) this.view.findViewById(R.id.info_container);
        layout.addView(view);
    }

    @Override
    public String getLocalizedValue(int label) {
        return LocalizationManager.getLocalizedValue(getActivity(),label);
    }

    @Override
    public void setPresenter(BasePresenter presenter) {
        this.presenter = presenter;
    }

    @NotNull
    @Override
    public String getCurrency() {
        // The currency comes from the activity's parking data. When none is found, the result is
        // an empty string rather than null, which keeps the `@NotNull` contract.
        Currency currency = ParkingTreeNode.getCurrency(getActivity());
        return currency != null ? currency.getCurrencyCode() :"";
    }
}
