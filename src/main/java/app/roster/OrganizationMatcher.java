/*
 * Looks up organization rows by identity code, resource category, territory and country. It also
 * holds per-batch state that BaseEntityInserter reads through the batch's resultHelper.
 */
package app.roster;

import com.belrivia.util.EntityType;

import java.util.HashMap;

import provider.contracts.OrganizationProvider;

import app.entity.Organization;
import app.values.EntityDescriptor;
import app.values.EntityIdentity;

/**
 * Queries the database for an organization matching the specified fields.
 */
public final class OrganizationMatcher extends EntityQuery<Organization> {
	/**
	 * Maps an organization identity to its existing row or pending insert, so resolveEntity
	 * queries or inserts each organization once per matcher.
	 */
	public final HashMap<EntityIdentity, EntityReference> referenceCache = new HashMap<>();
	public final String[] selectionArgs = new String[4];

	public OrganizationMatcher(TagScanTask.OperationBatch taskContext) {
		super(EntityType.ORGANIZATION, OrganizationProvider.class, taskContext);
	}

	@Override
	public final String getSelection() {
		return "identity_code = ? and resource_category = ? and territory = ? and country = ?";
	}

	@Override
	public final String[] getSelectionArgs(Organization target, EntityDescriptor state) {
		final String[] selectionArgs = this.selectionArgs;

		selectionArgs[0] = target.identityCode;
		selectionArgs[1] = Integer.toString(target.resourceCategory);
		selectionArgs[2] = target.territoryCode;
		selectionArgs[3] = target.countryCode;
		return selectionArgs;
	}
}
