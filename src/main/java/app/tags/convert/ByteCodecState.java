package app.tags.convert;

import app.codec.CodecState;

/**
 * A codec state that reads and writes two single-byte values.
 */
public final class ByteCodecState extends CodecState {

	/**
	 * The value stored in the first byte.
	 */
	public int firstByte;

	/**
	 * The value stored in the second byte.
	 */
	public int secondByte;

	public ByteCodecState() {
		super(5, 4805715);
	}

	/**
	 * Reads two bytes, so chunkIndex + 1 must lie inside the chunk; write has the same bound.
	 */
	@Override
	public void read(byte[] chunk, int chunkIndex) {
		// Masking gives 0..255 instead of a sign-extended negative, e.g. byte -1 reads as 255.
		firstByte = chunk[chunkIndex] & 0xFF;
		secondByte = chunk[chunkIndex + 1] & 0xFF;
	}

	@Override
	public void reset() {
		value = defaultValue;
		firstByte = 0;
		secondByte = 0;
	}

	@Override
	public boolean isDefault() {
		// Only value and firstByte decide the default state; secondByte is not compared.
		return value == defaultValue && firstByte == 0;
	}

	@Override
	public void write(byte[] chunk, int chunkIndex) {
		chunk[chunkIndex] = (byte) (firstByte & 0xFF);
		chunk[chunkIndex + 1] = (byte) (secondByte & 0xFF);
	}
}
