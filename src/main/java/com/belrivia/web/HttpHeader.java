package com.belrivia.web;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Defines common HTTP header names as constants.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface HttpHeader {

    /** Contains the Basic or Bearer authorization credentials. */
    String AUTHORIZATION = "Authorization";

    /** The Cache-Control HTTP header. */
    String CACHE_CONTROL = "Cache-Control";

    /** Contains information about the user agent making the request. */
    String USER_AGENT = "User-Agent";

    /** The instance of the companion object. */
    Companion COMPANION = Companion.INSTANCE;

    /**
     * The companion object for {@link HttpHeader}.
     */
    @SuppressWarnings("unused")
    final class Companion {
        /**
         * Singleton exposed through COMPANION. Its constants duplicate the interface constants so
         * both access styles give the same header names, and the two sets must be kept identical.
         */
        static final Companion INSTANCE = new Companion();

        /**
         * Class constructor. Declared private to prevent instantiation.
         */
        private Companion() {
        }

        /** Contains the Basic or Bearer authorization credentials. */
        public static final String AUTHORIZATION = "Authorization";

        /** The Cache-Control HTTP header. */
        public static final String CACHE_CONTROL = "Cache-Control";

        /** Contains information about the user agent making the request. */
        public static final String USER_AGENT = "User-Agent";
    }
}
