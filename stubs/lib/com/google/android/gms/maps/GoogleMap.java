/* Stand-in for Google Maps: a plain stand-in that only lets the app's code run. No map tiles: the
 * map shows its centre and one row per marker (title and snippet); a tap on a row stands for a tap
 * on that marker's info window. A run reads the markers added with getMarkers(). */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private OnInfoWindowClickListener infoWindowClickListener;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private CameraUpdate camera;
    private LinearLayout view;
    private TextView header;

    GoogleMap() {
    }

    /** Shows the map in layout (called by SupportMapFragment when its view is made). */
    void attach(LinearLayout layout) {
        view = layout;
        header = new TextView(layout.getContext());
        layout.addView(header);
        showCamera();
        for (Marker marker : markers) {
            showMarker(marker);
        }
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        if (view != null) {
            showMarker(marker);
        }
        return marker;
    }

    /** Removes every marker, and its row. */
    public void clear() {
        markers.clear();
        if (view != null) {
            view.removeAllViews();
            view.addView(header);
        }
    }

    /** The markers added so far, in order (for a run or a test). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
        showCamera();
    }

    private void showCamera() {
        if (header != null) {
            header.setText(camera == null ? "Map"
                    : "Map centre " + camera.target.latitude + ", " + camera.target.longitude + " zoom " + camera.zoom);
        }
    }

    private void showMarker(final Marker marker) {
        TextView row = new TextView(view.getContext());
        String snippet = marker.getSnippet();
        row.setText(marker.getTitle() + (snippet == null || snippet.isEmpty() ? "" : "\n" + snippet));
        int pad = (int) (12 * view.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        view.addView(row);
    }
}
