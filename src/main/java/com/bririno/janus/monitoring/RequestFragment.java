/*
 * Shows the intercoms request screen of the monitoring section and keeps one inflated layout
 * across view re-creations. onCreateView detaches that layout from any earlier parent and then
 * calls create. create sets the status bar title and builds the monitoring footer, then
 * setFooterTile marks the intercoms tile as the current screen and wires every other tile to its
 * function.
 */
package com.bririno.janus.monitoring;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.content.OnClickTile;
import com.bririno.janus.content.Tile;
import com.faac.jms.R;

import java.util.List;
import java.util.Objects;

public class RequestFragment extends MonitoringSuper {

    private final static String TAG = "com.bririno.janus.monitoring.requestFragment";

    @Override
    protected void setFooterTile() {

        List<Tile> list = Tile.getMonitoringTiles(getActivity());
        for (Tile tile : list) {
            ImageButton imageButton = addFooterTile(relativeLayout, this, tile);

            // The intercoms tile only gets the hover icon because it is the screen already shown;
            // every other tile gets its click action from chooseFunction.
            if (tile.getFunction().equals(OnClickTile.TileFunction.INTERCOMS))
                imageButton.setImageDrawable(Objects.requireNonNull(getActivity()).getResources().getDrawable(R.drawable.icon_request_hover));
            else
                OnClickTile.chooseFunction(tile.getFunction(), list, imageButton);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Retaining the instance keeps the fragment, and with it relativeLayout, when the activity
        // is re-created.
        setRetainInstance(true);
        // A retained layout can still sit in the previous container, and a view may have only one
        // parent, so that parent is emptied before the layout is returned again.
        if (relativeLayout != null) {
            ViewGroup parent = (ViewGroup) relativeLayout.getParent();
            if (parent != null)
                parent.removeAllViews();
        }
        create(inflater);

        return relativeLayout;
    }

    @Override
    protected void create(LayoutInflater inflater) {

        // Inflated once with no root, so later calls reuse the same view tree; the footer is still
        // rebuilt on every call.
        if (relativeLayout == null) {
            relativeLayout = (ViewGroup) inflater.inflate(R.layout.request_layout, null, false);
        }
        modifyStatusBar(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), "dashboard.intercoms"));
        addFooter(Tile.getMonitoringTiles(getActivity()), relativeLayout, this, LocalizationManager.getLocalizedValue(getActivity(), "dashboard.monitoring"), R.color.footer_monitoring_title, R.color.footer_monitoring, R.drawable.arrow_footer_monitoring);

        setFooterTile();
    }

}
