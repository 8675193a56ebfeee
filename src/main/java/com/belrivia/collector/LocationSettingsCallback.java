/*
 * Serves two owners through one activity field: onActivityResult treats it as ActivityIncident
 * and, once the user accepts the location settings dialog, moves on to the permission check, while
 * onJoinAs treats it as ActivityRemoteIncident and starts a join task with the chosen entities.
 */
package com.belrivia.collector;

import android.app.Activity;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.values.EntityDescriptor;

public final class LocationSettingsCallback
        implements ActivityResultCallback<ActivityResult>, JoinAsFragment.JoinAsListener
{

    public final androidx.appcompat.app.AppCompatActivity activity;

    public LocationSettingsCallback(androidx.appcompat.app.AppCompatActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult result)
    {
        ActivityIncident incident = (ActivityIncident)activity;

        // Any result other than RESULT_OK, including a cancel, stops the location flow with a
        // warning.
        if (result.getResultCode() == Activity.RESULT_OK) {
            incident.checkLocationPermission();
        } else {
            Log.w("ActivityIncident", "Location updates disabled: user did not allow the necessary settings.");
        }
    }

    @Override
    public final void onJoinAs(EntityDescriptor[] entities)
    {
        ActivityRemoteIncident incident = (ActivityRemoteIncident)activity;
        (incident.joinTask = new ActivityRemoteIncident.JoinIncidentTask(incident)).execute(entities);
    }

}
