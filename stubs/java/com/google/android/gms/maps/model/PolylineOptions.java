// Stand-in for the maps SDK's PolylineOptions: chainable width and points of a line.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

    private final List<LatLng> points = new ArrayList<>();
    private float width = 10;

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    /**
     * Color is ignored, unlike the maps SDK, which keeps it.
     */
    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }
}
