/*
 * Receiver for success, failure, error and cancel outcomes, each with a string.
 */
package com.belrivia.auth;

public interface AuthEventSink {
    void onCancel(String str);

    void onError(String str);

    void onFailure(String str);

    void onSuccess(String str);
}
