/*
 * Ties assignment messages to the Assignment entity and adds nothing beyond ResourceConverter's
 * shared mapper.
 */
package app.tags.convert;

import com.belrivia.tags.io.v4.proto.Resources$Assignment;

import app.entity.Assignment;

public final class AssignmentConverter
	extends ResourceConverter<Resources$Assignment, Assignment>
{
	public AssignmentConverter(OrganizationMapper mapper)
	{
		super(mapper);
	}
}
