/*
 * Shows parking nodes as markers on a Google map and, when a marker's info window is tapped, swaps
 * the map for that parking's plan image with its devices and their alarm priorities drawn on it.
 * create builds the view and picks map or plan from isMapVisible; on the map path addMarkers fills
 * markerToParkingTreeNode, which the info-window listener reads to find the tapped node. That
 * listener fires two GeoAction requests, and showMapImage waits for both the image and the device
 * list before initMapImage draws the plan and requests alarms. onBackButton returns to the map and
 * rebuilds the markers, and isMapVisible, rotateMap, devices and managementSystemId are written to
 * the saved state so a recreated fragment reopens the same view.
 */
package com.bririno.janus.monitoring;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.GeoAction;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.content.OnClickTile;
import com.bririno.janus.content.Tile;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.model.DeviceMapping;
import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.services.JMSCallback;
import com.bririno.janus.services.ServicesFactory;
import com.bririno.janus.services.alarm.request.AlarmGeoLocationRequest;
import com.bririno.janus.services.alarm.response.AlarmGeoLocation;
import com.bririno.janus.services.alarm.response.AlarmGeoLocationMessage;
import com.bririno.janus.services.alarm.response.AlarmGeoLocationResponse;
import com.faac.jms.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class GeoFragment extends MonitoringSuper{

    public static final String TAG = "geoFragment";

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreateView.
     */
    private static final String DEVICES_LIST = "DEVICES_LIST";
    private static final String IS_MAP_VISIBLE = "IS_MAP_VISIBLE";
    private static final String ROTATE_MAP = "ROTATE_MAP";
    private static final String MANAGEMENT_SYSTEM_ID = "MANAGEMENT_SYSTEM_ID";


    private View view;
    private GoogleMap map;

    static final LatLng KIEL = new LatLng(53.551, 9.993);
    static final LatLng HAMBURG = new LatLng(53.558, 9.927);

    private View googleMapContainer;
    private final List<ParkingTreeNode> nodes = new ArrayList<>();
    /**
     * Filled by addMarkers and read by the info-window listener to find the tapped node; cleared
     * in onBackButton, because map.clear drops the old markers and new Marker objects are created.
     */
    private final Map<Marker, ParkingTreeNode> markerToParkingTreeNode = new HashMap<>();

    private ImageView parkingMapImage;
    private RelativeLayout parkingMapImageContainer;
    /**
     * Null until getParkMap succeeds; reset to null together with devices before each new pair of
     * requests, so showMapImage cannot pair a new device list with the previous parking's image.
     */
    private Bitmap parkingImage;
    private List<DeviceMapping> devices;
    private Resources resources;
    private FragmentActivity activity;

    private boolean isMapVisible = true;
    /**
     * Toggled by the rotate button on phones, set from the image's aspect ratio on arrival, and
     * forced to false on tablets by initMapImage.
     */
    private boolean rotateMap;
    /**
     * Management system id of the parking whose plan is shown; used as the only msId in the alarm
     * request.
     */
    private long managementSystemId;

    /**
     * One-shot guard so repeated device taps open node details only once; re-armed in onResume.
     */
    private boolean go = true;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // The fragment is retained across configuration changes. The saved-state bundle below
        // restores the same fields, all but the plan image, when the fragment is recreated instead.
        setRetainInstance(true);

        // Default is to rotate on phones and not on tablets; a saved state overrides it below.
        rotateMap = !Utils.isTablet(getActivity());

        if(savedInstanceState != null){
            // onSaveInstanceState always writes both booleans, so unboxing these casts always has
            // a value. Devices may still come back null if no parking was opened. The plan image
            // is too large for a saved state: only the retained instance keeps it.
            isMapVisible = (boolean) savedInstanceState.getSerializable(IS_MAP_VISIBLE);
            devices = (List<DeviceMapping>) savedInstanceState.getSerializable(DEVICES_LIST);
            rotateMap = (boolean) savedInstanceState.getSerializable(ROTATE_MAP);
            managementSystemId = savedInstanceState.getLong(MANAGEMENT_SYSTEM_ID);
        }

        // create assigns the inflated layout to view, which is what gets returned.
        create(inflater);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from the node details screen allows a device tap to open details again.
        go = true;
    }

    @Override
    protected void create(LayoutInflater inflater){
        view = inflater.inflate(R.layout.geo_view,null);
        fragmentBackbutton = true;
        activity = getActivity();

        Button rotateButton = (Button) view.findViewById(R.id.rotate_button);
        // Only phones get the rotate button; on tablets initMapImage forces rotateMap to false
        // anyway.
        if(Utils.isTablet(getActivity())){
            rotateButton.setVisibility(View.GONE);
        }else{
            rotateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Redraws the plan with the current image and devices in the other
                    // orientation.
                    rotateMap = !rotateMap;
                    initMapImage();
                }
            });
        }

        modifyStatusBar(LocalizationManager.getLocalizedValue(activity, "dashboard.geo"));

        final TextView mapNotAvailable = (TextView) view.findViewById(R.id.map_not_available);
        mapNotAvailable.setText(LocalizationManager.getLocalizedValue(activity, "map.not.available"));

        googleMapContainer = view.findViewById(R.id.map_fragment_container);
        parkingMapImageContainer = (RelativeLayout) view.findViewById(R.id.parkingMapImageContainer);

        RelativeLayout parkingMapImageContainerProvaSotto = (RelativeLayout)view.findViewById(R.id.parkingMapImageContainerProvaSotto);

        // Logs each touch and returns false, so the event is not consumed and still reaches the
        // views that handle it.
        parkingMapImageContainerProvaSotto.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Timber.i("-----%s", event);
             return false;
            }
        });
        parkingMapImage = (ImageView)view.findViewById(R.id.parkingMapImage);

        resources = getResources();

        FragmentManager fMana = getChildFragmentManager();
        // The map fragment is looked up in the child fragment manager; if it or its map is
        // missing, map stays null and the "map not available" text is shown instead.
        SupportMapFragment mapFragment = (SupportMapFragment) fMana.findFragmentById(R.id.map);
        if(mapFragment != null){
            map  = mapFragment.getMap();
        }

        // True on first creation; false only when the plan was showing before recreation.
        if(isMapVisible){
            hideBackButton();
            if(map != null){
                googleMapContainer.setVisibility(View.VISIBLE);
                mapNotAvailable.setVisibility(View.GONE);

                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                map.setMyLocationEnabled(false);

                map.getUiSettings().setAllGesturesEnabled(true);
                map.getUiSettings().setCompassEnabled(true);
                map.getUiSettings().setZoomControlsEnabled(true);

                addMarkers();
            }else{
                googleMapContainer.setVisibility(View.GONE);
                mapNotAvailable.setVisibility(View.VISIBLE);
            }
        }else{
            // Redraws the plan; the image survives only through the retained instance, since it is
            // not in the saved state.
            initMapImage();
            googleMapContainer.setVisibility(View.GONE);
            parkingMapImageContainer.setVisibility(View.VISIBLE);
        }

        // The listener is set whenever a map exists, even while the plan is showing, so markers
        // work again after back.
        if(map != null) {
            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    ParkingTreeNode ptn = markerToParkingTreeNode.get(marker);
                    if (ptn != null) {
                        GeoAction.Listener listener = new GeoAction.Listener() {

                            @Override
                            public void onActionError(String message) {
                                ManageDialog.openDialog(message, getActivity());
                                Timber.i("GeoFragment.onActionError");
                            }

                            @Override
                            public void onParkingMapImageSuccess(Bitmap map) {
                                parkingImage = map;
                                // A landscape image rotates, e.g. 1200x800 gives true and 800x1200
                                // gives false; initMapImage still forces false on tablets.
                                rotateMap = parkingImage.getWidth() > parkingImage.getHeight();
                                showMapImage();

                            }

                            @Override
                            public void onParkingMapDevicesSuccess(List<DeviceMapping> mappings) {
                                devices = mappings;
                                // The two responses can arrive in either order; whichever comes
                                // second makes showMapImage switch to the plan.
                                showMapImage();
                            }

                            // Shows the parking map once both the image and the devices have arrived
                            private void showMapImage(){
                            	if(parkingImage != null && devices != null ){
                                    googleMapContainer.setVisibility(View.GONE);
                                    isMapVisible = false;
                                    initMapImage();
                                    parkingMapImageContainer.setVisibility(View.VISIBLE);
                                }
                            }
                        };

                        GeoAction action = new GeoAction();

                        String server = Utils.getServerUrl(activity);
                        String token = Utils.getToken(activity);
                        // Stored before the requests so the alarm request in initMapImage targets
                        // this parking.
                        managementSystemId = ptn.managementSystemId;
                        parkingImage = null;
                        devices = null;
                        action.getParkMap(server, token, activity, ptn.managementSystemId, listener);
                        action.getParkDevices(server, token, activity, ptn.managementSystemId, listener);
                    }
                }
            });
        }

        // The footer uses the monitoring tiles; setFooterTile highlights the geo tile among them.
        tilesList = Tile.getMonitoringTiles(activity);
        String functionType = LocalizationManager.getLocalizedValue(activity,"dashboard.monitoring");
        addFooter(tilesList, (RelativeLayout) view, this, functionType, R.color.footer_monitoring_title, R.color.footer_monitoring, R.drawable.arrow_footer_monitoring);
        setFooterTile();

    }

    private void hideBackButton(){
        getActivity().findViewById(R.id.back_second_level).setVisibility(View.GONE);
    }

    private void initMapImage(){
        // Clears the previous drawing before a new MapImage draws on the same view.
        parkingMapImage.setImageDrawable(null);
        if(Utils.isTablet(getActivity())) rotateMap = false;
        // Kept final so the alarm callback below can redraw device priorities on this same
        // MapImage.
        final MapImage mapImage = new MapImage(parkingMapImage, parkingImage, rotateMap, devices, resources, activity);
        mapImage.setDeviceTapListener(new DeviceTapListener() {
            @Override
            public void onTapListener(ParkingTreeNode currentNode) {
                OccupancyUtils utils = new OccupancyUtils();
                OnClickTile.TileFunction function = OnClickTile.TileFunction.GEO;
                // The first tap clears go, so further taps are ignored until onResume sets it
                // again.
                if(go) {
                    go = false;
                    utils.openNodeDetails(currentNode, activity, 0, function, R.drawable.icon_geo_over, false);
                }
            }
        });
        // Requests only alarms of type "alarm" for the plan's ms id. The response is used to mark
        // device priorities on the image.
        ArrayList<String> alarmTypes = new ArrayList<>();
        alarmTypes.add("alarm");
        ArrayList<Integer> groups = new ArrayList<>();
        // The ms id is narrowed from long to int to fit the Integer list the request takes.
        groups.add((int) managementSystemId);
        AlarmGeoLocationRequest request = new AlarmGeoLocationRequest();
        request.setAlarmTypes(alarmTypes);
        request.setMsIds(groups);
        new ServicesFactory().getAlarmService().getAlarmForGeoLocation(request, new JMSCallback<AlarmGeoLocationResponse>() {
            @Override
            protected void onResponse(AlarmGeoLocationResponse response) {
                ArrayList<AlarmGeoLocationMessage> alarms = new ArrayList<>();
                for(AlarmGeoLocation geo : response.items){
                    // Only alarms tied to a device are kept; e.g. three items with one null device
                    // id pass two on.
                    if(geo.getMessage().getDeviceId() != null) {
                        alarms.add(geo.getMessage());
                    }
                }


                // Clears the image again so the priorities are drawn on a fresh copy rather than
                // over the earlier drawing.
                parkingMapImage.setImageDrawable(null);
                mapImage.drawDevicePriority(alarms, parkingMapImage, parkingImage, devices, resources, getContext());
            }

            @Override
            protected void onErrorResponse(ErrorDetails error) {

            }
        });

        // Shown while the plan is visible so back can return to the map; hideBackButton hides it
        // again on the map.
        getActivity().findViewById(R.id.back_second_level).setVisibility(View.VISIBLE);
    }

    @SuppressLint("NewApi")
    @Override
    protected void setFooterTile() {
        // Adds every monitoring tile to the footer; the geo tile gets the highlighted icon, every
        // other tile gets its click behaviour.
        for (Tile tile : tilesList) {
            ImageButton imageButton = addFooterTile((ViewGroup)view,this,tile);
            if (tile.getFunction().equals(OnClickTile.TileFunction.GEO)) {
                imageButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_geo_over));
            }else{
                OnClickTile.chooseFunction(tile.getFunction(),tilesList,imageButton);
            }
        }
    }

    private void addMarkers(){
        // Refilled from the activity on each call, so markers rebuilt after back reflect its
        // current node list.
        nodes.clear();
        nodes.addAll(((MenuActivity)getActivity()).getAllNodes());
        List<Double> xList = new ArrayList<>();
        List<Double> yList = new ArrayList<>();
        for (ParkingTreeNode node : nodes) {
            // Only real nodes with both coordinates get a marker; others are skipped and not
            // counted for the camera.
            if(node.isNode() && node.latitude != null && node.longitude != null) {

                MarkerOptions m = new MarkerOptions();
                // xList collects latitudes and yList longitudes, in the same order, one pair per
                // marker.
                xList.add(node.latitude);
                yList.add(node.longitude);
                LatLng latLng = new LatLng(node.latitude, node.longitude);
                m.position(latLng);
                m.title(node.name);
                // A missing address or the literal text "null" gives an empty snippet.
                m.snippet(node.address == null || node.address.equals("null") ? "" : node.address);
                final Marker mark = map.addMarker(m);
                markerToParkingTreeNode.put(mark, node);
            }
        }
        Double x[] = xList.toArray(new Double[xList.size()]);
        Double y[] = yList.toArray(new Double[yList.size()]);
        double xMed = Utils.getMedium(x);
        double yMed = Utils.getMedium(y);
        // The camera moves to the point derived by Utils.getMedium from the marker coordinates at
        // zoom 5; it stays put when either derived value is exactly 0.
        if( xMed != 0 && yMed != 0)
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(xMed, yMed), 5));
    }

    @Override
    public void onDestroyView() {
        // Removes the map fragment through getFragmentManager; if the commit fails, for instance
        // after the state was saved, the error is only logged and destruction continues.
        SupportMapFragment mapFragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            try
            {
                getFragmentManager().beginTransaction().remove(mapFragment).commit();
            }
            catch (Exception e)
            {
                Timber.e("unable to remove geoFragment");
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Devices are stored as an ArrayList so they can be read back with getSerializable; a null
        // list is stored as null.
        outState.putSerializable(DEVICES_LIST, (ArrayList<DeviceMapping>)devices);
        outState.putBoolean(IS_MAP_VISIBLE, isMapVisible);
        outState.putBoolean(ROTATE_MAP, rotateMap);
        outState.putLong(MANAGEMENT_SYSTEM_ID, managementSystemId);
    }

    @Override
    public void onBackButton() {
        Timber.i("onBackButton");
        // Acts only while the plan is shown; on the map, back does nothing here.
        if(!isMapVisible){
            hideBackButton();
            parkingMapImageContainer.setVisibility(View.GONE);
            googleMapContainer.setVisibility(View.VISIBLE);
            isMapVisible = true;
            map.clear();
            markerToParkingTreeNode.clear();
            addMarkers();
        }
    }
}
