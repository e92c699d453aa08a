package com.bririno.janus.content;

import android.app.Activity;
import android.content.Context;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Tile that also carries a fixed id and the number of columns it spans. The factories below pass
 * string resource ids as tile ids.
 */
public class Tile2 extends Tile
{
    private final int id;
    int columnSpan;

    /**
     *
     * @param labelString The label of the tile
     * @param icon The icon id of the image
     * @param backgroundColor The background color id
     * @param function The function to perform on a click
     * @param iconFooter The icon of the footer of the tile
     * @param id The id of the tile
     */
    private Tile2(String labelString, int icon, int backgroundColor, OnClickTile.TileFunction function, int iconFooter, int id)
    {
        this.labelString = labelString;
        this.icon = icon;
        this.backgroundColor = backgroundColor;
        this.function = function;
        setIconFooter(iconFooter);
        // The six-argument form always spans one column. Its last int is the id, not a span, so
        // adding a span argument switches to the public constructor.
        columnSpan = 1;
        this.id = id;
    }

    /**
     * @param labelString The label of the tile
     * @param icon The icon id of the image
     * @param backgroundColor The background color id
     * @param function The function to perform on a click
     * @param iconFooter The icon of the footer of the tile
     * @param columnSpan The number of columns that this tile takes up
     * @param id The id of the tile
     */
    public Tile2(String labelString, int icon, int backgroundColor, OnClickTile.TileFunction function, int iconFooter, int columnSpan, int id)
    {
        this.labelString = labelString;
        this.icon = icon;
        this.backgroundColor = backgroundColor;
        this.function = function;
        setIconFooter(iconFooter);
        this.columnSpan = columnSpan;
        this.id = id;
    }

    @Override
    public int getIconFooter() {
        return iconFooter;
    }

    @Override
    void setIconFooter(int iconFooter) {
        this.iconFooter = iconFooter;
    }

    @Override
    public OnClickTile.TileFunction getFunction()
    {
        return function;
    }

    /**
     * Returns a list of tiles for the Cashier.
     * @param context The context.
     * @return A list of tiles for the Cashier.
     */
    public static List<Tile2> getCashierTiles(Context context)
    {
        // Spans run 2, 1, 2, 1, so consecutive pairs add to 3. The printer and configuration tiles
        // both use R.string.cashier_configuration as id, so getId alone does not tell them apart.
        final List<Tile2> result = new LinkedList<>();
        result.add(new Tile2(LocalizationManager.getLocalizedValue(context, R.string.cashier_tile), R.drawable.icon_cashier, R.drawable.selector_button_cashier, OnClickTile.TileFunction.CASHIER_SHIFT, R.drawable.selector_button_monitoring_footer, 2, R.string.cashier_cashier));
        result.add(new Tile2(LocalizationManager.getLocalizedValue(context, R.string.printer), R.drawable.icon_cashier_config, R.drawable.selector_button_cashier, OnClickTile.TileFunction.CASHIER_PRINTER, R.drawable.selector_button_monitoring_footer, 1, R.string.cashier_configuration));
        result.add(new Tile2(LocalizationManager.getLocalizedValue(context, R.string.cashier_conf_tile), R.drawable.icon_cashier_config, R.drawable.selector_button_cashier, OnClickTile.TileFunction.CASHIER_CONFIGURATION, R.drawable.selector_button_monitoring_footer, 2, R.string.cashier_configuration));
        result.add(new Tile2(LocalizationManager.getLocalizedValue(context, R.string.cashier_shifts_tile), R.drawable.icon_shifts, R.drawable.selector_button_cashier, OnClickTile.TileFunction.CASHIER_SHIFT_LIST, R.drawable.selector_button_monitoring_footer, 1, R.string.shift_shifts));
        return result;
    }

    /**
     * Returns a list of reporting tiles.
     * @param context The context.
     * @return A list of reporting tiles.
     */
    public static List<Tile2> getReportingTileList(Context context)
    {
        final List<Tile2> tiles = new ArrayList<>();
        // Throws ClassCastException unless context is an Activity. Orientation is read once while
        // building, so the list has to be rebuilt after a rotation to get the other spans.
        final Activity activity = (Activity) context;
        // Spans add to 2+1=3 in portrait and 3+2=5 in landscape.
        final Tile2 tile = new Tile2(LocalizationManager.getLocalizedValue(context, "dashboard.create_report"), R.drawable.custom_reports, R.drawable.selector_button_reporting_dashboard, OnClickTile.TileFunction.REPORT_CREATION, R.drawable.selector_reporting_footer, Utils.isPortait(activity) ? 2 : 3, R.string.dashboard_create_report);
        final Tile2 tile2 = new Tile2(LocalizationManager.getLocalizedValue(context, "dashboard.repository"), R.drawable.reports, R.drawable.selector_button_reporting_dashboard, OnClickTile.TileFunction.REPORTS, R.drawable.selector_repository_footer, Utils.isPortait(activity) ? 1 : 2, R.string.dashboard_repository);
        tiles.add(tile);
        tiles.add(tile2);

        return tiles;
    }

