// Stand-in for the AMap location SDK's AMapLocationClientOption: how often to report and whether with an address.
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    boolean onceLocation;
    long interval = 2000;
    boolean needAddress = true;

    // The stand-in device has one way of locating, no Wi-Fi scan and no cache, so these choices change nothing.
    public void setLocationMode(AMapLocationMode mode) {
    }

    public void setWifiActiveScan(boolean scan) {
    }

    public void setLocationCacheEnable(boolean enable) {
    }

    public void setOnceLocation(boolean once) {
        onceLocation = once;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
