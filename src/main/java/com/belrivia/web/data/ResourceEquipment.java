package com.belrivia.web.data;

import nims.NimsTypeLookup;

import app.values.DateUtil;

import com.belrivia.util.EntityType;

import java.util.Calendar;
import java.util.Date;

@SuppressWarnings({"WeakerAccess", "SpellCheckingInspection"})
public final class ResourceEquipment extends WebResource
{
	private final String manufactureMake;
	private final Integer manufactureYear;

	private final String model;

	private final String nimsType;
	private final Date inServiceDate = null;

	// -1 means not yet looked up; if the lookup itself yields -1 it runs again on every call.
	private transient int nimsTypeCode = -1;
	private transient Date dateOfManufacture;

	public ResourceEquipment() { super(EntityType.EQUIPMENT); manufactureMake = ""; manufactureYear = null; model = ""; nimsType = ""; }

	/**
	 * The resource's date of manufacture, derived from the year of manufacture
	 * (January 1 of that year).
	 *
	 * @return the date of manufacture, or {@code null} if no year is set.
	 */
	public final Date getDateOfManufacture()
	{
		// Computed once and cached; later calls return the same Date instance.
		if (dateOfManufacture != null)
			return dateOfManufacture;

		Integer moM = manufactureYear;

		// A missing or non-positive year leaves the date null.
		if (moM != null && moM > 0)
		{
			Calendar calendar = DateUtil.newUtcCalendar();

			// Calendar counts months starting with 0, so No, this is not an error!
			//noinspection MagicConstant
			calendar.set(moM, Calendar.JANUARY, 1);

			dateOfManufacture = calendar.getTime();
		}

		return dateOfManufacture;
	}

	/**
	 * The date when this resource entered service.
	 *
	 * @return A {@linkplain Date date object}, or <code>null</code> if not set.
	 */
	public final Date getInServiceDate() { return inServiceDate; }

	public final String getMake() { return manufactureMake; }

	public final String getModel() { return model; }

	public final int getNimsType()
	{
		if (nimsTypeCode == -1)
			nimsTypeCode = NimsTypeLookup.toTypeCode(nimsType);

		return nimsTypeCode;
	}
}
