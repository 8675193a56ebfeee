/*
 * Request type that only passes its string to CredentialsAuthRequest.
 */
package com.belrivia.auth;

public final class AuthCallbackImpl extends CredentialsAuthRequest {
    public AuthCallbackImpl(String str) {
        super(str);
    }
}
