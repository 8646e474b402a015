/*
 * Runs the location lookup on ThreadPool, because the geocoder call blocks, and posts the result
 * back through a main-looper handler. lastKnownLocation asks for no new fix; it picks among the
 * places the enabled providers already hold. A missing permission, no place, no geocoder, no
 * address or any exception ends the work without a callback.
 */
package com.xiaomi.bbs.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * Finds where the device is, for filling an address: the newest last known place of the system's
 * location service, turned into province, city, district and street by the geocoder. The callback
 * runs on the main thread, and only when a place and its address were found.
 */
public class LbsUtil {
    public interface LbsCallbackInterface {
        void locate(String province, String city, String district, String street, double latitude, double longitude);
    }

    private final Context context;
    /**
     * Bound to the main looper, so the callback runs on the main thread whichever thread posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LbsUtil(Context context) {
        this.context = context;
    }

    public void startLbs(final LbsCallbackInterface callback) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final Location location = lastKnownLocation();
                if (location == null || !Geocoder.isPresent()) {
                    return;
                }
                try {
                    List<Address> list = new Geocoder(context, Locale.getDefault())
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    final Address a = list.get(0);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Address parts the geocoder doesn't know arrive as null.
                            callback.locate(a.getAdminArea(), a.getLocality(), a.getSubLocality(),
                                    a.getThoroughfare(), location.getLatitude(), location.getLongitude());
                        }
                    });
                } catch (Exception e) {
                    LogUtil.e("LbsUtil", e);
                }
            }
        });
    }

    private Location lastKnownLocation() {
        // No place is read without coarse location permission, as PermissionUtil reports it.
        if (!PermissionUtil.checkPermission(context, "android.permission.ACCESS_COARSE_LOCATION")) {
            return null;
        }
        android.location.LocationManager lm =
                (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location best = null;
        // getProviders(true) lists only enabled providers, and the newest fix wins: one from time
        // 2000 beats one from time 1000.
        for (String provider : lm.getProviders(true)) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        return best;
    }
}
