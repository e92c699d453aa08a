/*
 * Builds the contextual side menu in a MenuActivity's sliding panel and routes taps on its
 * entries. The public setContextualMenu takes the caller's group list and may append an alarms
 * group holding a clear-all entry. That happens when a device id is given, or when the
 * virtual-parking id resolves to a company or parking node. It then passes the list and one shared
 * child-click listener to the private overload, which installs an ExpandableListViewAdapter, keeps
 * every group expanded and attaches the listener. A tapped Action child is dispatched by its type
 * to a dialog or a ParkingAction call, while a GenericMenuItem child runs its own listener.
 * addCustomActions only works on an adapter that setContextualMenu has already installed.
 */
package com.bririno.janus.monitoring;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.actions.ParkingAction;
import com.bririno.janus.adapters.ExpandableListViewAdapter;
import com.bririno.janus.content.ContextualMenuItem;
import com.bririno.janus.content.FragmentSlideActivity;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.AddLogDialog;
import com.bririno.janus.dialog.AlarmDetailsDialog;
import com.bririno.janus.dialog.ClearAllAlarmsDialog;
import com.bririno.janus.dialog.EventEndParkingDialog;
import com.bririno.janus.dialog.EventStartParkingDialog;
import com.bririno.janus.dialog.GraceTimeDialog;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.dialog.PlateCorrectionDialog;
import com.bririno.janus.model.Action;
import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.model.GenericMenuItem;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.services.JMSCallback;
import com.bririno.janus.services.Response;
import com.bririno.janus.services.ServicesFactory;
import com.bririno.janus.services.parking.request.AddLogMessageRequest;
import com.bririno.janus.services.parking.response.GraceTimeValuesResponse;
import com.faac.jms.R;

import java.util.LinkedList;
import java.util.List;

import timber.log.Timber;

public class MonitoringUtils {

    private static void setOnItemCliskListener(ExpandableListView.OnChildClickListener itemClick, ExpandableListView expListView) {
        expListView.setOnChildClickListener(itemClick);
    }

    /**
     * Builds the menu with both ids null, so the alarms group is added only if the lookup with two
     * null ids returns a company or parking node.
     */
    public static void setContextualMenu(List<ContextualMenuItem<?>> contextualMenuChildList, final Context context) {
        setContextualMenu(contextualMenuChildList, context, null, null);
    }

    /**
     * The caller's list is changed in place: an alarms group may be appended and one group with a
     * duplicate title removed before the adapter gets it. context is cast to both MenuActivity and
     * FragmentSlideActivity, so it must be both. A non-null vpId or deviceId must parse as a long,
     * or Long.valueOf throws NumberFormatException.
     */
    public static void setContextualMenu(final List<ContextualMenuItem<?>> contextualMenuChildList, final Context context, final String deviceId, final String vpId) {

        ExpandableListView.OnChildClickListener itemClick = new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Server address and user are read from the private Preferences file on every tap.
                // Missing keys become empty strings, so an unset url and port give an address of
                // just ":".
                SharedPreferences prefs = v.getContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);

                String serverUrl = prefs.getString("com.bririno.janus.serverUrl", "");
                final String serverPort = prefs.getString("com.bririno.janus.serverPort", "");
                final String serverAddress = serverUrl + ":" + serverPort;
                final String user = prefs.getString("com.bririno.janus.user", "");

                // A child is handled as an Action or as a GenericMenuItem. Any other child does
                // nothing, but the tap is still consumed by the final return true.
                Object item = parent.getExpandableListAdapter().getChild(groupPosition, childPosition);

