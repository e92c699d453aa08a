/*
 * A RelativeLayout that shows a master list plus a stack of DetailsPanel views. On non-smartphones
 * the list and the details container sit side by side, with widths split by a percentage. On
 * smartphones the list is hidden and each panel is added directly on top. The panels list is the
 * navigation stack: addDetailsPanel pushes (dropping the previous panel unless the new one has
 * showHistory), removeCurrentPanel pops, and the top panel is the visible one. Subclasses supply
 * getDetailsPanel. Back-button visibility is recomputed after stack changes and needs the context
 * to be a MenuActivity.
 */
package com.bririno.janus.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bririno.janus.Utils;
import com.bririno.janus.content.MenuActivity;
import com.faac.jms.R;

import java.util.LinkedList;

import timber.log.Timber;

public abstract class MasterDetailsFlow extends RelativeLayout {
    /**
     * Navigation stack with the last element on top. getPanels returns this live list, so changes
     * made through it alter the stack.
     */
    private final LinkedList<DetailsPanel> panels = new LinkedList<DetailsPanel>();
    /**
     * Percentage of the screen width given to the master list on non-smartphones.
     */
    private int listWidth = 30;
    private ListView listView;
    private RelativeLayout listViewContainer;
    private ViewGroup detailsContainer;
    MasterDetailsListAdapter adapter;
    /**
     * Optional extra back control whose visibility hideShowBackbutton toggles; it may be null.
     */
    private View additionalBackButton;

    //----------------------------- ImageView getShadow -------------------------- /

