package app.roster;

import android.content.ContentProviderOperation;

import com.belrivia.util.EntityType;

import app.values.EntityDescriptor;

/**
 * Holds an existing entity or a reference to a batch operation that creates an entity.
 */
public final class EntityReference
{
	/**
	 * The entity.
	 */
	public final EntityDescriptor entity;
	/**
	 * The entity type.
	 */
	public final EntityType type;
	/**
	 * The batch operation index.
	 */
	public final int opIndex;

	/**
	 * Creates a reference from an existing entity.
	 */
	public EntityReference(EntityDescriptor entity)
	{
		// Exactly one form holds: either entity is set and opIndex is -1, or entity is null and
		// opIndex is not negative.
		if (entity == null) {
			throw new NullPointerException("entity is null.");
		}
		this.entity = entity;
		this.type = entity.type;
		this.opIndex = -1;
	}

	/**
	 * Creates a reference from an operation that will create an entity of the specified type in the
	 * resulting batch.
	 * @param type the entity type.
	 * @param operationIndex the operation index.
	 */
	public EntityReference(EntityType type, int operationIndex)
	{
		if (type == null) {
			throw new NullPointerException("type is null.");
		}
		// -1 marks an existing entity, so a pending reference needs an index of 0 or more.
		if (operationIndex < 0) {
			throw new IllegalArgumentException("opIndex is negative.");
		}
		this.entity = null;
		this.type = type;
		this.opIndex = operationIndex;
	}

	/**
	 * Adds a column value to the builder, using either an existing entity ID or a previously created
	 * entity reference.
	 * @param operation the operation.
	 * @param column the column.
	 */
	public final void putEntityId(ContentProviderOperation.Builder operation, String column)
	{
		final EntityDescriptor entity = this.entity;

		if (entity != null) {
			operation.withValue(column, entity.entityId);
		} else {
			// The operation at opIndex must already be in the same batch, ahead of this one, for
			// the back reference to resolve.
			operation.withValueBackReference(column, opIndex);
		}
	}

	/**
	 * Checks whether the entity exists.
	 * @return {@code true} if the entity exists; {@code false}, if not.
	 */
	public final boolean exists()
	{
		return entity != null;
	}

	/**
	 * Gets the descriptor.
	 * @return the descriptor.
	 */
	public final EntityDescriptor requireEntity()
	{
		final EntityDescriptor result = this.entity;

		// A pending entity has no ID until the batch is applied.
		if (result == null) {
			throw new IllegalStateException("The entity does not exist.");
		}
		return result;
	}
}
