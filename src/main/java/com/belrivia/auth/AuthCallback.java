/*
 * Callback pair for a success or failure result, each carrying a string.
 */
package com.belrivia.auth;

public interface AuthCallback {
    void onFailure(String str);

    void onSuccess(String str);
}
