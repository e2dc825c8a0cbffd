// Stand-in for the AMap search SDK's RegeocodeAddress: the address found for a point (all null where none was found).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

public class RegeocodeAddress {
    private final PoiItem place;

    RegeocodeAddress(PoiItem place) {
        this.place = place;
    }

    public String getFormatAddress() {
        return place == null ? null : Places.fullAddress(place);
    }

    public String getAdCode() {
        return place == null ? null : place.getAdCode();
    }

    public String getCityCode() {
        return place == null ? null : place.getCityCode();
    }
}
