/*
 * Builds the view for one parking node's occupancy page: localized free and occupied labels, a pie
 * chart summed from its TOTAL_OCCUPANCY counters, and its child nodes that have counters. In
 * landscape the children go into a ListView that takes 45% of the display width. In portrait each
 * child becomes a card in a horizontal row that lists its occupancy counters. Children are put in
 * the order the loader supplies as a list of paths. While the static width and height are both
 * zero, content is filled only after the first global layout. updateCounters rebuilds the children
 * and the chart from the node's current state.
 */
package com.bririno.janus.monitoring;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.PieChart2;
import com.bririno.janus.Utils;
import com.bririno.janus.adapters.OccupancyChildrenNodeAdapter;
import com.bririno.janus.asynctask.VirtualParkingsLoader;
import com.bririno.janus.components.ParkingGraphContainer;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.content.OnClickTile;
import com.bririno.janus.model.Counter;
import com.bririno.janus.model.CounterType;
import com.bririno.janus.model.ParkingTreeNode;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class OccupancyPage {

    /**
     * Shared by every page; when either is nonzero, create fills the content at once instead of
     * waiting for layout.
     */
    public static int width, height;
    private final ParkingTreeNode node;
    private final Context context;
    private View view;
    /**
     * Holds the children in the order the landscape list shows them, so a clicked position maps
     * straight to its node; replaced by updateCounters.
     */
    private List<ParkingTreeNode> shownNodes;


    /**
     * The context is cast to Activity and to MenuActivity later on, so it must be a MenuActivity.
     */
    public OccupancyPage(Context context, ParkingTreeNode node) {
        this.context = context;
        this.node = node;

        create();
    }

    private void create() {
        view = LayoutInflater.from(context).inflate(R.layout.occupancy_page, null);

        TextView free = view.findViewById(R.id.free);
        TextView occupied = view.findViewById(R.id.occupied);

        // On tablets the titles get a larger style and the two counts are set to 140 raw pixels,
        // not scaled units.
        if (Utils.isTablet()) {
            TextView headerTitle = view.findViewById(R.id.title);
            // Page layouts carry either a title or a header_title view, so both ids are tried.
            if (headerTitle == null) headerTitle = view.findViewById(R.id.header_title);
            headerTitle.setTextAppearance(context, R.style.myTextViewTitles);
            free.setTextAppearance(context, R.style.myTextViewTitles);
            occupied.setTextAppearance(context, R.style.myTextViewTitles);

            TextView freeCount = view.findViewById(R.id.free_count);
            freeCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, 140);
            TextView occupiedCount = view.findViewById(R.id.occupied_count);
            occupiedCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, 140);
        }

        // The localization key is the full resource name, in package:type/entry form, not the
        // string's text.
        free.setText(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.counter_free)));
        occupied.setText(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.counter_occupied)));

        // with no known size yet, fill the content after the first layout pass
        if (OccupancyPage.width != 0 || OccupancyPage.height != 0) {
            setContent();
        }
        else {
            // The listener removes itself after its first call, so setContent runs only once;
            // removeOnGlobalLayoutListener is the reason for the NewApi suppression.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {
                    setContent();

                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    private void setContent() {
        // Both builders end by calling setOccupancy, so the chart is drawn in either orientation.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeListView();
        }
        else {
            portraitListView();
        }

        TextView name = view.findViewById(R.id.title);
        if (name == null) name = view.findViewById(R.id.header_title);
        name.setText(node.name);
        name.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ParkingUtils.openActionsDialog(node, context);
                return true;
            }
        });

        View container = view.findViewById(R.id.occupancy_container);
        container.setBackgroundColor(context.getResources().getColor(R.color.occupancy_container));
        // A tap opens the node details and a long press opens the actions dialog, matching the
        // long press on the title.
        container.setOnClickListener(setOnClickListener(node));
        container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ParkingUtils.openActionsDialog(node, context);
                return true;
            }
        });
    }

    /**
     * Sums only the counters that have a limit. Example: limit 100 with 40 used, and limit 50 with
     * 60 used, gives free 60 − 10 = 50, occupied 100, total 150, so 67% occupied and 33% free.
     */
    private void setOccupancy() {
        List<Counter> counters = new ArrayList<>();
        node.getCounters(node, counters, CounterType.TOTAL_OCCUPANCY);
        Timber.i("counters: %s", counters.size());

        int free = 0, occupied = 0;
        double total;

        for (Counter c : counters) {
            if (c.limitValue != null) {
                free += c.limitValue - c.actualValue;
                occupied += c.actualValue;
            }
        }

        total = occupied + free;
        // When every counter lacks a limit or all values are zero, total becomes 1 so the division
        // gives 0% occupied and 100% free.
        if (total == 0) total = 1;
        int percentOccupied = (int) Math.round(occupied * 100 / total);
        // Taking the complement keeps the two labels summing to exactly 100.
        int percentFree = (int) Math.round((double) (100 - percentOccupied));

        TextView text = view.findViewById(R.id.no_counters_available);
        // The size also counts counters without a limit, so a node with only such counters still
        // gets a chart, with both slices zero.
        if (counters.size() > 0) {
            text.setVisibility(View.GONE);
            RelativeLayout layout = view.findViewById(R.id.occupancy_container);

            List<String> values = new ArrayList<>();
            // Negative free means more cars than the limit, for example limit 10 and 12 occupied
            // gives −2; only the occupied slice is then labelled, at 100%.
            if (free < 0) {
                //more occupied places than the limit
                values.add("");
                values.add("100%");
            }
            else {
                values.add(percentFree + "%");
                values.add(percentOccupied + "%");
            }

            float[] datas;
            if (free < 0) {
                //more occupied places than the limit
                datas = new float[]{0, 100};
            }
            else {
                datas = new float[]{free, occupied};
            }
            PieChart2 graph = new PieChart2(context, datas, values);
            // The raw counts are passed on, so free can be negative here.
            ParkingGraphContainer.setupGraphLayout(layout, graph, occupied, free, false);
        }
        else {
            // Without counters the chart area is hidden and a localized message is shown instead.
            view.findViewById(R.id.graph_layout_container).setVisibility(View.GONE);
            text.setText(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.counter_no_counters)));
            text.setVisibility(View.VISIBLE);
        }
    }

    private View landscapeListView() {
        ViewGroup listviewLayout = view.findViewById(R.id.listview_layout);
        listviewLayout.setId(R.id.listview_layout);

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int displayWidth = size.x;
        RelativeLayout.LayoutParams px = (RelativeLayout.LayoutParams) listviewLayout.getLayoutParams();
        // Integer math with the multiply first: a 1920 px display gives a pane 864 px wide.
        px.width = (displayWidth * 45 / 100);
        listviewLayout.setLayoutParams(px);

        List<ParkingTreeNode> nodesToShow = new ArrayList<>();
        // Inside these loops node is the child, shadowing the field; children that have a device
        // are skipped, and each other child adds the nodes that getNodesHasCounters collects into
        // a fresh list.
        for (ParkingTreeNode node : node.getChildren()) {
            if (node.getDevice() == null)
                nodesToShow.addAll(ParkingTreeNode.getNodesHasCounters(new ArrayList<ParkingTreeNode>(), node));
        }

        List<ParkingTreeNode> tempList = orderNodes(nodesToShow);

        ListView lstView = listviewLayout.findViewById(R.id.vp_children_listview);
        lstView.setAdapter(new OccupancyChildrenNodeAdapter(tempList, context));
        // The adapter and shownNodes share one list, so a click position indexes the node that was
        // drawn.
        shownNodes = tempList;

        lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OccupancyUtils utils = new OccupancyUtils();
                utils.openNodeDetails(shownNodes.get(position), context, 0, OnClickTile.TileFunction.OCCUPANCY, R.drawable.icon_occupancy_over, false, true);
            }
        });

        // Alarm counters and the chart are set for the page's own node after the list is filled.
        OccupancyUtils.setAlarmCounters(view, context, node);
        setOccupancy();
        return listviewLayout;
    }

    /**
     * Expects the content to have been built already: in landscape it needs the list adapter to
     * exist, and in portrait the card row is cleared and rebuilt in full.
     */
    public void updateCounters() {
        List<ParkingTreeNode> nodesToShow = new ArrayList<>();
        for (ParkingTreeNode node : node.getChildren()) {
            if (node.getDevice() == null)
                nodesToShow.addAll(ParkingTreeNode.getNodesHasCounters(new ArrayList<ParkingTreeNode>(), node));
        }


        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ViewGroup container = view.findViewById(R.id.listview_layout);
            ListView lstView = container.findViewById(R.id.vp_children_listview);
            OccupancyChildrenNodeAdapter adapter = (OccupancyChildrenNodeAdapter) lstView.getAdapter();
            shownNodes = orderNodes(nodesToShow);
            adapter.setNodes(shownNodes);
            adapter.notifyDataSetChanged();
        }
        else {
            HorizontalScrollView horizontalView = view.findViewById(R.id.horizontalScrollView1);
            LinearLayout tempLstView = horizontalView.findViewById(R.id.listview_layout);
            // The old cards are removed first, because portraitListView appends and would
            // otherwise duplicate them.
            tempLstView.removeAllViewsInLayout();

            portraitListView();
        }

        setOccupancy();
    }

    /**
     * Moves the nodes whose path appears in the loader's order list to the front, in that list's
     * order, while the rest keep their relative order behind them. Example: nodes A, B, C with
     * order C, A becomes C, A, B.
     */
    private static List<ParkingTreeNode> orderNodes(List<ParkingTreeNode> nodesToShow) {
        List<ParkingTreeNode> tempList = new ArrayList<>(nodesToShow);
        int index = 0;
        for (String nodePath : VirtualParkingsLoader.INSTANCE.getOccupancyViewNodesOrder()) {
            for (ParkingTreeNode node : nodesToShow) {
                if (node.path.equals(nodePath)) {
                    tempList.remove(node);
                    tempList.add(index, node);
                    index++;
                }
            }
        }
        return tempList;
    }

    private void searcIsFromJMS() {
        // Calls getAllNodes on the host; the context must be a MenuActivity.
        MenuActivity menuActivity = (MenuActivity) context;
        menuActivity.getAllNodes();
    }

    private View portraitListView() {
        searcIsFromJMS();

        HorizontalScrollView horizontalView = view.findViewById(R.id.horizontalScrollView1);

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // A local display width in pixels; it shadows the static width field.
        int width = size.x;

        List<ParkingTreeNode> nodesToShow = new ArrayList<>();
        for (ParkingTreeNode node : node.getChildren()) {
            if (node.getDevice() == null)
                nodesToShow.addAll(ParkingTreeNode.getNodesHasCounters(new ArrayList<ParkingTreeNode>(), node));
        }

        List<ParkingTreeNode> tempList = orderNodes(nodesToShow);

        for (ParkingTreeNode node : tempList) {
            RelativeLayout rl = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.occupancy_container, null);

            OccupancyUtils.setAlarmCounters(rl, context, node);
            rl.findViewById(R.id.graph_layout).setVisibility(View.GONE);

            // Card width is the display width minus the page padding, divided by 2 on tablets, by
            // 1.2 on phones when getNodeChildrenSize exceeds 1, and by 1 otherwise; for example
            // 1080 px with no padding and several children gives 900 px.
            if (width > 0) {

                float multiplier;
                if (Utils.isTablet()) {
                    multiplier = 2f;
                }
                else if (this.node.getNodeChildrenSize() > 1) {
                    multiplier = 1.2f;
                }
                else {
                    multiplier = 1f;
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) ((width - view.getPaddingLeft() - view.getPaddingRight()) / multiplier), ViewGroup.LayoutParams.MATCH_PARENT);
                // Adds a 10 dp gap after each card.
                params.setMargins(0, 0, (int) Utils.convertDpToPixels(context, 10), 0);
                rl.setLayoutParams(params);
            }

            LinearLayout listviewLayout = horizontalView.findViewById(R.id.listview_layout);

            TextView nodeIsShown = rl.findViewById(R.id.parking_name);
            if (nodeIsShown == null) nodeIsShown = rl.findViewById(R.id.header_title);

            nodeIsShown.setText(node.name);
            
            LinearLayout countersLinearLayout = rl.findViewById(R.id.counters_linear_layout);
            countersLinearLayout.setVisibility(View.VISIBLE);
            countersLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OccupancyUtils utils = new OccupancyUtils();
                    utils.openNodeDetails(node, context, 0, OnClickTile.TileFunction.OCCUPANCY, R.drawable.icon_occupancy_over, false, true);
                }
            });
            countersLinearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ParkingUtils.openActionsDialog(node, context);
                    return true;
                }
            });

            List<Counter> counters = OccupancyUtils.getCounters(node, (Activity) context);
            for (int i = 0; i < counters.size(); i++) {
                Counter counter = counters.get(i);
                if (counter != null) {
                    // Only the total, unreserved and reserved occupancy counter types get a line;
                    // null counters and counters without a type are skipped.
                    if (counter.type != null && (counter.type.equals(CounterType.TOTAL_OCCUPANCY) || counter.type.equals(CounterType.UNRESERVED_PLACE_OCCUPANCY) || counter.type.equals(
                            CounterType.RESERVED_PLACE_OCCUPANCY))) {

                        LinearLayout occupancyParkingTextView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.counter_textview, null);
                        TextView title = occupancyParkingTextView.findViewById(R.id.counter_title);

                        String name = "";
                        // An empty or missing name falls back to the localized key counter.<type
                        // in lowercase>, for example counter.total_occupancy.
                        if (counter.name != null && counter.name.compareTo("") != 0) {
                            name = counter.name;
                        }

                        else if (counter.type != null) {
                            name = LocalizationManager.getLocalizedValue(context, "counter." + counter.type.name().toLowerCase());
                        }

                        // For example name Total, actual 40 and limit 100 give "Total 40/100",
                        // with " *" appended when the value is calculated by JMS; the span colours
                        // characters 6 to 8, the actual value, in red.
                        String toShow = name + " " + counter.actualValue + (counter.limitValue != null ? "/" + counter.limitValue : "");

                        if (counter.calculatedByJms)
                            toShow = toShow + " *";
                        Spannable word = new SpannableString(toShow);
                        word.setSpan(new ForegroundColorSpan(Color.RED), (name + " ").length(), (name + " " + counter.actualValue).length(), 0);

                        title.setText(word, TextView.BufferType.NORMAL);

                        countersLinearLayout.addView(occupancyParkingTextView);
                    }
                }
            }

            // The message appears only when there are no counters at all; a node whose counters
            // are all of other types gets an empty counter area.
            if (counters.isEmpty()) {
                TextView txt = new TextView(context);
                txt.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                txt.setTextAppearance(context, R.style.myTextView);
                txt.setText(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.counter_no_counters)));
                txt.setGravity(Gravity.CENTER);
                countersLinearLayout.addView(txt);
            }

            listviewLayout.addView(rl);
        }

        // The page's own alarm counters and chart are set after every card is added.
        OccupancyUtils.setAlarmCounters(view, context, node);

        setOccupancy();
        return horizontalView;
    }

    /**
     * Returns a listener that opens the details of the given node with the same arguments as the
     * card and list clicks.
     */
    private View.OnClickListener setOnClickListener(final ParkingTreeNode node) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OccupancyUtils utils = new OccupancyUtils();
                utils.openNodeDetails(node, context, 0, OnClickTile.TileFunction.OCCUPANCY, R.drawable.icon_occupancy_over, false, true);
            }
        };
    }

    public View getView() {
        return view;
    }

    /**
     * Used by Occupancy.getCurrentNode to report the node of the selected page.
     */
    public ParkingTreeNode getNode() {
        return node;
    }
}
