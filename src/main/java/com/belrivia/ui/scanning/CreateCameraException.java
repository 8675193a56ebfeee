/*
 * Unchecked exception that carries only a detail message, with no cause.
 */
package com.belrivia.ui.scanning;

public final class CreateCameraException extends RuntimeException {
    public CreateCameraException(String detailMessage) {
        super(detailMessage);
    }
}
