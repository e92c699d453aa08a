/*
 * Shows a dialog where the user picks a running parking event and stops it. The constructor
 * inflates and sizes the layout. It then fetches the parking tree and the event list for one
 * virtual parking in two nested service calls. Only events whose names match a running event on
 * the first tree's nodes fill the combo box, after a null placeholder at index 0. The stop button
 * is enabled only while a real entry is selected; pressing it sends a stop request and then
 * reports success or shows the generic error dialog, which also appears when either fetch fails.
 */
package com.bririno.janus.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.adapters.ComboAdapter;
import com.bririno.janus.components.ComboBox;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.model.Action;
import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.model.VirtualParking;
import com.bririno.janus.model.VirtualParkingNode;
import com.bririno.janus.services.JMSCallback;
import com.bririno.janus.services.Response;
import com.bririno.janus.services.ResponseItems;
import com.bririno.janus.services.ServicesFactory;
import com.bririno.janus.services.parking.response.EventParking;
import com.bririno.janus.services.parking.response.EventParkingResponse;
import com.bririno.janus.services.parking.response.EventsParkingResponse;
import com.bririno.janus.services.parking.response.VirtualParkingsResponse;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.List;

public class EventEndParkingDialog extends AlarmDetailsDialog {

	/**
	 * Static, so one list is shared by every instance; nothing in this class adds to it, and
	 * getActions hands it out as is.
	 */
	private static List<Action> actions = new ArrayList<Action>();
	MenuActivity activity;
	private String virtualParkingId;
	private String deviceId;

	public EventEndParkingDialog(Context context, String virtualParkingId, String deviceId) {
		super(context);
		// The context must be a MenuActivity, otherwise this cast throws ClassCastException before
		// any view is built.
		this.activity = (MenuActivity)context;
		this.setOwnerActivity(activity);
        // Both ids are stored before setMainContent runs, because the requests it starts read
        // virtualParkingId.
        this.virtualParkingId = virtualParkingId;
        this.deviceId = deviceId;
        setMainContent();
    }

    private void setMainContent() {

    	View myView = LayoutInflater.from(this.getOwnerActivity()).inflate(R.layout.event_start_dialog, null);
    	setContentView(myView);
        // The layout params are read after setContentView, which gives the view params from its
        // new parent; the cast assumes that parent is a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) myView.getLayoutParams();
        Point point = Utils.getScreenDimensions(activity);

        if (Utils.isTablet(activity)) {
            // Tablets get two thirds of the screen height and a wrapped width; for example, a 1200
            // px tall screen gives 800 px. A minimum of 400 dp in pixels, capped at the screen
            // height, keeps small screens from being overflowed.
            params.height = ((2 * point.y) / 3);
            params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            int height = (int) Utils.convertDpToPixels(activity, 400);
            myView.setMinimumHeight(Math.min(height, point.y));
        }
        else {
            // Phones get 80% of the height and 13/14 of the width; on a 1080x1920 screen that is
            // 1536 px high and 14040/14 = 1002 px wide after integer division.
            params.height = ((8 * point.y) / 10);
            params.width = ((13 * point.x) / 14);
        }
        myView.setLayoutParams(params);
        
        TextView title = (TextView) findViewById(R.id.dialog_title);
        title.setText(LocalizationManager.getLocalizedValue(this.getOwnerActivity(), R.string.action_event_end));
        title.setVisibility(View.VISIBLE);

        // Only the label is set here; the click listener is attached once the event list has
        // arrived, so until then pressing the button does nothing.
        TextView stop = (TextView) findViewById(R.id.action_dialog_execution_button);
        stop.setText(LocalizationManager.getLocalizedValue(this.getOwnerActivity(), R.string.event_end_stop));
        stop.setVisibility(View.VISIBLE);

        // Outside taps are ignored so the dialog is closed only through the close button or
        // dismiss calls below.
        setCanceledOnTouchOutside(false);

    	TextView close = (TextView) findViewById(R.id.action_dialog_close_button);
        close.setText(LocalizationManager.getLocalizedValue(activity, R.string.generic_close));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        ViewGroup viewGroup = (ViewGroup) myView.findViewById(R.id.container);
        addCombobox(viewGroup, myView);
    }
    
