/*
 * Shows a ParkingTreeNode's current flags as a horizontal, scrollable row of icons and refreshes
 * it when a matching update is broadcast. The node-taking constructors size the view, add a
 * horizontal LinearLayout and fill it through addImageViews. That method adds one icon per active
 * flag in a fixed order, then hides the view or shows a no-items text when none applied. While
 * attached to a window the view listens for update broadcasts, merges a node with the same
 * identifier into the held one and rebuilds the row through updateView.
 */
package com.bririno.janus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bririno.janus.model.ParkingTreeNode;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.util.Objects;

import timber.log.Timber;

public class StatusView extends HorizontalScrollView {

    /**
     * Set by addImageView and reset by updateView; read at the end of addImageViews to choose hide, placeholder or
     * visible.
     */
    private boolean hasStatus = false;

    /**
     * Icon width cap in pixels; 0 leaves icons uncapped.
     */
    private int maxWidth;
    private ParkingTreeNode node;
    /**
     * Requested height in pixels; 0 means match the parent.
     */
    private int height;
    private LinearLayout linearLayout;

    /**
     * When true, an empty row shows a no-items text instead of hiding the view.
     */
    private boolean showNoItems = false;

    /**
     * Builds no layout and holds no node; linearLayout stays null, so updateView does nothing.
     */
    public StatusView(Context context) {
        super(context);
    }

    public StatusView(Context context, ParkingTreeNode node, int maxWidth, int height) {
        super(context);
        this.node = node;
        this.maxWidth = maxWidth;
        this.height = height;
        initialize();
    }

    public StatusView(Context context, ParkingTreeNode node, int maxWidth, int height, boolean showNoItems) {
        super(context);
        this.node = node;
        this.maxWidth = maxWidth;
        this.height = height;
        this.showNoItems = showNoItems;
        initialize();
    }

    private void initialize() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : height));
        linearLayout = new LinearLayout(getContext());
        // The row wraps its content horizontally so it can grow wider than the view, and the
        // scroll view scrolls it.
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(linearLayout);

        if (node != null)
            addImageViews();
    }

    private void addImageViews() {

        // Service status adds at most one icon; other status values add none.
        if (node.getDevice() != null && node.getDevice().status != null) {
            switch (node.getDevice().status) {
                case IN_SERVICE:
                    addImageView(R.drawable.status_service);
                    break;
                case OUT_OF_SERVICE:
                    addImageView(R.drawable.status_out_of_service);
                    break;
            }
        }

        // A null opened state adds neither the opened nor the closed icon.
        if (node.getOpened() != null) {
            if (node.getOpened()) {
                addImageView(R.drawable.status_opened);
            } else {
                addImageView(R.drawable.status_closed);
            }
        }

        if (node.getBarrierPermanentlyUp())
            addImageView(R.drawable.barrier_permanently_up);

        if (node.getClosedBecauseOfFire())
            addImageView(R.drawable.closed_because_of_fire);

        if (node.getOverCapacity())
            addImageView(R.drawable.over_capacity);

        if (node.getParkingForcedFull())
            addImageView(R.drawable.forced_full);

        if (node.getParkingFull())
            addImageView(R.drawable.full);

        if (node.getSeasonalCardsBlocked())
            addImageView(R.drawable.seasonal_cards_blocked);

        if (node.getStationDisabled())
            addImageView(R.drawable.station_disabled);

        if (node.getStationOffline())
            addImageView(R.drawable.station_offline);

        if (node.getTicketsBlocked())
            addImageView(R.drawable.ticket_blocked);

        if(node.getDoorOpened())
            addImageView(R.drawable.door_opened);

        if(node.getInMantenance())
            addImageView(R.drawable.maintenance);


        // With no icon added, the view is hidden, or it gets the no-items text when showNoItems is
        // true. Any icon makes it visible again, even after an earlier update hid it.
        if (!hasStatus) {
            if (!showNoItems) {
                setVisibility(GONE);
            } else {
                addNoItemsView();
            }
        } else {
            setVisibility(VISIBLE);
        }
    }


    /**
     * Each icon fills the row's height, keeps its aspect ratio through adjustViewBounds, and is
     * capped at maxWidth when that is non-zero.
     */
    private void addImageView(int resourceId) {
        hasStatus = true;
        ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        imageView.setAdjustViewBounds(true);
        imageView.setPadding(5, 5, 5, 5);
        if (maxWidth != 0)
            imageView.setMaxWidth(maxWidth);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(resourceId);
        linearLayout.addView(imageView);
    }

    private void addNoItemsView() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        TextViewCustom noItems = new TextViewCustom(getContext());
        noItems.setLayoutParams(layoutParams);
        noItems.setGravity(Gravity.CENTER);
        noItems.setTextSize(20);
        // The text is looked up through LocalizationManager by the full resource name of
        // generic_no_items.
        noItems.setText(LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.generic_no_items)));
        linearLayout.addView(noItems);
    }

    /**
     * Clearing the row also removes any no-items text. hasStatus must be reset before refilling,
     * or the empty check would reuse the old result.
     */
    private void updateView() {
        if (linearLayout != null) {
            linearLayout.removeAllViewsInLayout();
            hasStatus = false;
            addImageViews();
        }
    }


    /**
     * Expects a Bundle extra named "Bundle" that holds the node as JSON under "device".
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            try {
                Bundle bundle = intent.getBundleExtra("Bundle");
                String jString = bundle.getString("device");

                Gson gson = new Gson();
                // A missing device string throws here, and the catch below handles it.
                ParkingTreeNode updatedNode = gson.fromJson(Objects.requireNonNull(jString), ParkingTreeNode.class);

                // Only a node with the same identifier is merged; updates for other nodes are
                // ignored.
                if (StatusView.this.node.getIdentifier() != null && updatedNode != null && StatusView.this.node.getIdentifier().equals(updatedNode.getIdentifier())) {
                    StatusView.this.node.updateNode(updatedNode);
                    StatusView.this.updateView();
                }

            } catch (Exception ex) {
                // Any failure, such as a missing bundle or JSON that does not parse, is logged and
                // leaves the row unchanged.
                Timber.e(ex);
            }
        }
    };


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            IntentFilter filter = new IntentFilter("broadcastReceiver.updateNodeReceiver");
            // From API 33 the receiver is registered as not exported, so other apps cannot send to
            // it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getContext().registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);//Register
            } else {
                getContext().registerReceiver(updateReceiver, filter);//Register
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Registration on each attach and removal on each detach keep the pair balanced;
            // unregistering a receiver that is not registered throws, and that is logged here.
            getContext().unregisterReceiver(updateReceiver);//Unregister
        } catch (Exception e) {
            Timber.e(e);
        }
    }
}
