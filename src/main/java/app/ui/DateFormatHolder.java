/*
 * Wraps a Context and lazily builds Android's long or short date format for it. getDateFormat
 * builds each DateFormat on its first request and caches it in a field. Later calls return that
 * same instance until the field is changed.
 */
package app.ui;

import android.content.Context;

import java.text.DateFormat;
import java.util.GregorianCalendar;

public final class DateFormatHolder {
    public final Context context;
    public String dateTimePattern;
    public GregorianCalendar calendar;

    public DateFormatHolder(Context context) {
        this.context = context;
    }

    public DateFormat shortDateFormat;
    public DateFormat longDateFormat;

    /**
     * A true argument selects the long format and false selects the short one; each is cached
     * independently.
     */
    public final DateFormat getDateFormat(boolean z) {
        DateFormat format;
        Context context = this.context;
        if (z) {
            DateFormat longFormat = this.longDateFormat;
            // Null means the long format has not been built yet.
            if (longFormat == null) {
                longFormat = android.text.format.DateFormat.getLongDateFormat(context);
                this.longDateFormat = longFormat;
            }
            format = longFormat;
        } else {
            DateFormat dateFormat = this.shortDateFormat;
            if (dateFormat == null) {
                dateFormat = android.text.format.DateFormat.getDateFormat(context);
                this.shortDateFormat = dateFormat;
            }
            format = dateFormat;
        }
        return format;
    }

    public DateFormat timeFormat;
}
