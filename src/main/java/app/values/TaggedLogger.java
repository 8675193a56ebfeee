/*
 * Sends messages to Android's Log at warn or info level under one fixed tag. Each message gets a
 * fixed prefix, and String.format is applied only when arguments are given.
 */
package app.values;

import android.util.Log;

import java.util.Locale;

/**
 * A {@link Log logger} wrapper/helper that retains a default tag and prefix (for each message).
 */
public final class TaggedLogger {

    public final String tag;
    public final String prefix;

    public TaggedLogger(String tag, String prefix) {
        // The tag is trimmed before checking, so a null or blank tag is rejected, as is one longer
        // than 23 characters.
        this.tag = StringUtils.trim(tag);
        if (this.tag.isEmpty())
            throw new IllegalArgumentException("The tag is empty or null.");
        else if (this.tag.length() > 23)
            throw new IllegalArgumentException("The tag is too long.");
        this.prefix = prefix == null ? "" : prefix;
    }

    public void warnException(Exception e, String message, Object... args) {
        Log.w(tag, formatMessage(message, args), e);
    }

    public void warn(String message) {
        Log.w(tag, formatMessage(message));
    }

    public void warnFormat(String message, Object... args) {
        Log.w(tag, formatMessage(message, args));
    }

    public void w(String message) {
        warn(message);
    }

    public void info(String message) {
        Log.i(tag, formatMessage(message));
    }

    public void log(String message) {
        info(message);
    }

    public void logFormat(String message, Object... args) {
        Log.i(tag, formatMessage(message, args));
    }

    public String formatMessage(String message, Object... args) {
        String msg = prefix.isEmpty() ? message : prefix + message;
        // With no arguments the text is returned unformatted, so a literal % passes through. With
        // arguments the prefix is formatted too: prefix "[Sync] ", message "count=%d" and argument
        // 3 give "[Sync] count=3".
        return args.length > 0 ? String.format(Locale.US, msg, args) : msg;
    }
}
