/*
 * Stand-in for com.google.android.gms.location.LocationSettingsResponse of play-services-location (needs Google
 * Play services on the device, which no machine here has): the result of a satisfied SettingsClient check.
 */
package com.google.android.gms.location;

public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
