/*
 * Lets the cashier pick a shop in a combo box and one of that shop's discounts in a list, then
 * apply it to the current shift. The presenter must be injected through setPresenter before
 * onCreateView. When it is there, it is started, a loader is shown and discounts are requested for
 * this device and shift. The presenter answers through the public loadDiscounts, which fills the
 * combo box and rebuilds the discount list through the private overload. Choices go back through
 * selectShop and selectDiscount, OK sends applySelectedDiscount, and onSuccess or onError close
 * the loader. shopsAdapter is the state shared between the combo box listener and the discount
 * list listener.
 */
package com.bririno.cashier.view.payment.discount;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.bririno.cashier.presenter.payment.discount.ApplyDiscountsContract;
import com.bririno.cashier.services.payment.response.HfcDiscountDTO;
import com.bririno.cashier.services.payment.response.HfcShopDTO;
import com.bririno.cashier.services.shift.AuthenticationShiftRequest;
import com.bririno.cashier.view.BaseFragment;
import com.bririno.cashier.view.adapter.ShopsAdapter;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.components.ComboBox;
import com.bririno.janus.form.GenericList;
import com.bririno.janus.form.GenericListItem;
import com.bririno.janus.form.GenericListViewForm;
import com.bririno.janus.model.ErrorDetails;
import com.faac.jms.R;

