/*
 * Lets the cashier pick a shop and one of its discounts, then apply it to the ticket held by the
 * parent PaymentInfoPresenter. loadDiscounts fetches shops and preselects the one holding the
 * already-applied discount, which was read once from the parent at construction. If there is no
 * match, it selects the first shop, then pushes the list and selection to the view. selectShop and
 * selectDiscount hold the state that applySelectedDiscount reads. Applying reports success without
 * a request when nothing is selected or the selection is already applied. Otherwise it sends a
 * DiscountRequest and hands the result to the parent.
 */
package com.bririno.cashier.presenter.payment.discount;

import com.bririno.cashier.presenter.payment.paymentroutine.PaymentInfoPresenter;
import com.bririno.cashier.services.payment.request.DiscountRequest;
import com.bririno.cashier.services.payment.response.CashierDiscountResponse;
import com.bririno.cashier.services.payment.response.CashierDiscountsResponse;
import com.bririno.cashier.services.payment.response.CashierShopDetails;
import com.bririno.cashier.services.payment.response.DiscountDTO;
import com.bririno.cashier.services.payment.response.HfcDiscountDTO;
import com.bririno.cashier.services.payment.response.HfcShopDTO;
import com.bririno.cashier.services.payment.response.TicketDTO;
import com.bririno.cashier.services.shift.AuthenticationShiftRequest;
import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.services.JMSCallback;
import com.bririno.janus.services.ServicesFactory;

import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ApplyDiscountsPresenter implements ApplyDiscountsContract.Presenter {

    private ApplyDiscountsContract.View view;
    private final PaymentInfoPresenter parentPresenter;
    /**
     * A snapshot of the parent's discount, taken once in the constructor and never refreshed here.
     */
    private DiscountDTO appliedDiscount;

    /**
     * Starts empty so start() can render before any load. Each successful response replaces it
     * with a new list.
     */
    private List<HfcShopDTO> shopsAndDiscounts = new LinkedList<>();
    private HfcShopDTO selectedShop;
    private HfcDiscountDTO selectedDiscount;

    public ApplyDiscountsPresenter(ApplyDiscountsContract.View view, PaymentInfoPresenter parentPresenter) {
        this.view = view;
        this.parentPresenter = parentPresenter;
        this.appliedDiscount = parentPresenter.getAppliedDiscount();
    }

    @Override
    public void start() {
        // Shows the current state only; fetching needs a separate loadDiscounts call.
        view.loadDiscounts(shopsAndDiscounts, selectedShop, selectedDiscount);
    }

    @Override
    public void loadDiscounts(@NotNull AuthenticationShiftRequest authenticationShiftRequest) {
        new ServicesFactory().getCashierPaymentService().getDiscounts(authenticationShiftRequest.shiftId, authenticationShiftRequest.deviceId, new JMSCallback<CashierDiscountsResponse>() {
            @Override
            public void onResponse(CashierDiscountsResponse response) {
                shopsAndDiscounts = new LinkedList<>();
                // On a null or empty response, the view gets an empty list and the previous
                // selection is left as it was.
                if (response != null && response.items != null && response.items.size() > 0) {
                    for (CashierShopDetails cashierShopDetails : response.items) {
                        shopsAndDiscounts.add(cashierShopDetails.getHfcShop());
                    }
                }
                if (shopsAndDiscounts.size() > 0) {
                    // Matching runs only when no shop is chosen yet. The break leaves only the
                    // inner loop, so later shops are still scanned, and a later shop with the same
                    // discount id would replace the selection.
                    if (selectedShop == null && appliedDiscount != null) {
                        for (HfcShopDTO shopDTO : shopsAndDiscounts) {
                            if (shopDTO.getDiscounts().size() > 0) {
                                for (HfcDiscountDTO hfcDiscountDTO : shopDTO.getDiscounts()) {
                                    if (hfcDiscountDTO.getId() == appliedDiscount.getDiscountId()) {
                                        selectShop(shopDTO);
                                        selectDiscount(hfcDiscountDTO);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Fallback: with no match, the first shop and, through selectShop, its first
                    // discount are selected.
                    if (selectedShop == null) {
                        selectShop(shopsAndDiscounts.get(0));
                    }
                }
                view.loadDiscounts(shopsAndDiscounts, selectedShop, selectedDiscount);
            }

            @Override
            public void onErrorResponse(ErrorDetails error) {
                // On failure the view is first redrawn with whatever list and selection it already
                // had, then given the error.
                view.loadDiscounts(shopsAndDiscounts, selectedShop, selectedDiscount);
                view.onError(error);
            }
        });

    }

    @Override
    public void selectShop(@Nullable HfcShopDTO hfcShopDTO) {
        selectedShop = hfcShopDTO;
        // Selecting a shop resets the discount to that shop's first one. A shop without discounts
        // clears the selected discount.
        if (selectedShop.getDiscounts().size() > 0) {
            selectDiscount(selectedShop.getDiscounts().get(0));
        } else {
            selectDiscount(null);
        }
    }

    @Override
    public void selectDiscount(@Nullable HfcDiscountDTO hfcDiscountDTO) {
        selectedDiscount = hfcDiscountDTO;
    }

    @Override
    public void applySelectedDiscount(@NotNull AuthenticationShiftRequest authenticationShiftRequest) {
        if (selectedShop == null || selectedDiscount == null) {
            // if no discounts are available
            view.onSuccess();
            return;
        }

        // Choosing the discount that is already applied reports success and sends no request.
        if (appliedDiscount != null && appliedDiscount.getDiscountId() == selectedDiscount.getId()) {
            view.onSuccess();
            return;
        }

        // Ticket number and transaction id come from the parent's ticket. Without one, the view
        // gets an error with null details.
        TicketDTO ticketDTO = parentPresenter.getTicket();
        if (ticketDTO == null) {
            view.onError(null);
            return;
        }

        DiscountRequest discountRequest = new DiscountRequest(ticketDTO.ticketNumber, ticketDTO.transactionId, selectedShop.getId(), selectedDiscount.getId(), authenticationShiftRequest.shiftId, authenticationShiftRequest.deviceId);
        new ServicesFactory().getCashierPaymentService().applyDiscount(discountRequest, new JMSCallback<CashierDiscountResponse>() {
            @Override
            protected void onResponse(CashierDiscountResponse response) {
                // The server's discount info goes to the parent before the view is told of
                // success.
                parentPresenter.applyDiscount(response.item.getCashierPaymentDiscountInfo());
                view.onSuccess();
            }

            @Override
            protected void onErrorResponse(ErrorDetails error) {
                view.onError(error);
            }
        });
    }
}
