package app.barcode;

/**
 * Receives, on the main thread, each barcode that CameraSource found in the centre of a frame.
 */
public interface BarcodeListener {
    void onBarcode(KeyMaterial keyMaterial);
}
