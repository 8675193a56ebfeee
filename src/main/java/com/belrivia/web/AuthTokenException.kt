package com.belrivia.web

import android.content.Intent

/**
 * Represents a failure in acquiring an authorization token.
 */
@Suppress("unused")
class AuthTokenException private constructor(
    message: String? = null,
    cause: Throwable? = null,
    /**
     * The optional [Intent] that may be used to display UI to the user in order to allow
     * the acquisition of the authorization token.
     */
    val authTokenIntent: Intent? = null
) : Exception(message, cause) {

    /**
     * Constructs a new [AuthTokenException] instance.
     */
    constructor(message: String) : this(message, null, null)

    /**
     * Constructs a new [AuthTokenException] instance.
     */
    constructor(message: String, cause: Throwable?) : this(message, cause, null)

    /**
     * Constructs a new [AuthTokenException] instance with an [Intent]
     * that will allow the user to interact with the system in order to acquire the token.
     */
    constructor(authTokenIntent: Intent) :
        this("Authorization requires further input from the user.", null, authTokenIntent)
}
