// Stand-in for the maps SDK's GoogleMap: draws nothing, keeps what the app adds (markers, lines,
// camera) so it can be read back, and lets the host fire an info-window click.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private OnInfoWindowClickListener infoWindowClickListener;
    private LatLng cameraTarget;
    private float cameraZoom;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /**
     * Returns nothing, unlike the SDK, whose addPolyline gives back the Polyline it drew.
     */
    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /**
     * Does nothing here; the SDK shows the location layer and needs a location permission for it.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    /**
     * Ignored; the SDK shifts its controls and camera centre by these insets.
     */
    public void setPadding(int left, int top, int right, int bottom) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        apply(update);
    }

    /** Applies the update at once; a given callback gets onFinish right away. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        apply(update);
        if (callback != null) callback.onFinish();
    }

    private void apply(CameraUpdate update) {
        if (update.getTarget() != null) cameraTarget = update.getTarget();
        cameraZoom = update.getZoom();
    }

    // ---- read-back and host side ----

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<PolylineOptions> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getCameraZoom() {
        return cameraZoom;
    }

    /** What a user tap on the marker's info window does; false if no listener is set. */
    public boolean performInfoWindowClick(Marker marker) {
        if (infoWindowClickListener == null) return false;
        infoWindowClickListener.onInfoWindowClick(marker);
        return true;
    }
}
