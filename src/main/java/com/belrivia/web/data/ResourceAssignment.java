package com.belrivia.web.data;

import com.belrivia.util.EntityType;

/**
 * Assignment resource.
 */
@SuppressWarnings("WeakerAccess")
public final class ResourceAssignment extends WebResource
{
	public ResourceAssignment() { super(EntityType.ASSIGNMENT); }

	/**
	 * The name of the assignment.
	 *
	 * @return the unprocessed identity code.
	 */
	public String getName() { return getUnprocessedIdentityCode(); }
}