import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ApplyDiscountsFragment extends BaseFragment implements ApplyDiscountsContract.View {

    private ApplyDiscountsContract.Presenter presenter;
    private ShopsAdapter shopsAdapter;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.cashier_apply_discount_fragment, container, false);

        // With no presenter, nothing is loaded and no loader is shown, but the layout is still
        // labelled and wired.
        if (presenter != null) {
            presenter.start();
            showLoaderView();

            // The request names this device and its current shift, both read through Utils.
            AuthenticationShiftRequest shiftData = new AuthenticationShiftRequest();
            shiftData.deviceId = Utils.getDeviceId(getActivity());
            shiftData.shiftId = Utils.getDeviceShiftId(getActivity());

            presenter.loadDiscounts(shiftData);
        }

        setLabels();
        setComboBox();

        showBackBtn();
        setFooterBtns();

        return view;
    }

    private void setFooterBtns() {
        view.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        view.findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loader stays up until onSuccess or onError hides it.
                showLoaderView();

                AuthenticationShiftRequest shiftData = new AuthenticationShiftRequest();
                shiftData.deviceId = Utils.getDeviceId(getActivity());
                shiftData.shiftId = Utils.getDeviceShiftId(getActivity());

                // Calls the presenter without the null check used in onCreateView, so a presenter
                // must have been set.
                presenter.applySelectedDiscount(shiftData);
            }
        });
    }

    private void setLabels() {
        getCashierActivity().setStatusBar(getLocalizedString(R.string.payment_applyDiscount));

        setTextLabel(view, R.id.right_btn, R.string.button_ok);
        setTextLabel(view, R.id.left_btn, R.string.generic_back);
    }

    private void setComboBox() {
        BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();

        ComboBox comboBox = view.findViewById(R.id.shops_combobox);

        // Tablets decode at medium density and other devices at xxhigh. The decoded pixel height
        // differs, and it only sets the size of the list rows.
        if (Utils.isTablet(getActivity()))
            bitmapFactoryOptions.inTargetDensity = DisplayMetrics.DENSITY_MEDIUM;
        else
            bitmapFactoryOptions.inTargetDensity = DisplayMetrics.DENSITY_XXHIGH;

        // Decoded only to measure its height for resetListDimensions.
        final Bitmap itemBackBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.box_action_popup, bitmapFactoryOptions);

        // The label is looked up by resource name, not by id.
        comboBox.setLabel(LocalizationManager.getLocalizedValue(getActivity(), getResources().getResourceName(R.string.payment_applyDiscount_shops)));
        comboBox.setPickerBackground(getResources().getDrawable(R.drawable.box_action_popup));
        comboBox.setListBackground(getResources().getColor(R.color.blue_background));
        comboBox.setButtonClickListenerChangeBackground(R.drawable.box_action_popup, R.drawable.box_action_popup_hover);
        comboBox.resetListDimensions(itemBackBitmap.getHeight());
        comboBox.bringToFront();
    }

    @Override
    public void loadDiscounts(@NotNull final List<HfcShopDTO> shops, @Nullable HfcShopDTO selectedShop, @Nullable HfcDiscountDTO selectedDiscount) {
        final ComboBox comboBox = view.findViewById(R.id.shops_combobox);

        // Each call makes a new adapter and discards the previous one and its selection.
        shopsAdapter = new ShopsAdapter(shops, getActivity());

        comboBox.setAdapter(shopsAdapter);
        if (selectedShop != null)
            shopsAdapter.setSelectedShop(selectedShop.getId());

        // The label changes only when the adapter has a selection. Otherwise the label from
        // setComboBox stays.
        if (shopsAdapter.getSelectedShop() != null)
            comboBox.setLabel(shopsAdapter.getSelectedShop().getName());

        // On a pick, the dropdown closes, the label updates and the discount list is rebuilt with
        // the shop's first discount marked. For a shop with discounts [A, B], A shows as selected.
        // A null or empty list marks nothing. The presenter hears only selectShop, so that first
        // mark is visual only.
        comboBox.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                shopsAdapter.setSelected(position);
                comboBox.switchToState(ComboBox.ComboBoxState.STATE_HIDDEN);

                HfcShopDTO shop = shopsAdapter.getSelectedShop();
                comboBox.setLabel(shop == null ? "" : shop.getName());
                loadDiscounts(shop, shop != null && shop.getDiscounts() != null && shop.getDiscounts().size() > 0 ? shop.getDiscounts().get(0) : null);

                presenter.selectShop(shop);
            }
        });

        // Draws the list with the selection the presenter supplied, then ends the loader started
        // in onCreateView.
        loadDiscounts(selectedShop, selectedDiscount);
        hideLoaderView();
    }

    /**
     * Rebuilds the list from scratch: one GenericListItem per discount, keyed by its id as text
     * and marked when its id matches selectedDiscount. A null shop or a null discount list gives
     * an empty list.
     */
    private void loadDiscounts(@Nullable HfcShopDTO selectedShop, @Nullable HfcDiscountDTO selectedDiscount) {
        final ScrollView scrollView = view.findViewById(R.id.scrollview);
        // A ScrollView can host only one direct child, so the old list has to go before addView.
        scrollView.removeAllViews();

        LinkedList<GenericListItem> dataList = new LinkedList<>();

        // The key uses the same text form as the items, so id 42 becomes "42".
        final String selectedKey = selectedDiscount != null ? selectedDiscount.getId() + "" : null;
        if (selectedShop != null && selectedShop.getDiscounts() != null)
            for (HfcDiscountDTO discountDTO : selectedShop.getDiscounts()) {
                boolean isSelected = selectedDiscount != null && discountDTO.getId() == selectedDiscount.getId();
                dataList.add(new GenericListItem(discountDTO.getId() + "", isSelected, discountDTO.getName()));
            }

        GenericList list = new GenericList(dataList);
        final GenericListViewForm genericListView = new GenericListViewForm(getContext(), "", selectedKey, LocalizationManager.getLocalizedValue(getContext(), R.string.payment_applyDiscount_discounts), list);

        genericListView.setListListener(new GenericListViewForm.Listener() {
            @Override
            public void onItemClick() {
                // The value is the chosen item's key. It is parsed back to a long and matched in
                // the combo box's selected shop, which assumes that shop is the one whose
                // discounts are on screen.
                String value = genericListView.getValue();
                if (value != null) {
                    long selectedDiscountId = Long.valueOf(value);
                    for (HfcDiscountDTO discountDTO : shopsAdapter.getSelectedShop().getDiscounts()) {
                        boolean isSelected = discountDTO.getId() == selectedDiscountId;
                        if (isSelected)
                            presenter.selectDiscount(discountDTO);
                    }
                }
            }
        });

        Utils.hideScrollbars(scrollView);
        scrollView.addView(genericListView);
    }

    @Override
    public void onSuccess() {
        hideLoaderView();
        // After a successful apply, the fragment goes back to the previous screen.
        getActivity().onBackPressed();
    }

    @Override
    public void onError(ErrorDetails errorDetails) {
        hideLoaderView();

        // With no error details, a generic message is shown. Otherwise the message is resolved
        // from the error code.
        if (errorDetails == null)
            showError(R.string.generic_message_some_err);
        else showError(errorDetails.getMessageFromCode(getActivity()));
    }

    /**
     * Has to be called before the view is created for discounts to load.
     */
    public void setPresenter(ApplyDiscountsContract.Presenter presenter) {
        this.presenter = presenter;
    }
}
