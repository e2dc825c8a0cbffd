// Stand-in for the AMap search SDK's RouteSearch: plans a drive as one path straight through its points (great-circle length, 30 km/h); answers on the main thread.
package com.amap.api.services.route;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RouteSearch {

    public static class FromAndTo {
        final LatLonPoint from;
        final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class DriveRouteQuery {
        final FromAndTo fromAndTo;
        final List<LatLonPoint> passedBy;

        /**
         * Mode, avoidPolygons and avoidRoad are dropped here; the AMap SDK's query plans by the
         * chosen strategy and around the given areas and road.
         */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            passedBy = passedByPoints;
        }
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);
    }

    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Reports success on every call; the AMap SDK asks its online route service and can report
     * failure codes.
     */
    public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
        Places.post(() -> {
            List<LatLonPoint> points = new ArrayList<LatLonPoint>();
            points.add(query.fromAndTo.from);
            if (query.passedBy != null) {
                points.addAll(query.passedBy);
            }
            points.add(query.fromAndTo.to);
            float metres = 0;
            for (int i = 1; i < points.size(); i++) {
                metres += Places.distance(points.get(i - 1), points.get(i));
            }
            long seconds = Math.round(metres / (30 / 3.6));
            // Fare: 8 yuan for the first 3 km, 1.4 yuan for each km after.
            float fare = 8 + Math.max(0, metres / 1000 - 3) * 1.4f;
            DrivePath path = new DrivePath(metres, seconds);
            if (listener != null) {
                listener.onDriveRouteSearched(new DriveRouteResult(Collections.singletonList(path), fare,
                        query.fromAndTo.from, query.fromAndTo.to), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
