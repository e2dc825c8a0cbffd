// Stand-in for the AMap SDK's Polyline: a line kept by its map until removed.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    private final List<Object> overlays;
    private final List<LatLng> points;
    private final float width;
    private final int color;

    /** Made by AMap.addPolyline, which keeps it in overlays. */
    public Polyline(List<Object> overlays, PolylineOptions options) {
        this.overlays = overlays;
        points = new ArrayList<LatLng>(options.getPoints());
        width = options.width;
        color = options.color;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void remove() {
        overlays.remove(this);
    }
}
