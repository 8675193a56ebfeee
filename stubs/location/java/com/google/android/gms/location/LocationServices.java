/*
 * Stand-in for com.google.android.gms.location.LocationServices of play-services-location (needs Google Play
 * services on the device, which no machine here has): the entry points of the two clients the app uses, both
 * working on android.location.LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
