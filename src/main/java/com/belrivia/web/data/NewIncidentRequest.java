/*
 * Sends an IncidentContent to the InterTrax Incident/New path with HTTP PUT, wrapped in
 * NewIncidentContent, so a null incident fails before the request exists.
 */
package com.belrivia.web.data;

import com.belrivia.web.WebUtilsKt;

/**
 * Represents an HTTP request that creates a new incident.
 */
public final class NewIncidentRequest
		extends JsonRequest<NewIncidentContent, IncidentContent, NewIncidentRequest.Response> {
	
	public NewIncidentRequest(final IncidentContent item) {
		super(WebUtilsKt.buildInterTraxSvcUrl("Incident/New"), new NewIncidentContent(item), Response.class);
	}
	
	@Override
	public String getHttpMethod() { return "PUT"; }
	
	public static final class Response extends JsonResponse<IncidentContent> {}
	
}
