/*
 * Checked exception with a fixed message, declared by AccountSource.getCurrentAccount.
 */
package com.belrivia.web.client;

public final class NoAccountSetException extends Exception {

    public NoAccountSetException() {
        super("No account has been set.");
    }

}
