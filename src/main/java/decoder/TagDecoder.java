package decoder;

import com.belrivia.tags.io.InvalidTagHeaderException;
import com.belrivia.tags.io.TagReadException;
import com.belrivia.tags.io.v2.AccountObserver;

import app.entity.DecodedTag;
import parser.TagParser;

/**
 * Decodes the bytes of a tag of either version. Both versions start with ASCII "STI"; a v4 tag
 * has 0 in the next byte, a v2 tag its kind byte.
 */
public final class TagDecoder {

	public final app.tags.convert.TagDecoder v4 = new app.tags.convert.TagDecoder();

	public final AccountObserver v2 = new AccountObserver();

	public DecodedTag decode(final byte[] data, final int size) throws TagReadException {
		if (data == null || size < 4 || size > data.length || data[0] != 'S' || data[1] != 'T' || data[2] != 'I') {
			throw new InvalidTagHeaderException("The data is not a tag.");
		}
		final TagParser parser = data[3] == 0 ? v4 : v2;
		try {
			return parser.parse(data, size);
		} catch (final RuntimeException e) {
			// The record builders reject invalid values with runtime exceptions.
			throw new TagReadException(e);
		}
	}
}
