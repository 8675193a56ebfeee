/*
 * Declares a group converter from company messages to BasicTag that keeps a CrewConverter beside
 * the inherited equipment and personnel converters, all injected through the constructor.
 */
package app.tags.convert;

import com.belrivia.tags.io.v4.proto.Resources$Company;

import app.entity.BasicTag;

public final class CompanyConverter
	extends ResourceGroupConverter<Resources$Company, BasicTag>
{
	public final CrewConverter crewConverter;

	public CompanyConverter(
		OrganizationMapper mapper,
		EquipmentConverter equipmentConverter,
		PersonnelConverter personnelConverter,
		CrewConverter crewConverter)
	{
		super(mapper, equipmentConverter, personnelConverter);
		this.crewConverter = crewConverter;
	}
}
