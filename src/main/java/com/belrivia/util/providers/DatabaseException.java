/*
 * Unchecked exception carrying only a message, with a fixed serialization version.
 */
package com.belrivia.util.providers;

public final class DatabaseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DatabaseException(String message) {
        super(message);
    }
}
