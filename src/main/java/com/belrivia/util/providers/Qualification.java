/*
 * Value object for a qualification. The constructor trims the text fields, processes the code,
 * clamps negative validity times to 0, and rejects an empty code or an ID of -1. Equality and
 * hashing use only the code, and toString prefers the name.
 */
package com.belrivia.util.providers;

import app.values.StringUtils;

public final class Qualification {
    public final String code, description, name;
    public final long id, validFrom, validUntil;

    //--------------------------------------------------------------------------

    public Qualification(
        String code,
        long id,
        String name,
        long validUntil,
        long validFrom,
        String description
    ) {
        this.description = StringUtils.trim(description);
        this.code = StringUtils.trimUpper(code);
        this.name = StringUtils.trim(name);
        this.validFrom = validFrom < 0 ? 0 : validFrom;
        this.id = id;
        this.validUntil = validUntil < 0 ? 0 : validUntil;

        if(this.code.length() == 0) {
            throw new IllegalArgumentException("Invalid qualification code.");
        }

        // Only -1 is rejected; other negative IDs are accepted.
        if(id == -1) {
            throw new IllegalArgumentException("Invalid qualification ID.");
        }
    }

    //--------------------------------------------------------------------------

    /** Compares the qualification codes, ignoring case. */
    @Override public boolean equals(Object o) {
        if(o == this) {
            return true;
        } else {
            if(o != null && Qualification.class.equals(o.getClass())) {
                Qualification q = (Qualification) o;

                // Requires the exact Qualification class and compares only codes, ignoring case;
                // name, ID and validity times play no part.
                if(code.equalsIgnoreCase(q.code)) {
                    return true;
                }
            }

            return false;
        }
    }

    /** Returns a hash code. */
    @Override public int hashCode() {
        return code.hashCode();
    }

    /** Returns the name if it's not empty, or the code. */
    @Override public String toString() {
        if(name.length() > 0) {
            return name;
        } else {
            return code;
        }
    }
}
