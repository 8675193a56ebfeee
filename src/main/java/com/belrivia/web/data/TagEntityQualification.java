/*
 * Qualification code with an optional expiration date. Identity is the normalized code alone:
 * equals and hashCode ignore the date, so two qualifications with the same code but different
 * dates count as one in a set. Both value constructors reject a code that normalizes to empty. The
 * long form treats millis of 0 or less as no date, and the Date form clones its argument.
 */
package com.belrivia.web.data;

import java.util.Date;

import com.google.gson.annotations.SerializedName;

import app.values.NormalizedString;

public final class TagEntityQualification
{

    public TagEntityQualification()
    {
        code = NormalizedString.EMPTY;
        expirationDate = null;
    }

    public TagEntityQualification(CharSequence charsequence, long l)
    {
        code = NormalizedString.Factory.fromString(charsequence);
        if(code == NormalizedString.EMPTY)
        {
            throw new IllegalArgumentException("Invalid qualification code.");
        }
        // Example: 0, which TagEntity writes for a missing date, and -5 both give no date. A value
        // of 1 gives a Date one millisecond after the epoch.
        if(l > 0L)
        {
            expirationDate = new Date(l);
        } else
        {
            expirationDate = null;
        }
    }

    public TagEntityQualification(CharSequence charsequence, Date date)
    {
        code = NormalizedString.Factory.fromString(charsequence);
        if(code == NormalizedString.EMPTY)
        {
            throw new IllegalArgumentException("Invalid qualification code.");
        }
        if(date != null)
        {
            date = (Date)date.clone();
        } else
        {
            date = null;
        }
        expirationDate = date;
    }

    public boolean equals(Object obj)
    {
        // The loop body returns on its first pass, so this acts as an instanceof check. Null and
        // other types give false.
        while(obj instanceof TagEntityQualification) 
        {
            return code.equals(((TagEntityQualification)obj).code);
        }
        return false;
    }

    public String getCode()
    {
        return code.requireNonEmpty();
    }

    /**
     * Check hasExpirationDate first, because an unset date throws IllegalStateException.
     */
    public long getExpirationDateAsMillis()
    {
        if(expirationDate == null)
        {
            throw new IllegalStateException("The expiration date has not been set.");
        } else
        {
            return expirationDate.getTime();
        }
    }

    public boolean hasExpirationDate()
    {
        boolean flag;
        if(expirationDate != null)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        return flag;
    }

    public int hashCode()
    {
        return code.hashCode();
    }

    public String toString()
    {
        return code.getValue();
    }

    private final NormalizedString code;

    /**
     * Read from and written to the JSON key "ExpireDate".
     */
    @SerializedName("ExpireDate")
    private final Date expirationDate;
}
