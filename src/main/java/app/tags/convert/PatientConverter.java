package app.tags.convert;

import androidx.activity.result.ConverterBase;

/**
 * Holds no conversion logic; patients are mapped by TagDecoder itself.
 */
public final class PatientConverter
	extends ConverterBase
{
	public PatientConverter()
	{
		super(0);
	}
}
