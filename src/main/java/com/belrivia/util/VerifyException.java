/*
 * Unchecked exception with a detail message and an optional cause.
 */
package com.belrivia.util;

public final class VerifyException extends RuntimeException {
    public VerifyException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }

    public VerifyException(String detailMessage) {
        super(detailMessage);
    }
}
