package com.belrivia.web.client;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.JsonIOException;
import com.belrivia.web.AccessDeniedException;
import com.belrivia.web.AuthTokenException;
import com.belrivia.web.CommunicationException;
import com.belrivia.web.ContentType;
import com.belrivia.web.ContentTypeException;
import com.belrivia.web.GsonHolder;
import com.belrivia.web.NotFoundException;
import com.belrivia.web.ResponseException;
import com.belrivia.web.UnauthorizedException;
import com.belrivia.web.WebException;
import com.belrivia.web.WebUtilsKt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.values.StringUtils;

// region Documentation
/*
 * ClientSession sends HTTP requests using authorization tokens acquired from the Account Manager and parses the
 * responses.
 */
// endregion

public final class ClientSession {

    // region State
    public static final String MEDIA_TYPE_JSON = "application/json";
    /**
     * Sent as Content-Type on every request that has a body, meaning every non-GET request.
     */
    private static final String MEDIA_TYPE_JSON_UTF8 = MEDIA_TYPE_JSON + ";charset=utf-8";
    private static final String TAG = "HttpClient";
    private final Context appContext;
    /**
     * Weak so the session does not keep an Activity alive. getContext falls back to appContext
     * once it is collected.
     */
    private final WeakReference<Context> contextReference;
    private final String authTokenType;
    // endregion

    // region SendAsyncTask Class
    public static final class SendAsyncTask<In, Out> extends AsyncTask<Void, Void, Response<Out>> {

        // region State
        private final Account account;
        /**
         * Weak so a finished screen's callback can be collected. If it has been collected, the
         * response is dropped without notice.
         */
        private final WeakReference<RequestCompleteCallback<In, Out>> callbackReference;
        private final ClientSession clientSession;
        private final Request<In, Out> request;
        // endregion

        // region Constructors
        public SendAsyncTask(
                final ClientSession clientSession,
                final Account account,
                final Request<In, Out> request,
                final RequestCompleteCallback<In, Out> callback) {

            this.account = account;
            this.callbackReference = new WeakReference<>(callback);
            this.clientSession = clientSession;
            this.request = request;
        }
        // endregion

        // region Methods
        @Override
        public Response<Out> doInBackground(final Void... params) {
            try {
                // Only WebException becomes an error Response. Runtime exceptions propagate out of
                // the background thread.
                return clientSession.send(account, request);
            } catch (WebException e) {
                return new Response<Out>(e);
            }
        }

        @Override
        public void onPostExecute(final Response<Out> response) {
            super.onPostExecute(response);
            RequestCompleteCallback<In, Out> callback = callbackReference.get();
            // Runs on the main thread.
            if (callback != null)
                callback.onRequestComplete(request, response);
        }
        // endregion

    }
    // endregion

    // region Constructors
    /**
     * Initializes a new instance of the {@link ClientSession} class.
     *
     * @param context the context/activity to be used when obtaining an authorization token.
     * @param authTokenType the type of authorization token for HTTP requests.
     */
    public ClientSession(final Context context, final String authTokenType) {
        // context must be non-null. Calling getApplicationContext on null throws
        // NullPointerException.
        appContext = context.getApplicationContext();
        this.authTokenType = authTokenType;
        contextReference = new WeakReference<>(context);
    }
    // endregion

    // region Private Methods
    private Context getContext() {
        Context context = contextReference.get();
        // Once the Activity is gone the application context is used. AuthTokenManager then takes
        // the non-Activity path, where notifyAuthFailure true skips the failure timeout.
        return context != null ? context : appContext;
    }

    private static <I, O> byte[] getJsonContent(
            final Request<I, O> request) {

        // Get the request content.
        final I content = request.getContent();

        // Create a memory stream to hold the serialized JSON.
        final int justInCaseAndToAvoidResizing = 512 /* bytes */;
        // 512 bytes is only the starting capacity; the stream grows for larger bodies.
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream(justInCaseAndToAvoidResizing);
        final OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
        try {
            // Null content is sent as an empty JSON object, so a non-GET request always has a
            // nonempty body.
            if (content == null) {
                outputStreamWriter.append("{}");
            } else {
                try {
                    // Writes through the UTF-8 writer, so the body bytes match the charset
                    // declared in MEDIA_TYPE_JSON_UTF8.
                    GsonHolder.getGson().toJson(content, outputStreamWriter);
                } catch (JsonIOException e) {
                    // I/O failure before we were done serializing a non-null object.
                    try { outputStreamWriter.flush(); } catch (IOException ignored) {}
                    throw e;
                }
            }
        } catch (IOException e) {
            // Writing to an in-memory stream is not expected to fail.
            throw new AssertionError();
        } finally {
            // Closing flushes the writer's buffered characters into outputStream. toByteArray must
            // run after this or the tail of the JSON is lost.
            try { outputStreamWriter.close(); } catch (IOException ignored) {}
        }

        return outputStream.toByteArray();
    }

    private static void logAndThrow(final WebException exception) throws WebException {
        logWarning(exception.getMessage());
        throw exception;
    }
    // endregion

