/*
 * Shows the details of one voucher in the same details layout the ticket screen uses. onCreateView
 * builds a VoucherDetailsPresenter from the VoucherDTO fragment argument, sets the title, the
 * status bar and the Close label, hides the second button and starts the presenter. The presenter
 * gets blank rows from getView and text and currency from the other View methods, and adds
 * finished rows through setView, which needs the view field that onCreateView assigns.
 */
package com.bririno.cashier.view.payment.voucher;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririno.cashier.presenter.BasePresenter;
import com.bririno.cashier.presenter.payment.voucher.VoucherDetailsContract;
import com.bririno.cashier.presenter.payment.voucher.VoucherDetailsPresenter;
import com.bririno.cashier.services.payment.response.VoucherDTO;
import com.bririno.cashier.view.BaseFragment;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.form.EditTextCustom;
import com.bririno.janus.model.ParkingTreeNode;
import com.faac.jms.R;

import java.util.Currency;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class VoucherDetailsFragment extends BaseFragment implements VoucherDetailsContract.View {

    private BasePresenter presenter;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.shift_details_fragment, container, false);
        // Replaces any presenter set through setPresenter. Note the argument order: the voucher
        // comes first, then this view.
        presenter = new VoucherDetailsPresenter(getArgumentByClass(VoucherDTO.class), this);

        setLabels();
        setBtn();

        presenter.start();

        return view;
    }

    private void setLabels() {
        ((TextView) view.findViewById(R.id.title_details)).setText(getLocalizedValue(R.string.payment_voucher_info));
        ((TextView) view.findViewById(R.id.left_btn)).setText(getLocalizedValue(R.string.generic_close));

        // Sets the title through the activity's status bar.
        getCashierActivity().setStatusBar(getLocalizedValue(R.string.payment_vouchers));
    }

    private void setBtn() {
        view.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // GONE also removes the button's space from the layout.
        view.findViewById(R.id.right_btn).setVisibility(View.GONE);
    }

    @NotNull
    @Override
    public EditTextCustom getView() {
        // A new blank row on every call, shown only once it is passed to setView.
        return new EditTextCustom(getActivity(), "", "", "");
    }

    @Override
    public void setView(@NonNull View detailsView) {
        ((ViewGroup) view.findViewById(R.id.info_container)).addView(detailsView);
    }

    @NotNull
    @Override
    public String getLocalizedValue(int key) {
        return LocalizationManager.getLocalizedValue(getActivity(), key);
    }

    /**
     * Accepts any BasePresenter. The next onCreateView overwrites it.
     */
    public void setPresenter(BasePresenter presenter) {
        this.presenter = presenter;
    }

    @NotNull
    @Override
    public String getCurrency() {
        Currency currency = ParkingTreeNode.getCurrency(Objects.requireNonNull(getActivity()));
        // An empty string stands in when no currency is configured.
        return currency != null ? currency.getCurrencyCode() : "";
    }

}
