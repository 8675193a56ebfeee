/*
 * Builds a Responder.ResponderBuilder from a personnel message. Ids are read with
 * ConverterBase.readId and text fields are trimmed. Qualifications go through the inherited
 * addQualifications, alternate ids are gathered into an EnumMap keyed by type, and dates go
 * through DateTimeConverter. ResourceGroupConverter.addPersonnel calls this once per person and
 * may then mark the result as supervisor.
 */
package app.tags.convert;

import androidx.activity.result.ConverterBase;

import com.google.android.gms.internal.mlkit_common.CodeTables;
import com.belrivia.tags.io.v4.proto.Resources$Organization;
import com.belrivia.tags.io.v4.proto.Resources$Personnel;
import com.belrivia.util.AlternateIDType;

import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;

import app.entity.Location2;
import app.entity.Responder;
import app.values.StringUtils;

public final class PersonnelConverter
	extends ResourceConverter<Resources$Personnel, Responder>
{
	public PersonnelConverter(OrganizationMapper mapper)
	{
		super(mapper);
	}

	public final Responder.ResponderBuilder convertPersonnel(Resources$Personnel personnel)
	{
		final Responder.ResponderBuilder builder = new Responder.ResponderBuilder();

		final Location2 tagId = ConverterBase.readId(personnel.getTagId());
		// A missing or unreadable tag id throws, which also ends any addPersonnel loop running
		// over the group that holds this person.
		if (null == tagId) throw new NullPointerException("tagId is null.");
		builder.tagId = tagId;

		builder.category = CodeTables.checkCategory(CodeTables.checkCategory(personnel.getCategory()));
		builder.firstName = StringUtils.trim(personnel.getFirstName());
		// The identity code is handed over as received, while the name fields go through
		// trim.
		builder.setIdentityCode(personnel.getIdentityCode());
		builder.lastName = StringUtils.trim(personnel.getLastName());
		builder.rank = StringUtils.trim(personnel.getRank());
		builder.setResourceType(CodeTables.appResourceType(personnel.getResourceType()));
		builder.role = StringUtils.trim(personnel.getRole());
		builder.seatPosition = StringUtils.trim(personnel.getSeatPosition());
		// The uid is optional: an unreadable one becomes Location2.EMPTY instead of throwing like
		// the tag id.
		Location2 l = ConverterBase.readId(personnel.getUid()); if (l == null) l = Location2.EMPTY; builder.location = l;

		addQualifications(builder, personnel.getQualificationsList());

		final Collection<Resources$Personnel.AlternateID> alternateIds = personnel.getAlternateIdsList();
		// An empty list leaves the builder's alternate id map as it was.
		if (!alternateIds.isEmpty())
		{
			final EnumMap<AlternateIDType, String> result = builder.alternateIds;
			for (Resources$Personnel.AlternateID alternateId : alternateIds)
			{
				final AlternateIDType type = AlternateIDType.fromCode(alternateId.getIdentifierType());
				final String id = StringUtils.trim(alternateId.getIdentifier());
				// Entries of UNKNOWN type, or with an id that is empty after trim, are
				// skipped. A repeated type keeps the id seen last.
				if (type != AlternateIDType.UNKNOWN && !id.isEmpty())
					result.put(type, id);
			}
		}

		if (personnel.hasBirthDate())
		{
			final Date birthDate = DateTimeConverter.toDate(personnel.getBirthDate());
			// A birth date with an unsupported scale converts to null and is recorded as absent
			// rather than failing.
			if (null == birthDate) builder.hasBirthDate = false;
			else
			{
				builder.hasBirthDate = true;
				builder.birthDate = birthDate.getTime();
			}
		}

		// An expiration date that does not convert reaches setDate as null.
		if (personnel.hasExpirationDate())
			builder.setDate(DateTimeConverter.toDate(personnel.getExpirationDate()));

		// The organization is built by the static OrganizationMapper.buildOrganization, not
		// through the mapper field.
		if (personnel.hasOrganization()) { final Resources$Organization org = personnel.getOrganization();
			builder.organization = OrganizationMapper.buildOrganization(org); }

		return builder;
	}
}
