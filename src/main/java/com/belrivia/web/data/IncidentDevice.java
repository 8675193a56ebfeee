/*
 * Holds three IDs: a device entry, the incident it belongs to and a parent incident. They are read
 * from JSON under the names in @SerializedName or from a Parcel through CREATOR. IncidentContent
 * keeps a list of these and matches its primary key against the first two.
 */
package com.belrivia.web.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"ClassWithTooManyFields", "ParcelableWithoutWriteToParcel"})
public final class IncidentDevice implements Parcelable
{
	public static final Creator<IncidentDevice> CREATOR = new Creator<IncidentDevice>()
	{
		@Override
		public IncidentDevice createFromParcel(@SuppressWarnings("NullableProblems") final Parcel source)
		{
			return new IncidentDevice(source);
		}

		@Override
		public IncidentDevice[] newArray(final int size)
		{
			return new IncidentDevice[size];
		}
	};

	@SerializedName("IncidentDeviceID")
	private final NumericId incidentDeviceId;
	@SerializedName("IncidentID")
	private final NumericId incidentId;
	@SerializedName("ParentIncidentID")
	private final NumericId parentIncidentId;

	/**
	 * Kept for reflective construction during deserialization.
	 */
	@Keep
	public IncidentDevice()
	{
		// Starts every ID as an empty NumericId, so a JSON reply that omits one of them still
		// leaves a non-null value.
		this.incidentDeviceId = NumericId.empty();
		this.incidentId = NumericId.empty();
		this.parentIncidentId = NumericId.empty();
	}

	// Reads the three IDs in the order writeToParcel writes them; the two methods must change
	// together.
	private IncidentDevice(final Parcel source)
	{
		this.incidentDeviceId = NumericId.CREATOR.createFromParcel(source);
		this.incidentId = NumericId.CREATOR.createFromParcel(source);
		this.parentIncidentId = NumericId.CREATOR.createFromParcel(source);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public NumericId getIncidentDeviceId()
	{
		return this.incidentDeviceId;
	}

	public NumericId getIncidentId()
	{
		return this.incidentId;
	}

	public NumericId getParentIncidentId()
	{
		return this.parentIncidentId;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags)
	{
		this.incidentDeviceId.writeToParcel(dest, flags);
		this.incidentId.writeToParcel(dest, flags);
		this.parentIncidentId.writeToParcel(dest, flags);
	}
}
