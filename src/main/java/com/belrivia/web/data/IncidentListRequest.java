/*
 * Builds incident list requests for three service paths, one per static factory. The private
 * constructor turns each path into a full service URL, and replies are read into an ImmutableList
 * of IncidentContent through the nested Response.
 */
package com.belrivia.web.data;

import com.belrivia.web.WebUtilsKt;

@SuppressWarnings("UnusedDeclaration")
public final class IncidentListRequest extends ListRequest<IncidentContent, IncidentListRequest.Response>
{
	public static final class Response extends ListRequest.Response<IncidentContent> {}

	private IncidentListRequest(final String uri, final ListRequestContent content)
	{
		super(WebUtilsKt.buildInterTraxSvcUrl(uri), content, Response.class);
	}

	public static IncidentListRequest forAvailableIncidents(final ListRequestContent content)
	{
		return new IncidentListRequest("Incident/List", content);
	}

	public static IncidentListRequest forCollectionIncidents(final ListRequestContent content)
	{
		return new IncidentListRequest("ICS/Tag/Company", content);
	}

	public static IncidentListRequest forIdentityIncidents(final ListRequestContent content)
	{
		return new IncidentListRequest("ICS/Tag/Me", content);
	}
}
