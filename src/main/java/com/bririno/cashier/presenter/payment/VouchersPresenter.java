/*
 * Shows the applied vouchers: the list given at construction is passed whole to the view when
 * start runs, so it shows the list's contents at that moment.
 */
package com.bririno.cashier.presenter.payment;

import com.bririno.cashier.services.payment.response.VoucherDTO;

import java.util.List;

public class VouchersPresenter implements VouchersContract.Presenter {

    private VouchersContract.View view;
    private List<VoucherDTO> vouchers;


    public VouchersPresenter(VouchersContract.View view, List<VoucherDTO> vouchers){
        this.view = view;
        this.vouchers = vouchers;
        this.view.setPresenter(this);
    }


    @Override
    public void start() {
        view.loadVouchers(vouchers);
    }
}
