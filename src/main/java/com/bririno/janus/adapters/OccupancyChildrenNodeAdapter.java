/*
 * Builds one occupancy card per parking tree node. Each card has the node name as its title, one
 * red-highlighted counter row per counter from OccupancyUtils.getCounters, or a localized "no
 * counters" message, and then the alarm counters from OccupancyUtils.setAlarmCounters. The graph
 * area is always hidden. The card height is taken from the activity's listview_layout view, so the
 * context must be an Activity whose layout contains that view. No rows are recycled: every call
 * builds a new card.
 */
package com.bririno.janus.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.model.Counter;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.monitoring.OccupancyUtils;
import com.faac.jms.R;

import java.util.List;

public class OccupancyChildrenNodeAdapter extends BaseAdapter {
    /**
     * In pixels, as setPadding takes pixels. It is applied as the card's bottom padding and also
     * subtracted from the computed height.
     */
    private static final int PADDING_BOTTOM = 10;
    private final Context context;
    private List<ParkingTreeNode> nodes;
    /**
     * A running id shared by every counter row this adapter ever builds and never reset, so ids
     * keep increasing each time cards are rebuilt.
     */
    private int id = 0;


    public OccupancyChildrenNodeAdapter(List<ParkingTreeNode> nodes, Context context) {
        this.nodes = nodes;
        this.context = context;
    }

    @Override
    public int getCount() {
        return nodes.size();
    }

    @Override
    public Object getItem(int position) {
        return nodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);


        // Inflated with no parent, so the card gets no list layout params unless the height branch
        // below sets them.
        RelativeLayout occupancy_container = (RelativeLayout) inflater.inflate(R.layout.occupancy_container, null);
        occupancy_container.setPadding(0,0,0,PADDING_BOTTOM);

        View v = ((Activity)context).findViewById(R.id.listview_layout);
        int mytop = v.getTop();
        // The available height is the view's height minus its top. For example, height 800 and top
        // 100 give 700, and 690 after the padding.
        int heightToSubtract  = v.getHeight() - mytop;
        int heightToSet = heightToSubtract - PADDING_BOTTOM;


        // Before the reference view is laid out its height is 0, which makes heightToSet negative.
        // The card then keeps its inflated size.
        if(heightToSet>0) {
            // The height is passed through Utils.roundUp using the step from the roundUp integer
            // resource.
            heightToSet = (int) Utils.roundUp(heightToSet, context.getResources().getInteger(R.integer.roundUp));
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, heightToSet);


            occupancy_container.setLayoutParams(params);
        }

        TextView parkingName = (TextView) occupancy_container.findViewById(R.id.parking_name);



        // The card layout may carry header_title instead of parking_name, and either is used as
        // the title. If neither exists, the next call throws.
        if(parkingName ==null){
            parkingName = (TextView) occupancy_container.findViewById(R.id.header_title);
        }

        parkingName.setTextAppearance(context, R.style.myTextViewTitles);

        ParkingTreeNode node = (ParkingTreeNode)this.getItem(position);

        parkingName.setText(node.name);
        LinearLayout mLvCounters = (LinearLayout) occupancy_container.findViewById(R.id.counters_linear_layout);

        mLvCounters.setVisibility(View.VISIBLE);

        View graphLayout = occupancy_container.findViewById(R.id.graph_layout);
        graphLayout.setVisibility(View.GONE);

        // The context is cast to Activity again here, repeating the requirement set by the height
        // lookup.
        List<Counter> counterList = OccupancyUtils.getCounters(node, (Activity)context) ;

        for(int i=0; i<counterList.size();i++){
            Counter counter = counterList.get(i);

            // Null entries are skipped, but the empty check below looks only at the list size. A
            // list holding only nulls therefore shows neither counter rows nor the message.
            if (counter != null){

                LinearLayout counterLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.counter_textview, null);

                counterLayout.setId(id);

                id++;

                TextView counter_title = (TextView) counterLayout.findViewById(R.id.counter_title);

                // Highlights the actual value in red
                String content = counter.name+" "+counter.actualValue+((counter.limitValue != null)?"/"+counter.limitValue:"");
                SpannableString coloredContent= new SpannableString(content);
                // The span covers only the actual value. For name "Level 1", actual 42 and limit
                // 100, the text is "Level 1 42/100" and red spans characters 8 to 10.
                coloredContent.setSpan(new ForegroundColorSpan(Color.RED), (counter.name+" ").length(), (counter.name+" "+counter.actualValue).length(),0);
                counter_title.setText(coloredContent, TextView.BufferType.NORMAL);

                mLvCounters.addView(counterLayout);
            }
        }

        if(counterList.isEmpty()){
            TextView counter_title = new TextView(context);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);


            counter_title.setLayoutParams(params);

            counter_title.setTextAppearance(context, R.style.myTextView);

            // The localization key is the full resource name of counter_no_counters, in the
            // package:string/entry form that getResourceName returns.
            counter_title.setText(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.counter_no_counters)));

            counter_title.setGravity(Gravity.CENTER);

            mLvCounters.addView(counter_title);
        }


        // Alarm counters are applied last, on the finished card.
        OccupancyUtils.setAlarmCounters(occupancy_container, context, node);

        return occupancy_container;
    }

    public ParkingTreeNode getNode(int position){
        return nodes.get(position);
    }

    /**
     * Replaces the reference only, without notifying the view.
     */
    public void setNodes(List<ParkingTreeNode> nodes) {
        this.nodes = nodes;
    }
}
