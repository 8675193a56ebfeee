package com.belrivia.collector;

/**
 * A contract for getting status from barcode and NFC scanners and for registering scan listeners.
 */
public interface ScanController
{
    /**
     * Resets the controller state.
     */
    void reset();

    /**
     * Gets a value indicating if a scan operation is in progress
     *
     * @return true a scan operation is in progress; otherwise, false.
     */
    boolean isScanning();

    /**
     * Adds the specified {@link ScanListener}.
     *
     * @param listener The listener to add.
     */
    void addListener(ScanListener listener);

    /**
     * Removes the specified {@link ScanListener}.
     *
     * @param listener The listener to remove.
     */
    void removeListener(ScanListener listener);
}
