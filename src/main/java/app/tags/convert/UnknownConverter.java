/*
 * Declares a ConverterBase with no members of its own, built with argument 0.
 */
package app.tags.convert;

import androidx.activity.result.ConverterBase;

public final class UnknownConverter
	extends ConverterBase
{
	public UnknownConverter()
	{
		super(0);
	}
}
