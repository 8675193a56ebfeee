/*
 * Holds a phone number as a string that can pass through an Android Parcel. parseDigits keeps only
 * the digit characters of free text. toString shows 7- and 10-character numbers in dashed form,
 * and equality and hashing use the stored text. Empty text maps to the shared EMPTY both on
 * parsing and on reading from a parcel.
 */
package app.values;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An immutable phone number.
 */
public final class PhoneNumber implements Parcelable {

    public static final Creator<PhoneNumber> CREATOR = new Creator<PhoneNumber>() {
        @Override
        public PhoneNumber createFromParcel(Parcel source) {
            // readString can give null. Null and empty both become EMPTY, mirroring how an empty
            // number is written.
            String value = source.readString();
            return value != null && value.length() != 0
                    ? new PhoneNumber(value)
                    : EMPTY;
        }

        @Override
        public PhoneNumber[] newArray(int size) {
            return new PhoneNumber[size];
        }
    };
    public static final PhoneNumber EMPTY = new PhoneNumber();
    public final  String                 number;

    /**
     * Constructs an empty instance.
     */
    public PhoneNumber() {
        this.number = "";
    }

    /**
     * @param phone The digits of the number.
     */
    public PhoneNumber(String phone) {
        this.number = phone;
    }

    /**
     * Null or empty input, or input with no digits such as "abc", returns EMPTY.
     */
    public static PhoneNumber parseDigits(CharSequence value) {

        PhoneNumber result = EMPTY;

        if (value != null && value.length() >= 1) {

            final String resultString;

            if (value.length() < 1) {
                resultString = null;
            } else {

                final int
                        resultSize = value.length(),
                        digitCount;
                final char[] resultArray;

                {
                    int count = 0;
                    // The buffer is sized to the input length, since the digits kept can never
                    // outnumber the characters read.
                    char[] array = new char[resultSize];

                    for (int i = 0; i < value.length(); i++) {

                        char c = value.charAt(i);

                        if (Character.isDigit(c)) {

                            array[count++] = c;

                            if (count >= resultSize) {
                                break;
                            }
                        }
                    }

                    digitCount = count;
                    resultArray = array;
                }

                if (digitCount < 1) {
                    resultString = null;
                } else if (digitCount == value.length() && value instanceof String) {
                    resultString = (String) value;
                } else {
                    // Otherwise the kept digits form a new string: "(555) 123-4567" becomes
                    // "5551234567".
                    resultString = new String(resultArray, 0, digitCount);
                }
            }

            return resultString != null ? new PhoneNumber(resultString) : result;
        } else
            return result;
    }

    public boolean isEmpty() {
        // True for the shared EMPTY or any instance whose text has length zero, such as new
        // PhoneNumber("").
        return this == EMPTY || number.length() == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof PhoneNumber && ((PhoneNumber) o).number.equals(number);
    }

    @Override
    public int hashCode() {
        return number.hashCode();
    }

    @Override
    public String toString() {

        String result = number;

        // Only lengths 7 and 10 are formatted, and the characters are not checked. "5551234" shows
        // as "555-1234", and "5551234567" shows as "(555)123-4567", which is 13 characters, the
        // builder's capacity. Other lengths print unchanged.
        if (result.length() == 7 || result.length() == 10) {
            StringBuilder sb = new StringBuilder(13);
            int i = 0;

            if (result.length() == 10) {
                sb.append('(');
                sb.append(result, 0, 3);
                sb.append(')');

                i = 3;
            }

            sb.append(result, i, i + 3);
            sb.append('-');
            sb.append(result, i + 3, i + 7);

            result = sb.toString();
        }

        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(number);
    }
}
