/*
 * Signals a rejected version 4 container as a TagReadException, with a fixed default message used
 * when the caller gives none.
 */
package com.belrivia.tags.io.v4;

import com.belrivia.tags.io.TagReadException;

/**
 * Exception for when the Version 4 Container is invalid.
 */
public final class InvalidContainerException extends TagReadException {

    private static final long serialVersionUID = -5970056654256418858L;

    public InvalidContainerException() {
        super("The container is invalid.");
    }

    public InvalidContainerException(final String detailMessage) {
        super(detailMessage);
    }

    /**
     * Keeps the underlying failure as the cause while reusing the default message.
     */
    public InvalidContainerException(final Throwable innerException) {
        super("The container is invalid.", innerException);
    }

    public InvalidContainerException(final String detailMessage, final Throwable innerException) {
        super(detailMessage, innerException);
    }
}
