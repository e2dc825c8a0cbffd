// Stand-in for the AMap SDK's DrivingRouteOverlay: draws a drive route as start and end markers and a line through its points.
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay {
    private final AMap map;
    private final List<LatLng> points = new ArrayList<LatLng>();
    private Marker start, end;
    private Polyline line;

    /**
     * The path argument is ignored in this stub, so the line runs straight from start through the
     * through points to end, whereas the SDK's overlay traces the road steps of the DrivePath.
     */
    public DrivingRouteOverlay(Context context, AMap map, DrivePath path, LatLonPoint start, LatLonPoint end,
                               List<LatLonPoint> throughPoints) {
        this.map = map;
        List<LatLonPoint> all = new ArrayList<LatLonPoint>();
        all.add(start);
        if (throughPoints != null) {
            all.addAll(throughPoints);
        }
        all.add(end);
        for (LatLonPoint p : all) {
            points.add(new LatLng(p.getLatitude(), p.getLongitude()));
        }
    }

    public DrivingRouteOverlay(Context context, AMap map, DrivePath path, LatLonPoint start, LatLonPoint end) {
        this(context, map, path, start, end, null);
    }

    protected int getDriveColor() {
        return 0xFF537EDC;
    }

    protected BitmapDescriptor getStartBitmapDescriptor() {
        return null;
    }

    protected BitmapDescriptor getEndBitmapDescriptor() {
        return null;
    }

    public void addToMap() {
        start = map.addMarker(new MarkerOptions().position(points.get(0)).icon(getStartBitmapDescriptor()));
        end = map.addMarker(new MarkerOptions().position(points.get(points.size() - 1)).icon(getEndBitmapDescriptor()));
        PolylineOptions o = new PolylineOptions().color(getDriveColor());
        for (LatLng p : points) {
            o.add(p);
        }
        line = map.addPolyline(o);
    }

    public void removeFromMap() {
        if (line != null) {
            start.remove();
            end.remove();
            line.remove();
            line = null;
        }
    }

    // The stand-in draws no per-step node icons, so there is nothing to show or hide.
    public void setNodeIconVisibility(boolean visible) {
    }

    /** Centres the camera on the route, zoomed so its span covers about 500 pixels (256-pixel tiles). */
    public void zoomToSpan() {
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (LatLng p : points) {
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLng = Math.min(minLng, p.longitude);
            maxLng = Math.max(maxLng, p.longitude);
        }
        double span = Math.max(Math.max(maxLat - minLat, maxLng - minLng), 1e-4);
        float zoom = (float) Math.max(3, Math.min(19, Math.log(500 * 360 / (256 * span)) / Math.log(2)));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2), zoom));
    }
}
