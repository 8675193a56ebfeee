package app.tags.convert;

import androidx.annotation.Nullable;

import com.belrivia.tags.io.v4.proto.Types$DateTime;
import com.belrivia.tags.io.v4.proto.Types$DateTime.TimeSpanScale;

import java.util.Date;

/**
 * Converts between protobuf date time fields and Date values.
 */
public final class DateTimeConverter
{
	/**
	 * Converts the given {@link Types$DateTime} to a {@link Date} object.
	 *
	 * @param dt The {@link Types$DateTime} to convert
	 *
	 * @return <code>null</code> if the argument is null or has a null or unsupported scale; The
	 * corresponding {@link Date} object otherwise.
	 *
	 * @see #toDateTime(Date)
	 */
	@Nullable public static Date toDate(@Nullable Types$DateTime dt)
	{
		if (null == dt) return null;
		final TimeSpanScale scale = dt.getScale();
		if (null == scale) return null;
		final long value = dt.getValue();
		final long mult;
		switch (scale)
		{
		case MILLISECONDS: return new Date(value);
		// There are 10,000 ticks per millisecond, and the division truncates, e.g. 15,000 ticks
		// give 1 ms.
		case TICKS: return new Date(value / 10_000L);
		case SECONDS: mult = 1_000L; break;
		case MINUTES: mult = 60_000L; break;
		case HOURS: mult = 3_600_000L; break;
		case DAYS: mult = 86_400_000L; break;
		default: return null;
		}

		// The multiplication can overflow and wrap, e.g. for more than about 1.07e11 days.
		return new Date(value * mult);
	}

	/**
	 * Converts the given {@link Date} object to a {@link Types$DateTime} instance.
	 *
	 * @param date The {@link Date} object to convert
	 *
	 * @return A {@link Types$DateTime} instance representing the given {@link Date} object.
	 */
	public static Types$DateTime toDateTime(Date date)
	{
		// A null date throws here.
		final long value = date.getTime();
		long div;
		TimeSpanScale scale;

		// Picks the coarsest unit that divides the time exactly, e.g. 7,200,000 ms becomes 2
		// HOURS, while 1,500 ms stays MILLISECONDS.
		if (0 == (value % (div = 86_400_000)))
			scale = TimeSpanScale.DAYS;
		else if (0 == (value % (div = 3_600_000)))
			scale = TimeSpanScale.HOURS;
		else if (0 == (value % (div = 60_000)))
			scale = TimeSpanScale.MINUTES;
		else if (0 == (value % (div = 1_000)))
			scale = TimeSpanScale.SECONDS;
		else
		{
			scale = TimeSpanScale.MILLISECONDS;
			div = 1;
		}

		// div is 1 only in the millisecond case, so the value then passes through unchanged.
		final long ticks = div != 1 ? (value / div) : value;
		return Types$DateTime.newBuilder()
			.setScale(scale)
			.setValue(ticks)
			.build();
	}
}