                if (item instanceof Action) {

                    final Action action = (Action) item;

                    Long vpNodeId = null;
                    Long deviceNodeId = null;

                    // An empty or null id leaves that level null for findNodeById. A non-empty id
                    // must be numeric, since Long.valueOf throws NumberFormatException otherwise.
                    if (!TextUtils.isEmpty(action.virtualParkingId)) {
                        vpNodeId = Long.valueOf(action.virtualParkingId);
                    }
                    if (!TextUtils.isEmpty(action.deviceId)) {
                        deviceNodeId = Long.valueOf(action.deviceId);
                    }

                    final List<ParkingTreeNode> list = ((MenuActivity) context).getAllNodes();
                    // The node is null when nothing matches. The RESOLVE_PLATE_MISMATCH, LOG and
                    // GRACE_TIME branches check for this; the other branches pass it on as is.
                    final ParkingTreeNode node = ParkingTreeNode.findNodeById(list, vpNodeId, deviceNodeId, null);

                    // Both counter types use the same dialog. The flag passed to showChangeCounter
                    // is true only for CHANGE_COUNTER_ADJUSTMENT.
                    if (Action.ActionType.CHANGE_COUNTER.equals(action.type) || Action.ActionType.CHANGE_COUNTER_ADJUSTMENT.equals(action.type)) {
                        final AlarmDetailsDialog dialog = new AlarmDetailsDialog(context, action.virtualParkingId, action.deviceId);
                        dialog.showChangeCounter(action, node, Action.ActionType.CHANGE_COUNTER_ADJUSTMENT.equals(action.type));
                        dialog.show();
                    } else if (Action.ActionType.EXTENDED_LOST_TICKET.equals(action.type)) {
                        final ParkingAction pAction = new ParkingAction();
                        // The lost-ticket extension is handed to ParkingAction with the user, the
                        // server address and the node, which may be null.
                        pAction.getWeeklyDistribution(user, serverAddress, (MenuActivity) context, node);
                    } else if (Action.ActionType.RESOLVE_PLATE_MISMATCH.equals(action.type)) {
                        if (node == null) {
                            ManageDialog.openGenericErrorDialog((Activity) context);
                            return true;
                        }
                        PlateCorrectionDialog plateCorrectionDialog = new PlateCorrectionDialog((MenuActivity) context, node, null, null, PlateCorrectionDialog.OpenFrom.MENU);
                        plateCorrectionDialog.show();
                    } else if (Action.ActionType.LOG.equals(action.type)) {

                        // The log dialog opens even when node is null. The check happens only when
                        // OK is pressed, and then the dialog is dismissed and the generic error is
                        // shown instead of sending.
                        final AddLogDialog dialog = new AddLogDialog((Activity) context, "", null, LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.popup_add_log_message_title)));

