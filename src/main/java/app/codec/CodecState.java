package app.codec;

import com.belrivia.tags.io.HeaderException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A tag header: a 3-byte magic number, stored least significant byte first (so 0x495453 is
 * written as the ASCII text "STI"), followed by the fields of the subclass.
 */
public abstract class CodecState {

	/** The size of the header in bytes. */
	public final int size;

	/** The magic number read or to be written. */
	public int value;

	/** The magic number of a valid header. */
	public final int defaultValue;

	public CodecState(final int size, final int magic) {
		this.size = size;
		this.defaultValue = magic;
		reset();
	}

	public abstract void read(byte[] chunk, int chunkIndex);

	public abstract void write(byte[] chunk, int chunkIndex);

	public abstract void reset();

	public abstract boolean isDefault();

	/**
	 * Reads the header from the start of the buffer and tells whether it is the expected one.
	 */
	public final boolean matches(final byte[] header) throws HeaderException {
		if (header == null || header.length < size) {
			throw new HeaderException("The header is incomplete.");
		}
		value = (header[0] & 0xFF) | ((header[1] & 0xFF) << 8) | ((header[2] & 0xFF) << 16);
		read(header, 3);
		return isDefault();
	}

	public final void encodeTo(final OutputStream out) throws IOException {
		final byte[] header = new byte[size];
		header[0] = (byte) value;
		header[1] = (byte) (value >> 8);
		header[2] = (byte) (value >> 16);
		write(header, 3);
		out.write(header);
	}
}