    private ImageView getShadow() {
        ImageView dropShadow = new ImageView(getContext());
        // The shadow is 15 dp wide, full height and pinned to the container's right edge, so it
        // overlays the list's right border. It is added only on non-smartphones.
        LayoutParams params = new LayoutParams((int) Utils.convertDpToPixels(getContext(), 15), ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(ALIGN_PARENT_RIGHT);
        dropShadow.setLayoutParams(params);
        dropShadow.setImageResource(R.drawable.shadow_menu_parking_sx);
        dropShadow.setScaleType(ImageView.ScaleType.FIT_XY);
        return dropShadow;
    }

    MasterDetailsFlow(Context context, int listWidth, View additionalBackButton) {
        super(context);

        listViewContainer = new RelativeLayout(context);
        listView = new ListView(context);
        listView.setSelector(R.color.grey_login_over);
        Utils.hideScrollbars(listView);

        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        detailsContainer = new RelativeLayout(context);
        listViewContainer.addView(listView);
        if (!Utils.isSmartphone())
            listViewContainer.addView(getShadow());
        addView(listViewContainer);
        addView(detailsContainer);
        this.listWidth = listWidth;

        this.additionalBackButton = additionalBackButton;//must be before init()
        // init ends in setViewDimensions, which calls hideShowBackbutton. That method casts
        // getContext() to MenuActivity, so this constructor needs a MenuActivity context.
        init();
    }

    /**
     * This constructor only calls super and leaves the list, containers and listener unset.
     * Methods that use them rely on the three-argument constructor.
     */
    public MasterDetailsFlow(Context context) {
        super(context);
    }

    //----------------------------- init -------------------------- /

    private void init() {
        setViewDimensions(listWidth);
        // Two identical colors make the gradient a solid line, and the height below makes it 1
        // pixel.
        final int[] colors = {getContext().getResources().getColor(R.color.grey_line), getContext().getResources().getColor(R.color.grey_line)};
        listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
        listView.setDividerHeight(1);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // On non-smartphones, tapping the already selected row does nothing. On
                // smartphones a tap always opens a panel, because the list is hidden while a panel
                // shows. For example, with row 2 selected on a tablet, tapping 2 is ignored, while
                // tapping 3 moves the highlight and pushes row 3's panel.
                if ((position != adapter.getSelectedPosition()) || Utils.isSmartphone()) {
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetChanged();
                    addDetailsPanel(getDetailsPanel());
                }
            }
        });
    }

    //----------------------------- setAdapter -------------------------- /

    public void setAdapter(MasterDetailsListAdapter adapter) {
        this.adapter = adapter;
        // The click listener reads adapter, so this must be called before the user can tap a row.
        listView.setAdapter(adapter);
        // On non-smartphones, the initially selected item's panel is shown at once. On smartphones
        // nothing opens until a tap.
        if (!Utils.isSmartphone())
            addDetailsPanel(getDetailsPanel());
    }


    //----------------------------- addDetailsPanel -------------------------- /

    public void addDetailsPanel(DetailsPanel detailsPaned) {

        addNewPanel(detailsPaned);

        // Without showHistory, the panel below the new one is removed from view and from the
        // stack. For example, [A] plus B becomes [A,B] and then [B]. With showHistory the stack
        // stays [A,B], with A hidden.
        if (panels.size() > 1 && !detailsPaned.showHistory) {
            if (Utils.isSmartphone()) {
                removeView(panels.get(panels.size() - 2));
            } else {
                detailsContainer.removeView(panels.get(panels.size() - 2));
            }
            panels.remove(panels.size() - 2);

            // This refresh runs even when additionalBackButton is null, unlike the one in
            // addNewPanel, so the dashboard button is still updated.
            hideShowBackbutton();

        }
    }

    //----------------------------- addNewPanel -------------------------- /

    private void addNewPanel(DetailsPanel detailsPaned) {
        if (Utils.isSmartphone()) {
            // On smartphones the list stays hidden while any panel is open; removeCurrentPanel
            // shows it again when the stack empties.
            listViewContainer.setVisibility(INVISIBLE);
        }
        if (panels.size() > 0)
            panels.get(panels.size() - 1).setVisibility(INVISIBLE);
        detailsPaned.setVisibility(VISIBLE);
        panels.add(detailsPaned);
        if (Utils.isSmartphone()) {
            addView(detailsPaned);
        } else {
            detailsContainer.addView(detailsPaned);
        }

        if (additionalBackButton != null) {
            hideShowBackbutton();
        }
    }

    abstract DetailsPanel getDetailsPanel();

    //----------------------------- hideShowBackbutton -------------------------- /

    private void hideShowBackbutton() {
        // Throws ClassCastException if the context is not a MenuActivity.
        int fragsize = ((MenuActivity) getContext()).fragList.size();
        // The "root" state is: at most one panel, no panel open on a smartphone, and at most two
        // fragments in fragList. For example, a smartphone with no panels and one fragment shows
        // the dashboard button and hides the extra back button. A tablet with two panels shows the
        // extra back button.
        if (panels.size() <= 1 && !(panels.size() > 0 && Utils.isSmartphone()) && fragsize <= 2) {
            try {
                // The dashboard button is looked up on every call. If this fails, for instance
                // because findViewById returns null, the error is logged rather than thrown.
                if (Utils.isSmartphone())
                    ((Activity) getContext()).findViewById(R.id.go_dashboard_button).setVisibility(VISIBLE);
            } catch (Exception e) {
                Timber.e(e);
            }
            if (additionalBackButton != null)
                additionalBackButton.setVisibility(GONE);

        } else {
            try {
                if (Utils.isSmartphone())
                    ((Activity) getContext()).findViewById(R.id.go_dashboard_button).setVisibility(GONE);
            } catch (Exception e) {
                Timber.e(e);
            }
            if (additionalBackButton != null)
                additionalBackButton.setVisibility(VISIBLE);
        }

    }

    //----------------------------- useBackbutton -------------------------- /

    public boolean useBackButton() {
        // On non-smartphones with a single panel there is nothing to pop, so back counts only if
        // that panel's listener reports itself active.
        if (!Utils.isSmartphone() && panels.size() == 1) {
            DetailsPanel current = getCurrentPanel();
            if (current != null && current.listener != null) {
                return current.listener.isBackButtonActive();
            }
            return false;
        }

        // Otherwise back is handled when a smartphone shows any panel (popping returns to the
        // list) or when more than one panel is stacked.
        return (Utils.isSmartphone() && !panels.isEmpty()) || (panels.size() > 1);
    }


    //----------------------------- onBackPressed -------------------------- /

    public void onBackPressed() {
        DetailsPanel current = getCurrentPanel();
        // An active listener gets the back press itself, and the stack is left untouched.
        if (current != null && current.listener != null && current.listener.isBackButtonActive()) {
            current.listener.backPressed();
        } else {
            removeCurrentPanel();
        }
    }

    //----------------------------- removeCurrentPanel -------------------------- /

    public void removeCurrentPanel() {
        // Needs a non-empty stack; on an empty list, get(-1) throws IndexOutOfBoundsException.
        if (Utils.isSmartphone())
            removeView(panels.get(panels.size() - 1));
        else
            detailsContainer.removeView(panels.get(panels.size() - 1));
        panels.remove(panels.size() - 1);
        if (panels.isEmpty() && Utils.isSmartphone())
            listViewContainer.setVisibility(VISIBLE);

        DetailsPanel current = getCurrentPanel();
        if (current != null) {
            // The panel beneath was hidden when the popped one was added, so it is made visible
            // again.
            current.setVisibility(VISIBLE);
        }

        hideShowBackbutton();
    }

    //----------------------------- getPanels -------------------------- /

    public LinkedList<DetailsPanel> getPanels() {
        return panels;
    }

    public void setMasterViewBackgroundColor(int color) {
        listView.setBackgroundColor(color);
    }

    //----------------------------- getCurrentPanel -------------------------- /

    private DetailsPanel getCurrentPanel() {
        if (panels.isEmpty()) {
            return null;
        }
        return panels.get(panels.size() - 1);
    }

    //----------------------------- containsChangedValues -------------------------- /

    public boolean containsChangedValues() {
        boolean changed = false;
        // Stops at the first panel whose listener reports active. "Changed" therefore uses the
        // same signal as back handling.
        for (int i = 0; i < panels.size() && !changed; i++) {
            if (panels.get(i).listener != null && panels.get(i).listener.isBackButtonActive()) {
                changed = true;
            }
        }
        return changed;
    }

    //----------------------------- setViewDimensions -------------------------- /

    public void setViewDimensions(int listWidthPercent) {
        if (!Utils.isSmartphone()) {
            Point point = Utils.getScreenDimensions(getContext());
            // Multiplying before dividing keeps the integer math exact enough. For example, 30% of
            // a 1280 px screen gives 384 px for the list and 896 px for the details. The list and
            // its container share this params object.
            int listViewWidth = listWidthPercent * point.x / 100;
            RelativeLayout.LayoutParams params = new LayoutParams(listViewWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            listView.setLayoutParams(params);
            listViewContainer.setLayoutParams(params);
            params = new LayoutParams(point.x - listViewWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            detailsContainer.setLayoutParams(params);
        }

        // Also runs on smartphones, where no sizes change, so back-button state is still
        // refreshed.
        hideShowBackbutton();
    }

    //----------------------------- setAdditionalBackButton -------------------------- /

    public void setAdditionalBackButton(View additionalBackButton) {
        // Only stores the view; its visibility is set at the next stack change or
        // setViewDimensions call.
        this.additionalBackButton = additionalBackButton;
    }
}
