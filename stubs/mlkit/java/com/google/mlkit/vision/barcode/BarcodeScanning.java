/*
 * Stand-in for com.google.mlkit.vision.barcode.BarcodeScanning of ML Kit barcode-scanning, which Maven Central
 * does not serve. getClient returns a scanner that decodes NV21 frames with ZXing core (served): the luminance
 * plane goes through MultiFormatReader, limited to the formats of the options; the result becomes a Barcode
 * with ML Kit's format number, the decoded bytes and a bounding box turned upright by the frame's rotation.
 */
package com.google.mlkit.vision.barcode;

import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class BarcodeScanning {
    private static final int[] FORMATS = {
            Barcode.FORMAT_CODE_128, Barcode.FORMAT_CODE_39, Barcode.FORMAT_CODE_93, Barcode.FORMAT_CODABAR,
            Barcode.FORMAT_DATA_MATRIX, Barcode.FORMAT_EAN_13, Barcode.FORMAT_EAN_8, Barcode.FORMAT_ITF,
            Barcode.FORMAT_QR_CODE, Barcode.FORMAT_UPC_A, Barcode.FORMAT_UPC_E, Barcode.FORMAT_PDF417,
            Barcode.FORMAT_AZTEC};
    private static final BarcodeFormat[] ZXING_FORMATS = {
            BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
            BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF,
            BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417,
            BarcodeFormat.AZTEC};

    private BarcodeScanning() {
    }

    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new ZxingScanner(options.formats);
    }

    private static final class ZxingScanner implements BarcodeScanner {
        private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

        ZxingScanner(int formatMask) {
            List<BarcodeFormat> formats = new ArrayList<>();
            for (int i = 0; i < FORMATS.length; i++) {
                // 0 (FORMAT_ALL_FORMATS) asks for every format.
                if (formatMask == 0 || (formatMask & FORMATS[i]) != 0) {
                    formats.add(ZXING_FORMATS[i]);
                }
            }
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }

        @Override
        public Task<List<Barcode>> process(InputImage image) {
            // ML Kit also accepts bitmaps, YV12 buffers and media images. This stub decodes only
            // NV21 byte buffers and fails the task for anything else.
            if (image.getFormat() != InputImage.IMAGE_FORMAT_NV21 || image.getByteBuffer() == null) {
                return Tasks.forException(new IllegalArgumentException("Only NV21 byte buffers are supported."));
            }
            int width = image.getWidth();
            int height = image.getHeight();
            ByteBuffer buffer = image.getByteBuffer().duplicate();
            buffer.rewind();
            byte[] nv21 = new byte[buffer.remaining()];
            buffer.get(nv21);

            MultiFormatReader reader = new MultiFormatReader();
            Result result;
            try {
                PlanarYUVLuminanceSource source =
                        new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false);
                // MultiFormatReader stops at the first code it finds, so this stub returns at most
                // one barcode per frame, where ML Kit returns every code it detects.
                result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            } catch (ReaderException e) {
                return Tasks.forResult(Collections.emptyList());
            }
            int format = Barcode.FORMAT_UNKNOWN;
            for (int i = 0; i < ZXING_FORMATS.length; i++) {
                if (ZXING_FORMATS[i] == result.getBarcodeFormat()) {
                    format = FORMATS[i];
                }
            }
            Barcode barcode = new Barcode(format, bytesOf(result),
                    boundingBox(result.getResultPoints(), width, height, image.getRotationDegrees()));
            return Tasks.forResult(Collections.singletonList(barcode));
        }

        /**
         * Closing does nothing in this stub, whereas ML Kit's close releases the detector's
         * resources.
         */
        @Override
        public void close() {
        }
    }

    /** The decoded bytes: QR byte segments as they are, otherwise the text in ISO-8859-1. */
    private static byte[] bytesOf(Result result) {
        Map<ResultMetadataType, Object> metadata = result.getResultMetadata();
        Object segments = metadata == null ? null : metadata.get(ResultMetadataType.BYTE_SEGMENTS);
        if (result.getBarcodeFormat() == BarcodeFormat.QR_CODE && segments instanceof List) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (Object segment : (List<?>) segments) {
                byte[] bytes = (byte[]) segment;
                out.write(bytes, 0, bytes.length);
            }
            return out.toByteArray();
        }
        String text = result.getText();
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * The box around the result points, grown by 2 pixels (1D codes give points on one row), then turned
     * by the rotation that makes the frame upright.
     */
    private static Rect boundingBox(ResultPoint[] points, int width, int height, int rotation) {
        if (points == null || points.length == 0) {
            return null;
        }
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (ResultPoint point : points) {
            if (point == null) continue;
            left = Math.min(left, point.getX());
            right = Math.max(right, point.getX());
            top = Math.min(top, point.getY());
            bottom = Math.max(bottom, point.getY());
        }
        int l = (int) Math.floor(left) - 2, t = (int) Math.floor(top) - 2;
        int r = (int) Math.ceil(right) + 2, b = (int) Math.ceil(bottom) + 2;
        switch (rotation) {
            case 90:
                return new Rect(height - b, l, height - t, r);
            case 180:
                return new Rect(width - r, height - b, width - l, height - t);
            case 270:
                return new Rect(t, width - r, b, width - l);
            default:
                return new Rect(l, t, r, b);
        }
    }
}
