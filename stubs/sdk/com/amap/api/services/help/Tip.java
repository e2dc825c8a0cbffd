// Stand-in for the AMap search SDK's Tip: one suggested place.
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class Tip {
    private final PoiItem place;

    Tip(PoiItem place) {
        this.place = place;
    }

    public String getPoiID() {
        return place.getPoiId();
    }

    public LatLonPoint getPoint() {
        return place.getLatLonPoint();
    }

    public String getName() {
        return place.getTitle();
    }

    public String getAddress() {
        return place.getSnippet();
    }

    /** Province, city and district, e.g. 安徽省合肥市蜀山区. */
    public String getDistrict() {
        return place.getProvinceName() + place.getCityName() + place.getAdName();
    }

    public String getAdcode() {
        return place.getAdCode();
    }
}
