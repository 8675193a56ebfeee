/*
 * Stand-in for com.google.android.gms.location.LocationCallback of play-services-location (needs Google Play
 * services on the device, which no machine here has): the app's receiver of fixes, called by
 * FusedLocationProviderClient for each fix android.location.LocationManager delivers.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
