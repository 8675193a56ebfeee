package com.belrivia.collector;

import android.content.ContentResolver;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.IntentSenderRequest;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.belrivia.util.providers.AccountMembership;
import com.belrivia.util.providers.Incident;

import app.sync.CollectorSyncAdapter;

/**
 * Callbacks used by {@link ActivityIncident} and {@link IncidentDetailsFragment}.
 */
public final class IncidentCallbacks implements
        OnCompleteListener<LocationSettingsResponse>,
        SwipeRefreshLayout.OnRefreshListener
{

    /**
     * Typed as Object because one class serves several owners. onComplete casts it to
     * ActivityIncident and onRefresh to IncidentDetailsFragment or IncidentActivityFragment, so each
     * callback throws ClassCastException if used with another owner.
     */
    public final Object owner;

    public IncidentCallbacks(Object owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onComplete(Task<LocationSettingsResponse> locationSettingsResponse)
    {
        ActivityIncident activity = (ActivityIncident)owner;

        // Every ApiException branch returns, so onLocationSettingsSatisfied runs only when this
        // call completes without one.
        try {
            locationSettingsResponse.getResult(ApiException.class);
        } catch (ApiException exception) {
            switch (exception.getStatusCode()) {
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    // Location settings are not satisfied, but could be fixed by showing the user a dialog.

                    if (exception instanceof ResolvableApiException) {
                        ResolvableApiException resolvableException = (ResolvableApiException)exception;

                        // Ask the user to change the settings.
                        IntentSender intent = resolvableException.getResolution().getIntentSender();
                        IntentSenderRequest intentSenderRequest = new IntentSenderRequest.Builder(intent).build();
                        activity.settingsLauncher.launch(intentSenderRequest);
                    } else {
                        Log.e("ActivityIncident", "Location updates disabled: unexpected exception type.", exception);
                    }
                    break;

                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    // Location settings are not satisfied and cannot be fixed here.
                    Log.w("ActivityIncident", "Location updates disabled: appropriate settings are not available.");
                    break;

                default:
                    Log.e("ActivityIncident", "Location updates disabled due to an error.", exception);
                    break;
            }

            return;
        }

        // The location settings are satisfied.
        activity.viewModel.onLocationSettingsSatisfied();
    }

    @Override
    public final void onRefresh()
    {
        // Request an expedited sync of the incident when the user pulls to refresh.

        com.belrivia.collector.viewmodel.IncidentViewModel viewModel = owner instanceof IncidentActivityFragment
                ? ((IncidentActivityFragment)owner).viewModel : ((IncidentDetailsFragment)owner).viewModel;

        Incident incident = (Incident)viewModel.incident.getValue();
        AccountMembership membership = (AccountMembership)viewModel.userAccount.getValue();

        // Either value may be null, and then no sync is requested.
        if (incident != null && membership != null) {
            Bundle extras = CollectorSyncAdapter.createIncidentBundle(
                    incident.primary.value);
            // Asks the sync framework to run this sync ahead of queued ones.
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

            // The authority must match the one the sync adapter is registered for.
            ContentResolver.requestSync(membership.account,
                    "com.belrivia.collector.provider", extras);
        }
    }
}
