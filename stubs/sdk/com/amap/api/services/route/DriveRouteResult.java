// Stand-in for the AMap search SDK's DriveRouteResult: the answer to a drive route query.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DriveRouteResult {
    private final List<DrivePath> paths;
    private final float taxiCost;
    private final LatLonPoint startPos, targetPos;

    DriveRouteResult(List<DrivePath> paths, float taxiCost, LatLonPoint startPos, LatLonPoint targetPos) {
        this.paths = paths;
        this.taxiCost = taxiCost;
        this.startPos = startPos;
        this.targetPos = targetPos;
    }

    public List<DrivePath> getPaths() {
        return paths;
    }

    /** Estimated taxi fare in yuan. */
    public float getTaxiCost() {
        return taxiCost;
    }

    public LatLonPoint getStartPos() {
        return startPos;
    }

    public LatLonPoint getTargetPos() {
        return targetPos;
    }
}
