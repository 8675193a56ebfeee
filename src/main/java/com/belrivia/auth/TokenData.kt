/*
 * Holds the token and client fields stored for an account and token type.
 */
package com.belrivia.auth

class TokenData(val accessToken: String,
                val clientId: String,
                val clientSecret: String,
                val refreshToken: String,
                val scope: String) {

    /**
     * A non-empty field of override wins, and an empty one keeps this value. For example,
     * this(access "a", refresh "r") merged with (access "b", refresh "") gives access "b" and
     * refresh "r".
     */
    fun merge(override: TokenData): TokenData {
        return TokenData(if (override.accessToken.length > 0) override.accessToken else this.accessToken,
                if (override.clientId.length > 0) override.clientId else this.clientId,
                if (override.clientSecret.length > 0) override.clientSecret else this.clientSecret,
                if (override.refreshToken.length > 0) override.refreshToken else this.refreshToken,
                if (override.scope.length > 0) override.scope else this.scope)
    }
}
