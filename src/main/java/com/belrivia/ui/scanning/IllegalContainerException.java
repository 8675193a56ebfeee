/*
 * Message-only subtype of DesfireException, so any handler of that type also catches it.
 */
package com.belrivia.ui.scanning;

public final class IllegalContainerException extends DesfireException {
    public IllegalContainerException(String detailMessage) {
        super(detailMessage);
    }
}
