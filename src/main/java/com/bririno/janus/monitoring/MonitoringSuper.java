/*
 * Abstract base fragment for screens with a tile footer: tiles are kept in a static list shared by
 * every instance, while each instance holds its own tile function and hover icon id. addFooter
 * styles the footer title, arrow and background, and hides the footer entirely on phones.
 * addFooterTile appends one image button per tile, and subclasses decide how each button behaves
 * through setFooterTile. getCurrentNode and getNodeKey return defaults that subclasses override.
 */
package com.bririno.janus.monitoring;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.GeneralFragment;
import com.bririno.janus.Utils;
import com.bririno.janus.content.OnClickTile;
import com.bririno.janus.content.Tile;
import com.bririno.janus.model.ParkingTreeNode;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.List;

public abstract class MonitoringSuper extends GeneralFragment {
    /**
     * Static, so setTilesList swaps the tiles for every screen at once; subclasses iterate it when
     * building their footer.
     */
    protected static List<Tile> tilesList = new ArrayList<>();
    protected OnClickTile.TileFunction tileFunction;
    /**
     * -1 until a subclass or setFooterIconHover sets a drawable id.
     */
    protected int footerIconHover = -1;

    @SuppressLint("NewApi")
    protected static void addFooter(List<Tile> tiles, ViewGroup relativeLayout, Fragment fragment, String title, int colorID, int bkg, int arrow) {


        RelativeLayout footer = (RelativeLayout) relativeLayout.findViewById(R.id.footer);

        //Title
        TextView headerTitle = footer.findViewById(R.id.footer_title);
        headerTitle.setText(title);
        headerTitle.setBackgroundColor(fragment.getResources().getColor(colorID));

        //image
        ImageView backgroundImg = footer.findViewById(R.id.footer_arroow);
        backgroundImg.setBackgroundResource(arrow);

        //bkg
        footer.setBackgroundColor(fragment.getResources().getColor(bkg));

        if (!Utils.isTablet()) {
            View layoutFooter = relativeLayout.findViewById(R.id.allFooter);
            layoutFooter.setVisibility(View.GONE);
        }
    }

    @SuppressLint("NewApi")
    protected ImageButton addFooterTile(ViewGroup relativeLayout, Fragment fragment, Tile tile) {
        RelativeLayout footer = (RelativeLayout) relativeLayout.findViewById(R.id.footer);
        LinearLayout scrollView = (LinearLayout) footer.findViewById(R.id.footer_scroll_view_layout);

        ImageButton iconFooter = new ImageButton(fragment.getActivity());

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.setMargins(20, 0, 20, 0);
        iconFooter.setLayoutParams(llp);
        iconFooter.setImageDrawable(getActivity().getResources().getDrawable(tile.getIconFooter()));
        iconFooter.setBackgroundColor(Color.TRANSPARENT);
        iconFooter.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        scrollView.addView(iconFooter);

        return iconFooter;
    }

    public static List<Tile> getTilesList() {
        return tilesList;
    }

    public static void setTilesList(List<Tile> tilesList) {
        MonitoringSuper.tilesList = tilesList;
    }

    /**
     * Called by subclasses after addFooter to add and set up one button per tile.
     */
    abstract protected void setFooterTile();

    public void setTileFunction(OnClickTile.TileFunction tileFunction) {
        this.tileFunction = tileFunction;
    }

    public void setFooterIconHover(int footerIconHover) {
        this.footerIconHover = footerIconHover;
    }

    public OnClickTile.TileFunction getTileFunction() {
        return tileFunction;
    }

    public int getFooterIconHover() {
        return footerIconHover;
    }

    public ParkingTreeNode getCurrentNode() {
        return null;
    }

    public String getNodeKey() {
        return "";
    }
}
