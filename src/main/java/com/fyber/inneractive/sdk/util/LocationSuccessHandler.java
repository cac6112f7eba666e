/*
 * Passes the Location from a successful Play services location task on to the SDK's
 * LocationCallback.
 */
package com.fyber.inneractive.sdk.util;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;

final class LocationSuccessHandler implements OnSuccessListener {
    final LocationUtil.LocationCallback callback;
    
    LocationSuccessHandler(final LocationUtil.LocationCallback callback) {
        this.callback = callback;
    }
    
    @Override
    public final void onSuccess(final Object result) {
        final Location location = (Location)result;
        // With no callback the result is dropped; a null location is still passed on, because
        // casting null succeeds.
        if (this.callback != null) {
            this.callback.onLocationReceived(location);
        }
    }
}
