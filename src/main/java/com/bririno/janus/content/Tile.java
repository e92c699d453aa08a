/*
 * Holds the display data of one dashboard tile: a label given either as a string resource id or as
 * a ready string, an icon, a background drawable, the click function and a footer drawable. The
 * static factories build the fixed reporting and monitoring tile lists, localizing each label
 * through LocalizationManager when the list is built. getLabel(Context) later returns that stored
 * string and only falls back to a resource lookup when no string was given. Fields are
 * package-private, so Tile2 in this package assigns them directly.
 */
package com.bririno.janus.content;

import android.content.Context;

import com.bririno.janus.LocalizationManager;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.List;

public class Tile
{
    /**
     * String resource id, read by getLabel(Context) only when labelString is null; it stays 0 for
     * tiles built from a string.
     */
    int label;
    /**
     * When non-null this wins over label, whatever label holds.
     */
    String labelString;
    int icon;
    /**
     * The factories pass drawable selector ids here, not color values.
     */
    int backgroundColor;
    /**
     * Stays null when the three-argument constructor is used.
     */
    OnClickTile.TileFunction function;
    /**
     * Stays 0 unless a five-argument constructor or setIconFooter sets it.
     */
    int iconFooter;

    /**
     * Leaves every field at its default so a subclass such as Tile2 can assign them itself.
     */
    Tile()
    {

    }

    public Tile(int label, int icon, int backgroundColor)
    {
        this.label = label;
        this.icon = icon;
        this.backgroundColor = backgroundColor;
    }

    public Tile(int label, int icon, int backgroundColor, OnClickTile.TileFunction function)
    {
        this.label = label;
        this.icon = icon;
        this.backgroundColor = backgroundColor;
        this.function = function;
    }

    public Tile(String labelString, int icon, int backgroundColor, OnClickTile.TileFunction function)
    {
        this.labelString = labelString;
        this.icon = icon;
        this.backgroundColor = backgroundColor;
        this.function = function;
    }

    public Tile(int label, int icon, int backgroundColor, OnClickTile.TileFunction function, int iconFooter)
    {
        this.label = label;
        this.icon = icon;
        this.backgroundColor = backgroundColor;
        this.function = function;
        // Goes through setIconFooter, which Tile2 overrides with the same plain assignment.
        setIconFooter(iconFooter);
    }

    public Tile(String labelString, int icon, int backgroundColor, OnClickTile.TileFunction function, int iconFooter)
    {
        this.labelString = labelString;
        this.icon = icon;
        this.backgroundColor = backgroundColor;
        this.function = function;
        setIconFooter(iconFooter);
    }

    public int getIconFooter() {
        return iconFooter;
    }

    void setIconFooter(int iconFooter) {
        this.iconFooter = iconFooter;
    }

    public OnClickTile.TileFunction getFunction()
    {
        return function;
    }

    /**
     * Builds three tiles in a fixed order, all on selector_button_reporting. Labels are resolved
     * now from their keys, so a language change shows only in a list built by a new call.
     */
    public static List<Tile> getReportingTiles(Context context)
    {
        List<Tile> result = new ArrayList<>();
        result.add(new Tile(LocalizationManager.getLocalizedValue(context, "dashboard.create_report"), R.drawable.custom_reports, R.drawable.selector_button_reporting, OnClickTile.TileFunction.REPORT_CREATION, R.drawable.selector_reporting_footer));
        result.add(new Tile(LocalizationManager.getLocalizedValue(context, "dashboard.repository"), R.drawable.reports, R.drawable.selector_button_reporting, OnClickTile.TileFunction.REPORTS, R.drawable.selector_reporting_reports));
        result.add(new Tile(LocalizationManager.getLocalizedValue(context, "dashboard.dashboard_gate"), R.drawable.dashboard_gate, R.drawable.selector_button_reporting, OnClickTile.TileFunction.DASHBOARD_GATE, R.drawable.selector_button_dashboard_gate));

        return result;

    }

    /**
     * Builds nine tiles in a fixed order. The last two use their own background drawables and pass
     * that same drawable again as the footer.
     */
    public static List<Tile> getMonitoringTiles(Context context)
    {
        List<Tile> result = new ArrayList<>();
        result.add(new Tile(LocalizationManager.getLocalizedValue(context, "dashboard.monitoring"), R.drawable.monitoring, R.drawable.selector_button_monitoring, OnClickTile.TileFunction.MONITORING, R.drawable.selector_button_monitoring_footer));
        result.add(new Tile(LocalizationManager.getLocalizedValue(context, "dashboard.occupancy"), R.drawable.occupancy, R.drawable.selector_button_monitoring, OnClickTile.TileFunction.OCCUPANCY, R.drawable.selector_button_occupancy));
        result.add(new Tile(LocalizationManager.getLocalizedValue(context, "dashboard.parking"), R.drawable.parking, R.drawable.selector_button_monitoring, OnClickTile.TileFunction.PARKING, R.drawable.selector_button_parking));
        result.add(new Tile(LocalizationManager.getLocalizedValue(context, "dashboard.video_stream"), R.drawable.video_stream, R.drawable.selector_button_monitoring, OnClickTile.TileFunction.VIDEO_STREAM, R.drawable.selector_button_video_stream));
        result.add(new Tile(LocalizationManager.getLocalizedValue(context, "dashboard.intercoms"), R.drawable.requests, R.drawable.selector_button_monitoring, OnClickTile.TileFunction.INTERCOMS, R.drawable.selector_button_request_footer));
        result.add(new Tile(LocalizationManager.getLocalizedValue(context, "dashboard.lpr"), R.drawable.lpr, R.drawable.selector_button_monitoring, OnClickTile.TileFunction.LPR, R.drawable.selector_button_lpr));
        result.add(new Tile(LocalizationManager.getLocalizedValue(context, "dashboard.geo"), R.drawable.geo, R.drawable.selector_button_monitoring, OnClickTile.TileFunction.GEO, R.drawable.selector_button_geo));
        result.add(new Tile(LocalizationManager.getLocalizedValue(context, "dashboard.alarm_ticket"), R.drawable.transied_allarmed, R.drawable.selector_button_alarm_ticket, OnClickTile.TileFunction.ALARM_TICKET, R.drawable.selector_button_alarm_ticket));
        result.add(new Tile(LocalizationManager.getLocalizedValue(context, "dashboard.congress_ticket"), R.drawable.congress_ticket, R.drawable.selector_button_congress_ticket, OnClickTile.TileFunction.CONGRESS_TICKET, R.drawable.selector_button_congress_ticket));
        return result;
    }

    /**
     * Indicates the label of the current tile.
     * @param context The application context
     * @return The localized label of the tile if it was set by resource id, the string otherwise.
     */
    public String getLabel(Context context)
    {
        // String-labelled tiles return here without touching the context.
        if(labelString!=null)
            return labelString;

        // For a tile with no string and label still 0, Resources.getString throws
        // Resources.NotFoundException.
        return context.getResources().getString(label);
    }

    /**
     * Returns the raw resource id, which is 0 for tiles built from a string.
     */
    public int getLabel() {
        return label;
    }

    /**
     * Has no visible effect on getLabel(Context) while labelString is non-null.
     */
    public void setLabel(int label) {
        this.label = label;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon)
    {
        this.icon = icon;
    }

    public int getBackgroundColor()
    {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }

    public void setFunction(OnClickTile.TileFunction function)
    {
        this.function = function;
    }
}
