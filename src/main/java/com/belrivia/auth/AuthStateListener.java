/*
 * Listener for login, logout, server exchange, remote request and failure events, each with a
 * string.
 */
package com.belrivia.auth;

public interface AuthStateListener {
    void onExchangeServer(String str);

    void onExchangedServer(String str);

    void onFailure(String str);

    void onLogin(String str);

    void onLogout(String str);

    void onRemoteRequest(String str);
}
