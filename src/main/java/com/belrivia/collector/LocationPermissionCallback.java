/*
 * Handles the answer to a location permission request for ActivityIncident: a grant starts
 * location updates, and a refusal only logs a warning.
 */
package com.belrivia.collector;

import android.util.Log;

import androidx.activity.result.ActivityResultCallback;

public final class LocationPermissionCallback implements ActivityResultCallback<Boolean>
{

    public final Object activity;

    public LocationPermissionCallback(Object activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Boolean granted)
    {
        // The cast throws ClassCastException for any other owner type.
        ActivityIncident incident = (ActivityIncident)activity;

        if (granted) {
            incident.startLocationUpdates();
        } else {
            Log.w("ActivityIncident", "Location updates disabled: user did not grant permission.");
        }
    }

}
