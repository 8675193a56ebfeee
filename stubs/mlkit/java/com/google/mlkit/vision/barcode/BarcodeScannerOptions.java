/*
 * Stand-in for com.google.mlkit.vision.barcode.BarcodeScannerOptions of ML Kit barcode-scanning (not served
 * from Maven Central): the set of formats (ML Kit's bit flags) the scanner looks for. Only the members the
 * app calls.
 */
package com.google.mlkit.vision.barcode;

public class BarcodeScannerOptions {
    final int formats;

    BarcodeScannerOptions(int formats) {
        this.formats = formats;
    }

    public static class Builder {
        private int formats;

        public Builder setBarcodeFormats(int format, int... moreFormats) {
            int mask = format;
            for (int f : moreFormats) {
                mask |= f;
            }
            this.formats = mask;
            return this;
        }

        public BarcodeScannerOptions build() {
            return new BarcodeScannerOptions(formats);
        }
    }
}
