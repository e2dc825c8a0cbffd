// Stand-in for the AMap search SDK's PoiSearch: finds places of the stand-in table by keyword in a city, within a circle if one is set, nearest first; answers on the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PoiSearch {

    public static class Query {
        final String keyword;
        final String city;
        int pageSize = 20;

        /**
         * The type argument is ignored in this stub, whereas the SDK uses it to limit results to
         * the given place categories.
         */
        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        Places.post(() -> {
            ArrayList<PoiItem> found = new ArrayList<PoiItem>();
            for (PoiItem p : Places.all()) {
                if (Places.inCity(p, query.city) && Places.matches(p, query.keyword)
                        && (bound == null || Places.distance(bound.center, p.getLatLonPoint()) <= bound.radius)) {
                    found.add(p);
                }
            }
            if (bound != null) {
                Collections.sort(found, Comparator.comparingDouble(p -> Places.distance(bound.center, p.getLatLonPoint())));
            }
            while (found.size() > query.pageSize) {
                found.remove(found.size() - 1);
            }
            if (listener != null) {
                listener.onPoiSearched(new PoiResult(query, found), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
