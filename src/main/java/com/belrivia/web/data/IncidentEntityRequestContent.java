/*
 * Request body that adds a required node reference to the unique-ID content of
 * EntityRequestContent; a null entity fails at construction with NullPointerException.
 */
package com.belrivia.web.data;

import java.util.UUID;

/**
 * This extends {@link EntityRequestContent} with an entity reference.
 */
@SuppressWarnings("UnusedDeclaration")
public final class IncidentEntityRequestContent extends EntityRequestContent
{
	private final NodeReference entity;

	public IncidentEntityRequestContent(final UUID uniqueId, final NodeReference entity)
	{
		super(uniqueId);

		if (entity == null)
			throw new NullPointerException("entity is null.");

		this.entity = entity;
	}
}
