package com.belrivia.collector;

/**
 * Interface definition for a callback to be invoked when a status or a result changes.
 */
public interface StateListener
{
    /**
     * Called when the status of hardware peripherals is changed.
     *
     * @param status The new status code
     */
    void onStatus(int status);

    /**
     * Called when the result of an operation has changed.
     *
     * @param result The new result code
     */
    void onResult(int result);
}
