/*
 * Holds a qualification record made of a normalized code, a description and an immutable list of
 * metrics, and moves it across Android Parcels. writeToParcel writes the code, then the
 * description, then the metric list through ParcelExtensionsKt.writeItems. The private Parcel
 * constructor reads them back in that same order, so the two methods must change together. Each
 * Metric writes its description, metric type code, value and value type code, and reads them back
 * in that order. On reading, an unknown metric type code is softened to -1, while an unknown value
 * type code throws.
 */
package com.belrivia.web.data;

import android.os.Parcel;

import app.values.NormalizedString;
import app.values.ParcelExtensionsKt;

import app.immutable.ImmutableList;

public final class ResourceQualification implements android.os.Parcelable
{

    /**
     * Metric entry that pairs a metric type code with a string value and a value type code. Its
     * constructors build it either empty or from a Parcel, and its fields are final.
     */
    public static final class Metric implements android.os.Parcelable
    {

        public int getKey()
        {
            return metricTypeCode;
        }

        public String getValue()
        {
            return value;
        }

        public int getValueType()
        {
            return valueTypeCode;
        }

        public int describeContents()
        {
            return 0;
        }

        public String getDescription()
        {
            return description;
        }

        /**
         * The field order here must match the Parcel constructor below. Swapping a string and an
         * int would make the reader take each one for the other.
         */
        public void writeToParcel(Parcel parcel, int i)
        {
            parcel.writeString(description);
            parcel.writeInt(metricTypeCode);
            parcel.writeString(value);
            parcel.writeInt(valueTypeCode);
        }

        /**
         * Defaults are empty strings, metric type -1 (the same value the Parcel constructor gives
         * unknown types) and value type 0, which the Parcel constructor accepts.
         */
        public Metric()
        {
            description = "";
            metricTypeCode = -1;
            value = "";
            valueTypeCode = 0;
        }


        private Metric(Parcel parcel)
        {
            description = parcel.readString();
            int j = parcel.readInt();
            int i = j;
            // Unknown metric types are stored as -1.
            if(j != 0 && j != 1 && j != 2)
            {
                i = -1;
            }

            metricTypeCode = i;
            value = parcel.readString();
            i = parcel.readInt();
            // Unlike the metric type, an unknown value type gets no default. Only 0 to 3 and 6 to
            // 9 are kept, and any other code, for example 4 or 5, throws IllegalArgumentException
            // out of createFromParcel.
            switch(i)
            {
            default:
                throw new IllegalArgumentException("Unknown qualification metric type.");

            case 0:
            case 1:
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
                valueTypeCode = i;
                break;
            }
        }

        public static final android.os.Parcelable.Creator<Metric> CREATOR = new android.os.Parcelable.Creator<Metric>() {

            public Metric createFromParcel(Parcel parcel)
            {
                return new Metric(parcel);
            }

            public Metric[] newArray(int i)
            {
                return new Metric[i];
            }

        }
;
        private final String description;
        private final int metricTypeCode;
        private final String value;
        private final int valueTypeCode;

    }


    public static final android.os.Parcelable.Creator<ResourceQualification> CREATOR = new android.os.Parcelable.Creator<ResourceQualification>() {

        public ResourceQualification createFromParcel(Parcel parcel)
        {
            return new ResourceQualification(parcel);
        }

        public ResourceQualification[] newArray(int i)
        {
            return new ResourceQualification[i];
        }

    }
;
    private final NormalizedString code;
    private final String description;
    private final ImmutableList<Metric> metricValues;

    public String getCode()
    {
        return code.getValue();
    }

    public String getDescription()
    {
        return description;
    }

    public ImmutableList<Metric> getMetrics()
    {
        return metricValues;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        code.writeToParcel(parcel, i);
        parcel.writeString(description);
        ParcelExtensionsKt.writeItems(parcel, metricValues);
    }


    public ResourceQualification()
    {
        code = NormalizedString.EMPTY;
        description = "";
        // The default instance has the shared empty code, an empty description and the shared
        // empty list, cast to the Metric element type.
        metricValues = (ImmutableList<Metric>) ImmutableList.EMPTY;
    }


    private ResourceQualification(Parcel parcel)
    {
        code = NormalizedString.CREATOR.createFromParcel(parcel);
        description = parcel.readString();
        // Metric.CREATOR rebuilds each element, so the code checks in the Metric Parcel
        // constructor apply to every metric in the list.
        metricValues = ParcelExtensionsKt.readList(parcel, Metric.CREATOR);
    }

}
