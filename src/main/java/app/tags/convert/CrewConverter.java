/*
 * Turns a crew message into a Crew.Builder. Names, category, type and location are copied first.
 * Qualifications, equipment and personnel are then converted through the inherited helpers and
 * injected converters, and the expiration date and organization are set last.
 */
package app.tags.convert;

import androidx.activity.result.ConverterBase;

import com.google.android.gms.internal.mlkit_common.CodeTables;
import com.belrivia.tags.io.v4.proto.Resources$Crew;
import com.belrivia.tags.io.v4.proto.Resources$Organization;

import app.entity.Crew;
import app.entity.Location2;
import app.values.StringUtils;

public final class CrewConverter
	extends ResourceGroupConverter<Resources$Crew, Crew>
{
	public CrewConverter(
		OrganizationMapper mapper,
		EquipmentConverter equipmentConverter,
		PersonnelConverter personnelConverter)
	{
		super(mapper, equipmentConverter, personnelConverter);
	}

	public final Crew.Builder convertCrew(Resources$Crew crew)
	{
		final Crew.Builder builder = new Crew.Builder();

		// setNames makes identity code and name fall back on each other, so either may be empty on
		// input.
		setNames(builder, crew.getIdentityCode(), crew.getName());

		builder.category = CodeTables.checkCategory(CodeTables.checkCategory(crew.getCategory()));
		builder.designation = StringUtils.trim(crew.getDesignation());
		builder.setResourceType(CodeTables.appResourceType(crew.getResourceType()));
		builder.subKind = StringUtils.trim(crew.getSubKind());
		// A uid that readId cannot read becomes Location2.EMPTY rather than null.
		Location2 l = ConverterBase.readId(crew.getUid()); if (l == null) l = Location2.EMPTY; builder.location = l;

		addQualifications(builder, crew.getQualificationsList());
		addEquipment(builder, crew.getEquipmentList());
		// When hasLeader is set, only the first person in the list gets the supervisor flag.
		addPersonnel(builder, crew.getPeopleList(), crew.getHasLeader());

		if (crew.hasExpirationDate())
			builder.setDate(DateTimeConverter.toDate(crew.getExpirationDate()));

		if (builder.name.length() == 0)
			builder.name = StringUtils.trim(builder.identityCode);

		if (crew.hasOrganization()) { final Resources$Organization org = crew.getOrganization();
			builder.organization = OrganizationMapper.buildOrganization(org); }

		return builder;
	}
}
