/*
 * Builds a PUT request to the InterTrax "Incident/End" endpoint whose body names the incident by
 * UUID and carries its end date. The reply has no content, and Content rejects end times at or
 * before the epoch.
 */
package com.belrivia.web.data;

import com.belrivia.web.WebUtilsKt;

import java.util.Date;
import java.util.UUID;

/**
 * A data contract used to mark an incident as 'ended' by providing the end date.
 */
public final class EndIncidentRequest extends JsonRequest<EndIncidentRequest.Content, Void, VoidResponse> {

    public EndIncidentRequest(final UUID incidentId, final long endDateMillis) {
        super(WebUtilsKt.buildInterTraxSvcUrl("Incident/End"), new Content(incidentId, endDateMillis), VoidResponse.class);
    }

    @Override
    public String getHttpMethod() {
        return "PUT";
    }

    public static final class Content extends EntityRequestContent {

        private final Date endDate;

        /**
         * The UUID is handed to the base content as the identity; an endDateMillis of 0 or less
         * throws.
         */
        public Content(final UUID id, final long endDateMillis) {
            super(id);
            if (endDateMillis <= 0) {
                throw new IllegalArgumentException("Invalid end date.");
            }
            this.endDate = new Date(endDateMillis);
        }

        public Content(final UUID id, final Date endDate) {
            super(id);
            if (endDate == null) {
                throw new NullPointerException("The end date must not be null.");
            }
            final long endTime = endDate.getTime();
            if (endTime <= 0) {
                throw new IllegalArgumentException("Invalid end date.");
            }
            // Copies the time into a new Date, so later changes to the caller's Date don't reach
            // the request.
            this.endDate = new Date(endTime);
        }

    }

}
