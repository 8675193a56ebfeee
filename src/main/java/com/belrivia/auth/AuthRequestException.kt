/*
 * An unchecked RuntimeException subclass that carries only a message.
 */
package com.belrivia.auth

class AuthRequestException(message: String) : RuntimeException(message)
