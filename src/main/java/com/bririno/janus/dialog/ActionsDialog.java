/*
 * A dialog that lists the actions available for one parking tree node. It acts on the action the
 * user picks. The constructor stores the node and actions and makes the context the owner
 * activity, then calls setMainContent. setMainContent sizes the layout from the screen, sets the
 * title and close button, and calls setListView. setListView puts a StatusView for the node at the
 * top. Below it goes either a list of actions or a "no items" text. Tapping a list item branches
 * on the action type: it opens counter, grace-time, clear-all or log dialogs, calls a parking
 * service, or falls back to ParkingAction.
 */
package com.bririno.janus.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.StatusView;
import com.bririno.janus.TextViewCustom;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.ParkingAction;
import com.bririno.janus.adapters.AlarmsDialogListAdapter;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.model.Action;
import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.services.JMSCallback;
import com.bririno.janus.services.Response;
import com.bririno.janus.services.ServicesFactory;
import com.bririno.janus.services.parking.request.AddLogMessageRequest;
import com.bririno.janus.services.parking.response.GraceTimeValuesResponse;
import com.faac.jms.R;

import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class ActionsDialog extends Dialog
{

    private final ParkingTreeNode node;
    /**
     * The dialog height in pixels, set in setMainContent and used by setListView to size the
     * StatusView.
     */
    private int height;
    private final List<Action> actions;

    public ActionsDialog(Context context, List<Action> actions, ParkingTreeNode node)
	{
        super(context, R.style.myDialog);
        this.node = node;
		// This cast fails for any context that is not an Activity. The owner must be set before
		// setMainContent, because that method and setListView read getOwnerActivity.
		this.setOwnerActivity((Activity) context);
        this.actions = actions;
        setMainContent();
	}

    private void setMainContent()
    {
        Activity activity = this.getOwnerActivity();
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog, null);
        this.setContentView(view);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        Point point = Utils.getScreenDimensions(activity);

        // Tablets get two-thirds of the screen height and a content-sized width, so a 1200 px tall
        // screen gives 800 px. The minimum height is 400 dp, capped at the screen height.
        if (Utils.isTablet(activity)) {
            params.height = (point.y * 2) / 3;
            params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            view.setMinimumHeight(Math.min((int) Utils.convertDpToPixels(Objects.requireNonNull(activity), 400f), point.y));
        } else {
            // Phones get 80% of the height and 13/14 of the width. On a 1080x1920 screen that is
            // 1536 px high and 1002 px wide, because the integer division drops the fraction.
            params.height = (point.y * 8) / 10;
            params.width = (point.x * 13) / 14;
        }

        // This is saved before the layout params are applied, so setListView can size the status
        // view from the same value.
        height = params.height;

        view.setLayoutParams(params);

        TextView title = (TextView) this.findViewById(R.id.dialog_title);
        // The title text is looked up by the string resource's full name through
        // LocalizationManager, not read directly from resources.
        title.setText(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getOwnerActivity()), Objects.requireNonNull(getOwnerActivity()).getResources().getResourceName(R.string.action_actions)));
        title.setVisibility(View.VISIBLE);
        TextView textView = (TextView) findViewById(R.id.butOk);
        textView.setText(LocalizationManager.getLocalizedValue(Objects.requireNonNull(this.getOwnerActivity()), "generic.close"));
        textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
                ActionsDialog.this.dismiss();
			}
		});
        // This dialog has no confirm action, so the OK text is hidden and only the close button
        // remains.
        TextView okText = (TextView) findViewById(R.id.okText);
        okText.setVisibility(View.GONE);
        // With OK hidden, the close button needs no right margin.
        setMarginEnable(false);
        RelativeLayout container = (RelativeLayout) this.findViewById(R.id.container);

        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // The container is stretched to full height so the list or empty text below the status
        // view can fill the remaining space.
        params1.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        container.setLayoutParams(params1);
        setListView();
    }

    private void setListView()
	{
        MenuActivity activity = (MenuActivity) getOwnerActivity();

        // The status view's first size is height/9 in portrait and height/7 otherwise; the second
        // is height/6. With height 1536 that gives 170 or 219, and 256.
        StatusView statusView = new StatusView(getOwnerActivity(), node, Utils.isPortait(getOwnerActivity()) ? height / 9 : height / 7, height / 6);
        // The id lets the list or empty text be placed below the status view through the BELOW
        // rule added next.
        statusView.setId(R.id.status_view);
        ((RelativeLayout) findViewById(R.id.container)).addView(statusView);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.status_view);

        // With no actions, a centred "no items" text takes the list's place under the status view.
        if (!actions.isEmpty()) {
            ListView list = new ListView(activity);
            list.setLayoutParams(params);

            list.setDivider(new ColorDrawable(Objects.requireNonNull(activity).getResources().getColor(R.color.occupancy_border)));
            list.setDividerHeight((int) Utils.convertDpToPixels(activity, 1f));

            AlarmsDialogListAdapter adapter = new AlarmsDialogListAdapter(getOwnerActivity(), actions);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The tapped Action is read back from the adapter at the clicked position.
                    Action action = (Action) parent.getAdapter().getItem(position);

                    // The server address and token are read on every tap, but only the last two
                    // branches use them.
                    String URI_SERVICE = Utils.getServerUrl(getContext());
                    String token = Utils.getToken(getContext());

                    // Both counter types open the same AlarmDetailsDialog. The boolean tells it
                    // whether the action is the adjustment variant.
                    if (Action.ActionType.CHANGE_COUNTER.equals(action.type) || Action.ActionType.CHANGE_COUNTER_ADJUSTMENT.equals(action.type)) {
                        // These casts expect the dialog's context to be a ContextThemeWrapper; the
                        // grace-time branch further expects its base context to be the
                        // MenuActivity.
                        AlarmDetailsDialog counterDialog = new AlarmDetailsDialog((ContextThemeWrapper) getContext(), action.virtualParkingId, action.deviceId);
                        counterDialog.showChangeCounter(action, node, Action.ActionType.CHANGE_COUNTER_ADJUSTMENT.equals(action.type));
                        counterDialog.show();

                    } else if (Action.ActionType.GRACE_TIME.equals(action.type)) {
                        // Grace time values are fetched asynchronously for the node id, sent as a
                        // string. The GraceTimeDialog is built and shown only when the response
                        // arrives; an error opens the generic error dialog.
                        new ServicesFactory().getParkingService().getGraceTimeValues(node.getNodeId() + "",
                                new JMSCallback<GraceTimeValuesResponse>()
                                {
                                    @Override
                                    public void onResponse(GraceTimeValuesResponse response)
                                {

                                    GraceTimeDialog graceTimeDialog = new GraceTimeDialog(node.getNodeId(), response.items,
                                            (MenuActivity) ((ContextThemeWrapper) getContext()).getBaseContext());
                                    graceTimeDialog.show();
                                }

                                @Override
                                public void onErrorResponse(ErrorDetails response)
                                {
                                    MenuActivity activity = (MenuActivity) ((ContextThemeWrapper) getContext()).getBaseContext();
                                    ManageDialog.openGenericErrorDialog(activity);
                                }
                            });
                    } else if (Action.ActionType.CLEAR_ALL_ALARMS.equals(action.type)) {

                        String alertMessage = LocalizationManager.getLocalizedValue(getContext(), getContext().getResources()
                                .getResourceName(R.string.alarms_clear_all_warning));
                        String okMessage = LocalizationManager.getLocalizedValue(getContext(), getContext().getResources()
                                .getResourceName(R.string.alarm_clear_all_alarms));
                        // The confirm dialog is built with a null listener, and the real OK
                        // handler is attached afterwards, so the handler can refer to the dialog
                        // itself.
                        final ClearAllAlarmsDialog dialog = new ClearAllAlarmsDialog(getOwnerActivity(), alertMessage, null,
                                okMessage);

                        dialog.setOkListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                                {

                                    // Clearing needs a node; without one the dialog closes and a
                                    // generic error is shown instead.
                                    if (node != null) {
                                        String reason = dialog.getReason();

                                        ParkingAction clearAllAlarms = new ParkingAction();
                                        // The dialog is disabled before the request starts, so the
                                        // reason cannot be changed or submitted again while it
                                        // runs. The dialog is passed to clearAllAlarms along with
                                        // the node and reason.
                                        dialog.enableView(false);
                                        clearAllAlarms.clearAllAlarms(getOwnerActivity(), node, reason, dialog);

                                    } else {
                                        dialog.dismiss();
                                        ManageDialog.openGenericErrorDialog((Activity) getContext());
                                    }

                                }
                            });
                        dialog.show();

                    } else if (Action.ActionType.LOG.equals(action.type)) {

                        String okMessage = LocalizationManager.getLocalizedValue(getContext(), getContext().getResources()
                                .getResourceName(R.string.popup_add_log_message_title));
                        // The log dialog starts with an empty message and a null listener, which
                        // AddLogDialog ignores; setOkListener then attaches the handler that sends
                        // the message.
                        final AddLogDialog dialog = new AddLogDialog(getOwnerActivity(), "", null, okMessage);

                        dialog.setOkListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {

                                if (node != null) {
                                    String reason = dialog.getReason();
                                    // Inputs and buttons are disabled while the log request is in
                                    // flight. Both callbacks below dismiss the dialog and then
                                    // show a localized success or error message.
                                    dialog.enableView(false);

                                    // The request takes the management system and device ids from
                                    // the node, and the virtual parking id from the action.
                                    AddLogMessageRequest request = new AddLogMessageRequest();
                                    request.setManagementSystemId(node.getManagementSystemId());
                                    request.setMessageText(reason);
                                    request.setVirtualParkingId(Long.valueOf(action.virtualParkingId));
                                    request.setDeviceId(node.getDeviceId());

                                    new ServicesFactory().getParkingService().sendLogMessage(request, new JMSCallback<Response>()
                                    {
                                        @Override
                                        protected void onResponse(Response response)
                                        {
                                            dialog.dismiss();
                                            String okMessage = LocalizationManager.getLocalizedValue(getOwnerActivity(),
                                                    R.string.popup_add_log_message_sent_ok);
                                            ManageDialog.openDialog(okMessage, getOwnerActivity());
                                        }

                                        @Override
                                        protected void onErrorResponse(ErrorDetails response)
                                        {
                                            dialog.dismiss();
                                            String okMessage = LocalizationManager.getLocalizedValue(getOwnerActivity(),
                                                    R.string.popup_add_log_message_sent_error);
                                            ManageDialog.openDialog(okMessage, getOwnerActivity());
                                        }
                                    });
                                } else {
                                    dialog.dismiss();
                                    ManageDialog.openGenericErrorDialog((Activity) getContext());
                                }

                            }
                        });
                        dialog.show();

                    } else if (Action.ActionType.EXTENDED_LOST_TICKET.equals(action.type)) {
                        // Extended lost ticket actions skip the parameter flow and load the node's
                        // weekly distribution instead.
                        new ParkingAction().getWeeklyDistribution(token, URI_SERVICE, (MenuActivity) getOwnerActivity(), node);
                    } else {
                        // Any other action type goes through the generic parameter flow, with a
                        // fresh AlarmDetailsDialog for the action's virtual parking and device.
                        new ParkingAction().getActionParameters(token, URI_SERVICE, ActionsDialog.this.getOwnerActivity(),
                                action, new AlarmDetailsDialog(ActionsDialog.this.getOwnerActivity(), action.virtualParkingId, action.deviceId));
                    }
                }
            });

            list.setAdapter(adapter);
            // The selector paints pressed rows with the grey_login_over colour.
            list.setSelector(R.color.grey_login_over);

            ((RelativeLayout) findViewById(R.id.container)).addView(list);
        } else {
            TextViewCustom noItemsText = new TextViewCustom(activity);
            noItemsText.setLayoutParams(params);
            noItemsText.setGravity(Gravity.CENTER);
            noItemsText.setTextSize(20);
            noItemsText.setText(LocalizationManager.getLocalizedValue(activity, Objects.requireNonNull(activity).getResources()
                    .getResourceName(R.string.generic_no_items)));

            ((RelativeLayout) findViewById(R.id.container)).addView(noItemsText);
        }

    }
	
	/**
	 * This sets the close button's right margin to 10 px or 0. It assumes the button sits in a
	 * LinearLayout, or the cast fails.
	 */
	private void setMarginEnable(boolean enable)
	{
        TextView textView = findViewById(R.id.butOk);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
		params.rightMargin = enable ? 10 : 0;
		textView.setLayoutParams(params);
		
	}

    /**
     * An adapter that shows one row per action, holding only the action name. getItemId returns 0
     * for every position. getView ignores convertView and builds a new row on each call.
     */
    class ActionsAdapter extends BaseAdapter
    {

        final MenuActivity context;
        final List<Action> actions;

		public ActionsAdapter(MenuActivity context, List<Action> actions)
		{
			this.context = context;
			this.actions = actions;
		}

        @Override
		public int getCount() 
		{
			return actions.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return actions.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

        @SuppressLint("NewApi")
        @Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
            Timber.i( "parking list adapter called");
            View row = new LinearLayout(context);
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

            final Action value = actions.get(position);

            ((LinearLayout) row).addView(getInfo(value.name));

			return row;
		}

        private TextView getInfo(String text)
		{
            int padding = (int) Utils.convertDpToPixels(context, 5f);

            TextViewCustom textView = new TextViewCustom(context);
            // Zero width with weight 1 makes the name take the whole row width.
            textView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			textView.setText(text);
			textView.setGravity(Gravity.LEFT);
			textView.setPadding(0, padding, padding, padding);
			// Only tablets get the larger 20 text size; other devices keep the view's default.
			if (Utils.isTablet())
			{
				textView.setTextSize(20);
			}
			return textView;
		}
	}
}
