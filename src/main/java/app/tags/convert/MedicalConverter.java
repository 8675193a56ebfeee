/*
 * Converts the contact information of a medical message into a ContactInfo.Builder that maps
 * parsed phone numbers to their number class.
 */
package app.tags.convert;

import androidx.activity.result.ConverterBase;
import androidx.annotation.Nullable;

import com.belrivia.tags.io.v4.proto.Resources$Medical;

import java.util.List;
import java.util.Map;

import app.entity.ContactInfo;
import app.entity.Medical;
import app.values.PhoneNumber;
import app.values.StringUtils;

public final class MedicalConverter
	extends ResourceConverter<Resources$Medical, Medical>
{
	public MedicalConverter(OrganizationMapper mapper)
	{
		super(mapper);
	}

	/**
	 * Returns null when the ConverterBase.isNullOrEmpty check rejects the number list or the finished builder is empty.
	 */
	@Nullable
	public static ContactInfo.Builder convertContactInformation(Resources$Medical.ContactInformation info)
	{
		final List<Resources$Medical.PhoneNumberInformation> numbers = info.getNumbersList();
		if (ConverterBase.isNullOrEmpty(numbers)) return null;
		final ContactInfo.Builder builder = new ContactInfo.Builder();
		builder.name = StringUtils.trim(info.getName());
		final Map<PhoneNumber, Integer> ns = builder.numbers;
		for (Resources$Medical.PhoneNumberInformation n : numbers)
		{
			final PhoneNumber number = PhoneNumber.parseDigits(n.getNumber());
			// Numbers that parse to empty are dropped, so a list holding only such entries still
			// ends in an empty builder and a null result.
			if (number.isEmpty()) continue;
			// When two entries parse to equal numbers, the later entry's class wins, because
			// Map.put replaces the value.
			ns.put(number, n.getNumberClass());
		}

		return builder.isEmpty() ? null : builder;
	}
}
