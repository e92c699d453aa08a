/*
 * Shows the details of one ticket inside a shared details layout. onCreateView inflates the
 * layout, builds a PaymentDetailsPresenter from the TicketDTO fragment argument, sets the title
 * and Close labels, wires Close to back navigation and then starts the presenter. The presenter
 * talks back through the View methods: it gets localized text, the currency code and the date
 * format, asks getView for blank EditTextCustom rows and hands finished rows to setView. setView
 * and setLabels read the view field, so they only work after onCreateView has assigned it.
 */
package com.bririno.cashier.view.payment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririno.cashier.presenter.payment.details.PaymentDetailsContract;
import com.bririno.cashier.presenter.payment.details.PaymentDetailsPresenter;
import com.bririno.cashier.services.payment.response.TicketDTO;
import com.bririno.cashier.view.BaseFragment;
import com.bririno.janus.ApplicationContext;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.form.EditTextCustom;
import com.bririno.janus.model.ParkingTreeNode;
import com.faac.jms.R;

import java.util.Currency;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class PaymentDetailsFragment extends BaseFragment implements PaymentDetailsContract.View {

    private PaymentDetailsContract.Presenter presenter;
    private View view;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.shift_details_fragment, container, false);
        // A new presenter is built on every view creation, so any presenter passed in earlier
        // through setPresenter is replaced here.
        presenter = new PaymentDetailsPresenter(this, getArgumentByClass(TicketDTO.class));

        setLabels();
        setBtn();

        // Started last, once the layout is inflated, labelled and wired, because its callbacks
        // read view and the activity.
        presenter.start();

        return view;
    }

    private void setLabels() {
        ((TextView) view.findViewById(R.id.title_details)).setText(getLocalizedValue(R.string.payment_ticket_info));
        ((TextView) view.findViewById(R.id.left_btn)).setText(getLocalizedValue(R.string.generic_close));

        setFragmentLabel(R.string.payment_title);

        // Only the Close button is offered, so the second footer button is hidden.
        hideInView(view, R.id.right_btn);
    }

    private void setBtn() {
        view.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requireNonNull throws a NullPointerException when the fragment has no activity.
                Objects.requireNonNull(getActivity()).onBackPressed();
            }
        });
    }

    /**
     * Each call appends one more child to info_container, so rows appear in the order the
     * presenter adds them.
     */
    @Override
    public void setView(@NonNull View detailsView) {
        ((ViewGroup) view.findViewById(R.id.info_container)).addView(detailsView);
    }

    @NotNull
    @Override
    public String getLocalizedValue(int key) {
        // Throws a NullPointerException when the fragment is detached from its activity.
        return LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), key);
    }

    /**
     * Any value set here is overwritten the next time onCreateView runs.
     */
    public void setPresenter(PaymentDetailsContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @NonNull
    @Override
    public EditTextCustom getView() {
        // Builds a fresh, blank EditTextCustom on every call. Nothing shows it until it is passed
        // to setView.
        return new EditTextCustom(getActivity(), "", "", "");
    }

    @NotNull
    @Override
    public String getCurrency() {
        Currency currency = ParkingTreeNode.getCurrency(Objects.requireNonNull(getActivity()));
        // Falls back to an empty string when no currency is configured.
        return currency != null ? currency.getCurrencyCode() : "";
    }

    @NotNull
    @Override
    public String getDateFormat() {
        return ApplicationContext.getDateTimeFormat();
    }

}
