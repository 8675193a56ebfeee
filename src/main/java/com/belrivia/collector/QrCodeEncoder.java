package com.belrivia.collector;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import app.values.ByteString2;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A utility class used to generate QR codes from {@link ByteString2} objects.
 */
public final class QrCodeEncoder
{

    /**
     * Creates a QR code as a bitmap.
     *
     * @param contents The data to encode.
     * @param size The size, in pixels, of the bitmap width and height.
     *
     * @return The encoded bitmap.
     *
     * @throws WriterException on error.
     */
    @SuppressWarnings("WeakerAccess")
    public static Bitmap encodeQrCode(ByteString2 contents, int size)
            throws WriterException
    {
        // Guard against invalid arguments.

        if (contents == null) {
            throw new NullPointerException("contents is null.");
        }

        byte[] encodedContents = contents.data;

        // An empty payload is rejected, so the bytes passed to the writer are never empty.
        if (encodedContents.length == 0) {
            throw new IllegalArgumentException("contents is empty.");
        }

        // Decode the byte array to a string using ISO-8859-1, which maps each character to a single
        // byte of the same value, so if we encode the string later using the same character set as
        // we decode it here, we'll end up with the same byte array.

        MultiFormatWriter writer = new MultiFormatWriter();
        Charset charset = StandardCharsets.ISO_8859_1;

        String stringContents;
        if (encodedContents.length == 0) {
            stringContents = "";
        } else {
            ByteBuffer buffer = ByteBuffer.wrap(encodedContents);
            stringContents = charset.decode(buffer).toString();
        }

        // Encode the string as a QR code.

        Map<EncodeHintType, ?> hints = app.immutable.ImmutableMap.of(
                EncodeHintType.CHARACTER_SET,
                charset.name());

        int width = size;
        int height = size;

        // The hint names the same charset used for decoding above, which the byte-for-byte round
        // trip depends on.
        BitMatrix bitMatrix =
                writer.encode(stringContents, BarcodeFormat.QR_CODE, width, height, hints);

        // The matrix can be larger than the requested size, so the bitmap takes the matrix's own
        // dimensions.
        width = bitMatrix.getWidth();
        height = bitMatrix.getHeight();
        int[] pixels = new int[width * height];

        // Convert the bit matrix to a bitmap.

        for (int y = 0; y < height; y++) {
            // Pixels are stored row by row: (x, y) goes to index y * width + x. For example, in a
            // 100-pixel-wide matrix, (3, 2) is index 203.
            int offset = y * width;

            for (int x = 0; x < width; x++) {
                pixels[offset + x] = (bitMatrix.get(x, y)) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals the width because rows are packed with no padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

}
