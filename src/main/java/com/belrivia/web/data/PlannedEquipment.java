/*
 * Equipment entry of a plan, tagged EntityType.EQUIPMENT, whose fields are filled from JSON under
 * the keys given by @SerializedName. The strings start empty. Either date may be absent, so its
 * getter returns null. The in-service date is returned as a clone, so callers cannot change the
 * stored value.
 */
package com.belrivia.web.data;

import com.belrivia.util.EntityType;

import java.util.Date;

import com.google.gson.annotations.SerializedName;

import org.joda.time.LocalDate;

/**
 * Planned equipment resource.
 */
@SuppressWarnings("WeakerAccess")
public final class PlannedEquipment extends PlannedResource
{
	@SuppressWarnings("SpellCheckingInspection")
	@SerializedName("DateOfManufacture")
	private YearDate _dateOfManufacture;
	private final String description;
	@SerializedName("DateInService")
	private Date _inServiceDate;
	private final String make;
	private final String model;

	public PlannedEquipment() { super(EntityType.EQUIPMENT); description = ""; make = ""; model = ""; }

	public final LocalDate getDateOfManufacture() { return _dateOfManufacture != null ? _dateOfManufacture.getDate() : null; }
	public final String getDescription() { return description; }
	public final Date getInServiceDate() { return _inServiceDate != null ? (Date) _inServiceDate.clone() : null; }
	public final String getMake() { return make; }
	public final String getModel() { return model; }
}
