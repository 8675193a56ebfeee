/*
 * Queues the insert of an equipment row for the shared inserter, writing its descriptive fields,
 * optional dates and organization, and returns the operation's batch index.
 */
package app.roster;

import android.content.ContentProviderOperation;

import com.belrivia.util.EntityType;
import com.belrivia.util.providers.DateUtilsKt;

import java.util.Date;

import app.entity.CrewMember;
import app.entity.Equipment;
import provider.contracts.EquipmentProvider;

public final class EquipmentInserter extends BaseEntityInserter<Equipment> {
	public EquipmentInserter(TagScanTask.OperationBatch taskContext) {
		super(EntityType.EQUIPMENT, EquipmentProvider.class, taskContext);
	}

	@Override
	public final int insertRecord(EntityReference organization, CrewMember record) {
		final Equipment equipment = (Equipment) record;
		final ContentProviderOperation.Builder operation = ContentProviderOperation
			.newInsert(EquipmentProvider.contentUri)
			.withValue("description", equipment.description)
			.withValue("identity_code", equipment.identityCode)
			.withValue("make", equipment.make)
			.withValue("model", equipment.model)
			.withValue("nims_kind", equipment.kind)
			.withValue("nims_type", equipment.resourceType);

		// A date is written only when its has-flag is set; otherwise null goes to putDate in place
		// of the raw timestamp. For example, with hasDateInService false no in-service date is
		// passed even if dateInService holds a value.
		DateUtilsKt.putDate(operation, "date_of_manufacture", equipment.hasDateOfManufacture ? new
			Date(equipment.dateOfManufacture) : null);
		DateUtilsKt.putDate(operation, "in_service_date", equipment.hasDateInService ? new
			Date(equipment.dateInService) : null);
		// A pending organization is back-referenced by its index, so this insert must follow the
		// organization's insert in the batch.
		organization.putEntityId(operation, "organization_id");
		return taskContext.add(operation.build());
	}
}
