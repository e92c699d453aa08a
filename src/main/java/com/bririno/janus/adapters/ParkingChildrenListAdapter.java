/*
 * Lists the child nodes of a parking node as rows whose name view has a fixed width. One selected
 * position is marked with a visible arrow and a highlighted background. Long-pressing a row opens
 * ParkingUtils' actions dialog for that row's node. Row views are recycled. Selection is only a
 * stored index, and setSelected does not redraw, so callers must notify the view themselves.
 */
package com.bririno.janus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.monitoring.ParkingUtils;
import com.faac.jms.R;

import java.util.List;

public class ParkingChildrenListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The reference is final, so the rows change only if this list is mutated.
     */
    private final List<ParkingTreeNode> nodes;
    /**
     * A pixel width applied through LinearLayout params. This cast requires the name view's parent
     * in the row layout to be a LinearLayout.
     */
    private int itemWidth;

    /**
     * Index of the highlighted row, with the first row selected by default. It is not checked
     * against the list size.
     */
    private int selected = 0;

    public ParkingChildrenListAdapter(Context context, List<ParkingTreeNode> nodes , int itemWidth) {
        this.context = context;
        this.nodes = nodes;
        this.itemWidth = itemWidth;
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
        final View result;
        LayoutInflater inflater = LayoutInflater.from(context);

        // Width is set only on a freshly inflated row. Name and long-press handler are set on every
        // call, so a reused view shows the node at its current position.
        if (view == null) {
            result = inflater.inflate(R.layout.parking_children_list_item, null);

            TextView parkingName = (TextView) result.findViewById(R.id.parking_name);
            LinearLayout.LayoutParams parkingNameParams = (LinearLayout.LayoutParams) parkingName.getLayoutParams();

            parkingNameParams.width = itemWidth;
            parkingName.setLayoutParams(parkingNameParams);
        }else{
            result = view;
        }

        TextView parkingName = (TextView) result.findViewById(R.id.parking_name);
        final ParkingTreeNode node = nodes.get(position);
        parkingName.setText(node.name);

        // A new listener is set on each call and captures the node for this position. This
        // replaces any listener left on a recycled view from another position.
        result.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ParkingUtils.openActionsDialog(node, context);
                return true;
            }
        });


        ImageView parkingArrow =  (ImageView) result.findViewById(R.id.parking_arrow);

        // Both branches set the arrow visibility and the background because a recycled view may
        // still carry the other state.
        if(selected == position){
            TextView parkingNameSel = (TextView) result.findViewById(R.id.parking_name);
            parkingArrow.setVisibility(View.VISIBLE);
            parkingNameSel.setBackgroundResource(R.color.footer_monitoring_title);
        }else{

            TextView parkingNameUnsel = (TextView) result.findViewById(R.id.parking_name);
            parkingArrow.setVisibility(View.INVISIBLE);
            parkingNameUnsel.setBackgroundResource(R.drawable.monitoring_selector);
        }

        return result;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }


    /**
     * Matches with equals. A node that is missing or null gives -1, which is mapped to 0, so a
     * miss looks the same as the first row.
     */
    public int getPositionFromItem(ParkingTreeNode node){

        int i = nodes.indexOf(node);

        if(i == -1){
            i = 0;
        }

        return i;
    }
}