    // region Private Static Methods
    private static void logError(final Throwable error, final String message, final Object... args) {
        // With no args the message is logged unformatted, so a literal % in it is not parsed as a
        // format specifier.
        if (args != null && args.length > 0) {
            Log.e(TAG, String.format(message, args), error);
        } else {
            Log.e(TAG, message, error);
        }
    }
    // endregion

    // region Public Static Methods
    public static void logWarning(final String message, final Object... args) {
        if (args != null && args.length > 0) {
            Log.w(TAG, String.format(message, args));
        } else {
            Log.w(TAG, message);
        }
    }

    private static <I, O> Response<O> sendRequest(
            final URL url,
            final Request<I, O> request,
            final String authToken)
            throws WebException {

        // Check argument constraints.
        if (url == null)
            throw new NullPointerException("url is null.");
        if (request == null)
            throw new NullPointerException("request is null.");
        if (authToken == null)
            throw new NullPointerException("authToken is null.");
        // An empty token is rejected before any connection is opened.
        if (authToken.isEmpty())
            throw new IllegalArgumentException("authToken is empty.");

        // Create a connection using the specified access token.
        final HttpURLConnection connection;
        try {
            connection = (HttpURLConnection)url.openConnection();
        } catch (IOException e) {
            logError(e, "Unable to open connection to %s.", url);
            throw new WebException(url, "Unable to open connection.", e);
        }

        // Configure the connection.
        final RequestOptions options = request.getOptions();

        // Timeouts come from the request options, in milliseconds.
        connection.setConnectTimeout(options.getConnectTimeout());
        connection.setReadTimeout(options.getReadTimeout());

        connection.setRequestProperty("Accept", request.getAcceptHeader());

        WebUtilsKt.authorize(connection, authToken);

        // Get the method.
        final String method = request.getHttpMethod();

        final byte[] content;

        // Set up the output if the method requires it.
        if (!"GET".equals(method)) {
            // Every method other than GET gets a JSON body. Fixed-length streaming sends
            // content.length as Content-Length without buffering, so exactly that many bytes must
            // be written below.
            content = getJsonContent(request);
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(content.length);
            connection.setRequestProperty("Content-Type", ClientSession.MEDIA_TYPE_JSON_UTF8);
        } else {
            content = new byte[0];
        }

        // Set the request method.
        try {
            // ProtocolException is only thrown for method names HttpURLConnection does not
            // support, so it is treated as a programming error.
            connection.setRequestMethod(method);
        } catch (ProtocolException e) {
            throw new AssertionError();
        }

        // Send the request payload and read the response.
        try {
            // GET content is zero-length, so no output stream is opened for it.
            if (content.length > 0) {
                try (OutputStream outputStream = connection.getOutputStream()) {
                    outputStream.write(content);
                }
            }

            // Blocks until the response has been received.
            final int responseCode = connection.getResponseCode();

            // Certain communication errors are handled universally.
            if (responseCode >= HttpURLConnection.HTTP_OK
                    && (responseCode < HttpURLConnection.HTTP_MULT_CHOICE
                    || responseCode >= HttpURLConnection.HTTP_BAD_REQUEST)) {
                // Enters for 2xx, 4xx and 5xx. 1xx, 3xx and -1 (no valid HTTP status) go to the
                // else branch. For example, 204 is parsed, 302 is rejected and 500 becomes a
                // CommunicationException.
                if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // The auth token was rejected.
                    logAndThrow(new UnauthorizedException(url));
                } else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    // The user does not have permission to access the requested resource.
                    logAndThrow(new AccessDeniedException(url));
                } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    // The resource specified by the URL could not be found.
                    logAndThrow(new NotFoundException(url));
                } else if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                    logAndThrow(new CommunicationException(url,  "HTTP error " + responseCode + "."));
                }
            } else {
                // Informational and redirect codes are not supported.
                logAndThrow(new CommunicationException(url,  "Unsupported response code: " + responseCode + "."));
            }

            // Determine what the web server thinks we are.
            String actualContentType = connection.getHeaderField("Content-Type");

            // A blank header is tolerated only when no positive length is announced.
            // getContentLength returns -1 when the length is unknown, so that case also takes the
            // default type.
            if (StringUtils.isBlank(actualContentType)) {
                // The content type is only required if there is content.
                if (connection.getContentLength() > 0) {
                    throw new ContentTypeException(
                            url, "Missing or empty Content-Type header.", "");
                }

                // If there is no content, then we don't care what the content type is.
                actualContentType = request.getDefaultContentTypeForResponse();
            }

            // Get the content type reference and make sure the request will allow it.
            ContentType contentType = ContentType.asContentType(actualContentType, url);
            // Checked before parsing, so an unexpected body is never handed to parseResponse.
            if (!request.isContentTypeSupported(contentType)) {
                throw new ContentTypeException(
                        url, "Unsupported media type.", actualContentType);
            }

            // Blocks until the response body is completely streamed.
            return new Response<>(
                    request.parseResponse(connection, contentType),
                    connection.getLastModified(),
                    connection.getDate());
        } catch (SocketException e) {
            // Low level socket failure.
            logError(e, "Low level communication error with %s.", url);
            // SocketException is an IOException, so this catch must stay ahead of the general one.
            throw new CommunicationException(url, "Unable to complete request.", e);
        } catch (IOException e)  {
            // The response stream or connection was disconnected.
            logError(e, "Communication error with %s.", url);
            throw new CommunicationException(url, "Unable to complete request.", e);
        } finally {
            // Runs on every path, success or failure, releasing the error stream and then the
            // connection.
            final InputStream errorStream = connection.getErrorStream();
            if (errorStream != null) {
                try { errorStream.close(); } catch (IOException ignored) { }
            }
            connection.disconnect();
        }
    }
    // endregion

    // region Methods
    /**
     * Gets the authorization token type for {@linkplain Request HTTP requests} performed by this session.
     *
     * @return the authorization token type for {@linkplain Request HTTP requests} performed by this session.
     */
    public String getAuthTokenType() {
        return authTokenType;
    }

    /**
     * Generates an HTTP request to the server.
     * This method can be called from either a regular or background thread.
     *
     * @param account the user's account.
     * @param request the HTTP request.
     * @param callback the request completion callback interface or {@code null}.
     */
    @Deprecated
    public <I, O> void send(
            final Account account,
            final Request<I, O> request,
            final RequestCompleteCallback<I, O> callback) {

        // Runs on the shared thread pool, so several sends may run in parallel. AuthTokenManager
        // still allows only one token acquisition per account and token type.
        new SendAsyncTask<>(this, account, request, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Generates an HTTP request to the server and returns the response content.
     *
     * @param account the user's account.
     * @param request the HTTP request.
     *
     * @return the response content.
     *
     * @throws WebException if the auth token could not be acquired or if the request resulted in an error response.
     */
    public <I, O> O sendAndUnwrap(
            final Account account,
            final Request<I, O> request)
            throws WebException {

        // Defaults notifyAuthFailure to true, the same default as send.
        return sendAndUnwrap(account, request, /* notifyAuthFailure = */  true);
    }

    /**
     * Generates an HTTP request to the server.
     *
     * @param account the user's account.
     * @param request the HTTP request.
     *
     * @return the response.
     *
     * @throws WebException if the auth token could not be acquired or if the request resulted in an error response.
     */
    public <I, O> Response<O> send(
            final Account account,
            final Request<I, O> request)
            throws WebException {

        return send(account, request, true);
    }

    /**
     * Generates an HTTP request to the server and returns the response content.
     *
     * @param account the user's account.
     * @param request the HTTP request.
     * @param notifyAuthFailure if {@code true}, a non-activity context may retry acquiring an auth token before the
     *                          failure timeout expires.
     *
     * @return the response content.
     *
     * @throws WebException if the auth token could not be acquired or if the request resulted in an error response.
     */
    public <I, O> O sendAndUnwrap(
            final Account account,
            final Request<I, O> request,
            final boolean notifyAuthFailure)
            throws WebException {

        Response<O> response = send(account, request, notifyAuthFailure);

        O content = response.getContent();
        if (content == null) {
            // A successful response with null content becomes a ResponseException, so callers
            // never receive null.
            throw new ResponseException(request.getUrl(), "Wrapped content was null.");
        }

        return content;
    }

    /**
     * Generates an HTTP request to the server.
     *
     * @param account the user's account.
     * @param request the HTTP request.
     * @param notifyAuthFailure if {@code true}, a non-activity context may retry acquiring an auth token before the
     *                          failure timeout expires.
     *
     * @return the response.
     *
     * @throws WebException if the auth token could not be acquired or if the request resulted in an error response.
     */
    public <I, O> Response<O> send(
            final Account account,
            final Request<I, O> request,
            final boolean notifyAuthFailure)
            throws WebException {

        final URL url = request.getUrl();

        // Allows one retry after a 401. The first 401 invalidates the token and loops, and a
        // second 401 propagates.
        int authTokenRetries = 0;
        Response<O> response = null;

        // sendRequest either returns a Response or throws, so a null response here only means a
        // retry is pending.
        do {
            // Authorization tokens expire periodically so retrieve it on every call from the cache or from the
            // Account Manager.
            String authToken;
            try {
                // Fetched on every pass, so the retry receives a fresh token rather than the
                // invalidated one.
                authToken = AuthTokenManager.getAuthToken(getContext(), account, authTokenType, notifyAuthFailure);
            } catch (AuthTokenException e) {
                throw new WebException(url, e.getMessage(), e);
            }

            try {
                response = sendRequest(url, request, authToken);
            } catch (UnauthorizedException e) {
                // Invalidate the auth token and retry once.
                if (authTokenRetries > 0)
                    throw e;
                authTokenRetries += 1;

                // Without invalidation the next getAuthToken would return the same cached,
                // rejected token.
                AuthTokenManager.invalidateAuthToken(getContext(), account, authTokenType, authToken);
            }
        } while (response == null);

        return response;
    }
    // endregion

}
