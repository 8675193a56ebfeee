/*
 * Requests the planned resources for one incident, with the UUID in the URL path and no request
 * body.
 */
package com.belrivia.web.data

import com.belrivia.web.buildInterTraxSvcUrl
import java.util.UUID

class PlanRequest(incidentUuid: UUID)
    : JsonRequest<Nothing?, Plan, PlanResponse>(
        buildInterTraxSvcUrl("ICS/Plan/Resources/Identity/$incidentUuid"),
        null,
        PlanResponse::class.java
)
