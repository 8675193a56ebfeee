/*
 * Parcelable holder of a contact's name and PhoneNumbers. The parcel carries the name string
 * followed by the numbers' own parcel data. The numbers object is created lazily, so getNumbers
 * never returns null.
 */
package com.belrivia.web.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An emergency contact's name and phone numbers.
 */
public class EmergencyContact implements Parcelable {

    public static final Creator<EmergencyContact> CREATOR = new Creator<EmergencyContact>() {
        @Override
        public EmergencyContact createFromParcel(Parcel source) {
            return new EmergencyContact(source);
        }

        @Override
        public EmergencyContact[] newArray(int size) {
            return new EmergencyContact[size];
        }
    };

    private String name;
    private PhoneNumbers number;

    public EmergencyContact() {
        this.name = "";
    }

    /**
     * Reads in the same order writeToParcel writes, name first and then the numbers; changing
     * either side alone breaks unparcelling.
     */
    private EmergencyContact(final Parcel in) {
        this.name = in.readString();
        this.number = PhoneNumbers.CREATOR.createFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public PhoneNumbers getNumbers() {
        // Creates an empty PhoneNumbers on first use when none was set, e.g. after the no-arg
        // constructor.
        return (number == null) ? (number = new PhoneNumbers()) : number;
    }

    public boolean isEmpty() {
        return name.isEmpty() && getNumbers().isEmpty();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(name);
        getNumbers().writeToParcel(dest, flags);
    }

}