    /**
     * Builds and styles the combo box, then fills it from two chained service requests. The
     * parameter names do not match their types: the first receives the container and the second
     * the inflated root view.
     */
    private void addCombobox(ViewGroup scrollView, View scrollViewMainChilder) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        final ComboBox list = new ComboBox(getOwnerActivity(), null);
        list.setId(R.id.combobox_selector);
        // The bitmap is decoded only to read its height for sizing the list rows, so the target
        // density changes that height: medium on tablets, extra-extra-high on phones.
        if (Utils.isTablet(getOwnerActivity()))
            o.inTargetDensity = DisplayMetrics.DENSITY_MEDIUM;
        else
            o.inTargetDensity = DisplayMetrics.DENSITY_XXHIGH;
        scrollView.addView(list);


        final Bitmap boxBitmap = BitmapFactory.decodeResource(getContext().getApplicationContext().getResources(), R.drawable.box_action_popup, o);

        @SuppressWarnings("deprecation")
		Drawable pickerLabelWidthBackground = getContext().getResources().getDrawable(R.drawable.box_action_popup, getContext().getTheme());
        int pickerLabelDropDownImage = R.drawable.box_action_popup;
        list.setPickerBackground(pickerLabelWidthBackground);

        int listDropDownBackground = getContext().getResources().getColor(R.color.blue_background);
        list.setListBackground(listDropDownBackground);

        // Swaps the picker image to the hover drawable while the button is pressed.
        list.setButtonClickListenerChangeBackground(pickerLabelDropDownImage, R.drawable.box_action_popup_hover);
        list.resetListDimensions(boxBitmap.getHeight());
        list.bringToFront();


