/*
 * Stand-in for com.google.android.gms.location.LocationSettingsStatusCodes of play-services-location (needs
 * Google Play services on the device, which no machine here has): the status codes SettingsClient fails with,
 * RESOLUTION_REQUIRED coming from the real CommonStatusCodes (play-services-basement).
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public class LocationSettingsStatusCodes extends CommonStatusCodes {
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
