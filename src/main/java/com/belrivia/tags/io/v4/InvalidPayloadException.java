/*
 * Signals a rejected version 4 container payload as a TagReadException, with a fixed default
 * message used when the caller gives none.
 */
package com.belrivia.tags.io.v4;

import com.belrivia.tags.io.TagReadException;

/**
 * Exception for when the Version 4 Container payload is invalid.
 */
public final class InvalidPayloadException extends TagReadException {

    private static final long serialVersionUID = -527168186353510643L;

    public InvalidPayloadException() {
        super("The payload is invalid.");
    }

    public InvalidPayloadException(final String detailMessage) {
        super(detailMessage);
    }

    /**
     * Keeps the underlying failure as the cause while reusing the default message.
     */
    public InvalidPayloadException(final Throwable innerException) {
        super("The payload is invalid.", innerException);
    }

    public InvalidPayloadException(final String detailMessage, final Throwable innerException) {
        super(detailMessage, innerException);
    }
}
