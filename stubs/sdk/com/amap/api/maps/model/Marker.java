// Stand-in for the AMap SDK's Marker: a marker kept by its map until removed.
package com.amap.api.maps.model;

import java.util.List;

public class Marker {
    private final List<Object> overlays;
    private final MarkerOptions options;
    private volatile LatLng position;
    private volatile float rotateAngle;

    /** Made by AMap.addMarker, which keeps it in overlays. */
    public Marker(List<Object> overlays, MarkerOptions options) {
        this.overlays = overlays;
        this.options = options;
        position = options.position;
    }

    public void remove() {
        overlays.remove(this);
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }
}
