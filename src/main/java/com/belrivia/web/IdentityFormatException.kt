/*
 * Thrown by EntityIdentity.parse when an identity string breaks its field rules.
 */
package com.belrivia.web

class IdentityFormatException(
    message: String
) : Exception(message)
