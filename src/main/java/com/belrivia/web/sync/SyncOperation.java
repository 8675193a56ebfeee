package com.belrivia.web.sync;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import app.values.TaggedLogger;

import com.belrivia.util.providers.DatabaseException;
import com.belrivia.web.AccessDeniedException;
import com.belrivia.web.UnauthorizedException;
import com.belrivia.web.WebException;
import com.belrivia.web.client.ClientSession;
import com.belrivia.web.client.WebServiceError;

/**
 * Synchronizes data from the web server and the content provider.
 */
public abstract class SyncOperation {

    private static String noneIfNullOrEmpty(String str) {
        return (str == null || str.isEmpty()) ? "<none>" : str;
    }

    /**
     * Keeps track of the account used to connect to the web server.
     */
    protected final Account account;

    /**
     * Keeps track of the session for connecting to the web server.
     */
    protected final ClientSession clientSession;

    /**
     * Keeps track of the content provider that contains entity data
     * that will be synchronized.
     */
    public final ContentProviderClient provider;

    /**
     * The context for which the operation is running.
     */
    protected final Context context;

    /**
     * The database in the content provider.
     */
    protected final SQLiteDatabase db;

    /**
     * Keeps track of settings for the sync operation that the implementation can ignore.
     */
    protected final Bundle extras;

    /**
     * Logs messages for the operation.
     */
    public final TaggedLogger logger;

    /**
     * Contains statistics about the state of the operation.
     */
    public final SyncResult syncResult;

    /**
     * Creates a new instance of this class.
     */
    public SyncOperation(Builder<?> builder) {
        // All fields except account and extras are required here. Extras holds optional settings.
        if (Builder.getClientSession(builder) == null) {
            throw new NullPointerException("The ClientSession is null.");
        }
        if (Builder.getContext(builder) == null) {
            throw new NullPointerException("The Context is null.");
        }
        if (Builder.getDatabase(builder) == null) {
            throw new NullPointerException("The SQLiteDatabase is null.");
        }
        if (Builder.getLogger(builder) == null) {
            throw new NullPointerException("The Logger is null.");
        }
        if (Builder.getProvider(builder) == null) {
            throw new NullPointerException("The ContentProviderClient is null.");
        }
        if (Builder.getSyncResult(builder) == null) {
            throw new NullPointerException("The SyncResult is null.");
        }

        account = Builder.getAccount(builder);
        clientSession = Builder.getClientSession(builder);
        context = Builder.getContext(builder);
        db = Builder.getDatabase(builder);
        extras = Builder.getExtras(builder);
        logger = Builder.getLogger(builder);
        provider = Builder.getProvider(builder);
        syncResult = Builder.getSyncResult(builder);
    }

    /**
     * Performs the operation, without catching any exceptions. If an exception is thrown, it should
     * be caught by the calling method.
     */
    public abstract void execute() throws RemoteException, WebException, OperationApplicationException;

    /**
     * Creates a new instance of a sub-class of {@link SyncOperation}.
     *
     * @param <T> The type of {@link SyncOperation}.
     */
    public static abstract class Builder<T extends SyncOperation> {

        /**
         * Gets the account used to connect to the web server.
         *
         * @param builder The builder that has the account value.
         * @return An account.
         */
        public static Account getAccount(Builder<?> builder) {
            // These accessors are static so the SyncOperation constructor can read the builder's
            // private fields without instance getters.
            return builder.account;
        }

        /**
         * Gets the session for connecting to the web server.
         *
         * @param builder The builder that has the {@link ClientSession} value.
         * @return A session object.
         */
        public static ClientSession getClientSession(Builder<?> builder) {
            return builder.clientSession;
        }

        /**
         * Gets the context for which the operation is running.
         *
         * @param builder The builder that has the context value.
         * @return A context object.
         */
        public static Context getContext(Builder<?> builder) {
            return builder.context;
        }

        /**
         * Gets the database in the content provider.
         *
         * @param builder The builder that has the database value.
         * @return A database object.
         */
        public static SQLiteDatabase getDatabase(Builder<?> builder) {
            return builder.db;
        }

        /**
         * Gets settings for the sync operation that the implementation can ignore.
         *
         * @param builder The builder that has the extras value.
         * @return A {@link Bundle} that contains the settings.
         */
        public static Bundle getExtras(Builder<?> builder) {
            return builder.extras;
        }

        /**
         * Gets the {@link TaggedLogger} that logs messages from the operation.
         *
         * @param builder The builder that has the logger value.
         * @return A logger object.
         */
        public static TaggedLogger getLogger(Builder<?> builder) {
            return builder.logger;
        }

