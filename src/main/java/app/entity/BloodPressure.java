/*
 * An immutable pair of pressures that compares equal only when both numbers match.
 */
package app.entity;

/**
 * A blood pressure reading in mmHg.
 */
public final class BloodPressure {

	public final int systolic;

	public final int diastolic;

	public BloodPressure(final int systolic, final int diastolic) {
		this.systolic = systolic;
		this.diastolic = diastolic;
	}

	@Override
	public boolean equals(final Object o) {
		return o instanceof BloodPressure && ((BloodPressure) o).systolic == systolic
				&& ((BloodPressure) o).diastolic == diastolic;
	}

	@Override
	public int hashCode() {
		// For example, 120/80 hashes to 120 * 31 + 80 = 3800. Equal readings always hash alike.
		return systolic * 31 + diastolic;
	}
}
