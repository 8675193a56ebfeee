package com.belrivia.web.client;

/**
 * Notifies the caller that an asynchronous request has completed.
 */
public interface RequestCompleteCallback<I, O> {
    /**
     * Called on the main thread from SendAsyncTask.onPostExecute. The response holds either
     * content or the WebException.
     */
    void onRequestComplete(final Request<I, O> request, final Response<O> response);
}
