// Stand-in for the AMap location SDK's AMapLocation: the location set by the system property amap.location ("lat,lng", default Hefei city hall), addressed from the nearest place of the stand-in place table.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

public class AMapLocation extends Location {
    private String address = "", adCode = "", province = "", city = "", cityCode = "", district = "", street = "";

    private AMapLocation() {
        super("lbs");
    }

    static AMapLocation current(boolean needAddress) {
        // Taken from a system property rather than from GPS, cell or Wi-Fi as in the AMap SDK.
        String[] ll = System.getProperty("amap.location", "31.8206,117.2272").split(",");
        AMapLocation l = new AMapLocation();
        l.setLatitude(Double.parseDouble(ll[0].trim()));
        l.setLongitude(Double.parseDouble(ll[1].trim()));
        l.setTime(System.currentTimeMillis());
        if (needAddress) {
            PoiItem p = Places.nearest(new LatLonPoint(l.getLatitude(), l.getLongitude()));
            l.address = Places.fullAddress(p);
            l.adCode = p.getAdCode();
            l.province = p.getProvinceName();
            l.city = p.getCityName();
            l.cityCode = p.getCityCode();
            l.district = p.getAdName();
            l.street = p.getSnippet().replaceAll("^(.*?[路街道]).*$", "$1"); // the first road named
        }
        return l;
    }

    /** 0: located. */
    public int getErrorCode() {
        // Always 0 here, where AMap reports a nonzero code when locating fails.
        return 0;
    }

    public String getErrorInfo() {
        return "success";
    }

    public String getAddress() {
        return address;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }
}
