package app.barcode

import app.values.ByteString2
import com.google.mlkit.vision.barcode.common.Barcode

class KeyMaterial(spec: Barcode) {

    @JvmField
    val key: ByteString2
    @JvmField
    val validKeySize: Boolean

    init {
        val keyData = spec

        val keyBytes = keyData.rawBytes
        // The bytes are copied, so later changes to the spec's array do not reach the stored key.
        key = ByteString2.copyFrom(keyBytes?.copyOf())

        val keySize = keyData.format
        // Only QR codes (format 256) and PDF417 codes (format 2048) count as 2D barcodes.
        validKeySize = if (keySize <= 4096 && keySize != 0 && keySize == 256) {
            true
        } else keySize <= 4096 && keySize != 0 && keySize == 2048
    }
}