        // The event request is started inside this callback, so the events are only fetched after
        // the tree has arrived and can be filtered against it.
        new ServicesFactory().getParkingService().getOriginalTree(new JMSCallback<VirtualParkingsResponse>() {
            @Override
            protected void onResponse(VirtualParkingsResponse response) {
              // Declared final so the nested callback can read the tree.
              final  List<VirtualParking> originalParkingsNode = response.item.getVirtualparkings().getVirtualParkings();

                new ServicesFactory().getParkingService().getEventsParking(virtualParkingId, new JMSCallback<EventsParkingResponse>() {
                    @Override
                    protected void onResponse(EventsParkingResponse response) {
                        ArrayList<EventParking> eventsParking = new ArrayList<EventParking>();
                        ArrayList<EventParking> filterEventsParking = new ArrayList<EventParking>();
                        for (EventParkingResponse eventParkingResponse: response.items) {
                            eventsParking.add(eventParkingResponse.getEventParking());
                        }

                        ArrayList<VirtualParkingNode.EventParkingRunning> eventsParkingRunning = new ArrayList<VirtualParkingNode.EventParkingRunning>();

                        // Only the first virtual parking of the tree is scanned; get(0) throws if
                        // the tree comes back empty.
                        for (VirtualParkingNode node: originalParkingsNode.get(0).nodes) {
                            if (node.eventParkingRunning != null && node.eventParkingRunning.size() > 0)
                                eventsParkingRunning.addAll(node.eventParkingRunning);
                        }

                        // The outer loop runs over running events, so the filtered list follows
                        // their order. The break keeps one match per running entry, but two
                        // running entries with the same name would add the same event twice.
                        for (VirtualParkingNode.EventParkingRunning eventParkingRunning: eventsParkingRunning) {
                            for (EventParking eventParking : eventsParking) {
                                if (eventParkingRunning.name.compareTo(eventParking.getName()) == 0) {
                                    filterEventsParking.add(eventParking);
                                    break;
                                }
                            }
                        }

                        // Index 0 is the empty "---" entry
                        filterEventsParking.add(0, null);

                        final EventAdapter stringAdapter = new EventAdapter(filterEventsParking, getOwnerActivity());
                        list.setAdapter(stringAdapter);
                        // Preselects the first real event when there is one; for example, two
                        // matches give size 3 and selection 1, while no matches leaves only the
                        // placeholder at 0.
                        if (filterEventsParking.size() > 1)
                            stringAdapter.setSelected(1);
                        else
                            stringAdapter.setSelected(0);
                        list.setLabel(stringAdapter.getName(stringAdapter.getSelected()));
                        list.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The list position is used directly as the adapter index, the
                                // same index getItemId returns.
                                stringAdapter.setSelected(position);
                                list.switchToState(ComboBox.ComboBoxState.STATE_HIDDEN);
                                list.setLabel(stringAdapter.getName(stringAdapter.getSelected()));
                                // Recomputes the stop button state, since choosing "---" must
                                // disable it.
                                setExecuteButtonForEvent(stringAdapter);
                            }
                        });

                        TextView stop = (TextView) findViewById(R.id.action_dialog_execution_button);
                        stop.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                if (stringAdapter != null) {
                                    // Index 0 is the placeholder, so no stop request is sent for
                                    // it even if the button were enabled.
                                    if (stringAdapter.getSelected() > 0) {
                                        final EventParking eventSelected = stringAdapter.eventsParking.get(stringAdapter.getSelected());

                                        new ServicesFactory().getParkingService().stopEventParking(eventSelected.getEventParkingId(), new JMSCallback<ResponseItems<Response>>() {
                                            @Override
                                            protected void onResponse(ResponseItems<Response> response) {
                                                // The dialog closes before the success message
                                                // opens; both use the owner activity, not this
                                                // dialog.
                                                dismiss();
                                                ManageDialog.openDialog(LocalizationManager.getLocalizedValue(getOwnerActivity(), R.string.action_event_end), LocalizationManager.getLocalizedValue(getOwnerActivity(), R.string.action_successfully_executed), getOwnerActivity());
                                            }

                                            @Override
                                            protected void onErrorResponse(ErrorDetails error) {
                                                // On failure the dialog stays open, so the user can
                                                // retry with the same selection.
                                                ManageDialog.openGenericErrorDialog(getOwnerActivity());
                                            }
                                        });

                                    }
                                }
                            }
                        });
                        // Sets the initial state after preselection: enabled when at least one
                        // matching event exists.
                        setExecuteButtonForEvent(stringAdapter);



                    }

                    @Override
                    protected void onErrorResponse(ErrorDetails error) {
                        ManageDialog.openGenericErrorDialog(getOwnerActivity());
                    }
                });
            }

            @Override
            protected void onErrorResponse(ErrorDetails error) {
                ManageDialog.openGenericErrorDialog(getOwnerActivity());
            }
        });

    }

    /**
     * Enables the stop button only for a selection above 0; a null adapter or the placeholder
     * leaves it disabled.
     */
    private void setExecuteButtonForEvent(EventAdapter stringAdapter) {
        TextView stop = (TextView) findViewById(R.id.action_dialog_execution_button);
        if (stringAdapter != null) {
            if (stringAdapter.getSelected() > 0) {
                stop.setEnabled(true);
            }
            else {
                stop.setEnabled(false);
            }
        } else {
            stop.setEnabled(false);
        }
    }


    /**
     * Backs the combo box with the filtered events, whose entry 0 is null and shown as "---".
     */
    private  class EventAdapter extends ComboAdapter {
        List<EventParking> eventsParking = new ArrayList<EventParking>();

        public EventAdapter(List<EventParking>  eventsParking, Context context) {
            this.eventsParking = eventsParking;
            this.context = context;
        }

        @Override
        protected String getName(int i) {
            // Index 0 is answered without touching the list, because that entry is null.
            if (i == 0 ) return "---";
            else return this.eventsParking.get(i).getName();
        }

        @Override
        public int getCount() {
            // The count includes the placeholder, so a list with no events still shows one row.
            return eventsParking.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns null for the placeholder row at index 0.
            return this.eventsParking.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
    }

	/**
	 * Returns the context cast in the constructor.
	 */
	@Override
	public MenuActivity getActivity() {
		return this.activity;
	}

	public static List<Action> getActions() {
		return actions;
	}

    /**
     * Returns the id given to the constructor, also used to request the event list.
     */
    @Override
    public String getVirtualParkingId() {
        return virtualParkingId;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }
}
