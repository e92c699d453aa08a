/*
 * Builds the rows and sticky headers of a list of parking tree nodes, where each row is a
 * horizontal strip of device tiles. getView inflates a row for a position and fills it with either
 * one combined tile for a device-group node, whose icon is a mosaic of distinct device-type icons,
 * or one tile per device of the node. Tapping a tile opens node details and a long press opens an
 * actions dialog loaded from the server. getHeaderId and getCurrentHeaderNode decide grouping: a
 * node whose father is in nodesWithHeader sits under that father's header, otherwise under its own
 * id. Tap handlers and alarm badges cast the context to MenuActivity, whose alarm counter map
 * supplies the badge counts.
 */
package com.bririno.janus.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririno.janus.CounterView;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.ParkingAction;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.content.OnClickTile;
import com.bririno.janus.dialog.ActionsDialog;
import com.bririno.janus.model.Action;
import com.bririno.janus.model.Device;
import com.bririno.janus.model.DeviceTypeEnum;
import com.bririno.janus.model.NodeAlarmCounter;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.ResponseStatus;
import com.bririno.janus.monitoring.OccupancyUtils;
import com.bririno.janus.monitoring.Parking;
import com.bririno.janus.monitoring.nodedetails.ParkingNodeDetails;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import timber.log.Timber;

