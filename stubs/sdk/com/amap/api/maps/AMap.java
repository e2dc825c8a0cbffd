// Stand-in for the AMap SDK's AMap: keeps markers, lines and camera, and tells its listeners when the map loads, the camera moves or the map is tapped.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMap {

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        void onMapScreenShot(Bitmap bitmap, int status);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Overlays are only held in this list and never drawn, where AMap renders markers and lines on
     * the map.
     */
    private final List<Object> overlays = new CopyOnWriteArrayList<Object>(); // markers and lines
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private int myLocationType = 1; // 1 locate once, 2 follow, 3 follow and rotate
    private boolean located;
    private OnMapLoadedListener loadedListener;
    private OnCameraChangeListener cameraListener;
    private OnMapClickListener clickListener;
    private boolean loaded;
    private boolean destroyed;

    // What the location source reports: the camera goes there first time, and every time when following.
    private final LocationSource.OnLocationChangedListener myLocation = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location l) {
            // Only the camera moves; AMap also draws a location marker at the reported point.
            if (myLocationType != 1 || !located) {
                moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(l.getLatitude(), l.getLongitude()), camera.zoom));
            }
            located = true;
        }
    };

    AMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled != myLocationEnabled && locationSource != null) {
            if (enabled) {
                locationSource.activate(myLocation);
            } else {
                locationSource.deactivate();
            }
        }
        myLocationEnabled = enabled;
    }

    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        loadedListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        final CameraPosition p = camera = update.position;
        handler.post(() -> cameraMoved(p, true));
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(overlays, options);
        overlays.add(m);
        return m;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline(overlays, options);
        overlays.add(p);
        return p;
    }

    public void clear() {
        overlays.clear();
    }

    private void cameraMoved(CameraPosition p, boolean finished) {
        if (cameraListener != null && !destroyed) {
            cameraListener.onCameraChange(p);
            if (finished) {
                cameraListener.onCameraChangeFinish(p);
            }
        }
    }

    /** The map point dx, dy pixels from the view's centre (256-pixel tiles, 2^zoom of them round the world). */
    private LatLng pointAt(float dx, float dy) {
        // Uses a local linear scale, with latitude degrees scaled by cos(latitude), instead of the
        // full Web Mercator projection AMap uses.
        double deg = 360 / (256 * Math.pow(2, camera.zoom));
        LatLng t = camera.target;
        return new LatLng(t.latitude - dy * deg * Math.cos(Math.toRadians(t.latitude)), t.longitude + dx * deg);
    }

    // Called by MapView.

    void laidOut() {
        // The load is reported once, after the first layout, without waiting for any tiles as AMap
        // does.
        if (!loaded) {
            loaded = true;
            handler.post(() -> {
                if (loadedListener != null && !destroyed) {
                    loadedListener.onMapLoaded();
                }
            });
        }
    }

    void drag(float dx, float dy, boolean finished) {
        camera = new CameraPosition(pointAt(-dx, -dy), camera.zoom, camera.tilt, camera.bearing);
        cameraMoved(camera, finished);
    }

    void click(float dx, float dy) {
        if (clickListener != null && !destroyed) {
            clickListener.onMapClick(pointAt(dx, dy));
        }
    }

    void destroy() {
        if (myLocationEnabled && locationSource != null) {
            locationSource.deactivate();
        }
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
