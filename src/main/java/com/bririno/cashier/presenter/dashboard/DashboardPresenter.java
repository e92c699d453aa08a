/*
 * Builds the dashboard tile layout: a single cashier category whose tiles depend on the hardware.
 * The cashier tile is added first and only on rugged devices; the configuration tile is always
 * added after it, so the category holds one or two tiles. Labels are localized through the view's
 * context, and the category uses the view's tile weight sum.
 */
package com.bririno.cashier.presenter.dashboard;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.content.OnClickTile;
import com.bririno.janus.content.Tile2;
import com.bririno.janus.content.TilesCategory;
import com.faac.jms.R;

import java.util.LinkedList;
import java.util.List;

class DashboardPresenter implements DashboardContract.Presenter {

    private final DashboardContract.View view;

    public DashboardPresenter(DashboardContract.View view) {
        this.view = view;
    }

    @Override
    public void start() {
        view.setTiles(getTiles());
    }

    private List<TilesCategory> getTiles() {

        LinkedList<TilesCategory> tiles = new LinkedList<>();

        List<Tile2> managementSystems = new LinkedList<>();


        if (Utils.isRuggedDevice()) {
            // Added before the configuration tile, so it leads the list when present.
            managementSystems.add(new Tile2(
                    LocalizationManager.getLocalizedValue(view.getContext(), R.string.cashier_cashier),
                    R.drawable.monitoring,
                    R.drawable.selector_button_cashier,
                    OnClickTile.TileFunction.MONITORING,
                    R.drawable.selector_button_monitoring_footer,
                    2,
                    R.string.cashier_cashier));
        }

        // Both tiles share the icon, the selectors, the tile function and the value 2; they differ
        // only in their label and the string resource passed last.
        managementSystems.add(new Tile2(
                LocalizationManager.getLocalizedValue(view.getContext(), R.string.cashier_configuration),
                R.drawable.monitoring,
                R.drawable.selector_button_cashier,
                OnClickTile.TileFunction.MONITORING,
                R.drawable.selector_button_monitoring_footer,
                2,
                R.string.cashier_configuration));

        // Only one category is built, so the returned list always has exactly one entry.
        tiles.add(new TilesCategory(LocalizationManager.getLocalizedValue(view.getContext(), R.string.dashboard_cashier),
                managementSystems, view.getTileWeightSum()));
        return tiles;
    }


}
