/*
 * Stand-in for the ad SDK's location helper, a service that is not rebuilt here: it asks a
 * location task for the last location and hands the result to the callback through
 * LocationSuccessHandler.
 */
package com.fyber.inneractive.sdk.util;

import android.location.Location;

import com.google.android.gms.tasks.Task;

public final class LocationUtil {

    public interface LocationCallback {
        void onLocationReceived(Location location);
    }

    private LocationUtil() {
    }

    /** Hands the last location of [lastLocation], or null, to the callback when it succeeds. */
    @SuppressWarnings("unchecked")
    public static void requestLastLocation(final Task<Location> lastLocation, final LocationCallback callback) {
        lastLocation.addOnSuccessListener(new LocationSuccessHandler(callback));
    }
}
