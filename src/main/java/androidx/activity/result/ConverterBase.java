package androidx.activity.result;

import com.google.protobuf.ByteString;

import java.nio.ByteBuffer;
import java.util.Collection;

import app.entity.Location2;

/**
 * App base of the tag converters (the name is the project's own, not the AndroidX library's).
 */
public abstract class ConverterBase {

	public ConverterBase(final int flags) {
	}

	/**
	 * Reads a 16-byte big-endian identifier; null when the bytes are not one.
	 */
	public static Location2 readId(final ByteString bytes) {
		if (bytes == null || bytes.size() != 16) {
			return null;
		}
		final ByteBuffer buffer = bytes.asReadOnlyByteBuffer();
		final Location2 id = new Location2(buffer.getLong(), buffer.getLong());
		return Location2.INVALID.equals(id) ? null : id;
	}

	/**
	 * True when the collection is null or empty.
	 */
	public static boolean isNullOrEmpty(final Collection<?> c) {
		return c == null || c.isEmpty();
	}
}
