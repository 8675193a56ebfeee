/*
 * Stand-in for com.google.mlkit.vision.barcode.common.Barcode of ML Kit barcode-scanning, which Maven Central
 * does not serve. Holds what BarcodeScanning's ZXing decode found: format (ML Kit's numbers), the decoded
 * bytes and the bounding box in upright image coordinates. Only the members the app calls, plus the
 * constructor the stand-in scanner uses.
 */
package com.google.mlkit.vision.barcode.common;

import android.graphics.Rect;

public class Barcode {
    public static final int FORMAT_UNKNOWN = -1;
    public static final int FORMAT_ALL_FORMATS = 0;
    public static final int FORMAT_CODE_128 = 1;
    public static final int FORMAT_CODE_39 = 2;
    public static final int FORMAT_CODE_93 = 4;
    public static final int FORMAT_CODABAR = 8;
    public static final int FORMAT_DATA_MATRIX = 16;
    public static final int FORMAT_EAN_13 = 32;
    public static final int FORMAT_EAN_8 = 64;
    public static final int FORMAT_ITF = 128;
    public static final int FORMAT_QR_CODE = 256;
    public static final int FORMAT_UPC_A = 512;
    public static final int FORMAT_UPC_E = 1024;
    public static final int FORMAT_PDF417 = 2048;
    public static final int FORMAT_AZTEC = 4096;

    private final int format;
    private final byte[] rawBytes;
    private final Rect boundingBox;

    public Barcode(int format, byte[] rawBytes, Rect boundingBox) {
        this.format = format;
        this.rawBytes = rawBytes;
        this.boundingBox = boundingBox;
    }

    public int getFormat() {
        return format;
    }

    public byte[] getRawBytes() {
        return rawBytes;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }
}
