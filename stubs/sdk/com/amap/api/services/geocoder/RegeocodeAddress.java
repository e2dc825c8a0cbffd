// Stand-in for the AMap search SDK's RegeocodeAddress: the address found for a point.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

public class RegeocodeAddress {
    private final PoiItem place;

    RegeocodeAddress(PoiItem place) {
        this.place = place;
    }

    public String getFormatAddress() {
        return Places.fullAddress(place);
    }

    public String getAdCode() {
        return place.getAdCode();
    }

    public String getCityCode() {
        return place.getCityCode();
    }
}
