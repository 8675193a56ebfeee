/*
 * Response wrapper for calls whose reply carries no payload value.
 */
package com.belrivia.web.data;

public final class VoidResponse
	extends JsonResponse<Void>
{}