        /**
         * Gets the client that provides access to the entity data.
         *
         * @param builder The builder that has the {@link ContentProviderClient} value.
         * @return A {@link ContentProviderClient} object.
         */
        public static ContentProviderClient getProvider(Builder<?> builder) {
            return builder.provider;
        }

        /**
         * Gets the {@link SyncResult} that contains statistics about the state of the operation.
         *
         * @param builder The builder that has the sync result value.
         * @return A sync result object.
         */
        public static SyncResult getSyncResult(Builder<?> builder) {
            return builder.syncResult;
        }

        private final Account account;
        private ClientSession clientSession;
        private Context context;
        private SQLiteDatabase db;
        private Bundle extras;
        private TaggedLogger logger;
        private ContentProviderClient provider;
        private SyncResult syncResult;

        /**
         * Creates a new instance of this class.
         *
         * @param account The account used to access the content provider and the web server.
         */
        public Builder(Account account) {
            // The account is fixed when the builder is created and cannot be changed afterwards.
            this.account = account;
        }

        /**
         * Builds the sync operation based on the builders settings.
         */
        public abstract T build();

        /**
         * Sets the session for connecting to the web server.
         *
         * @param clientSession The client session.
         * @return This builder.
         */
        public final Builder<T> setClientSession(ClientSession clientSession) {
            this.clientSession = clientSession;
            return this;
        }

        /**
         * Sets the context for which the operation is running.
         *
         * @param context The context.
         * @return This builder.
         */
        public final Builder<T> setContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * Sets the database that the content provider uses.
         *
         * @param db The database.
         * @return This builder.
         */
        public final Builder<T> setDatabase(SQLiteDatabase db) {
            this.db = db;
            return this;
        }

        /**
         * Sets the settings that the implementation can ignore.
         *
         * @param extras The optional settings.
         * @return This builder.
         */
        public final Builder<T> setExtras(Bundle extras) {
            this.extras = extras;
            // The hook runs after the value is stored, so subclasses see the new extras.
            onSetExtras(extras);
            return this;
        }

        /**
         * Sets the logger used to report messages about the operation.
         *
         * @param logger The logger.
         * @return This builder.
         */
        public final Builder<T> setLogger(TaggedLogger logger) {
            this.logger = logger;
            return this;
        }

        /**
         * Sets the client for retrieving and saving entity data.
         *
         * @param provider The content provider.
         * @return This builder.
         */
        public final Builder<T> setProvider(ContentProviderClient provider) {
            this.provider = provider;
            return this;
        }

        /**
         * Sets the object used to report sync statistics.
         *
         * @param syncResult The sync result.
         * @return This builder.
         */
        public final Builder<T> setSyncResult(SyncResult syncResult) {
            this.syncResult = syncResult;
            return this;
        }

        /**
         * Called when the builder's extras value is set.
         *
         * @param extras The optional settings.
         */
        public void onSetExtras(Bundle extras) {
        }
    }

    /**
     * Runs execute and turns known failures into SyncResult flags and counters plus a log entry
     * instead of letting them propagate.
     */
    public final void executeWithExceptionHandling() {
        try {
            execute();
        } catch (DatabaseException ex) {
            // Database failures, including provider and batch failures below, set databaseError.
            syncResult.databaseError = true;
            logger.warnException(ex, "Database may have been corrupted.", account != null ? account.name : null);
        } catch (RemoteException | OperationApplicationException ex) {
            syncResult.databaseError = true;
            Log.e(logger.tag, logger.formatMessage("Unable to sync some datum to the content provider."), ex);
        } catch (UnauthorizedException ex) {
            // Authorization and access failures count toward numAuthExceptions, not
            // numIoExceptions.
            ++syncResult.stats.numAuthExceptions;
            logger.warnException(ex, "Not authorized for %s.", extras);
        } catch (AccessDeniedException ex) {
            ++syncResult.stats.numAuthExceptions;
            logger.warnException(ex, "Access denied for %s.", extras);
        } catch (WebException ex) {
            // A WebException caused by a failed auth token also counts as an auth failure. Any
            // other WebException counts as an I/O failure.
            if (ex.isAuthTokenError()) {
                ++syncResult.stats.numAuthExceptions;
                Log.w(logger.tag, logger.formatMessage("Failed to get auth token."), ex);
            } else {
                ++syncResult.stats.numIoExceptions;
                WebServiceError error = ex.getWebServiceError();

                if (error != null) {
                    Log.w(logger.tag, logger.formatMessage("Web service error (%s): %s.",
                            noneIfNullOrEmpty(error.getCode()),
                            noneIfNullOrEmpty(error.getDescription())), ex);
                } else {
                    Log.w(logger.tag, logger.formatMessage("Problem communicating with the web service."), ex);
                }
            }
        } catch (Throwable ex) {
            // Anything not handled above is rethrown unchanged to the caller.
            throw ex;
        }
    }
}
