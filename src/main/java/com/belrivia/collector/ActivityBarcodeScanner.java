/*
 * Camera scanner screen that, when a barcode is detected, returns RESULT_OK with the key bytes and
 * the validKeySize flag as intent extras, then closes itself.
 */
package com.belrivia.collector;

import android.content.Intent;

import app.barcode.CameraScannerActivity;
import app.barcode.KeyMaterial;

public final class ActivityBarcodeScanner extends CameraScannerActivity {
    public static final int DEFAULT_FLAG = 0;

    @Override
    public final void onBarcodeDetected(KeyMaterial keyMaterial) {
        setResult(-1, new Intent("com.belrivia.SCAN").putExtra("com.belrivia.barcode_bytes", keyMaterial.key).putExtra("com.belrivia.is_2d_barcode", keyMaterial.validKeySize));
        finish();
    }
}
