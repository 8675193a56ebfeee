package parser;

import com.belrivia.tags.io.TagReadException;

import app.entity.DecodedTag;

/**
 * Turns the bytes of one tag into its record.
 */
public interface TagParser {

	DecodedTag parse(byte[] bytes, int size) throws TagReadException;
}
