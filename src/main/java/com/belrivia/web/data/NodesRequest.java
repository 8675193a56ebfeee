package com.belrivia.web.data;

import com.belrivia.web.WebUtilsKt;

/**
 * Declares the common pieces for a {@link NodeListWrapper} request.
 *
 * @param <I> An {@link Object} type that is converted into JSON as the data for the HTTP request.
 */
@SuppressWarnings("unused")
public abstract class NodesRequest<I> extends JsonRequest<I, NodeListWrapper, NodesRequest.Response> {
	
	/**
	 * sectionPath is resolved against the InterTraxSvc base. Subclasses choose the path and body,
	 * and the response is always a NodeListWrapper.
	 */
	public NodesRequest(final String sectionPath, final I content) {
		super(WebUtilsKt.buildInterTraxSvcUrl(sectionPath), content, Response.class);
	}
	
	@SuppressWarnings("unused")
	public static final class Response extends JsonResponse<NodeListWrapper> {}
}
