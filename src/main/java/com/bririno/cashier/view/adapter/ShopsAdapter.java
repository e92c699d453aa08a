/*
 * Backs a combo box of shops, showing each shop's name and tracking one selected position through
 * the inherited selection state. setSelectedShop maps a shop id to a position, and getSelectedShop
 * maps the current position back to a shop.
 */
package com.bririno.cashier.view.adapter;

import android.content.Context;

import com.bririno.cashier.services.payment.response.HfcShopDTO;
import com.bririno.janus.adapters.ComboAdapter;

import java.util.List;

public class ShopsAdapter extends ComboAdapter {

    private List<HfcShopDTO> shops;

    public ShopsAdapter(List<HfcShopDTO> shops, Context context) {
        this.shops = shops;
        this.context = context;
    }

    @Override
    public int getCount() {
        return shops.size();
    }

    @Override
    public Object getItem(int position) {
        return shops.get(position);
    }

    @Override
    public String getName(int position) {
        return shops.get(position).getName();
    }

    public HfcShopDTO getSelectedShop() { return shops.isEmpty() ? null : shops.get(this.getSelected()); }

    public void setSelectedShop(long shopId) {
        boolean selected = false;
        // The loop stops at the first match: for shop ids 7, 9, 9, setSelectedShop(9) selects
        // index 1, and an unknown id leaves the previous selection in place.
        for(int i = 0; i < shops.size() && !selected; i++) {
            if(shops.get(i).getId() == shopId) {
                setSelected(i);
                selected = true;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
