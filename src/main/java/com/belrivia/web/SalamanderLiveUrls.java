package com.belrivia.web;

/**
 * Defines the host name for Web REST API requests.
 */
public final class SalamanderLiveUrls {

    /**
     * Class constructor. Declared private to prevent instantiation.
     */
    private SalamanderLiveUrls() {
    }

    /** The host name used for all URLs. */
    public static final String HOST = "app.portal.example";

}
