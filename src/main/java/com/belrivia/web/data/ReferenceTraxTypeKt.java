/*
 * Converts a trax type code into the app's EntityType for the six codes that have one, and returns
 * null for every other value.
 */
package com.belrivia.web.data;

import com.belrivia.util.EntityType;

public final class ReferenceTraxTypeKt
{
	@SuppressWarnings("WeakerAccess")
	public static EntityType traxTypeToEntityType(@ReferenceTraxType int type)
	{
		// COMPANY maps to TEAM; the nine other known codes and any value outside 1 to 15, such as
		// 0, yield null, so callers must handle null.
		switch (type)
		{
			case ReferenceTraxType.ASSIGNMENT:    return EntityType.ASSIGNMENT;
			case ReferenceTraxType.EQUIPMENT:     return EntityType.EQUIPMENT;
			case ReferenceTraxType.PATIENT:       return EntityType.PATIENT;
			case ReferenceTraxType.RESPONDER:     return EntityType.RESPONDER;
			case ReferenceTraxType.COMPANY:       return EntityType.TEAM;
			case ReferenceTraxType.ORGANIZATION:  return EntityType.ORGANIZATION;

			case ReferenceTraxType.RESOURCE:
			case ReferenceTraxType.SERVER1:
			case ReferenceTraxType.FACILITY:
			case ReferenceTraxType.QUALIFICATION:
			case ReferenceTraxType.SERVER2:
			case ReferenceTraxType.VEHICLE:
			case ReferenceTraxType.EVACUEE:
			case ReferenceTraxType.CARD:
			case ReferenceTraxType.PLAN:
				return null;

			default:
				return null;
		}
	}
}
