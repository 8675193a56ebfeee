/*
 * Shared base for the resource converters. It holds the given OrganizationMapper and converts
 * qualification messages into Qualification.Builder entries on a participant builder. Each
 * qualification's metrics become Qualification.Metric values chosen by value type, collected in a
 * HashSet.
 */
package app.tags.convert;

import androidx.activity.result.ConverterBase;
import androidx.annotation.Nullable;

import com.belrivia.tags.io.v4.proto.Quals$QMetric;
import com.belrivia.tags.io.v4.proto.Quals$Qualification;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.entity.CrewMember;
import app.entity.IdentifiedEntity;
import app.entity.Qualification;
import app.values.StringUtils;

/**
 * Base class for conversion classes, implementing functions common to all conversions of interest.
 */
public abstract class ResourceConverter<I, O extends IdentifiedEntity>
	extends ConverterBase
{
	/**
	 * Converts organization messages.
	 */
	public final OrganizationMapper mapper;

	public ResourceConverter(OrganizationMapper mapper)
	{
		super(0);
		this.mapper = mapper;
	}

	/**
	 * Appends one builder for each qualification with a non-empty code, in list order, and keeps
	 * any entries already in the participant's list.
	 */
	public static void addQualifications(
		CrewMember.ParticipantBuilder participant,
		List<Quals$Qualification> list)
	{
		if (ConverterBase.isNullOrEmpty(list)) return;
		final ArrayList<Qualification.Builder> qualifications = participant.qualifications;
		for (Quals$Qualification quals$qualification : list)
		{
			final Qualification.Builder qualification = buildQualification(quals$qualification);
			if (qualification != null)
				qualifications.add(qualification);
		}
	}

	@Nullable
	private static Qualification.Builder buildQualification(Quals$Qualification qual)
	{
		final String code = qual.getCode();
		if (code.isEmpty()) return null;
		final Qualification.Builder result;
		result = new Qualification.Builder();
		// The empty check runs on the untrimmed code, so a code of only spaces passes it and is
		// stored as whatever trimUpper returns.
		result.code = StringUtils.trimUpper(code);
		final List<Quals$QMetric> metrics = qual.getMetricsList();
		// A qualification with no metrics is still kept, carrying only its code.
		if (ConverterBase.isNullOrEmpty(metrics)) return result;
		final HashSet<Qualification.Metric> set = result.metrics;

		for (Quals$QMetric metric : metrics)
		{
			final int key = metric.getKey();
			final Qualification.Metric m2;
			switch (metric.getValueType())
			{
			case BINARY: m2 = new Qualification.Metric(metric.getBinaryValue().toByteArray(), key); break;
			case BOOLEAN: m2 = new Qualification.Metric(key, metric.getBoolValue()); break;
			// A datetime whose scale cannot be converted becomes a metric holding null.
			case DATETIME: m2 = new Qualification.Metric(key, DateTimeConverter.toDate(metric.getDatetimeValue())); break;
			case INTEGER: m2 = new Qualification.Metric(key, metric.getIntValue()); break;
			case STRING: m2 = new Qualification.Metric(key, metric.getStringValue()); break;
			case UNSIGNED_INTEGER: m2 = new Qualification.Metric(key, metric.getUintValue()); break;
			// Value types other than these six are skipped without error.
			default: continue;
			}

			// Metrics that are equal under Qualification.Metric's equals collapse into one entry.
			set.add(m2);
		}

		return result;
	}
}
