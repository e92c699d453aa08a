/*
 * Hands its view the voucher list it was given at construction; start passes that list to the view
 * through loadVouchers, with no loading or filtering in between.
 */
package com.bririno.cashier.presenter.payment.voucher;

import com.bririno.cashier.services.payment.response.VoucherDTO;

import java.util.List;

public class VouchersPresenter implements VouchersContract.Presenter {

    private final VouchersContract.View view;
    private final List<VoucherDTO> vouchers;

    public VouchersPresenter(VouchersContract.View view, List<VoucherDTO> vouchers) {
        this.view = view;
        this.vouchers = vouchers;
    }

    @Override
    public void start() {

        this.view.loadVouchers(vouchers);
    }
}