    /**
     * Returns a list of monitoring dashboard tiles.
     * @param context The context.
     * @return A list of monitoring dashboard tiles.
     */
    public static List<Tile2> getMonitoringTileList(Context context)
    {
        List<Tile2> result = new LinkedList<>();

        final Tile2 tile = new Tile2(LocalizationManager.getLocalizedValue(context, "dashboard.monitoring"), R.drawable.monitoring, R.drawable.selector_button_monitoring, OnClickTile.TileFunction.MONITORING, R.drawable.selector_button_monitoring_footer, 2, R.string.dashboard_monitoring);
        // Same Activity cast as the reporting list, so a non-Activity context throws here too.
        final Activity activity = (Activity) context;
        final Tile2 tile1 = new Tile2(LocalizationManager.getLocalizedValue(context, "dashboard.occupancy"), R.drawable.occupancy, R.drawable.selector_button_monitoring, OnClickTile.TileFunction.OCCUPANCY, R.drawable.selector_button_occupancy, Utils.isPortait(activity) ? 1 : 2, R.string.dashboard_occupancy);
        final Tile2 tile2 = new Tile2(LocalizationManager.getLocalizedValue(context, "dashboard.parking"), R.drawable.parking, R.drawable.selector_button_monitoring, OnClickTile.TileFunction.PARKING, R.drawable.selector_button_parking, 2, R.string.dashboard_parking);
        // tile3 through tile8 use the six-argument constructor and therefore span one column in
        // both orientations.
        final Tile2 tile3 = new Tile2(LocalizationManager.getLocalizedValue(context, "dashboard.video_stream"), R.drawable.video_stream, R.drawable.selector_button_monitoring, OnClickTile.TileFunction.VIDEO_STREAM, R.drawable.selector_button_video_stream, R.string.dashboard_video_stream);
        final Tile2 tile4 = new Tile2(LocalizationManager.getLocalizedValue(context, "dashboard.intercoms"), R.drawable.requests, R.drawable.selector_button_monitoring, OnClickTile.TileFunction.INTERCOMS, R.drawable.selector_button_request_footer, R.string.dashboard_intercoms);
        final Tile2 tile5 = new Tile2(LocalizationManager.getLocalizedValue(context, "dashboard.lpr"), R.drawable.lpr, R.drawable.selector_button_monitoring, OnClickTile.TileFunction.LPR, R.drawable.selector_button_lpr, R.string.dashboard_lpr);
        final Tile2 tile6 = new Tile2(LocalizationManager.getLocalizedValue(context, "dashboard.geo"), R.drawable.geo, R.drawable.selector_button_monitoring, OnClickTile.TileFunction.GEO, R.drawable.selector_button_geo, R.string.dashboard_geo);
        final Tile2 tile7 = new Tile2(LocalizationManager.getLocalizedValue(context, "dashboard.alarm_ticket"), R.drawable.transied_allarmed, R.drawable.selector_button_monitoring, OnClickTile.TileFunction.ALARM_TICKET, R.drawable.selector_button_alarm_ticket, R.string.dashboard_alarm_ticket);
        final Tile2 tile8 = new Tile2(LocalizationManager.getLocalizedValue(context, "dashboard.congress_ticket"), R.drawable.congress_ticket, R.drawable.selector_button_monitoring, OnClickTile.TileFunction.CONGRESS_TICKET, R.drawable.selector_button_congress_ticket, R.string.dashboard_congress_ticket);
        // Only the order of parking and video stream differs between orientations. Portrait spans
        // run 2+1, 2+1, 1+1+1, 1+1, which makes groups of 3. Landscape spans run 2+2, 1+1+2,
        // 1+1+1+1, which makes groups of 4. Moving a tile changes these sums.
        if(Utils.isPortait(activity)) {
            result.add(tile);
            result.add(tile1);
            result.add(tile2);
            result.add(tile4);
            result.add(tile3);
            result.add(tile5);
            result.add(tile6);
            result.add(tile7);
            result.add(tile8);
        }
        else {
            result.add(tile);
            result.add(tile1);
            result.add(tile3);
            result.add(tile4);
            result.add(tile2);
            result.add(tile5);
            result.add(tile6);
            result.add(tile7);
            result.add(tile8);
        }
        return result;
    }

    /**
     * Indicates the label of the current tile.
     * @param context The application context
     * @return The localized label of the tile if it was set by resource id, the string otherwise.
     */
    @Override
    public String getLabel(Context context)
    {
        if(labelString!=null)
            return labelString;

        return context.getResources().getString(label);
    }

    /**
     * Converts the passed tiles to instances of the base class Tile.
     * @param tiles A list of tiles.
     * @return A list of base class tiles.
     */
    public static List<Tile> getTiles(List<Tile2> tiles)
    {
        final List<Tile> result = new LinkedList<>();
        // Only labelString, icon, background, function and footer are carried over. Column span
        // and id are dropped, and the int label is not copied.
        for(Tile2 tile: tiles) {
            result.add(new Tile(tile.labelString, tile.icon, tile.backgroundColor, tile.function, tile.iconFooter));
        }

        return result;
    }

    public int getColumnSpan()
    {
        return columnSpan;
    }

    /**
     * Sets the number of columns that this tile takes up.
     * @param columnSpan The number of columns that this tile takes up.
     */
    public void setColumnSpan(int columnSpan)
    {
        this.columnSpan = columnSpan;
    }

    /**
     * The id of the tile.
     */
    public int getId() {
        return id;
    }
}
