package com.belrivia.web.data;

import com.belrivia.web.WebUtilsKt;

/**
 * Implementation of {@link ListRequest} for use with ResourceMgrSvc search requests.
 *
 * This request can be used directly to perform a list request against ResourceMgrSvc by using the content to describe the list query parameters.
 */
@SuppressWarnings("unused")
public final class ListResourceRequest<O extends WebResource, R extends ListRequest.Response<O>>
		extends ListRequest<O, R> {
	
	/**
	 * Each response type is a concrete subclass, so a non-generic Class object can be passed as
	 * responseCls. Erasure makes Class<Response<X>> impossible to write.
	 */
	public static final class ResourceAssignmentResponse extends ListRequest.Response<ResourceAssignment> {}
	
	public static final class ResourceEquipmentResponse extends ListRequest.Response<ResourceEquipment> {}
	
	public static final class ResourceResponderResponse extends ListRequest.Response<ResourceResponder> {}
	
	public static final class ResourceTeamResponse extends ListRequest.Response<ResourceTeam> {}
	
	private ListResourceRequest(final ListRequestContent content,
								final String sectionPath,
								final Class<R> responseCls) {
		// sectionPath is resolved against the ResourceMgrSvc base by
		// WebUtilsKt.buildResourceMgrSvcUrl.
		super(WebUtilsKt.buildResourceMgrSvcUrl(sectionPath), content, responseCls);
	}
	
	/**
	 * Creates a new {@code ListResourceRequest<ResourceAssignment, Response<ResourceAssignment>>} object to perform a search querying for assignments with {@code content} as the query parameters.
	 *
	 * @param content
	 * 	The query parameters for the search.
	 *
	 * @return A new {@code ListResourceRequest<ResourceAssignment, Response<ResourceAssignment>>} object to perform a search querying for assignments with {@code content} as the query parameters.
	 */
	public static ListResourceRequest<ResourceAssignment, ? extends ListRequest.Response<ResourceAssignment>> createAssignmentSearchInstance(
			final ListRequestContent content) {
		// The path and the response class must name the same resource kind, or responses are
		// parsed into the wrong type.
		return create(content, "Assignment/Search", ResourceAssignmentResponse.class);
	}
	
	/**
	 * Creates a new {@code ListResourceRequest<ResourceEquipment, Response<ResourceEquipment>>} object to perform a search querying for equipment with {@code content} as the query parameters.
	 *
	 * @param content
	 * 	The query parameters for the search.
	 *
	 * @return A new {@code ListResourceRequest<ResourceEquipment, Response<ResourceEquipment>>} object to perform a search querying for equipment with {@code content} as the query parameters.
	 */
	public static ListResourceRequest<ResourceEquipment, ? extends ListRequest.Response<ResourceEquipment>> createEquipmentSearchInstance(
			final ListRequestContent content) {
		return create(content, "Equipment/Search", ResourceEquipmentResponse.class);
	}
	
	/**
	 * Creates a new {@code ListResourceRequest<ResourceResponder, Response<ResourceResponder>>} object to perform a search querying for responders with {@code content} as the query parameters.
	 *
	 * @param content
	 * 	The query parameters for the search.
	 *
	 * @return A new {@code ListResourceRequest<ResourceResponder, Response<ResourceResponder>>} object to perform a search querying for responders with {@code content} as the query parameters.
	 */
	public static ListResourceRequest<ResourceResponder, ? extends ListRequest.Response<ResourceResponder>> createResponderSearchInstance(
			final ListRequestContent content) {
		return create(content, "Responder/Search", ResourceResponderResponse.class);
	}
	
	/**
	 * Creates a new {@code ListResourceRequest<ResourceTeam, Response<ResourceTeam>>} object to perform a search querying for teams with {@code content} as the query parameters.
	 *
	 * @param content
	 * 	The query parameters for the search.
	 *
	 * @return A new {@code ListResourceRequest<ResourceTeam, Response<ResourceTeam>>} object to perform a search querying for teams with {@code content} as the query parameters.
	 */
	public static ListResourceRequest<ResourceTeam, ? extends ListRequest.Response<ResourceTeam>> createTeamSearchInstance(
			final ListRequestContent content) {
		// Team search uses the "Company/Search" path. Keep this pairing with ResourceTeamResponse.
		return create(content, "Company/Search", ResourceTeamResponse.class);
	}
	
	/**
	 * The bounds tie R to Response<O>. An element type and a response class that don't match fail
	 * to compile.
	 */
	private static <O extends WebResource, R extends ListRequest.Response<O>> ListResourceRequest<O, R> create(
			final ListRequestContent content,
			final String urlPathSection,
			final Class<R> responseCls) {
		return new ListResourceRequest<>(content, urlPathSection, responseCls);
	}
	
}
