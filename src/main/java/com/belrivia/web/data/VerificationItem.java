/*
 * Describes one failed verification check: a setting key naming the check that failed, plus an
 * optional property code and value. An item is read from service JSON, built by the two expiration
 * factories or rebuilt from a Parcel. The key decides which accessors work: the code only for the
 * qualification-expiration setting, and the value for employment status, qualification expiration
 * and tag expiration. The has methods tell callers in advance which getters will succeed. Keys are
 * compared ignoring case.
 */
package com.belrivia.web.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.mlkit_common.CodeTables;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

import app.values.DateUtil;
import app.values.StringUtils;

/**
 * Represents items that failed with the verification service.
 */
public final class VerificationItem implements Parcelable
{
    /**
     * Empty rather than null when absent, because the getters call isEmpty on both strings.
     */
    @SerializedName("Identity")
    private final String failedPropertyCode;

    @SerializedName("Value")
    private final String failedPropertyValue;

    @SerializedName("Setting")
    private final String key;

    public static final Creator<VerificationItem> CREATOR = new Creator<VerificationItem>()
    {
        @Override
        public VerificationItem createFromParcel(Parcel parcel)
        {
            return new VerificationItem(parcel);
        }

        @Override
        public VerificationItem[] newArray(int size)
        {
            return new VerificationItem[size];
        }
    };

    /**
     * Reserved for serialization.
     */
    public VerificationItem()
    {
        failedPropertyCode = "";
        failedPropertyValue = "";
        key = null;
    }

    public String getFailedPropertyCode()
    {
        // Rejects any key other than the qualification-expiration setting, ignoring case. A null
        // key also throws, since equalsIgnoreCase(null) is false.
        if (!VerificationSetting.QUALIFICATION_EXPIRATION.equalsIgnoreCase(key)) {
            throw new IllegalStateException(
                "Property code not supported for verification setting " + key + '.');
        }
        if (failedPropertyCode.isEmpty()) {
            throw new IllegalStateException("The qualification code was not provided.");
        }
        return failedPropertyCode;
    }

    public Object getFailedPropertyValue()
    {
        // canonicalKey turns, for example, "badgeexpired" into the TAG_EXPIRATION constant so that
        // the case-sensitive switch matches. Any unmatched key reaches the default branch and
        // throws.
        switch (canonicalKey()) {
            case VerificationSetting.EMPLOYMENT_STATUS:
                if (failedPropertyValue.isEmpty()) {
                    throw new IllegalStateException("The employment status was not provided.");
                }
                // Passes the raw text to CodeTables.employmentStatusCode and returns whatever it
                // yields.
                return CodeTables.employmentStatusCode(failedPropertyValue);
            case VerificationSetting.QUALIFICATION_EXPIRATION:
            case VerificationSetting.TAG_EXPIRATION:
                if (failedPropertyValue.isEmpty()) {
                    throw new IllegalStateException("The expiration date was not provided.");
                }
                // Both expiration settings hold ISO 8601 text, which the factories produce with
                // DateTime.toString.
                return DateUtil.parseIso8601(failedPropertyValue);
            default:
                throw new IllegalStateException(
                    "Property value not supported for verification setting " + key + '.');
        }
    }

    public String getKey()
    {
        return key;
    }

    private String canonicalKey()
    {
        // Returns the constant whose text matches the key ignoring case, and otherwise returns the
        // key unchanged.
        String[] settings = {
            VerificationSetting.EMPLOYMENT_STATUS,
            VerificationSetting.QUALIFICATION_EXPIRATION,
            VerificationSetting.TAG_EXPIRATION
        };
        for (String setting : settings) {
            if (setting.equalsIgnoreCase(key)) {
                return setting;
            }
        }
        return key;
    }

    public boolean hasFailedPropertyCode()
    {
        return (VerificationSetting.QUALIFICATION_EXPIRATION.equalsIgnoreCase(key) &&
            !failedPropertyCode.isEmpty());
    }

    public boolean hasFailedPropertyValue()
    {
        return ((VerificationSetting.EMPLOYMENT_STATUS.equalsIgnoreCase(key) ||
            VerificationSetting.QUALIFICATION_EXPIRATION.equalsIgnoreCase(key) ||
            VerificationSetting.TAG_EXPIRATION.equalsIgnoreCase(key)) &&
            !failedPropertyValue.isEmpty());
    }

    /**
     * Arguments land in fields by position: the first becomes key, the second the property code
     * and the third the value.
     */
    private VerificationItem(String propertyCode, String failedProperty, String failedValue)
    {
        failedPropertyCode = failedProperty;
        failedPropertyValue = failedValue;
        key = propertyCode;
    }

    private VerificationItem(Parcel parcel)
    {
        // Reads in the same order that writeToParcel writes; reordering either side would swap
        // fields.
        failedPropertyCode = parcel.readString();
        failedPropertyValue = parcel.readString();
        key = parcel.readString();
    }

    public static VerificationItem forExpiredQualification(String qualificationCode, DateTime expirationDate)
    {
        // The code is trimmed, and an empty result is rejected.
        String propertyCode = StringUtils.trim(qualificationCode);
        if (propertyCode.isEmpty()) {
            throw new IllegalArgumentException("Invalid qualification code.");
        }
        // The code is checked before the date, so a blank code with a null date reports the code.
        if (expirationDate == null) {
            throw new NullPointerException("expirationDate is null.");
        }

        return new VerificationItem(
            VerificationSetting.QUALIFICATION_EXPIRATION, propertyCode, expirationDate.toString());
    }

    public static VerificationItem forExpiredTag(DateTime expirationDate)
    {
        if (expirationDate == null) {
            throw new NullPointerException("expirationDate is null.");
        }

        // Tag expiration carries an empty property code, so hasFailedPropertyCode is false for it.
        return new VerificationItem(
            VerificationSetting.TAG_EXPIRATION, "", expirationDate.toString());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // The order must match the Parcel constructor.
        parcel.writeString(failedPropertyCode);
        parcel.writeString(failedPropertyValue);
        parcel.writeString(key);
    }
}
