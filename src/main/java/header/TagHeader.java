package header;

import com.belrivia.tags.io.HeaderException;
import com.belrivia.tags.io.IllegalHeaderSizeError;
import com.belrivia.tags.io.IllegalMagicNumberError;

/**
 * A tag header: a 3-byte big-endian magic number followed by the fields of the subclass.
 */
public abstract class TagHeader {

	/** The magic number read from the last header. */
	public int code;

	/** The magic number a valid header carries. */
	public final int expectedCode;

	/** The size of the header, which is where the tag's data starts. */
	public final int offset;

	public TagHeader(final int headerSize, final int magic) {
		if (headerSize < 3) {
			throw new IllegalHeaderSizeError(headerSize);
		}
		if ((magic & 0xFF000000) != 0) {
			throw new IllegalMagicNumberError(magic);
		}
		offset = headerSize;
		expectedCode = magic;
		reset();
	}

	public final void read(final byte[] buffer) throws HeaderException {
		if (buffer == null || buffer.length < offset) {
			throw new HeaderException("The header is incomplete.");
		}
		code = ((buffer[0] & 0xFF) << 16) | ((buffer[1] & 0xFF) << 8) | (buffer[2] & 0xFF);
		parse(buffer, 3);
	}

	public abstract boolean isValid();

	public abstract void parse(byte[] buffer, int pos) throws HeaderException;

	public abstract void reset();

	public abstract void write(byte[] buffer, int pos);
}
