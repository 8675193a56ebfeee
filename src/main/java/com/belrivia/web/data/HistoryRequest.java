/*
 * Requests an incident entity's history from the "ICS/History" action through the shared
 * history-request base.
 */
package com.belrivia.web.data;

import androidx.annotation.NonNull;

public final class HistoryRequest extends AbstractGetHistoryRequest< IncidentEntityRequestContent > {
    public HistoryRequest( @NonNull final IncidentEntityRequestContent content ) {
        super( "ICS/History", content );
    }
}
