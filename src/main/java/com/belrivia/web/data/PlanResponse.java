/*
 * Typed JsonResponse whose payload is a Plan; adds nothing else.
 */
package com.belrivia.web.data;

/**
 * Plan <em>get</em> response.
 */
@SuppressWarnings("WeakerAccess")
public final class PlanResponse extends JsonResponse<Plan>
{
	public PlanResponse() { super(); }
}
