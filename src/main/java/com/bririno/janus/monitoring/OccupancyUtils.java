/*
 * Builds occupancy counters for a parking tree node, opens a detail screen for a node, and sends
 * requests to the activity's embedded web view. Counters of one type are gathered from the node,
 * and setCounter merges them into a single counter that callers join into lists. openNodeDetails
 * first stores setFullPath, which the fragment builders then read. It swaps the content fragment,
 * asks for videos, messages and alarms, and then fetches actual images asynchronously to refresh
 * the screen. The static helpers build JSON payloads and run javascript: URLs that pass
 * prepareHook results to AndroidBridge.onData.
 */
package com.bririno.janus.monitoring;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import com.bririno.janus.CounterView;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.ParkingAction;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.content.OnClickTile;
import com.bririno.janus.model.ActualImage;
import com.bririno.janus.model.Counter;
import com.bririno.janus.model.CounterType;
import com.bririno.janus.model.Device;
import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.model.Message;
import com.bririno.janus.model.MessagePriority;
import com.bririno.janus.model.NodeAlarmCounter;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.monitoring.nodedetails.OccupancyNodeDetails;
import com.bririno.janus.monitoring.nodedetails.ParkingNodeDetails;
import com.bririno.janus.services.JMSCallback;
import com.bririno.janus.services.ServicesFactory;
import com.bririno.janus.services.parking.response.ActualImagesResponse;
import com.bririno.janus.services.parking.response.CustomActionLimitResponse;
import com.faac.jms.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class OccupancyUtils {

    /**
     * Overwritten by every openNodeDetails call before openNode or openOccupancyNodeDetails copies
     * it into the new fragment, so the latest call decides the value.
     */
    private boolean setFullPath = true;
    /**
     * Two placeholders: the action (observe or unobserve) and the URL-encoded JSON payload, which
     * ends up inside a single-quoted JavaScript string.
     */
    private static final String PREPARE_HOOK_JOURNAL = "prepareHook('journal_manager', '%s', '%s')";
    /**
     * One placeholder: the URL-encoded journal request JSON with its id and from paging fields.
     */
    private static final String PREPARE_HOOK_REQUEST_JOURNAL ="prepareHook('journal_manager', 'get_journal_for_observed_entity', '%s')";
    /**
     * Two placeholders: subscribe or unsubscribe, then the URL-encoded status payload built by
     * getJsonSubscribeStatus.
     */
    private static final String PREPARE_HOOK_SUBSCRIBE_STATUS = "prepareHook('device_real_time_status_client', '%s','%s')";


    /**
     * Subtracted from the display height in pixels when the view pager has no measured height, so
     * a 1920-pixel-tall display gives a details height of 1770.
     */
    private static final int HEIGHT = 150;

    /**
     * Collects every TOTAL_OCCUPANCY counter the node reports into a fresh list and merges them
     * with setCounter. The display name is looked up by the resource's full name rather than its
     * text. Returns null when the node yields no counter of that type.
     */
    public Counter getTotalOccupancyCounter(ParkingTreeNode node, Context context) {
        List<Counter> counters = new ArrayList<>();
        node.getCounters(node, counters, CounterType.TOTAL_OCCUPANCY);
        return setCounter(counters, LocalizationManager.getLocalizedValue(context,
                context.getResources().getResourceName(R.string.counter_total_occupancy)), CounterType.TOTAL_OCCUPANCY);
    }

    /**
     * Uses the same collect-then-merge pattern as the total counter, only for
     * SINGLESTAY_OCCUPANCY. The result is null when nothing matches.
     */
    private Counter getSinglestayOccupancyCounter(ParkingTreeNode node, Context context) {
        List<Counter> counters = new ArrayList<>();
        node.getCounters(node, counters, CounterType.SINGLESTAY_OCCUPANCY);
        return setCounter(counters, LocalizationManager.getLocalizedValue(context,
                context.getResources().getResourceName(R.string.counter_singlestay_occupancy)), CounterType.SINGLESTAY_OCCUPANCY);
    }

    /**
     * Merged SUBSCRIPTION_OCCUPANCY counter, or null. getOtherCounters adds it after the generic
     * types.
     */
    private Counter getSubscriptionCounter(ParkingTreeNode node, Context context) {
        List<Counter> counters = new ArrayList<>();
        node.getCounters(node, counters, CounterType.SUBSCRIPTION_OCCUPANCY);
        return setCounter(counters, LocalizationManager.getLocalizedValue(context,
                context.getResources().getResourceName(R.string.counter_subscription_occupancy)), CounterType.SUBSCRIPTION_OCCUPANCY);
    }

    /**
     * Merged RESERVED_PLACE_OCCUPANCY counter, or null.
     */
    private Counter getReservedPlaceCounter(ParkingTreeNode node, Context context) {
        List<Counter> counters = new ArrayList<>();
        node.getCounters(node, counters, CounterType.RESERVED_PLACE_OCCUPANCY);
        return setCounter(counters, LocalizationManager.getLocalizedValue(context,
                context.getResources().getResourceName(R.string.counter_reserved_place_occupancy)), CounterType.RESERVED_PLACE_OCCUPANCY);
    }

    /**
     * Merged UNRESERVED_PLACE_OCCUPANCY counter, or null.
     */
    private Counter getUnreservedPlaceCounter(ParkingTreeNode node, Context context) {
        List<Counter> counters = new ArrayList<>();
        node.getCounters(node, counters, CounterType.UNRESERVED_PLACE_OCCUPANCY);
        return setCounter(counters, LocalizationManager.getLocalizedValue(context,
                context.getResources().getResourceName(R.string.counter_unreserved_place_occupancy)), CounterType.UNRESERVED_PLACE_OCCUPANCY);
    }

    /**
     * Merges counters of one type into a new Counter. While none is calculated by JMS, limits and
     * actual values are summed: (limit 10, actual 4) and (limit 20, actual 5) give limit 30,
     * actual 9. From the first JMS counter onward, each counter's values replace the totals, so
     * the last counter in the list wins. For example, [(10,4,no), (20,5,JMS), (30,6,no)] ends as
     * limit 30, actual 6, flagged JMS.
     */
    private Counter setCounter(List<Counter> counters, String name, CounterType type) {
        Counter counter = null;
        int actualValue = 0;
        Integer limitValue = 0;
        boolean calculatedByJms = false;

        // Once a counter calculated by JMS is found its values are taken as they are, otherwise values are summed
        for (Counter temp : counters) {

            // The flag latches: once any counter is JMS-calculated, later non-JMS counters no
            // longer switch back to summing.
            if (!calculatedByJms) {
                calculatedByJms = temp.calculatedByJms;
            }

            // The values are copied as-is, so limitValue can become null here, and getOccupancy
            // handles that case.
            if (calculatedByJms) {
                limitValue = temp.limitValue;
                actualValue = temp.actualValue;
            } else {
                // A summed counter with a null limit contributes neither its limit nor its actual
                // value, so partial data cannot skew the ratio.
                if (temp.limitValue != null) {
                    limitValue += temp.limitValue;
                    actualValue += temp.actualValue;
                }
            }
        }

        // An empty input gives null, and callers drop that through addCounter.
        if (counters.size() != 0) {
            // The two branches build the same counter; only the JMS branch sets calculatedByJms,
            // leaving it at the default otherwise.
            if (calculatedByJms) {
                counter = new Counter();
                counter.type = type;
                counter.name = name;
                counter.actualValue = actualValue;
                counter.limitValue = limitValue;
                counter.calculatedByJms = calculatedByJms;
            } else {
                counter = new Counter();
                counter.type = type;
                counter.name = name;
                counter.actualValue = actualValue;
                counter.limitValue = limitValue;
            }
        }

        return counter;
    }

    /**
     * Puts the total counter first and the singlestay counter second, skipping either when absent,
     * so the list holds zero to two entries.
     */
    private List<Counter> getAllOccupancyCounters(ParkingTreeNode node, Context context) {

        List<Counter> counters = new ArrayList<>();
        addCounter(counters, getTotalOccupancyCounter(node, context));
        addCounter(counters, getSinglestayOccupancyCounter(node, context));

        return counters;
    }

    /**
     * Walks every CounterType except the six handled elsewhere, in enum order, and appends that
     * type's raw counters unmerged. It then appends the merged subscription, reserved and
     * unreserved counters. Last come the counters of type NOT_SPECIFIED from the node's
     * no-argument getCounters list.
     */
    private List<Counter> getOtherCounters(ParkingTreeNode node, Context context) {

        List<Counter> counters = new ArrayList<>();

        for (CounterType counterType : CounterType.values()) {
            if (!counterType.equals(CounterType.TOTAL_OCCUPANCY) && !counterType.equals(CounterType.SINGLESTAY_OCCUPANCY) && !counterType.equals(CounterType.SUBSCRIPTION_OCCUPANCY) && !counterType.equals(CounterType.NOT_SPECIFIED) && !counterType.equals(CounterType.RESERVED_PLACE_OCCUPANCY) && !counterType.equals(CounterType.UNRESERVED_PLACE_OCCUPANCY)) {
                List<Counter> counters2 = new ArrayList<>();
                node.getCounters(node, counters2, counterType);

                setCounter(counters2, counterType.name(), counterType);
                counters.addAll(counters2);
            }
        }

        addCounter(counters, getSubscriptionCounter(node, context));
        addCounter(counters, getReservedPlaceCounter(node, context));
        addCounter(counters, getUnreservedPlaceCounter(node, context));

        // These are appended one by one rather than merged, so several unspecified counters stay
        // separate entries.
        List<Counter> counterList = node.getCounters();
        for (Counter counter : counterList) {
            if (CounterType.NOT_SPECIFIED.equals(counter.type)) {
                counters.add(counter);
            }
        }

        return counters;

    }

    /**
     * Percentage of actual over limit, rounded to the nearest integer: actual 45 and limit 120
     * give 4500 / 120.0 = 37.5, which rounds to 38. It returns 0 when there is no total counter,
     * and can exceed 100 when actual is above limit.
     */
    public int getOccupancy(ParkingTreeNode node, Context context) {
        Counter counter = getTotalOccupancyCounter(node, context);

        int occupancy = 0;

        if (counter != null) {

            // A null limit falls back to the actual value, so such a counter reads 100 whenever
            // its actual value is non-zero.
            double limit = counter.limitValue == null ? counter.actualValue : counter.limitValue;
            // A zero limit divides by 1 to avoid dividing by zero, so actual 3 with limit 0
            // returns 300.
            limit = limit == 0 ? 1 : limit;

            occupancy = (int) Math.round((counter.actualValue * 100) / limit);
        }

        return occupancy;
    }

    /**
     * Drops the null that setCounter returns for an empty list, so result lists never hold null
     * entries.
     */
    private void addCounter(List<Counter> counters, Counter counter) {
        if (counter != null) {
            counters.add(counter);
        }
    }

    /**
     * Defaults occupancy to false, so the plain ParkingNodeDetails screen opens.
     */
    public void openNodeDetails(ParkingTreeNode node, Context context, int currentPage, OnClickTile.TileFunction tileFunction, int footerIconHover, boolean setFullPath) {
        openNodeDetails(node, context, currentPage, tileFunction, footerIconHover, setFullPath, false);
    }

    /**
     * The context must be a MenuActivity, because it is cast both to that type and to Activity.
     * The steps run in order: store setFullPath, replace the content fragment, request videos,
     * send message and alarm requests to the web view, then start the asynchronous image check. A
     * node without a device is treated as a virtual parking.
     */
    public void openNodeDetails(final ParkingTreeNode node, Context context, int currentPage, OnClickTile.TileFunction tileFunction, int footerIconHover, boolean setFullPath, boolean occupancy) {
        this.setFullPath = setFullPath;
        String serviceUrl = Utils.getServerUrl(context);
        String token = Utils.getToken(context);
        boolean isVirtualParking = false;

        String nodeId = node.id + "";

        Device device = node.getDevice();
        if (device == null) {
            isVirtualParking = true;
        }
        if (!occupancy) {
            openNode(node, (MenuActivity) context, tileFunction, footerIconHover);
        } else {
            openOccupancyNodeDetails(node, (MenuActivity) context, tileFunction, footerIconHover);
        }
        new ParkingAction().getVideos(serviceUrl, token, nodeId, isVirtualParking, (Activity) context, node, currentPage);

        // The payload carries either deviceId or virtualParkingId, never both, with null paging
        // fields, for example {"deviceId":7,"from":null,"id":null}. shouldSetVirtualParking picks
        // the matching virtual-parking or device hooks.
        JSONObject json = new JSONObject();
        boolean shouldSetVirtualParking = true;
        try {
            if (node.getDevice() != null) {
                json.put(DEVICE, node.getDevice().id);
                shouldSetVirtualParking = false;
            } else {
                json.put(VP, node.id);
            }

            json.put("from", JSONObject.NULL);
            json.put("id", JSONObject.NULL);

            // Messages are requested before alarms. Both do nothing unless the context is a
            // MenuActivity with a web view.
            OccupancyUtils.getAllMessages(json, shouldSetVirtualParking, context);
            OccupancyUtils.getAlarmsMessages(json, shouldSetVirtualParking, context);

        } catch (JSONException e) {
            // JSON and encoding failures are only logged, and the image requests below still run.
            Timber.e(e, "Error creating json");
        } catch (UnsupportedEncodingException e) {
            Timber.e(e, "Error encoding json");
        }

        ServicesFactory servicesFactory = new ServicesFactory();
        // Asks the parking service whether actual image management is enabled for this node id,
        // treating a null flag as disabled. When it is enabled, images are fetched by virtual
        // parking for a node with an id but no device id, and by device id otherwise.
        servicesFactory.getParkingService().getActualImagesCanAdd(String.valueOf(node.id), new JMSCallback<CustomActionLimitResponse>() {
            @Override
            protected void onResponse(CustomActionLimitResponse response) {
                if (response.item.getCustomActionLimit().getHasActualImageManagement() != null && response.item.getCustomActionLimit().getHasActualImageManagement()) {
                    if(node.getDeviceId()== null && node.id != null){
                        ServicesFactory servicesFactory = new ServicesFactory();
                        servicesFactory.getParkingService().getActualImagesByVirtualParking(String.valueOf(node.id), new JMSCallback<ActualImagesResponse>() {
                            @Override
                            protected void onResponse(ActualImagesResponse response) {
                                ArrayList<ActualImage> actualImages = new ArrayList<>();
                                // Each response item is copied into a new ActualImage with its
                                // Base64 data, image type and management flag.
                                for (int i = 0; i < response.items.size(); i++) {
                                    ActualImage actualImage = new ActualImage();
                                    actualImage.setBase64String(response.items.get(i).getActualImage().getBase64String());
                                    // Maps the response's image type onto ActualImage's type by
                                    // constant name. Any other value leaves the new image's type
                                    // unset.
                                    switch (response.items.get(i).getActualImage().getCarImageType()) {
                                        case LICENSE_PLATE:
                                            actualImage.setCarImageType(ActualImage.CarImageType.LICENSE_PLATE);
                                            break;
                                        case WHOLE_CAR:
                                            actualImage.setCarImageType(ActualImage.CarImageType.WHOLE_CAR);
                                            break;
                                    }
                                    actualImage.setHasActualImageManagement(response.items.get(i).getActualImage().getHasActualImageManagement());
                                    actualImages.add(actualImage);
                                }
                                // The node's image list is replaced before the screen refresh so
                                // the refreshed fragment reads the new list.
                                node.setActualImages(actualImages);
                                updateFragmentImages(context, node);
                            }

                            @Override
                            protected void onErrorResponse(ErrorDetails error) {
                                // On failure the error is only logged and the node's previous
                                // images stay in place.
                                Timber.e(error.message);
                            }
                        });
                    }else if(node.getDeviceId()!= null){

                        ServicesFactory servicesFactory = new ServicesFactory();
                        // Same conversion as the virtual parking branch, but keyed by the node's
                        // device id.
                        servicesFactory.getParkingService().getActualImagesByDeviceId(String.valueOf(node.getDeviceId()), new JMSCallback<ActualImagesResponse>() {
                            @Override
                            protected void onResponse(ActualImagesResponse response) {
                                ArrayList<ActualImage> actualImages = new ArrayList<>();
                                for (int i = 0; i < response.items.size(); i++) {
                                    ActualImage actualImage = new ActualImage();
                                    actualImage.setBase64String(response.items.get(i).getActualImage().getBase64String());
                                    switch (response.items.get(i).getActualImage().getCarImageType()) {
                                        case LICENSE_PLATE:
                                            actualImage.setCarImageType(ActualImage.CarImageType.LICENSE_PLATE);
                                            break;
                                        case WHOLE_CAR:
                                            actualImage.setCarImageType(ActualImage.CarImageType.WHOLE_CAR);
                                            break;
                                    }
                                    actualImage.setHasActualImageManagement(response.items.get(i).getActualImage().getHasActualImageManagement());
                                    actualImages.add(actualImage);
                                }
                                node.setActualImages(actualImages);
                                updateFragmentImages(context, node);
                            }

                            @Override
                            protected void onErrorResponse(ErrorDetails error) {
                                Timber.e(error.message);
                            }
                        });
                    }
                }
            }

            @Override
            protected void onErrorResponse(ErrorDetails error) {
                // When the permission check fails, no image request is made.
                Timber.e(error.message);
            }
        });
    }

    /**
     * If the visible fragment is a ParkingNodeDetails, its images are updated in place. Otherwise
     * details are reopened through a new instance, with page 0, setFullPath false and the plain
     * details screen. The PARKING tile and icon are used when the visible fragment is NewParking,
     * and OCCUPANCY otherwise.
     */
    private void updateFragmentImages(Context context, ParkingTreeNode node) {
        Fragment currentFragment = Utils.getCurrentFragment((MenuActivity) context);
        if (currentFragment instanceof ParkingNodeDetails) {
            ((ParkingNodeDetails) currentFragment).updateImages(node);
        } else {
            OnClickTile.TileFunction fun = OnClickTile.TileFunction.OCCUPANCY;
            int footerIcon = R.drawable.icon_occupancy_over;
            if (currentFragment instanceof NewParking) {
                fun = OnClickTile.TileFunction.PARKING;
                footerIcon = R.drawable.icon_parking_over;
            }
            new OccupancyUtils().openNodeDetails(node, context, 0, fun, footerIcon, false, false);
        }
    }

    /**
     * Builds a ParkingNodeDetails for the node and chooses its From value from the visible
     * fragment. It takes the details height from the view pager or the display, then replaces the
     * content area. The visible fragment must exist and have a view, or requireNonNull throws.
     */
    private void openNode(ParkingTreeNode node, MenuActivity context, OnClickTile.TileFunction tileFunction, int footerIconHover) {

        Timber.d("open details");
        ParkingNodeDetails pnd = new ParkingNodeDetails();
        pnd.setNode(node);
        pnd.setTileFunction(tileFunction);
        pnd.setSetFullPath(setFullPath);
        pnd.setFooterIconHover(footerIconHover);
        Fragment currentFragment = Utils.getCurrentFragment(context);


        // The From checks run in sequence, so a later matching check overrides an earlier one.
        if (currentFragment instanceof Monitoring) {
            pnd.setFrom(ParkingNodeDetails.From.MONITORING);
        }


        if (currentFragment instanceof NewParking) {
            pnd.setFrom(ParkingNodeDetails.From.PARKING);
        }

        // Only a MonitoringSuper supplies a tiles list. Any other fragment leaves the tiles list
        // as it was.
        if (currentFragment instanceof MonitoringSuper) {
            MonitoringSuper monitoringSuper = (MonitoringSuper) currentFragment;
            pnd.setTilesList(monitoringSuper.getTilesList());
        } else {
            // This overrides any MONITORING set above, so MONITORING survives only when the
            // visible fragment is also a MonitoringSuper.
            pnd.setFrom(ParkingNodeDetails.From.PARKING);
        }

        // findViewById gives null when the layout has no pager, and the height is 0 before layout;
        // both fall back to the display size.
        View fragmentView = Objects.requireNonNull(currentFragment.getView()).findViewById(R.id.occupancy_view_pager);
        if (fragmentView != null && fragmentView.getHeight() > 0) {
            pnd.height = fragmentView.getHeight();
        } else {
            Display display = Objects.requireNonNull(currentFragment.getActivity()).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            pnd.height = size.y - HEIGHT;
        }

        // Adding to the back stack lets Back return to the previous fragment. commit schedules the
        // replacement and does not run it immediately.
        FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content, pnd);
        Timber.d("details type: %s", currentFragment.getClass().getCanonicalName());
        ft.addToBackStack(null);
        ft.commit();

    }

    /**
     * Mirrors openNode but opens an OccupancyNodeDetails. The tiles list and height are written
     * through the ParkingNodeDetails class rather than through pnd, so they are class-level values
     * shared beyond this fragment. Unlike openNode, a non-MonitoringSuper fragment still gets
     * MonitoringSuper's class-level tiles list.
     */
    private void openOccupancyNodeDetails(ParkingTreeNode node, MenuActivity context, OnClickTile.TileFunction tileFunction, int footerIconHover) {

        Timber.d("open details");
        OccupancyNodeDetails pnd = new OccupancyNodeDetails();
        pnd.setNode(node);
        pnd.setTileFunction(tileFunction);
        pnd.setSetFullPath(setFullPath);
        pnd.setFooterIconHover(footerIconHover);
        Fragment currentFragment = Utils.getCurrentFragment(context);

        if (currentFragment instanceof Monitoring) {
            pnd.setFrom(ParkingNodeDetails.From.MONITORING);
        }

        if (currentFragment instanceof NewParking) {
            pnd.setFrom(ParkingNodeDetails.From.PARKING);
        }

        if (currentFragment instanceof MonitoringSuper) {
            MonitoringSuper monitoringSuper = (MonitoringSuper) currentFragment;
            ParkingNodeDetails.setTilesList(monitoringSuper.getTilesList());
        } else {
            pnd.setFrom(ParkingNodeDetails.From.PARKING);
            ParkingNodeDetails.setTilesList(MonitoringSuper.getTilesList());
        }

        View fragmentView = Objects.requireNonNull(currentFragment.getView()).findViewById(R.id.occupancy_view_pager);
        if (fragmentView != null && fragmentView.getHeight() > 0) {
            ParkingNodeDetails.height = fragmentView.getHeight();
        } else {
            Display display = Objects.requireNonNull(currentFragment.getActivity()).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            ParkingNodeDetails.height = size.y - HEIGHT;
        }

        FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content, pnd);
        Timber.d("details type: %s", currentFragment.getClass().getCanonicalName());
        ft.addToBackStack(null);
        ft.commit();

    }

    /**
     * JSON keys shared by the message, journal and status payloads.
     */
    private static final String VP = "virtualParkingId";
    private static final String DEVICE = "deviceId";
    private static final String MANAGEMENT_SYSTEM_ID = "managementSystemId";

    /**
     * Returns the smallest timestamp in the list; timestamps [500, 300, 300] give 300. An empty
     * list returns Long.MAX_VALUE.
     */
    public static Long getOlderMessage(List<Message> messages) {
        Long olderMessage = Long.MAX_VALUE;
        for (int i = 0; i < messages.size(); i++) {
            Message message = messages.get(i);
            if (message.timestamp <= olderMessage) {
                olderMessage = message.timestamp;
            }
        }

        return olderMessage;
    }

    /**
     * Returns the id of the oldest message, and on equal timestamps the last one in the list wins
     * because of <=. For (id 1, 500), (id 2, 300), (id 3, 300) it returns 3. An empty list returns
     * 0.
     */
    public static Long getOlderMessageId(List<Message> messages) {
        Long olderMessage = 0L;
        Long timestamp = Long.MAX_VALUE;
        for (int i = 0; i < messages.size(); i++) {
            Message message = messages.get(i);
            if (message.timestamp <= timestamp) {
                timestamp = message.timestamp;
                olderMessage = message.id;
            }
        }

        return olderMessage;
    }

    /**
     * The subscribe and unsubscribe actions go to the status hook, and the observe and unobserve
     * actions go to the journal hook.
     */
    private static final String SUBSCRIBE_STATUS = "subscribe";
    private static final String UNSUBSCRIBE_STATUS = "unsubscribe";
    private static final String SUBSCRIBE = "observe";
    private static final String UNSUBSCRIBE = "unobserve";

    /**
     * Does nothing unless the context is a MenuActivity with a web view. The JSON is URL-encoded
     * so its quotes and braces cannot end the single-quoted JavaScript literal. In the script,
     * 'hook_message_id_' is concatenated with prepareHook's return value to form the argument
     * passed to onData.
     */
    public static void getAllMessages(JSONObject json, boolean shouldSetVirtualParking, Context context) throws UnsupportedEncodingException {
        if (context instanceof MenuActivity) {
            if (((MenuActivity) context).getWebView() != null) {
                if (shouldSetVirtualParking) {
                    Timber.i("javascript:AndroidBridge.onData('hook_message_id_" + "prepareHook('message_manager', 'get_virtual_parking_messages', '" + URLEncoder.encode(json.toString(), "UTF-8") + "')')");
                    ((MenuActivity) context).getWebView().loadUrl("javascript:AndroidBridge.onData('hook_message_id_'+" + "prepareHook('message_manager', 'get_virtual_parking_messages', '" + URLEncoder.encode(json.toString(), "UTF-8") + "'))");
                } else {
                    Timber.i("javascript:AndroidBridge.onData(prepareHook('message_manager', 'get_device_messages', '" + URLEncoder.encode(json.toString(), "UTF-8") + "'))");
                    ((MenuActivity) context).getWebView().loadUrl("javascript:AndroidBridge.onData('hook_message_id_'+"+"prepareHook('message_manager', 'get_device_messages', '" + URLEncoder.encode(json.toString(), "UTF-8") + "'))");
                }
            }
        }
    }
    /**
     * Same flow as getAllMessages, but it calls the alarm hooks and uses the 'hook_alarms_id_'
     * prefix.
     */
    public static void getAlarmsMessages(JSONObject json, boolean shouldSetVirtualParking, Context context) throws UnsupportedEncodingException {
        if (context instanceof MenuActivity) {
            if (((MenuActivity) context).getWebView() != null) {

                if (shouldSetVirtualParking) {
                    Timber.i("javascript:AndroidBridge.onData(hook_alarms_id_" + "prepareHook'('message_manager', 'get_virtual_parking_alarms', '" + URLEncoder.encode(json.toString(), "UTF-8") + "'))");
                    ((MenuActivity) context).getWebView().loadUrl("javascript:AndroidBridge.onData('hook_alarms_id_'+"+"prepareHook('message_manager', 'get_virtual_parking_alarms', '" + URLEncoder.encode(json.toString(), "UTF-8") + "'))");
                } else {
                    Timber.i("javascript:AndroidBridge.onData(prepareHook('message_manager', 'get_device_alarms', '" + URLEncoder.encode(json.toString(), "UTF-8") + "'))");
                    ((MenuActivity) context).getWebView().loadUrl("javascript:AndroidBridge.onData('hook_alarms_id_'+"+"prepareHook('message_manager', 'get_device_alarms', '" + URLEncoder.encode(json.toString(), "UTF-8") + "'))");
                }
            }
        }
    }


    /**
     * Counts messages whose priority is exactly LOW. Messages with a null priority are skipped, so
     * the three priority counts together can be fewer than the list size.
     */
    public static int countLowPriorityMessages(List<Message> messageList) {
        int counter = 0;

        for (Message message : messageList) {
            if (message.priority != null) {
                if (message.priority.equals(MessagePriority.LOW)) {
                    counter++;
                }
            }
        }
        return counter;
    }

    /**
     * Counts NORMAL-priority messages and skips null priorities.
     */
    public static int countNormalPriorityMessages(List<Message> messageList) {
        int counter = 0;

        for (Message message : messageList) {
            if (message.priority != null) {
                if (message.priority.equals(MessagePriority.NORMAL)) {
                    counter++;
                }
            }
        }
        return counter;
    }

    /**
     * Counts HIGH-priority messages and skips null priorities.
     */
    public static int countHighPriorityMessages(List<Message> messageList) {
        int counter = 0;

        for (Message message : messageList) {
            if (message.priority != null) {
                if (message.priority.equals(MessagePriority.HIGH)) {
                    counter++;
                }
            }
        }
        return counter;
    }

    /**
     * Sends an observe request for the node's journal, with a payload from getJson, through the
     * 'journal_subscribed_hook_' callback prefix. It needs a MenuActivity with a web view, and an
     * encoding failure is only logged.
     */
    public static void subscribeForJournal(ParkingTreeNode node, Context context) {
        if (context instanceof MenuActivity) {
            if (((MenuActivity) context).getWebView() != null) {
                try {
                    JSONObject json = getJson(node);
                    // The log fills the template's placeholders with the unencoded JSON, while the
                    // loaded URL below carries the encoded form.
                    Timber.i("json: " + json + " callback: javascript:AndroidBridge.onData('journal_subscribed_hook_'+" + PREPARE_HOOK_JOURNAL, SUBSCRIBE, json.toString());

                    ((MenuActivity) context).getWebView().loadUrl("javascript:AndroidBridge.onData('journal_subscribed_hook_'+" + String.format(PREPARE_HOOK_JOURNAL, SUBSCRIBE, URLEncoder.encode(json.toString(), "UTF-8")) + ")");
                } catch (UnsupportedEncodingException e) {
                    Timber.e(e, "Error subscribing for journals");
                }

            }
        }

    }

    /**
     * Counterpart of subscribeForJournal: it sends unobserve with the same payload and uses the
     * 'journal_unsubscribed_hook_' prefix.
     */
    public static void unsubscribeJournal(ParkingTreeNode node, Context context) {
        if (context instanceof MenuActivity) {
            if (((MenuActivity) context).getWebView() != null) {
                try {
                    JSONObject json = getJson(node);
                    Timber.i("json: " + json + " callback: javascript:AndroidBridge.onData('journal_unsubscribed_hook_'+" + PREPARE_HOOK_JOURNAL, UNSUBSCRIBE, json.toString());
                    if (((MenuActivity) context).getWebView() != null) {
                        ((MenuActivity) context).getWebView().loadUrl("javascript:AndroidBridge.onData('journal_unsubscribed_hook_'+" + String.format(PREPARE_HOOK_JOURNAL, UNSUBSCRIBE, URLEncoder.encode(json.toString(), "UTF-8")) + ")");
                    }
                } catch (UnsupportedEncodingException e) {
                    Timber.e(e, "Error subscribing for journals");
                }
            }
        }
    }

    /**
     * Asks for journal entries with optional paging, where null id or from becomes JSON null, for
     * example {"id":42,"from":null}. There is no type or null check here, so the context must be a
     * MenuActivity whose web view is present.
     */
    public static void requestJournals(ParkingTreeNode node, Context context, Long messageId, Long from ) {
        JSONObject json = new JSONObject();
        try {

            if (messageId == null){
                json.put("id", JSONObject.NULL);
            }else{
                json.put("id", messageId);
            }
            if (from == null){
                json.put("from", JSONObject.NULL);
            }else{
                json.put("from", from);
            }

            Timber.i("json: " + json + " callback: javascript:AndroidBridge.onData('hook_journals_id_'+" + PREPARE_HOOK_REQUEST_JOURNAL, json.toString());
            ((MenuActivity) context).getWebView().loadUrl("javascript:AndroidBridge.onData('hook_journals_id_'+" + String.format(PREPARE_HOOK_REQUEST_JOURNAL, URLEncoder.encode(json.toString(), "UTF-8")) + ")");

        } catch (JSONException e) {
            Timber.e(e, "Error creating json");
        } catch (UnsupportedEncodingException e) {
            Timber.e(e, "Error requesting for journals");

        }
    }

    /**
     * For a device node the payload holds the parent's id as the virtual parking and the device
     * id, so the parent must not be null. A virtual parking node sends its own id with a null
     * device. On a JSONException a partly filled object is returned.
     */
    private static JSONObject getJson(ParkingTreeNode node) {
        JSONObject json = new JSONObject();
        try {
            if (node.getDevice() != null) {
                json.put(VP, node.getFather().id);
                json.put(DEVICE, node.getDevice().id);
            } else {
                json.put(VP, node.id);
                json.put(DEVICE, JSONObject.NULL);
            }
        } catch (JSONException e) {
            Timber.e(e, "Error creating json");
        }
        return json;
    }
    /**
     * Same as getJson, plus managementSystemId taken from the same node that supplies the virtual
     * parking id.
     */
    private static JSONObject getJsonSubscribeStatus(ParkingTreeNode node) {
        JSONObject json = new JSONObject();
        try {
            if (node.getDevice() != null) {
                json.put(VP, node.getFather().id);
                json.put(DEVICE, node.getDevice().id);
                json.put(MANAGEMENT_SYSTEM_ID, node.getFather().managementSystemId);
            } else {
                json.put(VP, node.id);
                json.put(DEVICE, JSONObject.NULL);
                json.put(MANAGEMENT_SYSTEM_ID, node.managementSystemId);
            }
        } catch (JSONException e) {
            Timber.e(e, "Error creating json");
        }
        return json;
    }

    /**
     * Subscribes to the node's real-time device status with the 'status_subscribe_hook_' callback
     * prefix. It needs a MenuActivity with a web view.
     */
    @SuppressLint("StringFormatInTimber")
    public static void subscribeForStatus(ParkingTreeNode node, Context context) {
        if (context instanceof MenuActivity) {
            if (((MenuActivity) context).getWebView() != null) {
                try {
                    JSONObject json = getJsonSubscribeStatus(node);
                    Timber.i("subscribe status node: " + node.name +" json: " + json.toString());
                    Timber.i("json: " + json + " callback: javascript:AndroidBridge.onData('status_subscribe_hook_'+" + PREPARE_HOOK_SUBSCRIBE_STATUS, SUBSCRIBE_STATUS, json.toString());
                    ((MenuActivity) context).getWebView().loadUrl("javascript:AndroidBridge.onData('status_subscribe_hook_'+" + String.format(PREPARE_HOOK_SUBSCRIBE_STATUS, SUBSCRIBE_STATUS, URLEncoder.encode(json.toString(), "UTF-8")) + ")");
                } catch (UnsupportedEncodingException e) {
                    Timber.e(e, "Error subscribing for journals");
                }

            }
        }
    }

    /**
     * Sends unsubscribe with the same status payload. Here prepareHook's result is passed to
     * onData directly, with no string prefix.
     */
    public static void unsubscribeForStatus(ParkingTreeNode node, Context context) {
        if (context instanceof MenuActivity) {
            if (((MenuActivity) context).getWebView() != null) {
                try {
                    JSONObject json = getJsonSubscribeStatus(node);
                    Timber.i("unsubscribe status node: " + node.name +" json: " + json.toString());
                    Timber.i("json: " + json + " callback: javascript:AndroidBridge.onData(" + PREPARE_HOOK_SUBSCRIBE_STATUS, UNSUBSCRIBE_STATUS, URLEncoder.encode(json.toString(), "UTF-8"));
                    ((MenuActivity) context).getWebView().loadUrl("javascript:AndroidBridge.onData(" + String.format(PREPARE_HOOK_SUBSCRIBE_STATUS, UNSUBSCRIBE_STATUS, URLEncoder.encode(json.toString(), "UTF-8")) + ")");
                } catch (UnsupportedEncodingException e) {
                    Timber.e(e, "Error subscribing for journals");
                }
            }
        }
    }

    /**
     * Uses the node's own alarm counter key, so the node must not be null here.
     */
    public static void setAlarmCounters(View view, Context context, ParkingTreeNode node) {
        setAlarmCounters(view, context, node, node.getAlarmCounterKey());

    }

    /**
     * Fills the low, normal and high alarm text views from the activity's counter maps, then gives
     * the node to the view's CounterView if the view has one. A null key or a missing map entry
     * leaves the text views untouched.
     */
    public static void setAlarmCounters(View view, Context context, ParkingTreeNode node, String alarmCounterKey) {
        String lowPriorityCount;
        String mediumPriorityCount;
        String highPriorityCount;
        NodeAlarmCounter nodeAlarmCounter;

        if (alarmCounterKey != null) {


            // Only this branch accepts a null node. Nodes without a device read the node map, and
            // device nodes read the device map.
            if (node == null || node.getDevice() == null) {
                nodeAlarmCounter = ((MenuActivity) context).getAlarmCountersNodeMap().get(alarmCounterKey);
            } else {
                nodeAlarmCounter = ((MenuActivity) context).getAlarmCountersDeviceMap().get(alarmCounterKey);
            }

            if (nodeAlarmCounter != null) {
                // Caps each count for display: 150 becomes "+99", while 99 stays "99".
                lowPriorityCount = nodeAlarmCounter.lowPriorityCount > 99 ? "+99" : "" + nodeAlarmCounter.lowPriorityCount;
                mediumPriorityCount = nodeAlarmCounter.mediumPriorityCount > 99 ? "+99" : "" + nodeAlarmCounter.mediumPriorityCount;
                highPriorityCount = nodeAlarmCounter.highPriorityCount > 99 ? "+99" : "" + nodeAlarmCounter.highPriorityCount;
                ((TextView) view.findViewById(R.id.low_priority)).setText(lowPriorityCount);
                ((TextView) view.findViewById(R.id.normal_priority)).setText(mediumPriorityCount);
                ((TextView) view.findViewById(R.id.high_priority)).setText(highPriorityCount);
            }

        }
        // Runs even when the key is null. Any exception while setting the header is logged rather
        // than thrown.
        try {
            CounterView mHeader = view.findViewById(R.id.counter_view);
            if (mHeader != null) {
                mHeader.setNode(node);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Returns the total and singlestay counters first, followed by every other counter in
     * getOtherCounters order.
     */
    public static List<Counter> getCounters(ParkingTreeNode node, Activity context) {
        OccupancyUtils occupancyUtils = new OccupancyUtils();
        List<Counter> allOccupancyCounters = occupancyUtils.getAllOccupancyCounters(node, context);
        allOccupancyCounters.addAll(occupancyUtils.getOtherCounters(node, context));
        return allOccupancyCounters;

    }
    /**
     * Like getCounters but without the total counter, so the list starts with singlestay when it
     * exists.
     */
    public List<Counter> getOccupancyDetailsCounters(ParkingTreeNode node, Activity context) {
        OccupancyUtils occupancyUtils = new OccupancyUtils();
        List<Counter> counters = new ArrayList<>();
        addCounter(counters, getSinglestayOccupancyCounter(node, context));
        counters.addAll(occupancyUtils.getOtherCounters(node, context));
        return counters;
    }


}
