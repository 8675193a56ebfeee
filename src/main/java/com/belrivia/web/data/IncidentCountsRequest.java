/*
 * Sends an EntityRequestContent to the ICS/Incident/Counts service URL and reads the JSON reply
 * into IncidentCountsContent through the nested Response, which serves as the concrete response
 * class.
 */
package com.belrivia.web.data;

import com.belrivia.web.WebUtilsKt;

@SuppressWarnings("UnusedDeclaration")
public final class IncidentCountsRequest extends JsonRequest<EntityRequestContent, IncidentCountsContent, IncidentCountsRequest.Response>
{
	public static final class Response extends JsonResponse<IncidentCountsContent> {}

	public IncidentCountsRequest(final EntityRequestContent content)
	{
		super(WebUtilsKt.buildInterTraxSvcUrl("ICS/Incident/Counts"), content, Response.class);
	}
}
