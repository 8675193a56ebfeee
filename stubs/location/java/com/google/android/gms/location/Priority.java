/*
 * Stand-in for com.google.android.gms.location.Priority of play-services-location (needs Google Play services on
 * the device, which no machine here has). Holds the one priority the app asks for; FusedLocationProviderClient
 * serves it from LocationManager's GPS provider.
 */
package com.google.android.gms.location;

public interface Priority {
    int PRIORITY_HIGH_ACCURACY = 100;
}
