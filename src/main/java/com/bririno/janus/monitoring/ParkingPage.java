/*
 * Builds the detail page for one parking node and keeps its parts in sync. The constructor
 * inflates and fills the page immediately. The page has a header that opens the node details on
 * tap and an actions dialog on long press, an occupancy bar chart, a side list of children with
 * devices, a sticky-header device table, alarm counters and a footer. The side list is not filled
 * on smartphones, and its width depends on screen orientation. The side list and the device table
 * follow each other both ways: tapping a child scrolls the table to that child's header, and a
 * change of sticky header highlights and scrolls to the matching child row. selectedItem holds the
 * highlighted child row, and setSelectedItem reapplies it.
 */
package com.bririno.janus.monitoring;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.BarChartView;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.adapters.ParkingChildrenListAdapter;
import com.bririno.janus.adapters.ParkingDeviceStickyListAdapter;
import com.bririno.janus.adapters.ParkingDeviceStickyListAdapterSmart;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.content.OnClickTile;
import com.bririno.janus.model.Counter;
import com.bririno.janus.model.CounterType;
import com.bririno.janus.model.ParkingTreeNode;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import timber.log.Timber;

public class ParkingPage implements StickyListHeadersListView.OnStickyHeaderChangedListener {

    private final ParkingTreeNode node;
    private final Context context;
    private static final int arrowResource = R.drawable.arrow_tiles_parking;
    private View view;
    /**
     * Position of the highlighted row in the children list; starts at the first row.
     */
    private int selectedItem = 0;

    /**
     * Chart view kept only on smartphones, where it is handed to the smart device adapter as a
     * header instead of going into the chart container.
     */
    private RelativeLayout m_pieLayout;

    public ParkingPage(ParkingTreeNode node, Context context) {
        this.node = node;
        this.context = context;
        create();
    }

