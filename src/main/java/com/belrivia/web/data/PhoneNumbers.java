/*
 * Holds seven phone-number slots (fax, home, main, mobile, other, pager, work) and passes them
 * between Android components as a Parcelable. Instances come from the no-arg constructor, which
 * leaves every slot empty, from the Builder, or from CREATOR reading a parcel. writeToParcel and
 * the Parcel constructor use the same fixed slot order. toMap turns the set numbers into a map
 * from each number to an integer type code.
 */
package com.belrivia.web.data;

import android.os.Parcel;
import android.os.Parcelable;

import app.immutable.ImmutableMap;
import app.values.PhoneNumber;

@SuppressWarnings("WeakerAccess")
public class PhoneNumbers implements Parcelable
{
	/**
	 * Rebuilds instances through the private Parcel constructor; newArray only allocates an empty
	 * array of the requested size.
	 */
	public static final Creator<PhoneNumbers> CREATOR = new Creator<PhoneNumbers>()
	{
		@Override
		public PhoneNumbers createFromParcel(Parcel in)
		{
			return new PhoneNumbers(in);
		}

		@Override
		public PhoneNumbers[] newArray(int size)
		{
			return new PhoneNumbers[size];
		}
	};

	/**
	 * After the no-arg or Builder constructor each slot holds either a number or
	 * PhoneNumber.EMPTY, so getters and isEmpty can call methods on them without null checks.
	 */
	private final PhoneNumber fax;
	private final PhoneNumber home;
	private final PhoneNumber main;
	private final PhoneNumber mobile;
	private final PhoneNumber other;
	private final PhoneNumber pager;
	private final PhoneNumber work;

	public PhoneNumbers()
	{
		fax = PhoneNumber.EMPTY;
		home = PhoneNumber.EMPTY;
		main = PhoneNumber.EMPTY;
		mobile = PhoneNumber.EMPTY;
		other = PhoneNumber.EMPTY;
		pager = PhoneNumber.EMPTY;
		work = PhoneNumber.EMPTY;
	}

	/**
	 * A Builder slot that was never set, or was set to null, becomes PhoneNumber.EMPTY, so
	 * setFax(null) and never calling setFax give the same result.
	 */
	private PhoneNumbers(Builder builder)
	{
		fax = builder.fax != null ? builder.fax : PhoneNumber.EMPTY;
		home = builder.home != null ? builder.home : PhoneNumber.EMPTY;
		main = builder.main != null ? builder.main : PhoneNumber.EMPTY;
		mobile = builder.mobile != null ? builder.mobile : PhoneNumber.EMPTY;
		other = builder.other != null ? builder.other : PhoneNumber.EMPTY;
		pager = builder.pager != null ? builder.pager : PhoneNumber.EMPTY;
		work = builder.work != null ? builder.work : PhoneNumber.EMPTY;
	}

