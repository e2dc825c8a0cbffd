// Stand-in for the AMap SDK's UiSettings: the plain stand-in map draws no buttons, so these choices change nothing.
package com.amap.api.maps;

public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
