package com.belrivia.web.client;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belrivia.web.AuthTokenException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.values.StringUtils;

/**
 * Handles getting, invalidating and managing authorization tokens from the `AccountManager`.
 * Only one auth token acquisition is in progress at any one time per account and auth token type.
 */
/*package*/ final class AuthTokenManager {

    // region Enumerations
    private static final int STATE_INVALID = 0;
    /**
     * Transitions: INVALID to IN_PROGRESS when an acquisition starts, IN_PROGRESS to VALID or
     * INVALID when it ends, and VALID to INVALID on invalidation.
     */
    private static final int STATE_IN_PROGRESS = 1;
    private static final int STATE_VALID = 2;
    // endregion

    // region State
    private static final AuthTokenManager INSTANCE = new AuthTokenManager();
    /**
     * Guarded by this manager's monitor. Entries are created on first use and never removed, so
     * each key keeps one state object for the life of the process.
     */
    private final Map<AuthTokenKey, AuthTokenState> authTokens;
    /**
     * Set from whichever context first reaches getAccountManager; contexts passed later are not
     * used to obtain it.
     */
    private AccountManager accountManager;
    // endregion

    // region Support Classes (AuthTokenKey, AuthTokenState)
    /**
     * Uniquely identifies an account and auth token type used to acquire an auth token.
     */
    public static final class AuthTokenKey {

        // region State
        /**
         * The result of the hash code calculation.
         */
        private final int hashCode;

        /**
         * The account name.
         */
        private final String accountName;

        /**
         * The account type.
         */
        private final String accountType;

        /**
         * The auth token type.
         */
        private final String authTokenType;
        // endregion

        // region Constructors
        /**
         * Initializes a new instance of the AuthTokenKey class.
         *
         * @param account the user's account.
         * @param authTokenType the auth token type.
         */
        public AuthTokenKey(final Account account, final String authTokenType) {
            // A null account name or type throws NullPointerException when the hash is computed
            // below. get and invalidate reject a null account and a null authTokenType before
            // building a key.
            accountName = account.name;
            accountType = account.type;
            this.authTokenType = authTokenType;

            // All fields are final, so the hash is computed once here rather than on every HashMap
            // lookup.
            int result = 29;
            result = 31 * result + accountName.hashCode();
            result = 31 * result + accountType.hashCode();
            result = 31 * result + authTokenType.hashCode();
            hashCode = result;
        }
        // endregion

        // region Object Class Method Overrides
        /**
         * Indicates whether some other object is "equal to" this one.
         *
         * @param other the reference object with which to compare.
         *
         * @return {@code true} if this object is the same as the obj argument; {@code false} otherwise.
         */
        @Override
        public boolean equals(final Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof AuthTokenKey)) {
                return false;
            }

            final AuthTokenKey authTokenKey = (AuthTokenKey)other;

            // Compares names and types, not Account identity, so separate Account objects with the
            // same name and type share one AuthTokenState.
            return accountName.equals(authTokenKey.accountName)
                    && accountType.equals(authTokenKey.accountType)
                    && authTokenType.equals(authTokenKey.authTokenType);
        }

        /**
         * Returns a hash code value for the object. This method is supported for the benefit of hash tables such as
         * those provided by {@link java.util.HashMap}.
         *
         * @return a hash code value for this object.
         */
        @Override
        public int hashCode() {
            return hashCode;
        }

        /**
         * Returns a {@link String} that represents the current object.
         *
         * @return a {@link String} that represents the current object.
         */
        @Override
        public String toString() {
            return AuthTokenKey.class.getSimpleName()
                    + "("
                    + "accountName=" + accountName
                    + ", accountType=" + accountType
                    + ", authTokenType="
                    + authTokenType
                    + ")";
        }
        // endregion

    }

    /**
     * Manages thread synchronization, retrieval and caching of an auth token.
     */
    public final static class AuthTokenState {

        // region State
        /**
         * Amount of time in milliseconds to have passed since the last acquire auth token call failed before the
         * manager will attempt to re-acquire an auth token.
         */
        private final static long FAILURE_TIMEOUT = 5000;

        /**
         * The current state of the auth token.
         */
        private int state;

        /**
         * The time in milliseconds when the last attempt to acquire an auth token failed.
         */
        private long timeOfLastFailure;

        /**
         * The authentication token if state is {@link AuthTokenManager#STATE_VALID} or null otherwise.
         */
        private String authToken;
        // endregion

        // region Constructors
        /**
         * Initializes a new instance of the {@link AuthTokenState} class.
         */
        private AuthTokenState() {
            // timeOfLastFailure of 0 puts the last failure far in the past, so the first request
            // is never throttled.
            state = STATE_INVALID;
            timeOfLastFailure = 0;
        }
        // endregion

        // region Public Methods
        /**
         * Attempts to invalidate the specified auth token.
         * If the specified auth token was successfully invalidated, it cannot be used to execute requests.
         *
         * @param authToken the auth token to invalidate.
         */
        public synchronized void invalidateAuthToken(final String authToken) {
            // Only the currently cached token is cleared. A stale token from an earlier cycle, or
            // a call made while IN_PROGRESS, leaves the state unchanged.
            if (state == STATE_VALID &&
                    this.authToken != null &&
                    this.authToken.equals(authToken)) {
                this.authToken = null;
                state = STATE_INVALID;
            }
        }

        /**
         * Acquires an authorization token from the `AccountManager` or waits for an ongoing auth token acquisition
         * attempt to complete.
         *
         * @param context an `Activity` or `Context` to execute this method in.
         * @param accountManager the registered `AccountManager`.
         * @param account the account to be queried.
         * @param authTokenType the type of authorization token to return.
         * @param notifyAuthFailure if {@code true}, a non-activity context may retry before the failure timeout
         *                          expires.
         *
         * @return the auth token string.
         *
         * @throws AuthTokenException if the auth token could not be acquired.
         */
        public String waitForAuthToken(final Context context,
                                       final AccountManager accountManager,
                                       final Account account,
                                       final String authTokenType,
                                       final boolean notifyAuthFailure)
                throws AuthTokenException {

            // Wait for any pending auth token requests to complete.
            synchronized (this) {

                // Keep track of the current state. It can change if we are waiting for a pending auth token request.
                int currentState;

                // Guard for spurious wakeups.
                while ((currentState = state) == STATE_IN_PROGRESS) {
                    // wait() releases the monitor so the acquiring thread can publish its result.
                    // If interrupted, this thread leaves and the state stays IN_PROGRESS for the
                    // other waiters.
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        throw new AuthTokenException("Thread interrupted waiting for auth token.", e);
                    }
                }

                // If we have a valid auth token, return it.
                if (currentState == STATE_VALID) {
                    // A cached token is returned without contacting the account manager.
                    // Otherwise, with an Activity context or notifyAuthFailure false, a retry
                    // within FAILURE_TIMEOUT of the last failure throws. For example, a failure at
                    // 10000 ms and a retry at 14000 ms gives 4000 <= 5000 and throws; a retry at
                    // 15001 ms proceeds.
                    return authToken;
                }

                // Check to see if enough time has passed since the last authentication attempt.
                if ((context instanceof Activity || !notifyAuthFailure)
                        && System.currentTimeMillis() - timeOfLastFailure <= FAILURE_TIMEOUT) {
                    // The failure timeout has not yet expired so do not allow auth token to be acquired again.
                    throw new AuthTokenException("Failure timeout has not yet expired.");
                }

                // Set the state to in progress so any other threads will wait.
                state = STATE_IN_PROGRESS;
            }

            // Get a new auth token from the account manager.
            final AccountManagerFuture<Bundle> future = context instanceof Activity
                    ? accountManager.getAuthToken(account, authTokenType, null, (Activity)context, null, null)
                    : accountManager.getAuthToken(account, authTokenType, null, true, null, null);

            // The account manager call runs outside the monitor, so invalidateAuthToken is not
            // blocked. Any failure inside this try reaches the outer catch, which returns the
            // state from IN_PROGRESS and wakes the waiters.
            try {
                // With an Activity, the account manager starts any credential prompt itself.
                // Without one, a notification may be posted instead and the result can carry
                // KEY_INTENT in place of a token.
                try {
                    // Blocks until finished or an exception occurs.
                    final Bundle result = future.getResult();

                    if (result.containsKey(AccountManager.KEY_ERROR_CODE)) {
                        final int errorCode = result.getInt(AccountManager.KEY_ERROR_CODE);
                        final String errorMessage = result.getString(AccountManager.KEY_ERROR_MESSAGE);
                        final String message = "Authorization failed (" + errorCode + "): " + errorMessage;

                        throw new AuthTokenException(message);
                    } else if (result.containsKey(AccountManager.KEY_INTENT)) {
                        // KEY_INTENT means user interaction is needed. The intent travels in the
                        // exception so the caller can start it.
                        throw new AuthTokenException((Intent) result.getParcelable(AccountManager.KEY_INTENT));
                    } else {
                        // Every missing or mismatched field is logged before failing, so one bad
                        // result reports all of its problems.
                        int errorCount = 0;

                        final String authAccount = StringUtils.trim(result.getString(AccountManager.KEY_ACCOUNT_NAME));
                        final String authAccountType = StringUtils.trim(result.getString(AccountManager.KEY_ACCOUNT_TYPE));
                        final String token = StringUtils.trim(result.getString(AccountManager.KEY_AUTHTOKEN));

                        if (authAccount.isEmpty()) {
                            ClientSession.logWarning("Authenticator did not return an account name.");
                            errorCount += 1;
                        } else if (!account.name.equals(authAccount)) {
                            ClientSession.logWarning("Authenticator returned the wrong account name.");
                            errorCount += 1;
                        }

                        if (authAccountType.isEmpty()) {
                            ClientSession.logWarning("Authenticator did not return an account type.");
                            errorCount += 1;
                        } else if (!account.type.equals(authAccountType)) {
                            ClientSession.logWarning("Authenticator returned the wrong account type.");
                            errorCount += 1;
                        }

                        if (token.isEmpty()) {
                            ClientSession.logWarning("Authenticator did not return a valid authorization token.");
                            errorCount += 1;
                        }

                        if (errorCount > 0) {
                            throw new AuthTokenException("The account manager returned an invalid auth token result.");
                        }

                        // We now have a valid, non-empty auth token.
                        synchronized (this) {
                            // Publishes the token under the monitor and wakes every waiter so they
                            // return it. Clearing timeOfLastFailure lifts any throttle.
                            this.authToken = token;
                            state = STATE_VALID;
                            timeOfLastFailure = 0L;
                            notifyAll();
                        }

                        return token;
                    }
                } catch (AuthenticatorException e) {
                    throw new AuthTokenException("Unable to communicate with authenticator.", e);
                } catch (IOException e) {
                    throw new AuthTokenException("The authenticator could not communicate with the server.", e);
                } catch (OperationCanceledException e) {
                    throw new AuthTokenException("The auth token update was cancelled.", e);
                }
            } catch (Throwable e) {
                // Record the failure and wake any waiting threads.
                synchronized (this) {
                    // Catches every Throwable, including runtime errors. It records the failure
                    // time that starts FAILURE_TIMEOUT and wakes the waiters, which then see
                    // INVALID.
                    authToken = null;
                    state = STATE_INVALID;
                    timeOfLastFailure = System.currentTimeMillis();
                    notifyAll();
                }
                // A precise rethrow: only AuthTokenException or unchecked types can reach here, so
                // the method still declares only AuthTokenException.
                throw e;
            }
        }
        // endregion

    }
    // endregion

    // region Constructors
    /**
     * Class constructor. Declared private to prevent instantiation.
     */
    private AuthTokenManager() {
        authTokens = new HashMap<>();
    }
    // endregion

    // region Private Methods
    /**
     * Attempts to acquire an auth token using the Android `AccountManager`.
     *
     * @param context the context to use to acquire the account manager and display error notifications.
     * @param account the user account.
     * @param authTokenType the auth token type.
     * @param notifyAuthFailure if {@code true}, a non-activity context may retry before the failure timeout expires.
     *
     * @return an auth token string.
     *
     * @throws AuthTokenException if the auth token could not be acquired, or wasn't returned by the Android account
     * manager.
     */
    private String get(
            final Context context,
            final Account account,
            final String authTokenType,
            final boolean notifyAuthFailure)
    throws AuthTokenException {

        // Check argument constraints.
        if (context == null)
            throw new NullPointerException("context is null.");
        if (account == null)
            throw new NullPointerException("account is null.");
        if (authTokenType == null)
            throw new NullPointerException("authTokenType is null.");

        // Get the state for this account/auth token type pair. If it doesn't exist yet, create it.
        final AuthTokenKey authTokenKey = new AuthTokenKey(account, authTokenType);
        final AuthTokenState state;

        // Lookup and insert happen under one lock, so concurrent callers with the same key get the
        // same state object and share a single acquisition.
        synchronized (this) {
            AuthTokenState existingState = authTokens.get(authTokenKey);
            if (existingState == null) {
                existingState = new AuthTokenState();
                authTokens.put(authTokenKey, existingState);
            }
            state = existingState;
        }

        // The wait happens outside the manager lock, so requests for other keys are not blocked.
        return state.waitForAuthToken(context, getAccountManager(context), account, authTokenType, notifyAuthFailure);
    }

    private synchronized AccountManager getAccountManager(final Context context) {
        // We use a single account manager instance no matter how many accounts we are managing.
        if (accountManager == null) {
            accountManager = AccountManager.get(context);
        }
        return accountManager;
    }

    /**
     * Attempts to remove the user's cached auth token from the Android Account Manager and the authentication token
     * manager.
     *
     * @param context the current context.
     * @param account the account holding the auth token.
     * @param authTokenType the auth token identifier.
     * @param authToken the cached auth token.
     */
    private void invalidate(
            final Context context,
            final Account account,
            final String authTokenType,
            final String authToken) {

        // Check argument constraints.
        if (account == null)
            throw new NullPointerException("account is null.");
        if (authTokenType == null)
            throw new NullPointerException("authTokenType is null.");
        if (authToken == null)
            throw new NullPointerException("authToken is null.");

        // Notify our authentication token manager first.
        final AuthTokenKey authTokenKey = new AuthTokenKey(account, authTokenType);
        final AuthTokenState state;

        // Only looks up. A key never passed to get has no state, and only the account manager is
        // notified.
        synchronized (this) {
            state = authTokens.get(authTokenKey);
        }

        // The local cache is cleared first so the next get cannot hand back the rejected token.
        if (state != null) {
            state.invalidateAuthToken(authToken);
        }

        // Notify the Android account manager to invalidate the current auth token.
        getAccountManager(context).invalidateAuthToken(account.type, authToken);
    }
    // endregion

    // region Public Methods
    /**
     * Attempts to acquire an auth token using the Android Account Manager.
     */
    public static String getAuthToken(
            final Context context,
            final Account account,
            final String authTokenType,
            final boolean notifyAuthFailure)
    throws AuthTokenException{

        // One process-wide instance, so token state is shared across all ClientSession objects.
        return INSTANCE.get(context, account, authTokenType, notifyAuthFailure);
    }

    /**
     * Attempts to remove the user's cached auth token from the Android Account Manager and the authentication token
     * manager.
     */
    public static void invalidateAuthToken(
            final Context context,
            final Account account,
            final String authTokenType,
            final String authToken) {

        INSTANCE.invalidate(context, account, authTokenType, authToken);
    }
    // endregion

}