	/**
	 * Reads the numbers in the order writeToParcel writes them; changing one order without the
	 * other shifts every later slot.
	 */
	private PhoneNumbers(Parcel in)
	{
		fax = PhoneNumber.CREATOR.createFromParcel(in);
		home = PhoneNumber.CREATOR.createFromParcel(in);
		main = PhoneNumber.CREATOR.createFromParcel(in);
		mobile = PhoneNumber.CREATOR.createFromParcel(in);
		other = PhoneNumber.CREATOR.createFromParcel(in);
		pager = PhoneNumber.CREATOR.createFromParcel(in);
		work = PhoneNumber.CREATOR.createFromParcel(in);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public PhoneNumber getFax() { return fax; }
	public PhoneNumber getHome() { return home; }
	public PhoneNumber getMain() { return main; }
	public PhoneNumber getMobile() { return mobile; }
	public PhoneNumber getOther() { return other; }
	public PhoneNumber getPager() { return pager; }
	public PhoneNumber getWork() { return work; }

	/**
	 * True only when all seven slots are empty; one set number, such as a pager, makes it false.
	 */
	public boolean isEmpty()
	{
		return fax.isEmpty() && home.isEmpty() && main.isEmpty() && mobile.isEmpty()
			&& other.isEmpty() && pager.isEmpty() && work.isEmpty();
	}

	/**
	 * Maps each non-empty phone number to its type code: work 2, home 1, mobile 3,
	 * all others 0.
	 *
	 * @return map of phone numbers to type codes, or the empty map if no number is set.
	 */
	@SuppressWarnings("unchecked")
	public ImmutableMap<PhoneNumber, Integer> toMap()
	{
		// Seven is the largest possible entry count, one per slot.
		ImmutableMap.MapBuilder<PhoneNumber, Integer> mapBuilder = new ImmutableMap.MapBuilder<>(7);

		// Empty slots are skipped; for example, with only home and mobile set the result holds two
		// entries, home to 1 and mobile to 3.
		if (!fax.isEmpty())
			mapBuilder.put(fax, 0);
		if (!pager.isEmpty())
			mapBuilder.put(pager, 0);
		if (!other.isEmpty())
			mapBuilder.put(other, 0);

		if (!main.isEmpty())
			mapBuilder.put(main, 0);
		if (!work.isEmpty())
			mapBuilder.put(work, 2);
		if (!home.isEmpty())
			mapBuilder.put(home, 1);
		if (!mobile.isEmpty())
			mapBuilder.put(mobile, 3);

		ImmutableMap<PhoneNumber, Integer> map;
		// When nothing was put, the shared raw ImmutableMap.EMPTY is returned instead of wrapping
		// an empty map; that raw constant is why the method suppresses unchecked warnings.
		if (mapBuilder.map.isEmpty())
		{
			map = ImmutableMap.EMPTY;
		}
		else
		{
			map = new ImmutableMap<>(mapBuilder.map);
			// Drops the builder's reference to the map now handed to the new ImmutableMap, so
			// nothing more can be put into it through mapBuilder.
			mapBuilder.map = null;
		}
		return map;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Writes each slot's raw number string, in the order the Parcel constructor reads them
		// back.
		dest.writeString(fax.number);
		dest.writeString(home.number);
		dest.writeString(main.number);
		dest.writeString(mobile.number);
		dest.writeString(other.number);
		dest.writeString(pager.number);
		dest.writeString(work.number);
	}

	/**
	 * Mutable collector for the seven slots; each build call creates a new PhoneNumbers from the
	 * values set at that moment, so one builder can produce several instances.
	 */
	public static final class Builder
	{
		private PhoneNumber fax;
		private PhoneNumber home;
		private PhoneNumber main;
		private PhoneNumber mobile;
		private PhoneNumber other;
		private PhoneNumber pager;
		private PhoneNumber work;

		/**
		 * Creates a new instance of {@linkplain PhoneNumbers phone numbers}.
		 *
		 * @return instance of a phone numbers object created by this builder.
		 */
		public final PhoneNumbers build()
		{
			return new PhoneNumbers(this);
		}

		/**
		 * Sets the phone number corresponding to field names.
		 *
		 * @param phoneNumber the number, can be {@code null} (not listed).
		 * @return this instance for optional method chaining.
		 */
		public final Builder setFax(PhoneNumber phoneNumber) { fax = phoneNumber; return this; }
		public final Builder setHome(PhoneNumber phoneNumber) { home = phoneNumber; return this; }
		public final Builder setMain(PhoneNumber phoneNumber) { main = phoneNumber; return this; }
		public final Builder setMobile(PhoneNumber phoneNumber) { mobile = phoneNumber; return this; }
		public final Builder setOther(PhoneNumber phoneNumber) { other = phoneNumber; return this; }
		public final Builder setPager(PhoneNumber phoneNumber) { pager = phoneNumber; return this; }
		public final Builder setWork(PhoneNumber phoneNumber) { work = phoneNumber; return this; }
	}
}
