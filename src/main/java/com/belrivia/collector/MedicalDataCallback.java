package com.belrivia.collector;

import android.util.Log;

import com.belrivia.web.AccessDeniedException;
import com.belrivia.web.RecordNotFoundException;
import com.belrivia.web.WebException;
import com.belrivia.web.client.Request;
import com.belrivia.web.client.RequestCompleteCallback;
import com.belrivia.web.client.Response;
import com.belrivia.web.data.MedicalRequest;

/**
 * Handles completion of a medical data request for ActivityMedical. On success it stores the
 * response content in the activity and fills in its details; on failure it logs the error and
 * either shows a matching message or closes the activity.
 */
public final class MedicalDataCallback implements RequestCompleteCallback
{
    public final ActivityMedical activity;

    public MedicalDataCallback(ActivityMedical activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onRequestComplete(Request request, Response response)
    {
        // Cleared first so the activity stops waiting whichever branch runs.
        activity.awaitingResponse = false;

        final WebException error = response.getError();
        if (error == null)
        {
            activity.medicalData = ((MedicalRequest.Response) response.getContent())
                    .getContent();

            activity.populateDetails();
        }
        else
        {
            Log.w("ActivityMedical", "Unable to obtain medical data.", error);

            // The exception type checks come before wasAuthTokenCancelled, so an access-denied or
            // not-found error always gets its own message.
            if (error instanceof AccessDeniedException)
                activity.showMessage(R.string.msg_download_medical_access_denied);
            else if (error instanceof RecordNotFoundException)
                activity.showMessage(R.string.msg_download_medical_not_found);
            else if (error.wasAuthTokenCancelled())
                activity.finish();
            else
                activity.showMessage(R.string.msg_download_medical_failed);
        }
    }
}
