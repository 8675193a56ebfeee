package com.belrivia.web.data;

import com.belrivia.web.WebUtilsKt;

/**
 * Represents an HTTP request for the current responder's medical details or another responder's medical details.
 */
@SuppressWarnings("unused")
public class MedicalRequest extends JsonRequest<ResourceRequestContent, MedicalData, MedicalRequest.Response> {
	
	public static final class Response extends JsonResponse<MedicalData> {}
	
	/**
	 * Instantiates a new request instance for the responder's medical record.
	 */
	public MedicalRequest() {
		// The "Me" path targets the current responder, so no content is sent.
		super(WebUtilsKt.buildResourceMgrSvcUrl("Responder/Medical/Me"), null, Response.class);
	}
	
	/**
	 * Instantiates a new request instance for another responder's medical record.
	 *
	 * @param content
	 *  A {@link ResourceRequestContent} identifying the responder to request medical details for.
	 */
	public MedicalRequest(final ResourceRequestContent content) {
		super(WebUtilsKt.buildResourceMgrSvcUrl("Responder/Medical"), content, Response.class);
	}
	
	/**
	 * POST is used by both constructors, including the one with no content.
	 */
	@Override
	public String getHttpMethod() { return "POST"; }
	
}
