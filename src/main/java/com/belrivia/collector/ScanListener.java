package com.belrivia.collector;

import app.entity.DecodedTag;

/**
 * Interface definition for a callback to be invoked when certain operations are performed with a
 * {@link ScanController}
 */
public interface ScanListener
{
    /**
     * Called when the scanner has successfully validated a tag.
     *
     * @param tag An object representing the scanned tag data
     */
    boolean onTagAccepted(DecodedTag tag);

    /**
     * Called when the loading state of the scanner changes.
     *
     * @param isLoading true if scanning or tag processing is underway; otherwise, false.
     */
    void onLoadingChanged(boolean isLoading);
}
