/*
 * Stand-in for com.google.android.gms.location.LocationResult of play-services-location (needs Google Play
 * services on the device, which no machine here has): the fixes that FusedLocationProviderClient received from
 * android.location.LocationManager, oldest first.
 */
package com.google.android.gms.location;

import android.location.Location;

import java.util.Collections;
import java.util.List;

public final class LocationResult {
    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public static LocationResult create(List<Location> locations) {
        return new LocationResult(Collections.unmodifiableList(locations));
    }

    public List<Location> getLocations() {
        return locations;
    }
}
