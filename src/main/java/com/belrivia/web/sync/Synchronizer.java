package com.belrivia.web.sync;

import android.util.Log;

import app.values.TaggedLogger;

import com.belrivia.web.WebException;
import com.belrivia.web.client.Request;
import com.belrivia.web.client.Response;

/**
 * Base for an object that synchronizes data that's retrieved from the web server with the local
 * content provider.
 */
public abstract class Synchronizer {

	/**
	 * Keeps track of the data that the synchronizer uses.
	 */
	protected final SynchronizerArgs args;

	/**
	 * Creates a new instance of this class.
	 *
	 * @param args The data used by this synchronizer.
	 */
	public Synchronizer(SynchronizerArgs args) {

		// Every synchronizer requires its args.
		if (args == null) {
			throw new NullPointerException("args is null.");
		}

		this.args = args;
	}

	/**
	 * Generates the message that is sent to the logger.
	 *
	 * @param format The string to use to generate the message.
	 * @param args The arguments that may be included in the message.
	 * @return The message to send to this object's logger.
	 */
	private String createLogMessage(String format, Object... args) {

		// Without arguments, the text is returned as is, so a literal % in a message is not
		// treated as a format specifier.
		if (args == null || args.length <= 0) {
			return format;
		}

		return String.format(format, args);
	}

	/**
	 * Ignores a debug message; debug messages are not written.
	 *
	 * @param message The debug message.
	 */
	public final void logDebug(String message) {
	}

	/**
	 * Ignores a debug message; debug messages are not written.
	 *
	 * @param message The debug message.
	 * @param args The optional arguments used by message.
	 */
	public final void logDebug(String message, Object... args) {
	}

	/**
	 * Writes an error message.
	 *
	 * @param message The message to write to the log.
	 */
	public final void logError(Throwable throwable, String message, Object... args) {
		TaggedLogger logger = this.args.getLogger();
		Log.e(logger.tag, logger.formatMessage(createLogMessage(message, args)), throwable);
	}

	/**
	 * Writes a warning message.
	 *
	 * @param message The message to write to the log.
	 */
    public final void logWarning(Throwable throwable, String message, Object... args) {
        TaggedLogger logger = this.args.getLogger();
        Log.w(logger.tag, logger.formatMessage(createLogMessage(message, args)), throwable);
    }

    /**
	 * Writes a warning message.
	 *
	 * @param message The message to write to the log.
	 */
	public final void logWarning(String message) {
		// This single-string overload passes the message to the logger without formatting it.
		args.getLogger().w(message);
	}

	/**
	 * Writes a warning message, optionally using format().
	 *
	 * @param message The message to write to the log, which will be passed to
	 *                <code>String.format</code> along with <code>args</code>.
	 * @param args The optional arguments used by message.
	 */
	public final void logWarning(String message, Object... args) {
		this.args.getLogger().w(createLogMessage(message, args));
	}

	/**
	 * Sends a request to the web server.
	 *
	 * @param request The request to send.
	 * @param <I> The type of request content.
	 * @param <O> The type of expected response content.
	 * @return The response from the web client after it has been converted to a type of object.
	 */
	public final <I, O> Response<O> send(Request<I, O> request) throws WebException {
		// Every request is sent under the account in this synchronizer's args.
		return args.getClientSession().send(args.getAccount(), request);
	}
}
