package com.belrivia.web.sync;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.Context;

import app.values.TaggedLogger;

import com.belrivia.web.client.ClientSession;

/**
 * Contains data used by a {@link Synchronizer}.
 */
public final class SynchronizerArgs {

	/**
	 * Keeps track of the sync account.
	 */
	private final Account account;

	/**
	 * Keeps track of the client session.
	 */
	private final ClientSession clientSession;

	/**
	 * Keeps track of the context of the app using this object.
	 */
	private final Context context;

	/**
	 * Keeps track of the logger to use.
	 */
	private final TaggedLogger logger;

	/**
	 * The provider that will be used to update the data.
	 */
	private final ContentProviderClient provider;

	/**
	 * Creates a new instance of this class.
	 *
	 * @param builder The builder that provides the data for the new object.
	 */
	private SynchronizerArgs(Builder builder) {

		// Each field is checked again at build time. setContentProviderClient and setLogger accept
		// null, and any setter may never have been called. A missing field fails here with
		// IllegalArgumentException.
		if (Builder.getAccount(builder) == null) {
			throw new IllegalArgumentException("The account is not set.");
		}
		if (Builder.getClientSession(builder) == null) {
			throw new IllegalArgumentException("The ClientSession is not set.");
		}
		if (Builder.getContext(builder) == null) {
			throw new IllegalArgumentException("The context is not set.");
		}
		if (Builder.getProvider(builder) == null) {
			throw new IllegalArgumentException("The provider is not set.");
		}
		if (Builder.getLogger(builder) == null) {
			throw new IllegalArgumentException("The logger is not set.");
		}

		this.account = Builder.getAccount(builder);
		this.clientSession = Builder.getClientSession(builder);
		this.context = Builder.getContext(builder);
		this.logger = Builder.getLogger(builder);
		this.provider = Builder.getProvider(builder);
	}

	/**
	 * Gets the account that is being synchronized.
	 *
	 * @return A user account.
	 */
	public Account getAccount() {
		return account;
	}

	/**
	 * Gets the client session to use for the request.
	 *
	 * @return A client session.
	 */
	public ClientSession getClientSession() {
		return clientSession;
	}

	/**
	 * Gets the context of the app using this object.
	 *
	 * @return A context.
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * Gets the logger to use to write log messages.
	 *
	 * @return A logger that associates a string tag with log messages.
	 */
	public TaggedLogger getLogger() {
		return logger;
	}

	/**
	 * Gets the content provider client that will be used to update the data.
	 *
	 * @return A content provider client.
	 */
	public ContentProviderClient getProvider() {
		return provider;
	}

	/**
	 * Creates new instances of this class.
	 */
	public static final class Builder {

		/**
		 * Gets the account that is being synchronized.
		 *
		 * @return A user account.
		 */
		public static Account getAccount(Builder builder) {
			// These accessors are static so the SynchronizerArgs constructor can read the
			// builder's private fields.
			return builder.account;
		}

		/**
		 * Gets the client session to use for the request.
		 *
		 * @return A client session.
		 */
		public static ClientSession getClientSession(Builder builder) {
			return builder.clientSession;
		}

		/**
		 * Gets the context of the app using this object.
		 *
		 * @return A context.
		 */
		public static Context getContext(Builder builder) {
			return builder.context;
		}

		/**
		 * Gets the logger to use to write log messages.
		 *
		 * @return A logger that associates a string tag with log messages.
		 */
		public static TaggedLogger getLogger(Builder builder) {
			return builder.logger;
		}

		/**
		 * Gets the content provider client that will be used to update the data.
		 *
		 * @return A content provider client.
		 */
		public static ContentProviderClient getProvider(Builder builder) {
			return builder.provider;
		}

		private Account account;
		private ClientSession clientSession;
		private Context context;
		private TaggedLogger logger;
		private ContentProviderClient provider;

		/**
		 * Builds a new instance of {@link SynchronizerArgs}.
		 *
		 * @return A new {@link SynchronizerArgs}.
		 */
		public SynchronizerArgs build() {
			// Validation happens in the constructor, so an incomplete builder throws here.
			return new SynchronizerArgs(this);
		}

		/**
		 * Sets the account that is being synchronized.
		 *
		 * @param account A user account that will be synced.
		 * @return This builder.
		 */
		public final Builder setAccount(Account account) {

			// Null is rejected at once, before build.
			if (account == null) {
				throw new NullPointerException("account is null.");
			}

			this.account = account;
			return this;
		}

		/**
		 * Sets the client session to use for the request.
		 *
		 * @param clientSession A client session.
		 * @return This builder.
		 */
		public final Builder setClientSession(ClientSession clientSession) {

			if (clientSession == null) {
				throw new NullPointerException("clientSession is null.");
			}

			this.clientSession = clientSession;
			return this;
		}

		/**
		 * Sets the content provider client that will be used to update the data.
		 *
		 * @param provider The content provider client.
		 * @return This builder.
		 */
		public final Builder setContentProviderClient(ContentProviderClient provider) {
			// This setter accepts null. build() then rejects it.
			this.provider = provider;
			return this;
		}

		/**
		 * Sets the context of the app using this object.
		 *
		 * @param context The context to set.
		 * @return This builder.
		 */
		public final Builder setContext(Context context) {

			if (context == null) {
				throw new NullPointerException("context is null.");
			}

			this.context = context;
			return this;
		}

		/**
		 * Sets the logger to use to write log messages.
		 *
		 * @param logger The logger to set.
		 * @return This builder.
		 */
		public final Builder setLogger(TaggedLogger logger) {
			// This setter accepts null. build() then rejects it.
			this.logger = logger;
			return this;
		}
	}
}
