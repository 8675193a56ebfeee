/*
 * Builds an Equipment.Builder from an equipment message field by field. Ids are read with
 * ConverterBase.readId, text is trimmed and dates go through DateTimeConverter. It throws when the
 * tag id cannot be read or the kind is out of range, and ResourceGroupConverter.addEquipment does
 * not catch either, so the exception ends the whole group's conversion.
 */
package app.tags.convert;

import androidx.activity.result.ConverterBase;

import com.google.android.gms.internal.mlkit_common.CodeTables;
import com.belrivia.tags.io.v4.proto.Resources$Equipment;
import com.belrivia.tags.io.v4.proto.Resources$Organization;

import java.util.Date;

import app.entity.Equipment;
import app.entity.Location2;
import app.values.StringUtils;

/**
 * Converts the equipment package into the appropriate domain equivalent.
 */
public final class EquipmentConverter
	extends ResourceConverter<Resources$Equipment, Equipment>
{
	public EquipmentConverter(OrganizationMapper mapper)
	{
		super(mapper);
	}

	public final Equipment.Builder convertEquipment(Resources$Equipment equipment)
	{
		final Equipment.Builder builder = new Equipment.Builder();

		final Location2 tagId = ConverterBase.readId(equipment.getTagId());
		// The tag id is required, and an unreadable one aborts conversion, unlike the uid below,
		// which falls back to Location2.EMPTY.
		if (null == tagId) throw new NullPointerException("tagId is null.");
		builder.tagId = tagId;

		builder.category = CodeTables.checkCategory(CodeTables.checkCategory(equipment.getCategory()));
		builder.description = StringUtils.trim(equipment.getDescription());
		builder.setIdentityCode(equipment.getIdentityCode());
		final int kind = equipment.getKind();
		// Only kinds 0 through 6 are accepted; for example, 7 or -1 throws.
		if (kind < 0 || kind > 6) throw new IllegalArgumentException("Invalid NIMS kind.");
		builder.kind = kind;
		builder.make = StringUtils.trim(equipment.getMake());
		builder.model = StringUtils.trim(equipment.getModel());
		builder.setResourceType(CodeTables.appResourceType(equipment.getResourceType()));
		Location2 l = ConverterBase.readId(equipment.getUid()); if (l == null) l = Location2.EMPTY; builder.location = l;

		addQualifications(builder, equipment.getQualificationsList());

		if (equipment.hasDateInService())
		{
			final Date date = DateTimeConverter.toDate(equipment.getDateInService());
			// A date whose scale DateTimeConverter does not support yields null, so the flag stays
			// false and the millisecond field is left unset.
			if (null == date) builder.hasDateInService = false;
			else
			{
				builder.hasDateInService = true;
				builder.dateInService = date.getTime();
			}
		}

		if (equipment.hasDateOfManufacture())
		{
			final Date date = DateTimeConverter.toDate(equipment.getDateOfManufacture());
			if (null == date) builder.hasDateOfManufacture = false;
			else
			{
				builder.hasDateOfManufacture = true;
				builder.dateOfManufacture = date.getTime();
			}
		}

		// setDate receives null when the expiration date does not convert.
		if (equipment.hasExpirationDate())
			builder.setDate(DateTimeConverter.toDate(equipment.getExpirationDate()));

		if (equipment.hasOrganization()) { final Resources$Organization org = equipment.getOrganization();
			builder.organization = OrganizationMapper.buildOrganization(org); }

		return builder;
	}
}
