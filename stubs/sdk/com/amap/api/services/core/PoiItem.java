// Stand-in for the AMap search SDK's PoiItem: one place of the stand-in place table.
package com.amap.api.services.core;

public class PoiItem {
    private final String poiId, title, snippet, provinceName, cityName, cityCode, adCode, adName;
    private final LatLonPoint point;

    public PoiItem(String poiId, LatLonPoint point, String title, String snippet, String provinceName,
                   String cityName, String cityCode, String adCode, String adName) {
        this.poiId = poiId;
        this.point = point;
        this.title = title;
        this.snippet = snippet;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.cityCode = cityCode;
        this.adCode = adCode;
        this.adName = adName;
    }

    public String getPoiId() {
        return poiId;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    /** The place's name. */
    public String getTitle() {
        return title;
    }

    /** The place's street address. */
    public String getSnippet() {
        return snippet;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    /** The city's telephone area code, as AMap gives it. */
    public String getCityCode() {
        return cityCode;
    }

    /** The district's six-digit administrative code. */
    public String getAdCode() {
        return adCode;
    }

    /** The district's name. */
    public String getAdName() {
        return adName;
    }
}
