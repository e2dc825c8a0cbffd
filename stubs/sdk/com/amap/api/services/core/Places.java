// Stand-in helper shared by the AMap search and location stand-ins: the place table places.txt, city matching, great-circle distance, replies on the main thread.
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Places {
    private static List<PoiItem> all;

    public static synchronized List<PoiItem> all() {
        if (all == null) {
            all = new ArrayList<PoiItem>();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(
                    Places.class.getResourceAsStream("places.txt"), StandardCharsets.UTF_8))) {
                for (String line; (line = r.readLine()) != null; ) {
                    if (line.startsWith("#") || line.trim().isEmpty()) {
                        continue;
                    }
                    String[] f = line.split("\\|");
                    all.add(new PoiItem(f[0], new LatLonPoint(Double.parseDouble(f[3]), Double.parseDouble(f[4])),
                            f[1], f[2], f[5], f[6], f[7], f[8], f[9]));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return all;
    }

    public static PoiItem nearest(LatLonPoint at) {
        PoiItem best = null;
        for (PoiItem p : all()) {
            if (best == null || distance(at, p.getLatLonPoint()) < distance(at, best.getLatLonPoint())) {
                best = p;
            }
        }
        return best;
    }

    /** Whether the place lies in the city given by name ("合肥" or "合肥市"), area code ("0551") or adcode ("3401", "340100"). */
    public static boolean inCity(PoiItem p, String city) {
        return city == null || city.isEmpty() || p.getCityName().startsWith(city) || city.equals(p.getCityCode())
                || p.getAdCode().startsWith(city.replaceAll("(00)+$", ""));
    }

    public static boolean matches(PoiItem p, String keyword) {
        return p.getTitle().contains(keyword) || p.getSnippet().contains(keyword);
    }

    public static String fullAddress(PoiItem p) {
        return p.getProvinceName() + p.getCityName() + p.getAdName() + p.getSnippet() + p.getTitle();
    }

    /** Great-circle distance in metres. */
    public static float distance(LatLonPoint a, LatLonPoint b) {
        double la1 = Math.toRadians(a.getLatitude()), la2 = Math.toRadians(b.getLatitude());
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2)
                * Math.pow(Math.sin(Math.toRadians(b.getLongitude() - a.getLongitude()) / 2), 2);
        return (float) (2 * 6371000 * Math.asin(Math.sqrt(h)));
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
