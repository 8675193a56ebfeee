/*
 * Base for converters whose output groups members. It holds an equipment converter and a personnel
 * converter and uses them to turn member messages into builders. These are appended to the group
 * builder's members list in input order.
 */
package app.tags.convert;

import androidx.activity.result.ConverterBase;

import com.belrivia.tags.io.v4.proto.Resources$Equipment;
import com.belrivia.tags.io.v4.proto.Resources$Personnel;

import java.util.List;

import app.entity.MemberGroup;
import app.entity.Responder;
import app.values.StringUtils;

public abstract class ResourceGroupConverter<I, O extends MemberGroup>
	extends ResourceConverter<I, O>
{
	public final EquipmentConverter equipmentConverter;

	public final PersonnelConverter personnelConverter;

	public ResourceGroupConverter(
		OrganizationMapper mapper,
		EquipmentConverter equipmentConverter,
		PersonnelConverter personnelConverter)
	{
		super(mapper);
		this.equipmentConverter = equipmentConverter;
		this.personnelConverter = personnelConverter;
	}

	public static void setNames(MemberGroup.Builder builder, String idCode, String name)
	{
		// Identity code and name fall back on each other: an empty identity code takes the name,
		// and a name that is empty after trim takes the trimmed id code. For example, id code ""
		// and name " A " set the identity code from " A " and the name to "A".
		builder.setIdentityCode(idCode);
		if (builder.identityCode.length() == 0)
			builder.setIdentityCode(name);
		if ((builder.name = StringUtils.trim(name)).length() == 0)
			builder.name = StringUtils.trim(idCode);
	}

	/**
	 * @see EquipmentConverter#convertEquipment(Resources$Equipment)
	 */
	public final void addEquipment(MemberGroup.Builder builder, List<Resources$Equipment> equipment)
	{
		// A null or empty list adds nothing, and members already present are kept.
		if (!ConverterBase.isNullOrEmpty(equipment))
			for (Resources$Equipment item : equipment)
				builder.members.add(equipmentConverter.convertEquipment(item));
	}

	/**
	 * @see PersonnelConverter#convertPersonnel(Resources$Personnel)
	 */
	public final void addPersonnel(MemberGroup.Builder builder,
		List<Resources$Personnel> people,
		boolean hasSupervisor)
	{
		if (!ConverterBase.isNullOrEmpty(people))
			for (Resources$Personnel p : people)
			{
				final Responder.ResponderBuilder b = personnelConverter.convertPersonnel(p);
				// Only the first converted person is marked supervisor, because the flag is
				// cleared after its first use.
				if (hasSupervisor) { b.isSupervisor = true; hasSupervisor = false; }
				builder.members.add(b);
			}
	}
}
