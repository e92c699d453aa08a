/* Stand-in for Google Maps: a plain stand-in that only lets the app's code run.
 * The map's gesture and control settings (kept; the stand-in map has no gestures). */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean allGesturesEnabled = true;
    private boolean compassEnabled = true;
    private boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
