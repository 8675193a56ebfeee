package com.belrivia.web.data;

import android.util.SparseArray;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import app.values.DateUtil;
import app.values.NormalizedString;
import app.values.StringUtils;

import app.immutable.ImmutableSet;

/**
 * This class holds an incident qualification.
 */
@SuppressWarnings("UnusedDeclaration")
public final class IncidentQualification
{
	/**
	 * This class is used to help contruct an incident qualification.
	 */
	public static final class Builder
	{
		private NormalizedString code = NormalizedString.EMPTY;
		private String description = "";
		private final SparseArray<Metric> metrics = new SparseArray<Metric>();

		public Builder() {}

		public IncidentQualification build()
		{
			return new IncidentQualification(this);
		}

		public Builder setCode(final String code)
		{
			this.code = NormalizedString.Factory.fromString(code);
			return this;
		}

		public Builder setDescription(final String description)
		{
			this.description = StringUtils.trim(description);
			return this;
		}

		/**
		 * The value is reduced with trim first. An empty result removes the key, so passing
		 * "" or null text clears the metric. Only one metric is kept per key, and a later call
		 * replaces an earlier one.
		 */
		public Builder setMetric(final int key, final String value)
		{
			final String trimmed = StringUtils.trim(value);

			if (trimmed.isEmpty())
				this.metrics.remove(key);
			else
				this.metrics.put(key, new Metric(key, trimmed));

			return this;
		}

		public Builder setMetric(final int key, final Date value)
		{
			// If it's null, then it will remove the metric.
			final String isoDate = (value != null) ? DateUtil.formatIso8601(value) : null;
			// The date is stored as ISO 8601 text, so getValue returns a string for date metrics
			// too.
			return setMetric(key, isoDate);
		}
	}

	/**
	 * A single metric of an incident qualification.
	 */
	public static final class Metric
	{
		// This is a value class that should only be created by this class's Builder.
		public int getKey()
		{
			return this.typeCode;
		}

		public String getValue()
		{
			return this.value;
		}

		private final int typeCode;

		private final String value;

		/**
		 * Equality and hash use only the key. Two metrics with the same key but different values
		 * compare equal, so a set holds at most one per key.
		 */
		@Override
		public boolean equals(final Object another)
		{
			return (this == another) ||
				((another instanceof Metric) && (((Metric)another).typeCode == this.typeCode));
		}

		@Override
		public int hashCode()
		{
			return this.typeCode;
		}

		/**
		 * The value must be non-null and non-empty. Only keys 0, 1 and 2 pass the key check; any
		 * other key throws IllegalArgumentException.
		 */
		private Metric(final int typeCode, final String value)
		{
			if (value == null)
				throw new NullPointerException("value is null.");

			if ((typeCode != 0) &&
				(typeCode != 1) &&
				(typeCode != 2) ||
				typeCode == -1)
			{
				throw new IllegalArgumentException("Unknown key.");
			}

			if (value.isEmpty())
				throw new IllegalArgumentException("value is empty.");

			this.typeCode = typeCode;
			this.value = value;
		}
	}

	// This is a value class that should only be created by this class's Builder.
	public String getCode()
	{
		return this.code.getValue();
	}

	public String getDescription()
	{
		return this.description;
	}

	public ImmutableSet<Metric> getMetrics()
	{
		return this.metrics;
	}

	private final NormalizedString code;
	private final String description;
	private final ImmutableSet<Metric> metrics;

	/**
	 * Equality and hash use only the code. The description and metrics are ignored.
	 */
	@Override
	public boolean equals(final Object another)
	{
		return (this == another) ||
			((another instanceof IncidentQualification) && this.code.equals(((IncidentQualification)another).code));
	}

	@Override
	public int hashCode()
	{
		return this.code.hashCode();
	}

	private IncidentQualification(final Builder builder)
	{
		// build() fails unless setCode stored something other than NormalizedString.EMPTY.
		if (builder.code == NormalizedString.EMPTY)
			throw new IllegalArgumentException("The qualification code is not set.");

		this.code = builder.code;
		this.description = builder.description;

		final int count = builder.metrics.size();
		if (count == 0)
		{
			// All qualifications without metrics share the single empty set.
			this.metrics = (ImmutableSet<Metric>) ImmutableSet.EMPTY;
		}
		else
		{
			final Set<Metric> set = new HashSet<Metric>(count);

			for (int index = 0; index < count; ++index)
			{
				final Metric metric = builder.metrics.valueAt(index);
				if (metric == null)
					throw new NullPointerException("element is null.");

				set.add(metric);
			}

			this.metrics = new ImmutableSet<Metric>(set);
		}
	}
}
