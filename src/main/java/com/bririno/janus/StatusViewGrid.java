/*
 * Shows a parking tree node's status flags as a grid of icons, four per row in portrait and six
 * otherwise. initialize builds a ListView whose StatusAdapter shares the images list with this
 * view, and addImageViews fills that list from the node's flags. While the view is attached to a
 * window, a broadcast receiver takes serialized node updates, merges matching ones into the node
 * and rebuilds the list. The adapter slices the flat icon list into rows, each a horizontal
 * LinearLayout of equally sized images.
 */
package com.bririno.janus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bririno.janus.model.ParkingTreeNode;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class StatusViewGrid extends RelativeLayout {

    private ParkingTreeNode node;
    private ListView listView;
    /**
     * Set to true by addImage; decides whether the grid or the empty state is shown.
     */
    private boolean hasStatus = false;
    private int width = 0;
    /**
     * Drawable ids of the icons to show; the same list object is handed to StatusAdapter, so
     * clearing and refilling it here changes what the adapter draws.
     */
    private final List<Integer> images = new ArrayList<>();
    private boolean showNoItems = false;
    /**
     * Icons per row; initialize raises it to 6 when the activity is not in portrait.
     */
    private int elements = 4;

    /**
     * Leaves node null and skips initialize, so no list view or icons are built.
     */
    public StatusViewGrid(Context context) {
        super(context);
    }

    public StatusViewGrid(Context context, ParkingTreeNode node, int width) {
        super(context);
        this.node = node;
        this.width = width;
        initialize();
    }

    public StatusViewGrid(Context context, ParkingTreeNode node, int width, boolean showNoItems) {
        super(context);
        this.node = node;
        this.width = width;
        this.showNoItems = showNoItems;
        initialize();
    }

   private void initialize(){
       // Requires the context to be an Activity, since it is cast for the orientation check.
       if(!Utils.isPortait((Activity)getContext())){
           elements = 6;
       }
       ViewGroup.LayoutParams relativeLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
       this.setLayoutParams(relativeLayoutParams);

       listView = new ListView(getContext());
       listView.setDivider(null);
       Utils.hideScrollbars(listView);
       RelativeLayout.LayoutParams listViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
       listViewParams.setMargins(10, 10, 10, 0);
       listView.setLayoutParams(listViewParams);
        // With a null node the list view is never added and no icons are collected.
        if(node != null) {
            addView(listView);
            listView.setAdapter(new StatusAdapter(getContext(), images));
            // Runs after the adapter is set because it calls notifyDataSetChanged on it.
            addImageViews();
        }
   }

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                // Expects a bundle extra named "Bundle" holding a JSON string under "device"; if
                // either is missing, the exception is caught and logged below.
                String serialzied = intent.getBundleExtra("Bundle").getString("device");
                Gson gson = new Gson();
                ParkingTreeNode updatedNode = gson.fromJson(Objects.requireNonNull(serialzied), ParkingTreeNode.class);
                // Only an update whose identifier equals this node's is merged, since every
                // attached grid receives the same broadcast.
                if(node.getIdentifier() != null && updatedNode != null && node.getIdentifier().equals(updatedNode.getIdentifier())){
                    node.updateNode(updatedNode);
                    updateView();
                }
            } catch (Exception e){
                Timber.e(e);
            }
        }
    };

    private void addImageViews(){
        // The order of these checks is the order the icons appear in the grid, left to right and
        // then row by row.
        if(node.getDevice() != null && node.getDevice().status != null){
            switch (node.getDevice().status) {
                case IN_SERVICE:
                    addImage(R.drawable.status_service);
                    break;
                case OUT_OF_SERVICE:
                    addImage(R.drawable.status_out_of_service);
                    break;
            }
        }
        if(node.getOpened() != null){
            if (node.getOpened()){
                addImage(R.drawable.status_opened);
            } else{
                addImage(R.drawable.status_closed);
            }
        }
        if(node.getBarrierPermanentlyUp()){
            addImage(R.drawable.barrier_permanently_up);
        }
        if(node.getClosedBecauseOfFire()){
            addImage(R.drawable.closed_because_of_fire);
        }
        if(node.getOverCapacity()){
            addImage(R.drawable.over_capacity);
        }
        if(node.getParkingForcedFull()){
            addImage(R.drawable.forced_full);
        }
        if(node.getParkingFull()){
            addImage(R.drawable.full);
        }
        if(node.getSeasonalCardsBlocked()){
            addImage(R.drawable.seasonal_cards_blocked);
        }
        if(node.getStationDisabled()){
            addImage(R.drawable.station_disabled);
        }
        if(node.getStationOffline()){
            addImage(R.drawable.station_offline);
        }
        if(node.getTicketsBlocked()){
            addImage(R.drawable.ticket_blocked);
        }
        if(node.getDoorOpened()){
            addImage(R.drawable.door_opened);
        }
        if(node.getInMantenance()){
            addImage(R.drawable.maintenance);
        }
        // With no flags set, all child views, the list included, are removed; the list is then
        // hidden or replaced by a centred "no items" text depending on showNoItems.
        if(!hasStatus) {
            removeAllViewsInLayout();
            if(!showNoItems){
                listView.setVisibility(GONE);
            } else {
                addNoItemsView();
            }
        } else {
            listView.setVisibility(VISIBLE);
            ((StatusAdapter)listView.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Every icon goes through here, so adding one also marks the grid as having a status.
     */
    private void addImage(int image){
        hasStatus = true;
        images.add(image);
    }

    private void addNoItemsView(){
        LayoutParams params = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        TextViewCustom noItems = (TextViewCustom) LayoutInflater.from(getContext()).inflate(R.layout.generic_textview, null);
        noItems.setLayoutParams(params);
        noItems.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // The localized text is looked up by the full resource name of the string rather than its
        // id.
        noItems.setText(LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.generic_no_items)));
        addView(noItems);
    }

    private void updateView(){
        // Clearing first keeps icons from a previous state from piling up when the node is
        // refreshed.
        images.clear();
        addImageViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try{
            // Registered on attach and unregistered on detach so the receiver lives only while the
            // view is in a window; failures in either step are logged rather than thrown.
            IntentFilter filter = new IntentFilter("broadcastReceiver.updateNodeReceiver");
            // From Android 13 a runtime receiver must declare whether it is exported; not exported
            // limits it to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getContext().registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getContext().registerReceiver(updateReceiver, filter);
            }
        } catch (Exception e){
            Timber.e(e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try{
            getContext().unregisterReceiver(updateReceiver);
        } catch (Exception e){
            Timber.e(e);
        }
    }

    class StatusAdapter extends BaseAdapter
    {
        final Context context;
        List<Integer> images;

        StatusAdapter(Context context, List<Integer> images) {
            this.context = context;
            this.images = images;
        }

        /**
         * Number of rows, found by rounding up: 9 icons with 4 per row give 9/4 = 2 full rows plus
         * 1 for the remainder, so 3.
         */
        public int getCount() {
            return (images.size() / elements) + ((images.size() % elements != 0) ? 1 : 0);
        }

        /**
         * Indexes the flat icon list by the given position.
         */
        public Object getItem(int position) {
            return images.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("NewApi")
        public View getView(int position, View view, ViewGroup parent) {
            LinearLayout hLayout=new LinearLayout(context);
            hLayout.setOrientation(LinearLayout.HORIZONTAL);

            // Each row holds `elements` images; the last row holds the remainder
            int numberOfElements = (position == images.size() / elements && (images.size() % elements != 0)) ? images.size() % elements : elements;
            // For 9 icons at 4 per row, position 2 matches 9/4 = 2 with remainder 1, so it holds
            // one icon, taken from index 4 * 2 + 0 = 8.
            for(int i=0; i < numberOfElements;i++)
            {
                hLayout.addView(getImageView(images.get(elements * position + i)));
            }

            return hLayout;
        }

        /**
         * Replaces the adapter's list reference, after which it no longer shares the grid's images
         * list.
         */
        public void setList(List<Integer> list) {
            images = list;
        }

        private ImageView getImageView(Integer resource){
            ImageView img = new ImageView(StatusViewGrid.this.getContext());
            // Each icon gets an equal share of the width minus 100 px; for a width of 1000 and 4
            // per row that is 225 px.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(((width - 100) / elements), LinearLayout.LayoutParams.MATCH_PARENT);
            img.setLayoutParams(params);
            img.setAdjustViewBounds(true);
            img.setPadding(10,10,10,10);
            // The maximum width is only capped when a width was passed in.
            if(width != 0) {
                img.setMaxWidth(((width - 100) / elements));
            }
            img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            img.setImageResource(resource);
            return img;
        }
    }

}
