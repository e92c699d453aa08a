/*
 * Turns a station's status fields into a two-row panel of small views. Each getViews overload
 * reads one station type and returns an ordered list of icons and inflated squares, and getView
 * splits that list across the two rows of an inflated layout. The public getEntryView overloads
 * are chosen by the declared type of the station argument at compile time, then pass the list to
 * getView. A non-null msEvents adds a localized micro-service square, and its position in the list
 * depends on which overload handles the station.
 */
package com.bririno.janus.monitoring.nodedetails;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.model.AccessStation;
import com.bririno.janus.model.AutomaticPaymentStation;
import com.bririno.janus.model.ExitPaymentStation;
import com.bririno.janus.model.TicketCounterLevel;
import com.faac.jms.R;

import java.util.LinkedList;
import java.util.List;

class ManageNodeStatus {

    /**
     * Builds the item list for an access station in a fixed order: micro-service square, ticket
     * counter, barrier, traffic light, loops A to C, button. Each item is added only when its
     * field is non-null.
     */
    private static List<View> getViews(AccessStation station, Object msEvents, Context context) {
        List<View> viewItems = new LinkedList<>();

        //MICRO SERVICE EVENTS
        if(msEvents != null) {
            @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.square_ms_events, null);
            TextView textView = view.findViewById(R.id.msEvents);
            textView.setText(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.msEvent_status_title)));
            viewItems.add(view);
        }

        //TICKET COUNTER STATUS
        if (station.ticketCounterLevel != null && station.ticketCounterLevel != TicketCounterLevel.NOT_ACTIVE) {

            @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.square, null);

            TextView ticketCounterTv = view.findViewById(R.id.ticketCounter);
            LinearLayout background_layout = view.findViewById(R.id.squareTop);
            LinearLayout background_layout2 = view.findViewById(R.id.squareBottom);

            // A null count leaves the text from the layout unchanged while the square is still
            // shown.
            if (station.ticketCounter != null) {
                ticketCounterTv.setText(String.valueOf(station.ticketCounter));
            }

            // EMPTY paints both halves white, LOW paints the top green and the bottom red, FULL
            // paints both red, and any other level keeps the colors from the layout.
            switch (station.ticketCounterLevel) {
                case EMPTY:
                    background_layout.setBackgroundColor(context.getResources().getColor(R.color.white));
                    background_layout2.setBackgroundColor(context.getResources().getColor(R.color.white));
                    break;
                case LOW:
                    background_layout.setBackgroundColor(context.getResources().getColor(R.color.sip_green));
                    background_layout2.setBackgroundColor(context.getResources().getColor(R.color.sip_red));
                    break;
                case FULL:
                    background_layout.setBackgroundColor(context.getResources().getColor(R.color.sip_red));
                    background_layout2.setBackgroundColor(context.getResources().getColor(R.color.sip_red));
                    break;
                default:
                    break;
            }

            viewItems.add(view);
        }

        //BARRIER STATUS
        if (station.isBarrierOpen != null) {
            ImageView imgView = new ImageView(context);
            // Comparing with equals(true) boxes the literal to Boolean.TRUE, so only a true value
            // selects the opened icon.
            if (station.isBarrierOpen.equals(true)) {
                imgView.setImageResource(R.drawable.icon_node_status_barrier_opened);
            } else {
                imgView.setImageResource(R.drawable.icon_node_status_barrier_closed);
            }
            viewItems.add(imgView);
        }

        //TRAFFIC LIGHT STATUS
        if (station.trafficLightStatus != null) {
            ImageView imgView = new ImageView(context);
            switch (station.trafficLightStatus) {
                case SWITCHED_OFF:
                    imgView.setImageResource(R.drawable.icon_node_status_trafficlight_switched_off);
                    break;
                case GREEN:
                    imgView.setImageResource(R.drawable.icon_node_status_trafficlight_green);
                    break;
                case RED:
                    imgView.setImageResource(R.drawable.icon_node_status_trafficlight_red);
                    break;
                // Any other status still adds the ImageView with no image set, so the icon slot is
                // kept.
                default:
                    break;
            }
            viewItems.add(imgView);
        }

        //LOOP A STATUS
        if (station.isLoopAOn != null) {
            ImageView imgView = new ImageView(context);
            if (station.isLoopAOn.equals(true)) {
                imgView.setImageResource(R.drawable.icon_node_status_loop_on);
            } else {
                imgView.setImageResource(R.drawable.icon_node_status_loop_off);
            }
            viewItems.add(imgView);
        }

        //LOOP B STATUS
        if (station.isLoopBOn != null) {
            ImageView imgView = new ImageView(context);
            if (station.isLoopBOn.equals(true)) {
                imgView.setImageResource(R.drawable.icon_node_status_loop_on);
            } else {
                imgView.setImageResource(R.drawable.icon_node_status_loop_off);
            }
            viewItems.add(imgView);
        }

        //LOOP C STATUS
        if (station.isLoopCOn != null) {
            ImageView imgView = new ImageView(context);
            if (station.isLoopCOn.equals(true)) {
                imgView.setImageResource(R.drawable.icon_node_status_loop_on);
            } else {
                imgView.setImageResource(R.drawable.icon_node_status_loop_off);
            }
            viewItems.add(imgView);
        }

        //BUTTON STATUS
        if (station.isButtonPressed != null) {
            ImageView imgView = new ImageView(context);
            if (station.isButtonPressed.equals(true)) {
                imgView.setImageResource(R.drawable.icon_node_status_btn_pressed);
            } else {
                imgView.setImageResource(R.drawable.icon_node_status_btn);
            }
            viewItems.add(imgView);
        }

        return viewItems;
    }

    /**
     * The exit station list starts with the full access station list and then appends the door
     * icon and the micro-service square.
     */
    private static List<View> getViews(ExitPaymentStation station, Object msEvents, Context context) {
        // The cast selects the AccessStation overload so the shared items are built first, and
        // null is passed for msEvents so the micro-service square is added at the end rather than
        // at the start.
        List<View> viewItems = getViews((AccessStation) station, null, context);

        //DOOR STATUS
        boolean isDoorOpen = station.isDoorOpened == Boolean.TRUE;
        ImageView imgView = new ImageView(context);
        if (isDoorOpen) {
            imgView.setImageResource(R.drawable.icon_node_status_exit_door_opened);
        } else {
            imgView.setImageResource(R.drawable.icon_node_status_exit_door_closed);
        }
        viewItems.add(imgView);

        //MICRO SERVICE
        if(msEvents != null) {
            @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.square_ms_events, null);
            TextView textView = view.findViewById(R.id.msEvents);
            textView.setText(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.msEvent_status_title)));
            viewItems.add(view);
        }

        return viewItems;
    }

    private static List<View> getViews(AutomaticPaymentStation station, Object msEvents, Context context) {
        List<View> viewItems = new LinkedList<>();

        //MICRO SERVICE EVENTS
        if(msEvents != null) {
            @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.square_ms_events, null);
            TextView textView = view.findViewById(R.id.msEvents);
            textView.setText(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.msEvent_status_title)));
            viewItems.add(view);
        }

        //DOOR STATUS
        boolean isDoorOpen = station.isDoorOpened == Boolean.TRUE;
        // A null isOutOfService counts as in service, so only an explicit TRUE selects the
        // out-of-service icons.
        boolean isInService = station.isOutOfService != Boolean.TRUE;

        // The door state and the service state together choose one of four icons.
        ImageView imgView = new ImageView(context);
        if (isDoorOpen) {
            if (isInService) {
                imgView.setImageResource(R.drawable.icon_node_status_door_opened_in_service);
            } else {
                imgView.setImageResource(R.drawable.icon_node_status_door_opened_out_of_service);
            }
        } else {
            if (isInService) {
                imgView.setImageResource(R.drawable.icon_node_status_door_closed_in_service);
            } else {
                imgView.setImageResource(R.drawable.icon_node_status_door_closed_out_of_service);
            }
        }
        viewItems.add(imgView);

        //BUTTON STATUS
        if (station.isButtonPressed != null) {
            ImageView imgBtn = new ImageView(context);
            if (station.isButtonPressed.equals(true)) {
                imgBtn.setImageResource(R.drawable.icon_node_status_btn_pressed);
            } else {
                imgBtn.setImageResource(R.drawable.icon_node_status_btn);
            }
            viewItems.add(imgBtn);
        }

        return viewItems;
    }

    /**
     * Lays items out in two rows: fewer than four items all go on the first row; otherwise the
     * first size/2 items, rounded down, go first and the rest go second. For example, 5 items give
     * 2 on the first row and 3 on the second, and 3 items give 3 on the first row only.
     */
    public static View getView(List<View> items, Context context) {
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.access_station_view, null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 on one shared params object gives every item an equal share of its row's width.
        params.weight = 1;

        LinearLayout ll = view.findViewById(R.id.first_row);
        // Both rows are cleared and hidden first, so a row with no items stays GONE and an empty
        // list shows neither row.
        ll.removeAllViews();
        ll.setVisibility(View.GONE);

        LinearLayout ll2 = view.findViewById(R.id.second_row);
        ll2.removeAllViews();
        ll2.setVisibility(View.GONE);

        List<View> firstRowList = new LinkedList<>();
        List<View> secondRowList = new LinkedList<>();

        if (items.size() < 4) {
            firstRowList.addAll(items);
        } else {
            for (int i = 0; i < items.size(); i++) {
                if (i < items.size()/2) {
                    firstRowList.add(items.get(i));
                } else {
                    secondRowList.add(items.get(i));
                }
            }
        }

        if (firstRowList.size() > 0) {
            for (View item : firstRowList) {
                ll.addView(item, params);
            }
            ll.setVisibility(View.VISIBLE);
        }

        if (secondRowList.size() > 0) {
            for (View item : secondRowList) {
                ll2.addView(item, params);
            }
            ll2.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Each entry point only picks the matching getViews overload and passes its list to getView.
     */
    public static View getEntryView(AccessStation station, Object msEvents, Context context) {
        return getView(getViews(station, msEvents, context), context);
    }

    public static View getEntryView(ExitPaymentStation station, Object msEvents, Context context) {
        return getView(getViews(station, msEvents, context), context);
    }

    public static View getEntryView(AutomaticPaymentStation station, Object msEvents, Context context) {
        return getView(getViews(station, msEvents, context), context);
    }
}