    private void create() {
        view = LayoutInflater.from(context).inflate(R.layout.parking_page, null);
        // Smartphones hide the children side list entirely.
        if (Utils.isSmartphone()) {
            View childrenListLayout = view.findViewById(R.id.children_list_layout);
            if (childrenListLayout != null) {
                childrenListLayout.setVisibility(View.GONE);
            }
        }
        TextView headerTitle = (TextView) view.findViewById(R.id.header_title);
        // The leading space separates the name from the icon drawn to its left.
        headerTitle.setText(" " + node.name);
        headerTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_open_dialog, 0, 0, 0);
        headerTitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ParkingUtils.openActionsDialog(node, context);
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });
        headerTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the node dialog
                OccupancyUtils occupancyUtils = new OccupancyUtils();
                occupancyUtils.openNodeDetails(
                        node,
                        context,
                        0,
                        OnClickTile.TileFunction.PARKING,
                        R.drawable.icon_parking_over,
                        false,
                        false);
            }
        });

        // setOccupancy runs before setDevicesTable, so on a smartphone it finds no adapter yet;
        // the chart is stored in m_pieLayout and attached when setDevicesTable creates the
        // adapter.
        setOccupancy();
        // check orientation for list width
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // landscape mode
            setLandscapeChildrenListView();
        } else {
            // portrait mode
            setPortraitChildrenListView();
        }
        setDevicesTable();
        OccupancyUtils.setAlarmCounters(view, context, node);
    }

    public void setDevicesTable() {
        StickyListHeadersListView list = (StickyListHeadersListView) view.findViewById(R.id.sticky_list);
        list.setOnStickyHeaderChangedListener(this);
        list.setDrawingListUnderStickyHeader(true);
        list.setAreHeadersSticky(true);

        // Ids of the direct children with devices are copied out first, so nodeIds keeps them
        // after this list is cleared and reused as the collector passed to nodesWithDevices.
        List<ParkingTreeNode> childrenIds = node.getChildrenWithDevice();
        List<Long> nodeIds = new ArrayList<>();
        for (int i = 0; i < childrenIds.size(); i++) {
            nodeIds.add(childrenIds.get(i).id);
        }
        childrenIds.clear();
        List<ParkingTreeNode> children = node.nodesWithDevices(node, 3, childrenIds);
        // drop device-less nodes that have no grandparent
        for (int i = 0; i < children.size(); i++) {
            ParkingTreeNode nextNode = children.get(i);
            if (nextNode.getDevices().isEmpty() && (nextNode.getFather() == null || nextNode.getFather().getFather() == null)) {
                // Decrementing i makes the loop re-check the element that shifted into slot i,
                // e.g. removing index 2 moves the old index 3 to 2, which is then examined next.
                children.remove(i);
                i--;
            }
        }
        ParkingDeviceStickyListAdapter parkingDeviceStickyListAdapter;
        // Tablets get the plain adapter; other devices get the smart one, which also receives the
        // chart if setOccupancy has already stored it.
        if (Utils.isTablet()) {
            parkingDeviceStickyListAdapter = new ParkingDeviceStickyListAdapter(context, children, nodeIds, node);
        } else {
            parkingDeviceStickyListAdapter = new ParkingDeviceStickyListAdapterSmart(context, children, nodeIds, node);
            if (m_pieLayout != null) {
                ((ParkingDeviceStickyListAdapterSmart) parkingDeviceStickyListAdapter).setMasterHeader(m_pieLayout);
            }
        }
        list.setAdapter(parkingDeviceStickyListAdapter);
        // The footer is refreshed once the table's adapter is set.
        setFooter();
    }

    private void setLandscapeChildrenListView() {
        int screenWidth = Utils.getScreenDimensions(context).x;
        // Multiplying before dividing keeps integer precision, e.g. a 1600 px wide screen gives
        // 1600 * 9 / 40 = 360, where 9 / 40 first would give 0.
        int listWidth = screenWidth * 9 / 40;
        setChildrenListView(listWidth);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inTargetDensity = 160;
        // The arrow bitmap is decoded at target density 160 to measure its width, which is added
        // to the list width so the arrow column fits beside the list.
        int arrowWidth = BitmapFactory.decodeResource(context.getResources(), arrowResource, options).getWidth();
        View root = view.findViewById(R.id.children_list_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) root.getLayoutParams();
        params.width = listWidth + arrowWidth;
        root.setLayoutParams(params);
    }

    private void setPortraitChildrenListView() {
        int screenWidth = Utils.getScreenDimensions(context).x;
        // Portrait uses a wider share of the screen, e.g. 1400 px gives 1400 * 2 / 7 = 400.
        int listWidth = screenWidth * 2 / 7;
        setChildrenListView(listWidth);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inTargetDensity = 160;
        int arrowWidth = BitmapFactory.decodeResource(context.getResources(), arrowResource, options).getWidth();
        View root = view.findViewById(R.id.children_list_layout);
        if (root != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) root.getLayoutParams();
            params.width = listWidth + arrowWidth;
            root.setLayoutParams(params);
        }
    }

    private void setChildrenListView(int width) {
        // On smartphones the side list gets no adapter and no click listener.
        if (Utils.isSmartphone()) return;
        ListView list = (ListView) view.findViewById(R.id.children_list);
        List<ParkingTreeNode> children = node.getChildrenWithDevice();

        ParkingChildrenListAdapter adapter = new ParkingChildrenListAdapter(context, children, width);
        list.setAdapter(adapter);
        setOnItemClickListener();
    }

    private void setOnItemClickListener() {
        final ListView listView = (ListView) view.findViewById(R.id.children_list);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long childId) {

                ParkingChildrenListAdapter adapter = (ParkingChildrenListAdapter) parent.getAdapter();
                // highlight the selected item and show its arrow
                onClickListener(view, adapter, position, listView);

                // now we need to scroll list of devices also
                StickyListHeadersListView devicesList = (StickyListHeadersListView) ParkingPage.this.view.findViewById(R.id.sticky_list);
                ParkingDeviceStickyListAdapter adapterDevices = (ParkingDeviceStickyListAdapter) devicesList.getAdapter();
                ParkingTreeNode selectedChildNode = (ParkingTreeNode) adapter.getItem(position);
                // Maps the tapped child to its header node in the device table, then animates the
                // table to that header's position.
                ParkingTreeNode headerNode = adapterDevices.getCurrentHeaderNode(selectedChildNode);
                // scroll to that position
                devicesList.smoothScrollToPosition(adapterDevices.getPositionFromItem(headerNode));

            }
        });
    }

    /**
     * Records the selection in three places: the row colours, the adapter's selected index and
     * selectedItem.
     */
    private void onClickListener(View view, ParkingChildrenListAdapter adapter, int position, ListView listView) {
        setItemColor(listView, position);
        adapter.setSelected(position);
        this.selectedItem = position;
    }

    private void setItemColor(ListView listView, int position) {
        // Only rows currently on screen have views to recolour, so off-screen rows are not touched
        // here.
        for (int x = listView.getFirstVisiblePosition(); x <= listView.getLastVisiblePosition(); x++) {
            // getChildAt counts laid-out views, not adapter positions, e.g. first visible position
            // 10 with no header views puts position 12 at child 2.
            int indexView = (x - (listView.getFirstVisiblePosition() - listView.getHeaderViewsCount()));
            View viewHolder = listView.getChildAt(indexView);
            if (viewHolder != null) {
                TextView childName = (TextView) viewHolder.findViewById(R.id.parking_name);
                ImageView arrow = (ImageView) viewHolder.findViewById(R.id.parking_arrow);
                if (childName != null) {
                    // The selected row shows its arrow and highlight colour; others hide the arrow
                    // (INVISIBLE keeps its space) and go back to the selector background.
                    if (x == position) {
                        arrow.setVisibility(View.VISIBLE);
                        childName.setBackgroundResource(R.color.footer_monitoring_title);
                    } else {
                        arrow.setVisibility(View.INVISIBLE);
                        childName.setBackgroundResource(R.drawable.monitoring_selector);
                    }
                }
            }
        }
    }

    public void setOccupancy() {
        int free = 0;
        int occupied = 0;
        List<Counter> counters = new ArrayList<>();
        // Collects this node's TOTAL_OCCUPANCY counters into the list.
        node.getCounters(node, counters, CounterType.TOTAL_OCCUPANCY);

        for (Counter counter : counters) {
            // Counters without a limit are skipped; e.g. limits 100 and 50 with actual values 80
            // and 20 give free 50 and occupied 100.
            if (counter.limitValue == null) continue;
            free += (counter.limitValue.intValue() - counter.actualValue);
            occupied += counter.actualValue;
        }
        double denominator = free + occupied;
        // A denominator of 1 when nothing was summed avoids dividing by zero, so the result
        // becomes 0.
        if (denominator == 0) denominator = 1;
        long percentage = Math.round((occupied * 100) / denominator);
        BarChartView view = new BarChartView(context, free, occupied);

        // On smartphones the chart is kept for the smart adapter and attached now if the table
        // already has one; elsewhere the container is emptied first, so repeated calls replace the
        // chart rather than stack it.
        if (Utils.isSmartphone()) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(layoutParams);
            m_pieLayout = view;
            StickyListHeadersListView list = (StickyListHeadersListView) this.view.findViewById(R.id.sticky_list);
            ParkingDeviceStickyListAdapterSmart adapterStiky = (ParkingDeviceStickyListAdapterSmart) list.getAdapter();
            if (adapterStiky != null) {
                adapterStiky.setMasterHeader(m_pieLayout);
            }
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(layoutParams);
            ((RelativeLayout) this.view.findViewById(R.id.bar_chart_container)).removeAllViewsInLayout();
            ((RelativeLayout) this.view.findViewById(R.id.bar_chart_container)).addView(view);
        }

        // The chart is hidden only when no counters were found; counters skipped for lacking a
        // limit still count as found.
        if (counters.isEmpty()) {
            view.hideChart(true);
        } else {
            view.hideChart(false);
        }
    }

    public View getView() {
        return view;
    }

    /**
     * Stores the position, then applies it to both lists.
     */
    public void setSelectedItem(int selected) {
        this.selectedItem = selected;
        setCurrentSelectedItem();
    }

    /**
     * Scroll the list to the selected row.
     */
    private void setCurrentSelectedItem() {
        int selected = this.selectedItem;
        ListView list = (ListView) view.findViewById(R.id.children_list);
        if (list != null) {
            ParkingChildrenListAdapter adapter = (ParkingChildrenListAdapter) list.getAdapter();
            if (!adapter.isEmpty()) {
                adapter.setSelected(selected);
                adapter.notifyDataSetChanged();
                setItemColor(list, selected);
                // Unlike the tap handler, this jumps both lists straight to the position with
                // setSelection instead of animating.
                list.setSelection(selected);
                // devices part
                StickyListHeadersListView devicesList = (StickyListHeadersListView) ParkingPage.this.view.findViewById(R.id.sticky_list);
                ParkingDeviceStickyListAdapter adapterDevices = (ParkingDeviceStickyListAdapter) devicesList.getAdapter();
                ParkingTreeNode selectedChildNode = (ParkingTreeNode) adapter.getItem(selected);
                ParkingTreeNode headerNode = adapterDevices.getCurrentHeaderNode(selectedChildNode);
                int headerPosition = adapterDevices.getPositionFromItem(headerNode);
                devicesList.setSelection(headerPosition);
            }
        }
    }

    private void setFooter() {
        int free = 0;
        int occupied = 0;
        int limit = 0;
        List<Counter> counters = new ArrayList<>();
        node.getCounters(node, counters, CounterType.TOTAL_OCCUPANCY);

        for (Counter counter : counters) {
            if (counter.limitValue == null) continue;
            free += (counter.limitValue.intValue() - counter.actualValue);
            // Also sums the limits, which the footer shows as a total capacity.
            limit += counter.limitValue.intValue();
            occupied += counter.actualValue;
        }
        double denominator = free + occupied;
        if (denominator == 0) denominator = 1;
        // occupied * 100 is computed in int and then divided as a double, e.g. free 50 and
        // occupied 100 give 10000 / 150.0 = 66.67, rounded to 67.
        int percentage = (int) Math.round((occupied * 100) / denominator);
        TextView limitText = (TextView) view.findViewById(R.id.footer_limit);
        // The label is looked up by the full resource name of the string rather than by its id.
        String limitGen = LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.counter_limit));
        String txt = Utils.capitalize(limitGen) + " " + limit;
        try {
            // While the websocket is disconnected, both footer values show "-" instead of numbers;
            // an exception from this check is logged, and the limit text keeps its number.
            if (!MenuActivity.isWebsocketConnected) txt = Utils.capitalize(limitGen) + " -";
        } catch (Exception e) {
            Timber.e(e);
        }
        limitText.setText(txt);
        TextView occupiedText = (TextView) view.findViewById(R.id.footer_occupied);
        String occupiedGen = LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.counter_occupied));
        String txt2 = Utils.capitalize(occupiedGen) + " " + percentage + "%";
        if (!MenuActivity.isWebsocketConnected) txt2 = Utils.capitalize(occupiedGen) + " -";
        occupiedText.setText(txt2);
    }

    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {
        ParkingDeviceStickyListAdapter adapter = (ParkingDeviceStickyListAdapter) l.getAdapter();
        if (!(adapter.getItem(itemPosition) instanceof ParkingTreeNode)) return;
        final ParkingTreeNode currentNode = (ParkingTreeNode) adapter.getItem(itemPosition);
        final ParkingTreeNode currentHeaderNode = adapter.getCurrentHeaderNode(currentNode);
        setFooter();
        ListView list = (ListView) view.findViewById(R.id.children_list);
        if (list != null && list.getAdapter() != null) {
            ParkingChildrenListAdapter adapterChildren = (ParkingChildrenListAdapter) list.getAdapter();
            int positionCorrect = adapterChildren.getPositionFromItem(currentHeaderNode);
            adapterChildren.setSelected(positionCorrect);
            setItemColor(list, positionCorrect);
            list.smoothScrollToPosition(positionCorrect);
        }
    }

    public Integer getSelectedItem() {
        return selectedItem;
    }

    public ParkingTreeNode getNode() {
        return node;
    }
}
