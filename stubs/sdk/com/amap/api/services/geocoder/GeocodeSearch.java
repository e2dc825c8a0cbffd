// Stand-in for the AMap search SDK's GeocodeSearch: names a point after the nearest place of the stand-in table within 5 km (farther, no address), and finds places by name in a city; answers on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        Places.post(() -> {
            if (listener != null) {
                PoiItem p = Places.nearest(query.point);
                listener.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress(
                        Places.distance(query.point, p.getLatLonPoint()) < 5000 ? p : null)), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        Places.post(() -> {
            List<GeocodeAddress> found = new ArrayList<GeocodeAddress>();
            for (PoiItem p : Places.all()) {
                if (Places.inCity(p, query.city) && Places.matches(p, query.locationName)) {
                    found.add(new GeocodeAddress(p.getLatLonPoint()));
                }
            }
            if (listener != null) {
                listener.onGeocodeSearched(new GeocodeResult(found), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
