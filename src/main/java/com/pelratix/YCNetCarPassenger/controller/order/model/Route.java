/*
 * Draws a driving route on an AMap map by reusing the SDK's DrivingRouteOverlay and overriding
 * only its styling hooks: the line color and the start and end marker images. Both constructors
 * pass their arguments straight to the superclass, one with intermediate waypoints and one
 * without.
 */
package com.pelratix.YCNetCarPassenger.controller.order.model;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.pelratix.YCNetCarPassenger.R;

import java.util.List;

public class Route extends DrivingRouteOverlay {

    /**
     * Use this form when the route must pass through waypoints; throughPoints goes to the overlay
     * unchanged.
     */
    public Route(Context context, AMap aMap,
                 DrivePath drivePath, LatLonPoint start,
                 LatLonPoint end, List<LatLonPoint> throughPoints) {
        super(context, aMap, drivePath, start,
                end, throughPoints);
    }

    public Route(Context context, AMap aMap,
                 DrivePath drivePath, LatLonPoint start,
                 LatLonPoint end) {
        super(context, aMap, drivePath, start,
                end);
    }

    /*
     * 自定义路线的颜色
     * */
    @Override
    protected int getDriveColor() {
        // Color int the overlay uses for the route line in place of its default.
        return 0xFF34B9DD;
    }

    /**
     * 自定义起点图标
     */
    @Override
    protected BitmapDescriptor getStartBitmapDescriptor() {
        // A new descriptor is built from the app drawable on every call the overlay makes.
        return BitmapDescriptorFactory
                .fromResource(R.drawable.nav_route_result_start_point);
    }

    /**
     * 自定义终点图标
     *
     * @return BitmapDescriptor
     */
    @Override
    protected BitmapDescriptor getEndBitmapDescriptor() {
        return BitmapDescriptorFactory
                .fromResource(R.drawable.nav_route_result_end_point);
    }
}
