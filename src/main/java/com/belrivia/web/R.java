package com.belrivia.web;

/**
 * Wrapper for the resource declarations in this library.
 */
public final class R {
    /**
     * Class constructor. Declared private to prevent instantiation.
     */
    private R() {
    }
}
