/*
 * Holds one shared set of place values. init builds a new instance, fills it through locate and
 * only then publishes it, so readers see either nothing or the finished result. Fields start as ""
 * and stay non-null, because the geocoder's parts pass through nonNull. init runs the provider
 * scan and geocoder lookup on the calling thread while holding the class lock, so getInstance
 * callers wait for it.
 */
package com.xiaomi.bbs.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.xiaomi.bbs.BbsApp;

import java.util.List;
import java.util.Locale;

/**
 * The device's last known place, read once by {@link #init()} (after the user agreed to the
 * terms) from the system's location service, with its province and city where a geocoder is
 * present. Requests carry it as "lat,lng".
 */
public class LocationManager {
    private static LocationManager sInstance;

    private String lat = "";
    private String lng = "";
    private String province = "";
    private String city = "";

    public static synchronized void init() {
        LocationManager m = new LocationManager();
        m.locate(BbsApp.getContext());
        sInstance = m;
    }

    public static synchronized boolean isInitialized() {
        return sInstance != null;
    }

    /** The manager read by {@link #init()}; one with no place before that. */
    public static synchronized LocationManager getInstance() {
        // Before init, each call returns a new empty instance; none is stored.
        return sInstance != null ? sInstance : new LocationManager();
    }

    /** "lat,lng", or "" when nothing is known. */
    public static String safeGetFormattedString() {
        LocationManager m = getInstance();
        // An empty lat means no place was found; otherwise lat "12.5" and lng "30.25" give
        // "12.5,30.25".
        return m.lat.isEmpty() ? "" : m.lat + "," + m.lng;
    }

    private void locate(Context context) {
        if (!PermissionUtil.checkPermission(context, "android.permission.ACCESS_COARSE_LOCATION")) {
            return;
        }
        android.location.LocationManager lm =
                (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return;
        }
        try {
            Location best = null;
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                // Keeps the newest last known fix among the enabled providers.
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            if (best == null) {
                return;
            }
            // lat and lng are set before the geocoder call, so a failed lookup leaves the
            // coordinates known but province and city empty.
            lat = String.valueOf(best.getLatitude());
            lng = String.valueOf(best.getLongitude());
            if (Geocoder.isPresent()) {
                List<Address> list = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    province = nonNull(list.get(0).getAdminArea());
                    city = nonNull(list.get(0).getLocality());
                }
            }
        } catch (Exception e) {
            // Catches exceptions from the providers and the geocoder; values set before the
            // failure are kept.
            LogUtil.e("LocationManager", e);
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