public class ParkingDeviceStickyListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    /**
     * Divisors applied to the screen size to size tablet tiles. They are fixed here from the
     * orientation at construction, so a landscape 1920x1200 screen gives 320x240 tiles and a
     * portrait 1200x1920 screen gives 300x240.
     */
    private float ITEM_WIDTH_DIVIDER;
    private float ITEM_HEIGHT_DIVIDER;
    final Context context;
    /**
     * Ids of nodes that get their own sticky header. Rows for these nodes hide their inline name
     * label because the header already shows it.
     */
    List<Long> nodesWithHeader;
    List<ParkingTreeNode> nodes;
    /**
     * Root of the shown tree. Its own row also hides the name label and, like headed nodes, lists
     * only its direct devices.
     */
    final ParkingTreeNode father;
    /**
     * Set to true in getView whenever a tile finds a high-priority count above zero; the shown
     * code never sets it back to false.
     */
    private boolean highPriorityFound = false;

    /**
     * Keeps the given list references as they are, so later changes to nodes by the caller or a
     * subclass show up in getCount and getView.
     */
    public ParkingDeviceStickyListAdapter(Context context, List<ParkingTreeNode> nodes, List<Long> nodesWithHeader, ParkingTreeNode father) {
        this.context = context;
        this.nodes = nodes;
        this.nodesWithHeader = nodesWithHeader;
        this.father = father;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ITEM_HEIGHT_DIVIDER = 5f;
            ITEM_WIDTH_DIVIDER = 6f;
        } else {
            ITEM_HEIGHT_DIVIDER = 8f;
            ITEM_WIDTH_DIVIDER = 4f;
        }
    }

    @Override
    public int getCount() {
        return nodes.size();
    }

    @Override
    public Object getItem(int position) {
        return this.nodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a node if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);

        // A new row is inflated on every call and convertView is not used, so each call rebuilds
        // all tiles of the row.
        View root = inflater.inflate(R.layout.parking_device_scrollview, parent, false);
        final LinearLayout layout = (LinearLayout) root.findViewById(R.id.parking_devices_container);

        Point screenDimensions = Utils.getScreenDimensions(context);
        TextView parkingText = (TextView) root.findViewById(R.id.parking_child_name);
        final ParkingTreeNode currentNode = nodes.get(position);
        // The inline name appears only for nodes that have no header of their own and are not the
        // root; a long press on it opens the same actions dialog as the tiles.
        if (!nodesWithHeader.contains(currentNode.id) && !Objects.equals(currentNode.id, father.id)) {
            parkingText.setVisibility(View.VISIBLE);
            parkingText.setText(currentNode.name);
            parkingText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    openActionsDialog(currentNode);
                    return true;
                }
            });
        } else {
            parkingText.setVisibility(View.GONE);
        }

        // A device group with a father is drawn as a single tile for the group. A group without a
        // father falls through to the per-device branch below.
        if (currentNode.getDeviceGroup() && currentNode.getFather() != null) {
            final List<Device> devices = currentNode.devices;
            // Size the tile depending on the device type and the screen dimensions
            final View deviceView = inflater.inflate(R.layout.parking_device_item, null);
            int width;
            LinearLayout.LayoutParams layoutItem;
            // Smartphones use a fixed 130dp square tile; tablets derive width and height from the
            // screen size and the orientation divisors. Both add a 5dp right margin between tiles.
            if (Utils.isSmartphone()) {
                width = (int) Utils.convertDpToPixels(context, 130);
                int margin = (int) Utils.convertDpToPixels(context, 5);
                layoutItem = new LinearLayout.LayoutParams(width, width);
                layoutItem.setMargins(0, 0, margin, 0);
                deviceView.setLayoutParams(layoutItem);
            } else {
                width = (int) (screenDimensions.x / ITEM_WIDTH_DIVIDER);
                int height = (int) (screenDimensions.y / ITEM_HEIGHT_DIVIDER);
                int margin = (int) Utils.convertDpToPixels(context, 5);
                layoutItem = new LinearLayout.LayoutParams(width, height);
                layoutItem.setMargins(0, 0, margin, 0);
                deviceView.setLayoutParams(layoutItem);
            }

            TextView deviceName = ((TextView) deviceView.findViewById(R.id.parking_device_name));
            deviceName.setText(currentNode.name);
            ImageView deviceIcon = ((ImageView) deviceView.findViewById(R.id.parking_device_icon));
            // Only the first device of each device type is kept, so three devices of one type and
            // one of another give a two-icon mosaic.
            deviceIcon.setImageDrawable(cretePuzzleDeviceGroupDrawable(context, distinct(devices)));
            deviceIcon.setColorFilter(context.getResources().getColor(R.color.white));
            deviceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the current fragment is already a ParkingNodeDetails, its tile function
                    // and footer icon are passed on; otherwise the parking defaults are used.
                    Fragment currentFragment = Utils.getCurrentFragment((MenuActivity) context);
                    OnClickTile.TileFunction tileFunction = OnClickTile.TileFunction.PARKING;
                    int footerIconHover = R.drawable.icon_parking_over;
                    if (currentFragment instanceof ParkingNodeDetails) {
                        ParkingNodeDetails parkingNodeDetails = (ParkingNodeDetails) currentFragment;
                        tileFunction = parkingNodeDetails.getTileFunction();
                        footerIconHover = parkingNodeDetails.getFooterIconHover();
                    }
                    new OccupancyUtils().openNodeDetails(currentNode, context, 0, tileFunction, footerIconHover, false);
                }
            });
            deviceView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    openActionsDialog(currentNode);
                    return true;
                }
            });

            TextView deviceAlertsView;
            View deviceAlertsContainer;
            // Stays 0 when the node has no counter key or the activity map has no entry for it,
            // which hides the badge below.
            Long highPriorityCount = 0L;
            String alarmCounterKey = currentNode.getAlarmCounterKey();
            if (alarmCounterKey != null) {
                NodeAlarmCounter alarmCounter = ((MenuActivity) context).getAlarmCountersDeviceMap().get(alarmCounterKey);
                if (alarmCounter != null && alarmCounter.highPriorityCount > 0) {
                    highPriorityCount = alarmCounter.highPriorityCount;
                    highPriorityFound = true;
                }
            }

            // Smartphones and portrait tiles use a text view inside a separate container;
            // landscape tablets use one view that is both container and text.
            if (Utils.isSmartphone() || Utils.getViewOrientation(deviceView) == Configuration.ORIENTATION_PORTRAIT) {
                deviceAlertsView = ((TextView) deviceView.findViewById(R.id.parking_device_alarms2));
                deviceAlertsContainer = deviceView.findViewById(R.id.parking_device_alarms_container);
            } else {
                deviceAlertsContainer = deviceView.findViewById(R.id.parking_device_alarms);
                deviceAlertsView = (TextView) deviceAlertsContainer;
            }

            if (highPriorityCount <= 0) {
                // INVISIBLE keeps the badge's space, so tiles with and without alarms keep the
                // same layout.
                deviceAlertsContainer.setVisibility(View.INVISIBLE);
            } else {
                // Counts above 99 are capped in the text: 150 shows "+99", 42 shows "42".
                deviceAlertsView.setText(highPriorityCount > 99 ? "+99" : highPriorityCount + "");
                if (highPriorityFound) {
                    deviceName.setBackgroundColor(context.getResources().getColor(R.color.color_button_red_pressed));
                    deviceView.findViewById(R.id.container).setBackgroundColor(context.getResources().getColor(R.color.color_button_red));
                }

                deviceAlertsContainer.setVisibility(View.VISIBLE);
            }

            layout.addView(deviceView, layoutItem);
        } else {
            List<Device> devices = new ArrayList<>();
            // The root and headed nodes list only their own direct devices; every other node
            // collects its devices through getDevices.
            if (Objects.equals(currentNode.id, father.id) || nodesWithHeader.contains(currentNode.id)) {
                // Is top level node
                if (!currentNode.devices.isEmpty()) {
                    devices = currentNode.devices;
                }
            } else {
                devices = currentNode.getDevices(currentNode, devices);
            }

            // Tiles are drawn when the node has direct devices or its father is not the root. A
            // node with no direct devices that is the root or sits directly under it gets a row
            // with no tiles.
            if (!currentNode.devices.isEmpty() || currentNode.getFather() != null && !Objects.equals(currentNode.getFather().id, father.id)) {
                for (final Device device : devices) {
                    // Setup the items component that will be added in scrollview
                    final View deviceView = inflater.inflate(R.layout.parking_device_item, null);
                    int width;
                    LinearLayout.LayoutParams layoutItem;

                    if (Utils.isSmartphone()) {
                        width = (int) Utils.convertDpToPixels(context, 130);
                        int margin = (int) Utils.convertDpToPixels(context, 5);
                        layoutItem = new LinearLayout.LayoutParams(width, width);
                        layoutItem.setMargins(0, 0, margin, 0);
                        deviceView.setLayoutParams(layoutItem);
                    } else {
                        width = (int) (screenDimensions.x / ITEM_WIDTH_DIVIDER);
                        int height = (int) (screenDimensions.y / ITEM_HEIGHT_DIVIDER);
                        int margin = (int) Utils.convertDpToPixels(context, 5);
                        layoutItem = new LinearLayout.LayoutParams(width, height);
                        layoutItem.setMargins(0, 0, margin, 0);
                        deviceView.setLayoutParams(layoutItem);
                    }

                    TextView deviceName = ((TextView) deviceView.findViewById(R.id.parking_device_name));
                    deviceName.setText(device.name);
                    ImageView deviceIcon = ((ImageView) deviceView.findViewById(R.id.parking_device_icon));
                    // A device whose drawable name resolves to 0 or -1 gets no icon here, unlike
                    // the group mosaic, which falls back to device_generic.
                    int resId = Utils.getResourceId(ParkingTreeNode.getDrawableResource(device), "drawable", context.getPackageName(), context);
                    if (resId == -1 || resId == 0) deviceIcon.setImageDrawable(null);
                    else {
                        deviceIcon.setImageDrawable(context.getResources().getDrawable(resId));
                        deviceIcon.setColorFilter(context.getResources().getColor(R.color.white));
                    }
                    deviceView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Fragment currentFragment = Utils.getCurrentFragment((MenuActivity) context);
                            OnClickTile.TileFunction tileFunction = OnClickTile.TileFunction.PARKING;
                            int footerIconHover = R.drawable.icon_parking_over;
                            if (currentFragment instanceof ParkingNodeDetails) {
                                ParkingNodeDetails parkingNodeDetails = (ParkingNodeDetails) currentFragment;
                                tileFunction = parkingNodeDetails.getTileFunction();
                                footerIconHover = parkingNodeDetails.getFooterIconHover();
                            }
                            // Each tap wraps the device in a new ParkingTreeNode with currentNode
                            // as father, so the details screen opens for that single device.
                            new OccupancyUtils().openNodeDetails(new ParkingTreeNode(device, currentNode), context, 0, tileFunction, footerIconHover, false);
                        }
                    });

                    deviceView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            openActionsDialog(new ParkingTreeNode(device, currentNode));
                            return true;
                        }
                    });

                    TextView deviceAlertsView;
                    View deviceAlertsContainer;
                    Long highPriorityCount = 0L;

                    // A device node is built with currentNode as its father only to derive the
                    // alarm counter key that this device uses in the activity's counter map.
                    ParkingTreeNode node = new ParkingTreeNode(device);
                    node.setFather(currentNode);
                    String alarmCounterKey = node.getAlarmCounterKey();
                    if (alarmCounterKey != null) {
                        NodeAlarmCounter alarmCounter = ((MenuActivity) context).getAlarmCountersDeviceMap().get(alarmCounterKey);
                        if (alarmCounter != null && alarmCounter.highPriorityCount > 0) {
                            highPriorityCount = alarmCounter.highPriorityCount;
                            highPriorityFound = true;
                        }
                    }

                    if (Utils.isSmartphone() || Utils.getViewOrientation(deviceView) == Configuration.ORIENTATION_PORTRAIT) {
                        deviceAlertsView = ((TextView) deviceView.findViewById(R.id.parking_device_alarms2));
                        deviceAlertsContainer = deviceView.findViewById(R.id.parking_device_alarms_container);
                    } else {
                        deviceAlertsContainer = deviceView.findViewById(R.id.parking_device_alarms);
                        deviceAlertsView = (TextView) deviceAlertsContainer;
                    }

                    if (highPriorityCount <= 0) {
                        deviceAlertsContainer.setVisibility(View.INVISIBLE);
                    } else {
                        deviceAlertsView.setText(highPriorityCount > 99 ? "+99" : highPriorityCount + "");
                        if (highPriorityFound) {
                            deviceName.setBackgroundColor(context.getResources().getColor(R.color.color_button_red_pressed));
                            deviceView.findViewById(R.id.container).setBackgroundColor(context.getResources().getColor(R.color.color_button_red));
                        }

                        deviceAlertsContainer.setVisibility(View.VISIBLE);
                    }

                    layout.addView(deviceView, layoutItem);
                }
            }
        }
        return root;
    }

    /**
     * Returns null for an empty list, which leaves the group tile without an icon. Otherwise it
     * paints the device icons into one bitmap grid of at most three columns and two rows, so any
     * icon after the sixth is decoded but not drawn.
     */
    private Drawable cretePuzzleDeviceGroupDrawable(Context context, List<Device> devices) {
        if (!devices.isEmpty()) {
            Bitmap[] bitmaps = new Bitmap[devices.size()];
            int i = 0;
            for (Device device : devices) {
                int resId = Utils.getResourceId(ParkingTreeNode.getDrawableResource(device), "drawable", context.getPackageName(), context);
                if (resId == -1 || resId == 0) {
                    resId = R.drawable.device_generic;
                }
                bitmaps[i++] = drawableToBitmap(context.getResources().getDrawable(resId));
            }
            // One icon gives a 1x1 grid, three give 3x1, and four to six give 3x2.
            int width_divider = Math.min(bitmaps.length, 3);
            int height_divider = bitmaps.length < 4 ? 1 : 2;

            // The canvas is sized from the first icon with 10% extra per extra column or row for
            // spacing. Four 48x48 icons give 48*3*1.2 = 172 by 48*2*1.1 = 105, and the icons are
            // drawn at x = 0, 57, 114 and y = 0, 52.
            int w = (int) (bitmaps[0].getWidth() * width_divider * (1 + (width_divider - 1) / 10f));
            int h = (int) (bitmaps[0].getHeight() * height_divider * (1 + (height_divider - 1) / 10f));
            Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            for (int x = 0; x < height_divider; x++) {
                for (int y = 0; y < width_divider; y++) {
                    // Rows always step by three icons. Grids narrower than three columns have only
                    // one row, so this stride is only used for a second row when the first row is
                    // full.
                    int idx = x * 3 + y;
                    if (idx < bitmaps.length) {
                        canvas.drawBitmap(bitmaps[idx], (w * y / width_divider), (h * x / height_divider), paint);
                    } else {
                        // Once the icons run out, the rest of the last row stays transparent.
                        break;
                    }
                }
            }

            Drawable deviceIcon = new BitmapDrawable(context.getResources(), result);
            return deviceIcon;
        } else {
            return null;
        }
    }

    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is painted onto a new bitmap
     * at its intrinsic size, which must be positive because Bitmap.createBitmap rejects zero or
     * negative sizes.
     */
    private static Bitmap drawableToBitmap(Drawable d) {
        if (d instanceof BitmapDrawable) {
            return ((BitmapDrawable) d).getBitmap();
        }

        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);
        return bitmap;
    }

    /**
     * Keeps the first device of each deviceTypeId in input order. For example, types 3, 5, 3, 7
     * keep the devices at indexes 0, 1 and 3.
     */
    private List<Device> distinct(List<Device> devices) {
        List<Integer> uniqueDevices = new ArrayList<>();
        List<Device> distinct = new ArrayList<>();
        for (Device d : devices) {
            DeviceTypeEnum deviceType = DeviceTypeEnum.generic_device;
            int deviceTypeId = d.deviceTypeId;
            if (!uniqueDevices.contains(deviceTypeId)) {
                uniqueDevices.add(deviceTypeId);
                distinct.add(d);
            }
        }
        return distinct;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Positions whose header node is not in nodesWithHeader still get a view, but an empty
        // one, so only headed groups show a visible header.
        if (!nodesWithHeader.contains(getHeaderId(position))) return new View(context);

        View headerView = LayoutInflater.from(context).inflate(R.layout.alarms_icons, parent, false);
        headerView.findViewById(R.id.alarms_icons_counters).setBackgroundColor(Color.TRANSPARENT);
        TextView headerTitle = (TextView) headerView.findViewById(R.id.header_title);
        headerTitle.setBackgroundColor(Color.TRANSPARENT);

        headerView.setBackgroundResource(R.drawable.alarms_container_border_below);
        headerView.setVisibility(View.VISIBLE);
        // Uses the same node that getHeaderId picks, so the title and counters match the group the
        // row is in.
        final ParkingTreeNode currentNode = getCurrentHeaderNode(nodes.get(position));
        headerTitle.setText(currentNode.name);
        headerTitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                openActionsDialog(currentNode);
                return true;
            }
        });

        OccupancyUtils.setAlarmCounters(headerView, context, currentNode);
        ((CounterView) headerView.findViewById(R.id.counter_view)).setNode(currentNode);
        return headerView;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows whose father is headed share the father's id. For example, children 11 and 12 of
        // headed node 10 both return 10 and stay under one header, while any other row is its own
        // group. Only one level of fathers is checked.
        ParkingTreeNode currentHeaderNode = getCurrentHeaderNode(nodes.get(position));
        return currentHeaderNode.id;
    }

    public ParkingTreeNode getCurrentHeaderNode(ParkingTreeNode node) {
        if (node.getFather() == null || !nodesWithHeader.contains(node.getFather().id)) {
            return node;
        }
        return node.getFather();
    }

    /**
     * Looks first for the node itself, then for the first row whose father has the node's id, then
     * falls back to 0. For example, a headed node that has no row of its own maps to the row of
     * its first child.
     */
    public int getPositionFromItem(ParkingTreeNode node) {
        int nodePosition = nodes.indexOf(node);
        if (nodePosition == -1) {
            boolean found = false;
            for (int i = 0; i < nodes.size() && !found; i++) {
                if (nodes.get(i).getFather() != null && Objects.equals(nodes.get(i).getFather().id, node.id)) {
                    nodePosition = i;
                    found = true;
                }
            }
            if (!found) {
                nodePosition = 0;
            }
        }
        return nodePosition;
    }

    /**
     * For a device node, the device's virtualParkingId replaces the node id as the parking id and
     * the device id is sent as well. For any other node, only the node id is sent and deviceId
     * stays null.
     */
    private void openActionsDialog(final ParkingTreeNode node) {
        String serverUrl = Utils.getServerUrl(context);
        String token = Utils.getToken(context);
        ParkingAction parkingAction = new ParkingAction();
        String parkingId = node.getId() + "";
        String deviceId;
        if (node.getDevice() != null) {
            deviceId = node.getDevice().id + "";
            parkingId = node.getDevice().virtualParkingId + "";
        } else {
            deviceId = null;
        }
        // The callback ignores its response argument and instead parses each string that
        // getAlarmDetails has placed into this list, which is passed as the last argument below.
        final List<String> alarms = new ArrayList<>();
        ParkingAction.Listener alarmsListener = new ParkingAction.Listener() {
            @Override
            public void onActionSuccess(JSONObject response) {
                try {
                    // If the list is empty, no dialog is shown.
                    if (alarms == null || alarms.isEmpty()) return;
                    List<Action> actions = new ArrayList<>();
                    for (String strResponse : alarms) {
                        JSONObject jsonObject = new JSONObject(strResponse);
                        JSONArray jsonArray;
                        Gson gson = new Gson();
                        ResponseStatus status = gson.fromJson(strResponse, ResponseStatus.class);
                        // Only responses whose status name equals "ok", ignoring case, add
                        // actions, including the extra local ones. If none are ok, the dialog
                        // still opens with an empty list.
                        if (status.getStatus().name().equalsIgnoreCase("ok")) {
                            jsonArray = jsonObject.getJSONArray("items");
                            List<Action> actionList = new ArrayList<>();
                            // Parking.actions is a static list that is cleared for each ok
                            // response, so after several responses it holds only the server
                            // actions of the last one.
                            Parking.actions.clear();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject itemsJsonObject = jsonArray.getJSONObject(i);
                                JSONObject actionJson = itemsJsonObject.getJSONObject("action");
                                Action action = gson.fromJson(actionJson.toString(), Action.class);
                                // Server actions are tagged with the ids of this node so the
                                // dialog can run them against the right parking and device.
                                if (node.getDevice() != null) {
                                    action.virtualParkingId = node.getDevice().virtualParkingId + "";
                                    action.deviceId = node.getId() + "";
                                } else {
                                    action.virtualParkingId = node.getId() + "";
                                }
                                Parking.actions.add(action);
                                actionList.add(action);
                                actions.add(action);
                            }

                            // The clear-all action is offered only for device nodes, with the same
                            // ids as the server actions.
                            if (node.getDevice() != null) {
                                Action clearAll = new Action();
                                clearAll.type = Action.ActionType.CLEAR_ALL_ALARMS;
                                clearAll.virtualParkingId = node.getDevice().virtualParkingId + "";
                                clearAll.deviceId = node.getId() + "";
                                clearAll.name = LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.alarm_clear_all_alarms));
                                actionList.add(clearAll);
                                actions.add(clearAll);
                            }
                            // Extended lost ticket is added only when the node has the feature
                            // enabled and the Utils.isNewVersion check passes. Non-device nodes
                            // get an empty device id.
                            if (node != null && node.getExtendedLostTicketEnabled() && Utils.isNewVersion(context, "1.0.30")) {
                                Action action = new Action();
                                action.name = LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.action_extended_lost_ticket));
                                action.deviceId = node.getDevice() == null ? "" : node.id + "";
                                action.virtualParkingId = node.getDevice() == null ? node.id + "" : node.getDevice().virtualParkingId + "";
                                action.type = Action.ActionType.EXTENDED_LOST_TICKET;
                                actionList.add(action);
                                actions.add(action);
                            }
                            if (node.getGraceTimeEnabled()) {
                                Action action = new Action();
                                action.name = LocalizationManager.getLocalizedValue(context, R.string.action_grace_time);
                                action.deviceId = node.getDevice() == null ? "" : node.id + "";
                                action.virtualParkingId = node.getDevice() == null ? node.id + "" : node.getDevice().virtualParkingId + "";
                                action.type = Action.ActionType.GRACE_TIME;
                                actionList.add(action);
                                actions.add(action);
                            }
                        }
                    }
                    // Built from all responses together, so several ok responses open a single
                    // dialog that holds all their actions.
                    new ActionsDialog(context, actions, node).show();
                } catch (Exception e) {
                    // Any parse or JSON failure is logged and no dialog opens.
                    Timber.i(e);
                }
            }

            @Override
            public void onActionError(String responseString) {
            }
        };
        // The context is cast to Activity here, so this adapter must be created with an Activity
        // context for long presses to work.
        parkingAction.getAlarmDetails(token, serverUrl, (Activity) context, parkingId, deviceId, null, null, null, node.managementSystemId, alarmsListener, alarms);
    }


}
