/*
 * Checked, non-final exception with constructors for message and cause, message alone, or cause
 * alone; the missing part is passed up as null.
 */
package com.belrivia.ui.scanning;

public class DesfireException extends Exception {
    public DesfireException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }

    public DesfireException(String detailMessage) {
        this(detailMessage, null);
    }

    public DesfireException(Throwable cause) {
        this(null, cause);
    }
}
