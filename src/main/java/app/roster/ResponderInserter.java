/*
 * Queues a person insert in the shared batch and, when a cell phone number is on file, a phone
 * number row back-referenced to it.
 */
package app.roster;

import android.content.ContentProviderOperation;

import com.google.android.gms.internal.mlkit_common.CodeTables;
import com.belrivia.util.AlternateIDType;
import com.belrivia.util.EntityType;
import com.belrivia.util.providers.DateUtilsKt;

import java.util.Date;

import provider.contracts.PersonProvider;
import provider.contracts.PhoneNumberProvider;

import app.entity.CrewMember;
import app.entity.Responder;
import app.values.PhoneNumber;

/**
 * Adds the operations that insert a responder and returns the index of the person operation.
 */
public final class ResponderInserter extends BaseEntityInserter<Responder> {
	public ResponderInserter(TagScanTask.OperationBatch taskContext) {
		super(EntityType.RESPONDER, PersonProvider.class, taskContext);
	}

	@Override
	public final int insertRecord(EntityReference organization, CrewMember record) {
		final Responder responder = (Responder) record;
		final ContentProviderOperation.Builder operation = ContentProviderOperation.newInsert(
			PersonProvider.contentUri).withValue("first_name", responder.firstName).withValue
			("identity_code", responder.identityCode).withValue("last_name", responder.lastName)
			.withValue("rank", responder.rank);

		// The birth date is passed only when hasBirthDate is set; otherwise null goes to putDate.
		DateUtilsKt.putDate(operation, "birth_date", responder.hasBirthDate ? new Date(responder
			.birthDate) : null);
		organization.putEntityId(operation, "organization_id");

		// Captured before the phone insert so that the phone row can back-reference this person.
		// It also makes the returned index the person's rather than the phone's, which is the
		// index resolveEntity uses for qualification back references.
		final int personIndex = taskContext.add(operation.build());
		//Process responder contact information.
		final PhoneNumber cellPhoneNumber = PhoneNumber.parseDigits(responder.alternateIds.get
			(AlternateIDType.CELLPHONE));
		// Only a non-empty parsed cell number gets a row; a responder without one gets only the
		// person insert.
		if (!cellPhoneNumber.isEmpty()) {
			taskContext.add(ContentProviderOperation.newInsert(PhoneNumberProvider.contentUri)
				.withValue("class", CodeTables.phoneClassText(3))
				.withValue("number", cellPhoneNumber.number)
				.withValueBackReference("person_id", personIndex).build());
		}
		return personIndex;
	}
}
