/*
 * Checked exception built from a detail message and a wrapped cause.
 */
package com.belrivia.ui.scanning;

public final class CryptoException extends Exception {
    public CryptoException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}
