/*
 * Builds a scrollable dashboard in which each tile category gets a text label followed by rows of
 * clickable tiles, starting a new row when the tiles' column spans exceed the category's weight
 * sum. onCreateView creates the vertical container and starts the presenter only if setPresenter
 * was already called. setTiles appends into that container, so it needs onCreateView to have run
 * first. Each tile's height comes from the screen size and orientation, and its id picks its click
 * handler.
 */
package com.bririno.cashier.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bririno.cashier.presenter.configuration.ConfigurationPresenter;
import com.bririno.cashier.presenter.dashboard.DashboardContract;
import com.bririno.cashier.view.configuration.ConfigurationFragment;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.TextViewCustom;
import com.bririno.janus.Utils;
import com.bririno.janus.content.Tile2;
import com.bririno.janus.content.TilesCategory;
import com.faac.jms.R;
import com.google.gson.internal.$Gson$Preconditions;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DashboardFragment extends BaseFragment implements DashboardContract.View {

    /**
     * Raw pixels, not dp: the top margin for every category label except the first, which gets 5
     * px.
     */
    private static final int MARGIN_TOP = 30;

    private LinearLayout linearLayout;
    /**
     * Tile height in pixels, recomputed from display metrics for every tile that createTiles
     * builds.
     */
    private int dimensions;
    private DashboardContract.Presenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView dashboard = new ScrollView(getActivity());
        linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        dashboard.addView(linearLayout);

        // With no presenter set, the view is returned empty and nothing fills it from here.
        if(presenter != null) {
            presenter.start();
        }
        return dashboard;
    }

    public void setPresenter(DashboardContract.Presenter presenter) {
        // A null presenter throws at once instead of being stored.
        this.presenter = $Gson$Preconditions.checkNotNull(presenter);
    }

    @Override
    public void setTiles(@NotNull List<? extends TilesCategory> tutti) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < tutti.size(); i++) {
            TilesCategory tilesCategory = tutti.get(i);
            TextView text = (TextView) inflater.inflate(R.layout.dashboard_label, null);
            text.setText(tilesCategory.getLabel(getActivity()));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Label left indent in dp: 20 in landscape, 10 in portrait.
            int columnSize = 20;
            if (Utils.isPortait(getActivity()))
                columnSize = 10;
            int marginLeft = (int) Utils.convertDpToPixels(getActivity(), columnSize);
            if (i == 0)
                params.setMargins(marginLeft, 5, 0, 0);
            else
                params.setMargins(marginLeft, MARGIN_TOP, 0, 0);
            text.setLayoutParams(params);
            linearLayout.addView(text);
            // The same bottom padding is reapplied on each pass, so only the value matters, not
            // how often it runs.
            linearLayout.setPadding(0, 0, 0, (int) Utils.convertDpToPixels(getActivity(), 10));

            addTiles(tilesCategory);
        }
    }

    private void addTiles(TilesCategory tilesCategory) {
        // Running total of column spans in the current row, compared against the category's weight
        // sum to decide wrapping.
        int columnSpanTot = 0;
        LinearLayout row = new LinearLayout(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = (int) Utils.convertDpToPixels(getActivity(), 10);
        row.setPadding(margin, margin, 0, 0);
        row.setWeightSum(tilesCategory.getWeightSum());
        row.setLayoutParams(params);

        linearLayout.addView(row);
        for (Tile2 tile : tilesCategory.getTiles()) {
            View tileView = createTiles(tile, tilesCategory);
            columnSpanTot += tile.getColumnSpan();
            // Wraps once the running total passes the weight sum; for example, with sum 4 and
            // spans 2, 1, 2 the totals are 2, 3, 5, so the third tile opens a new row and the
            // total restarts at 2.
            if (columnSpanTot > tilesCategory.getWeightSum()) {
                row = new LinearLayout(getActivity());
                // The same LayoutParams object is shared by every row of this category.
                row.setLayoutParams(params);
                row.setPadding(margin, margin, 0, 0);
                row.setWeightSum(tilesCategory.getWeightSum());
                linearLayout.addView(row);
                // The total restarts at the wrapped tile's own span, because that tile is the new
                // row's first occupant.
                columnSpanTot = tile.getColumnSpan();
            }
            row.addView(tileView);
        }
    }

    private View createTiles(Tile2 tile, TilesCategory tilesCategory) {
        // Used as dp for the padding and right margin, but as raw pixels in the portrait size
        // formula.
        int columnSize = 10;
        ImageView button = new ImageView(getActivity());
        Drawable icon = getActivity().getResources().getDrawable(tile.getIcon());
        int padding = (int) Utils.convertDpToPixels(getActivity(), columnSize);
        button.setPadding(padding, padding, padding, padding);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setFocusable(false);
        button.setImageDrawable(icon);

        TextViewCustom tag = new TextViewCustom(getActivity());
        tag.setText(tile.getLabel(getActivity()));
        tag.setGravity(Gravity.CENTER);
        tag.setTextColor(Color.WHITE);
        tag.setPadding(10, 0, 10, 0);

        if (Utils.isTablet(getActivity()))
            tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        else
            tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        tag.setMaxLines(2);

        LinearLayout tileLayout = new LinearLayout(getActivity());
        int color = tile.getBackgroundColor();
        tileLayout.setBackgroundResource(color);
        tileLayout.setOnClickListener(getTileClick(tile.getId()));

        DisplayMetrics display = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(display);
        int height = display.heightPixels;
        int width = display.widthPixels;
        if (Utils.isPortait(getActivity())) {
            float visibleTiles;
            // if is a tablet
            if (Utils.isTablet(getActivity())) {
                visibleTiles = 5;
            } else {
                visibleTiles = 3.5f;
            }
            // define width for one tile
            dimensions = (int) ((1.0 / (visibleTiles - 0.5)) * (width - columnSize * (visibleTiles)));
        } else {
            // Landscape uses the shorter screen side; for example, 1080 / 4.5 = 240 px.
            dimensions = (int) ((height < width) ? (height / 4.5) : (width / 4.5));
        }

        // Width 0 with weight equal to the column span, so the row's width is shared out by span
        // relative to the row's weight sum.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dimensions, tile.getColumnSpan());
        params.setMargins(0, 0, (int) Utils.convertDpToPixels(getActivity(), columnSize), 0);

        // Of the 11 vertical weight units, the icon gets 4 and the label 7.
        int keysNumber = 11;
        tileLayout.setWeightSum(keysNumber);
        tileLayout.setOrientation(LinearLayout.VERTICAL);
        tileLayout.setLayoutParams(params);

        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imgParams.weight = 4;
        tileLayout.addView(button, imgParams);

        LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tagParams.weight = 7;
        tileLayout.addView(tag, tagParams);

        return tileLayout;
    }

    @Override
    public int getTileWeightSum() {
        // Portrait gives 4 and landscape gives 5, whatever the screen size.
        if (Utils.isPortait(getActivity())) {
            return 4;
        }
        // landscape
        return 5;
    }

    public View.OnClickListener getTileClick(@NotNull int tileId) {
        View.OnClickListener onClickListener = null;
        // Only the configuration id gets a listener; any other id returns null, so that tile has
        // no click action.
        switch (tileId) {
            case R.string.cashier_configuration:
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfigurationFragment fragment = new ConfigurationFragment();
                        // The presenter is built around the fragment and is not kept in a field
                        // here.
                        new ConfigurationPresenter(fragment);
                        ((CashierDashboardActivity) getActivity()).pushFragment(fragment);
                    }
                };
                break;
        }

        return onClickListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from a pushed fragment, so the back button and
        // the localized title are restored each time.
        hideBackBtn();
        ((CashierDashboardActivity) getActivity()).setStatusBar(LocalizationManager.getLocalizedValue(getActivity(), R.string.generic_dashboard));
    }
}
