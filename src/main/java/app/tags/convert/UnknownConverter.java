package app.tags.convert;

import androidx.activity.result.c_2;

/**
 * Holds no conversion logic; it only fixes the base constructor argument at 0.
 */
public final class UnknownConverter
	extends c_2
{
	public UnknownConverter()
	{
		super(0);
	}
}