                        dialog.setOkListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {

                                if (node != null) {

                                    final String message = dialog.getReason();

                                    // The dialog stays disabled while the request is pending. Both
                                    // callbacks dismiss it and then open a localized success or
                                    // error message.
                                    dialog.enableView(false);

                                    final AddLogMessageRequest alRequest = new AddLogMessageRequest();
                                    alRequest.setManagementSystemId(node.getManagementSystemId());
                                    alRequest.setMessageText(message);
                                    // The virtual-parking id is parsed from the action's string,
                                    // not taken from the node. An empty or null id therefore makes
                                    // Long.valueOf throw here even when a node was found.
                                    alRequest.setVirtualParkingId(Long.valueOf(action.virtualParkingId));
                                    alRequest.setDeviceId(node.getDeviceId());

                                    ServicesFactory sf = new ServicesFactory();
                                    sf.getParkingService().sendLogMessage(alRequest, new JMSCallback<Response>() {
                                        @Override
                                        protected void onResponse(Response response) {
                                            dialog.dismiss();
                                            String value = LocalizationManager.getLocalizedValue(context, R.string.popup_add_log_message_sent_ok);
                                            ManageDialog.openDialog(value, context);
                                        }

                                        @Override
                                        protected void onErrorResponse(ErrorDetails details) {
                                            dialog.dismiss();
                                            String value = LocalizationManager.getLocalizedValue(context, R.string.popup_add_log_message_sent_error);
                                            ManageDialog.openDialog(value, context);
                                        }
                                    });
                                } else {
                                    dialog.dismiss();
                                    ManageDialog.openGenericErrorDialog((Activity) context);
                                }
                            }
                        });
                        dialog.show();
                    } else if (Action.ActionType.GRACE_TIME.equals(action.type)) {

                        if (node == null) {
                            ManageDialog.openGenericErrorDialog((Activity) context);
                            return true;
                        }

                        ServicesFactory sf = new ServicesFactory();
                        // The node id is sent as its decimal string. On success the returned items
                        // and the node id open GraceTimeDialog; on error only the generic error
                        // dialog is shown.
                        sf.getParkingService().getGraceTimeValues(node.getNodeId() + "", new JMSCallback<GraceTimeValuesResponse>() {

                            @Override
                            public void onResponse(GraceTimeValuesResponse response) {
                                GraceTimeDialog gtDialog = new GraceTimeDialog(node.getNodeId().longValue(), response.items, (Activity) context);
                                gtDialog.show();
                            }

                            @Override
                            public void onErrorResponse(ErrorDetails details) {
                                ManageDialog.openGenericErrorDialog((Activity) context);
                            }
                        });

                    } else if (Action.ActionType.EVENT_START.equals(action.type)) {
                        // Event start and stop dialogs get the raw string ids from the action, so
                        // they do not depend on the node lookup.
                        EventStartParkingDialog startAlert = new EventStartParkingDialog(context, action.virtualParkingId, action.deviceId);
                        startAlert.show();
                    } else if (Action.ActionType.EVENT_STOP.equals(action.type)) {
                        EventEndParkingDialog endAlert = new EventEndParkingDialog(context, action.virtualParkingId, action.deviceId);
                        endAlert.show();
                    } else {

                        // Every remaining action type first closes the sliding menu. ParkingAction
                        // then fetches the action's parameters and is handed a new
                        // AlarmDetailsDialog built for the action's ids.
                        MenuActivity.slidingMenu.showContent();

                        ParkingAction pAction = new ParkingAction();
                        pAction.getActionParameters(user, serverAddress, (Activity) context, action, new AlarmDetailsDialog(context, action.virtualParkingId, action.deviceId));

                    }

                }

                // This branch covers items such as the clear-all-alarms entry built below, whose
                // listener holds all of its behavior.
                if (item instanceof GenericMenuItem) {
                    GenericMenuItem gmItem = (GenericMenuItem) item;
                    gmItem.getListener().executeAction();
                }
                return true;

            }

        };

        // This lookup runs once, while the menu is built, and decides whether the alarms group is
        // added. The group is always added when deviceId is non-null; otherwise it is added only
        // when the node is a company or a parking.
        ParkingTreeNode pNode = ParkingTreeNode.findNodeById(((MenuActivity) context).getAllNodes(), vpId != null ? Long.valueOf(vpId) : null, deviceId != null ? Long.valueOf(deviceId) : null, null);

        if (deviceId != null || (pNode != null && pNode.isCompany()) || (pNode != null && pNode.isParking())) {
            GenericMenuItem.Listener clearAllAlarms = new GenericMenuItem.Listener() {

                @Override
                public void executeAction() {


                    // Title and message are localized when the entry is tapped, not when the menu
                    // is built.
                    String title = LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.alarms_clear_all_warning));
                    String message = LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.alarm_clear_all_alarms));

                    final ClearAllAlarmsDialog dialog = new ClearAllAlarmsDialog((Activity) context, title, null, message);
                    dialog.setOkListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // The node is looked up again at confirmation instead of reusing
                            // pNode, so the node list current at that moment is used. When nothing
                            // matches, the dialog is dismissed and the generic error is shown.
                            ParkingTreeNode node = ParkingTreeNode.findNodeById(((MenuActivity) context).getAllNodes(), vpId != null ? Long.valueOf(vpId) : null, deviceId != null ? Long.valueOf(deviceId) : null, null);

                            if (node != null) {
                                // The reason typed in the dialog is read before the dialog is
                                // disabled and passed with the node to clearAllAlarms, which also
                                // receives the dialog.
                                final String reason = dialog.getReason();
                                final ParkingAction action = new ParkingAction();

                                dialog.enableView(false);

                                action.clearAllAlarms((Activity) context, node, reason, dialog);
                            } else {
                                dialog.dismiss();
                                ManageDialog.openGenericErrorDialog((Activity) context);
                            }


                        }
                    });
                    ((FragmentSlideActivity) context).getSlidingMenu().toggle();
                    dialog.show();
                }
            };

            // The single clear-all entry reuses its localized label as the entry text.
            GenericMenuItem clearAllAlarmItem = new GenericMenuItem(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.alarm_clear_all_alarms)), clearAllAlarms);

            List<GenericMenuItem> genericMenuList = new LinkedList<GenericMenuItem>();
            genericMenuList.add(clearAllAlarmItem);

            // The alarms group is appended after the caller's groups. It has the actions logo icon
            // and the localized no-actions text.
            contextualMenuChildList.add(new ContextualMenuItem<GenericMenuItem>(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.alarm_alarms)), genericMenuList, R.drawable.logo_menu_actions, LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.action_no_actions))));

            // count is the index of the group after the current one. Example: for titles [A, B,
            // B], at A count becomes 1 and the next title is B, so nothing happens. At the first B
            // count becomes 2 and the next title is B, so count drops to 1 and index 1 is removed,
            // leaving [A, B]. The loop stops right after the removal, because continuing a
            // for-each over a list changed in place would throw ConcurrentModificationException,
            // so at most one group is removed per call.
            int count = 0;

            // drop the first of two adjacent groups sharing the same title
            for (ContextualMenuItem<?> item : contextualMenuChildList) {

                if ((++count < contextualMenuChildList.size())) {
                    ContextualMenuItem<?> next = contextualMenuChildList.get(count);

                    if (item.getTitle().compareTo(next.getTitle()) == 0) {
                        contextualMenuChildList.remove(--count);
                        break;
                    }
                }

            }


        }

        // This runs whether or not the alarms group was added. An empty list shows the empty-menu
        // text instead of the list.
        setContextualMenu(contextualMenuChildList, context, itemClick);

    }

    /**
     * Adds the action under the localized actions title to the adapter already on the menu's list
     * and refreshes the list. If there is no such adapter yet, the resulting exception is caught
     * and only logged.
     */
    public static void addCustomActions(Action action, MenuActivity menuActivity) {

        try {
            ExpandableListView expListView = menuActivity.menuView.findViewById(R.id.expandableListView1);
            ExpandableListViewAdapter adapter = (ExpandableListViewAdapter) expListView.getExpandableListAdapter();
            String actionActions = LocalizationManager.getLocalizedValue(menuActivity, menuActivity.getResources().getResourceName(R.string.action_actions));
            adapter.addAction(action, actionActions);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Timber.e(e);
        }


    }

    /**
     * context must be a FragmentSlideActivity whose menuView holds both the empty-text view and
     * the expandable list. In both branches that view becomes the sliding menu.
     */
    private static void setContextualMenu(List<ContextualMenuItem<?>> contextualMenuChildList, final Context context, ExpandableListView.OnChildClickListener itemClick) {
        FragmentSlideActivity activity = (FragmentSlideActivity) context;
        View menuView = activity.menuView;

        TextView text = menuView.findViewById(R.id.no_items_available_text);
        Timber.i("set contextual menu, menu items: %s", contextualMenuChildList.size());
        ExpandableListView expListView = menuView.findViewById(R.id.expandableListView1);
        if (!contextualMenuChildList.isEmpty()) {
            text.setVisibility(View.GONE);
            expListView.setVisibility(View.VISIBLE);
            ExpandableListViewAdapter expandableListViewAdapter = new ExpandableListViewAdapter(context, contextualMenuChildList);
            expListView.setAdapter(expandableListViewAdapter);

            // Consuming every group click stops groups from collapsing, so the groups expanded
            // below stay open.
            expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });
            int count = expandableListViewAdapter.getGroupCount();
            // i runs from 1 to count and expands group i - 1; with three groups, expandGroup
            // receives 0, 1 and 2.
            for (int i = 1; i <= count; i++)
                expListView.expandGroup(i - 1);
            setOnItemCliskListener(itemClick, expListView);
            activity.getSlidingMenu().setMenu(menuView);
        } else {
            Timber.i("set no menu items available");
            expListView.setVisibility(View.GONE);
            text.setVisibility(View.VISIBLE);
            text.setText(LocalizationManager.getLocalizedValue(context, "dashboard.left_menu_empty"));
            activity.getSlidingMenu().setMenu(menuView);
        }
    }

    /**
     * Acts only when the context is a MenuActivity that has a web view. The script calls the
     * page's prepareHook for message_manager's get_older_messages and passes the result, prefixed
     * with hook_monitoring_message_id_, to AndroidBridge.onData. Nothing is returned here.
     */
    public static void getOlderAlarms(Context activity) {
        if (activity instanceof MenuActivity) {
            MenuActivity menuActivity = (MenuActivity) activity;
            if (menuActivity.getWebView() != null) {
                Timber.i("javascript:AndroidBridge.onData('hook_monitoring_message_id_'+prepareHook('message_manager', 'get_older_messages', null))");
                menuActivity.getWebView().loadUrl("javascript:AndroidBridge.onData('hook_monitoring_message_id_'+prepareHook('message_manager', 'get_older_messages', null))");
            }
        }
    }
}
