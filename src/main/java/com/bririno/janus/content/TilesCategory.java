package com.bririno.janus.content;

import android.content.Context;

import java.util.List;

public class TilesCategory
{
    private int label;
    private final String labelString;
    private List<Tile2> tiles;
    private int weightSum;

    /**
     * The tiles list is kept as passed, not copied, so later changes by the caller show through
     * getTiles. weightSum is stored without being checked against the tiles' spans.
     */
    public TilesCategory(String labelString, List<Tile2> tiles, int weightSum)
    {
        this.labelString = labelString;
        this.tiles = tiles;
        this.weightSum = weightSum;
    }

    /**
     * Indicates the label of the category.
     * @param context The application context
     * @return The localized label of the category if it was set by resource id, the string otherwise.
     */
    public String getLabel(Context context)
    {
        if(labelString!=null)
            return labelString;

        return context.getResources().getString(label);
    }

    public int getWeightSum() {
        return weightSum;
    }

    public void setWeightSum(int weightSum) {
        this.weightSum = weightSum;
    }

    public List<Tile2> getTiles() {
        return tiles;
    }

    public void setTiles(List<Tile2> tiles) {
        this.tiles = tiles;
    }
}
