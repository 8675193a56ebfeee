package com.belrivia.web.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * A medical blood pressure reading.
 */
public final class BloodPressure implements Parcelable {

    /**
     * Reads diastolic then systolic, the order writeToParcel uses. Going through create means a
     * parcel with only one positive value throws IllegalArgumentException.
     */
    public static final Creator<BloodPressure> CREATOR = new Creator<BloodPressure>() {
        @Override
        public BloodPressure createFromParcel(final Parcel source) {
            return BloodPressure.create(source.readInt(), source.readInt());
        }

        @Override
        public BloodPressure[] newArray(final int size) {
            return new BloodPressure[size];
        }
    };

    /**
     * An empty instance of {@code BloodPressure} with all values set to 0.
     */
    public static final BloodPressure EMPTY = new BloodPressure();

    /**
     * The diastolic value of the reading.
     */
    private int diastolic;

    /**
     * The systolic value of the reading.
     */
    private int systolic;

    /**
     * Leaves both values at 0, which is what EMPTY is built from.
     */
    public BloodPressure() {}

    /**
     * Creates an instance with the given diastolic and systolic values.
     *
     * @param diastolic The diastolic value of the reading.
     * @param systolic The systolic value of the reading.
     */
    private BloodPressure(final int diastolic, final int systolic) {
        this.diastolic = diastolic;
        this.systolic = systolic;
    }

    /**
     * Gets the diastolic value of the reading.
     *
     * @return The diastolic value.
     */
    public int getDiastolic() {
        // A negative value is clamped to 0 and the clamp is stored in the field. equals and
        // hashCode read the raw fields, so they see the unclamped value until a getter has run.
        if (diastolic < 0) {
            diastolic = 0;
        }
        return diastolic;
    }

    /**
     * Gets the systolic value of the reading.
     *
     * @return The systolic value.
     */
    public int getSystolic() {
        if (systolic < 0) {
            systolic = 0;
        }
        return systolic;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof BloodPressure)) {
            return false;
        }
        final BloodPressure bp = (BloodPressure) obj;
        return this.diastolic == bp.diastolic && this.systolic == bp.systolic;
    }

    @Override
    public int hashCode() {
        // For example, diastolic 80 and systolic 120 hash to 80 * 31 + 120 = 2600.
        return diastolic * 31 + systolic;
    }

    /**
     * Returns a value that reports whether or not this instance is equal to {@code EMPTY}.
     *
     * @return A value that reports whether or not this instance is equal to {@code EMPTY}.
     */
    public boolean isEmpty() {
        // True for any instance whose two fields are both 0, not only for the EMPTY object itself.
        return EMPTY.equals(this);
    }

    @Override
    public String toString() {
        // Systolic comes first: diastolic 80 and systolic 120 print as "120/80".
        return String.format(Locale.US, "%d/%d", systolic, diastolic);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Written through the getters, so negative values go out as 0. The order must match
        // CREATOR.
        dest.writeInt(getDiastolic());
        dest.writeInt(getSystolic());
    }

    /**
     * Returns an instance with the given values, or {@code EMPTY} if both values are less than
     * or equal to 0.
     *
     * @param diastolic The diastolic value of the reading; must be greater than zero if
     * {@code systolic} is greater than 0.
     * @param systolic The systolic value of the reading; must be greater than zero if
     * {@code diastolic} is greater than 0.
     * @return An instance with the given values, or {@code EMPTY}.
     * @throws IllegalArgumentException if one value is less than or equal to 0 while the other is
     * greater than 0.
     */
    public static BloodPressure create(final int diastolic, final int systolic) {

        // Zero or negative values on both sides return the shared EMPTY instance instead of a new
        // object.
        if (diastolic <= 0 && systolic <= 0) {
            return BloodPressure.EMPTY;
        }

        if (diastolic <= 0) {
            throw new IllegalArgumentException("diastolic cannot be less than or equal to 0 if systolic is greater than 0.");
        }

        if (systolic <= 0) {
            throw new IllegalArgumentException("systolic cannot be less than or equal to 0 if diastolic is greater than 0.");
        }

        return new BloodPressure(diastolic, systolic);

    }

}
