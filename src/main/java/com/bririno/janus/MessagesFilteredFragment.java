/*
 * Shows the alarm messages of one priority, either for a single parking node or across every
 * monitoring root. onCreate reads the node, a fallback counter key and the priority from the
 * arguments bundle, and onCreateView builds the screen through create and then fills the
 * contextual action menu for the node. create inflates the layout, applies the footer defaults and
 * calls setListView. setListView gathers, orders and filters the messages on the UI thread and
 * feeds them to a reused adapter. Changing the priority with setPriority takes effect only on the
 * next setListView call.
 */
package com.bririno.janus;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bririno.janus.actions.ParkingAction;
import com.bririno.janus.adapters.MessagesAdapter;
import com.bririno.janus.content.ContextualMenuItems;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.content.MenuItemType;
import com.bririno.janus.content.OnClickTile;
import com.bririno.janus.content.Tile;
import com.bririno.janus.model.Message;
import com.bririno.janus.model.MessagePriority;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.monitoring.Monitoring;
import com.bririno.janus.monitoring.MonitoringSuper;
import com.bririno.janus.monitoring.MonitoringUtils;
import com.bririno.janus.monitoring.OccupancyUtils;
import com.faac.jms.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MessagesFilteredFragment extends MonitoringSuper {

	public static final String NODE = "node";
	public static final String NODE_KEY = "node_key";
	public static final String PRIORITY = "priority";

	private OnClickTile.TileFunction tileFunction;
	private int footerIconHover = -1;
    private ParkingTreeNode node;
	private MessagePriority priority;
	private MessagesAdapter adapter;
	private String nodeKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		// requireNonNull throws if the fragment was started without arguments. Without a node, the
		// alarm counter key must come from the NODE_KEY argument instead.
		node = (ParkingTreeNode) Objects.requireNonNull(arguments).getSerializable(NODE);
		if (node != null)
			nodeKey = node.getAlarmCounterKey();
		else
			nodeKey = arguments.getString(NODE_KEY);
		priority = (MessagePriority) arguments.getSerializable(PRIORITY);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Retaining the instance keeps node, priority and adapter across configuration changes, so
		// the adapter branch in setListView reuses the existing adapter.
		setRetainInstance(true);
		create(inflater);
		ContextualMenuItems contextualMenuItems = new ContextualMenuItems(getActivity());
		contextualMenuItems.delegate(MenuItemType.ACTIONS, node);
		if (node != null) {
			// With no management properties yet, ParkingAction is asked for them along with the
			// menu items. Otherwise the menu is set directly: a device node passes its own id and
			// its device's virtualParkingId, and a node without a device passes null and its own
			// id.
			if (node.getMsProperties() == null || node.getMsProperties().isEmpty()) {
				new ParkingAction().getManagementSettings(Utils.getToken(Objects.requireNonNull(getActivity())),
						Utils.getServerUrl(getActivity()),
						getActivity(), node, contextualMenuItems.getItems(), null);
			} else
				MonitoringUtils.setContextualMenu(contextualMenuItems.getItems(), getActivity(), node.getDevice() != null ? node.id+"" : null, node.getDevice() != null ? node.getDevice().virtualParkingId+"" : node.id+"");

		}
		return relativeLayout;
	}

	@Override
	protected void create(LayoutInflater inflater) {
		relativeLayout = (ViewGroup) inflater.inflate(R.layout.messages_filtered, null);
		// Defaults are applied only when no setter ran earlier; -1 marks an unset hover icon.
		if(tileFunction == null)
			tileFunction = OnClickTile.TileFunction.MONITORING;
		if(footerIconHover == -1)
			footerIconHover = R.drawable.icon_monitor_over;
		Data.loadProperties(getActivity());

		TextView nodeTextView = relativeLayout.findViewById(R.id.node_name);
		if (node != null) {
			nodeTextView.setVisibility(View.VISIBLE);
			nodeTextView.setText(node.name);
		}
		else
			nodeTextView.setVisibility(View.GONE);
		setListView();
		String title = LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), LocalizationManager.DASHBOARD_MONITORING);
		addFooter(tilesList, relativeLayout, this, title, R.color.footer_monitoring_title, R.color.footer_monitoring, R.drawable.arrow_footer_monitoring);
		setFooterTile();
		// The status bar title is looked up by the resource name of the string, which matches how
		// the int overload of getLocalizedValue builds its key.
		String title_bar = LocalizationManager.getLocalizedValue(getActivity(), getResources().getResourceName(R.string.alarm_alarms));
		modifyStatusBar(title_bar);
		showBackButton();
	}


	@Override
	protected void setFooterTile() {
		for (Tile tile : tilesList) {
			ImageButton button = addFooterTile(relativeLayout, this, tile);
			// The tile of this fragment's function shows the hover icon, and every other tile gets
			// its click behaviour from chooseFunction.
			if(tile.getFunction().equals(tileFunction))
				button.setImageDrawable(Objects.requireNonNull(getActivity()).getResources().getDrawable(footerIconHover));
			else
				OnClickTile.chooseFunction(tile.getFunction(), tilesList, button);
		}
	}

	void setListView() {

		Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
			@Override
			public void run() {

				PullToRefreshListView list_nodes = relativeLayout.findViewById(R.id.node_details_messages_listview);
				list_nodes.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				ListView listAlarmsView = list_nodes.getRefreshableView();

				List<Message> messages = new ArrayList<>();
				// A node supplies its own messages. Without one, the messages of all roots are
				// merged into the empty list.
				if(node!=null)
					messages = node.getAllMessages();
				else {
					for (ParkingTreeNode root : Monitoring.getRoots((MenuActivity) Objects.requireNonNull(getActivity()))) {
						messages.addAll(root.getAllMessages(root));
					}
				}

				// Ordering happens before filtering, so the filtered list keeps the order that
				// orderList produced.
				List<Message> list = filterMessages(ParkingTreeNode.orderList(messages));


				// The adapter is created once. Later calls attach it to the freshly inflated list
				// view again and swap in the new messages.
				if(adapter == null){
					adapter = new MessagesAdapter(getActivity(), list, MessagesAdapter.MessagesType.ALARM);
					listAlarmsView.setAdapter(adapter);
				}else {
					listAlarmsView.setAdapter(adapter);
					adapter.setMessages(list);
					adapter.notifyDataSetChanged();
				}

				View noItemsAvailable = relativeLayout.findViewById(R.id.no_items_available);

				// The empty text is set only when there is nothing to show, and its wording
				// depends on whether the websocket is connected.
				if(list.isEmpty()) {
					setNoMessagesAvailable();
					noItemsAvailable.setVisibility(View.VISIBLE);
				} else
					noItemsAvailable.setVisibility(View.GONE);

				OccupancyUtils.setAlarmCounters(relativeLayout, getActivity(), node, nodeKey);

			}
		});

	}

	private void setNoMessagesAvailable() {
		TextView noItemsAvailable = relativeLayout.findViewById(R.id.no_items_available);
		if(MenuActivity.isWebsocketConnected)
			noItemsAvailable.setText(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), LocalizationManager.GENERIC_NO_ITEMS));
		else noItemsAvailable.setText(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), LocalizationManager.GENERIC_NO_ITEMS_NOT_CONNECTED));
	}

	private List<Message> filterMessages(List<Message> messages) {
		List<Message> filtered = new ArrayList<>();

		for (Message message : messages) {
			// If no priority was given, equals(null) is false for every message and the list ends
			// up empty.
			if (message.priority.equals(priority)) {
				filtered.add(message);
			}
		}

		return filtered;
	}

    @Override
    public ParkingTreeNode getCurrentNode() {
        return node;
    }

	/**
	 * Only stores the value; the displayed list is not refiltered here.
	 */
	public void setPriority(MessagePriority priority) {
		this.priority = priority;
	}

	@Override
	public OnClickTile.TileFunction getTileFunction() {
		return tileFunction;
	}

	@Override
	public void setTileFunction(OnClickTile.TileFunction tileFunction) {
		this.tileFunction = tileFunction;
	}

	@Override
	public int getFooterIconHover() {
		return footerIconHover;
	}

	@Override
	public void setFooterIconHover(int footerIconHover) {
		this.footerIconHover = footerIconHover;
	}
}
