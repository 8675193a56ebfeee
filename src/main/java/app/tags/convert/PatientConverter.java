package app.tags.convert;

import androidx.activity.result.c_2;

/**
 * Holds no conversion logic; patients are mapped by TagDecoder itself.
 */
public final class PatientConverter
	extends c_2
{
	public PatientConverter()
	{
		super(0);
	}
}
