/*
 * Represents a qualification named by a code, compared without regard to case, that carries a
 * read-only set of typed metrics keyed by integer id and can travel through an Android Parcel.
 * Builder gathers the code and metrics, and the constructor moves each non-null metric into a
 * SparseArray wrapped by MetricSet, falling back to the shared EMPTY set when none remain. A
 * Metric holds one value of five kinds, tagged by type, and equality for both metrics and
 * qualifications ignores the values. The Parcel layout is the code string, then a metric count,
 * then each metric's id, type tag and value. The Parcel constructor and MetricSetCreator read it
 * back in that order.
 */
package app.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Set;

import app.values.ParcelExtensionsKt;
import app.values.StringUtils;

public final class Qualification extends DecodedTag {
    public Qualification(final Builder builder) {
        this.code = builder.code;

        final Set<Metric> metric_list = builder.metrics;
        MetricSet metri_lcs = MetricSet.EMPTY;

        if (metric_list != null && !metric_list.isEmpty()) {
            // Metrics sharing an id collapse to one: the builder's HashSet already treats them as
            // equal, and SparseArray.put would replace an earlier entry with the same key.
            final SparseArray<Metric> metrics = new SparseArray<>(metric_list.size());

            for (final Metric metric : metric_list) {
                if (metric != null) {
                    metrics.put(metric.id, metric);
                }
            }

            // If every metric was null, the shared EMPTY set is kept rather than wrapping an empty
            // array.
            if (metrics.size() != 0) {
                metri_lcs = new MetricSet(metrics);
            }
        }

        this.metrics = metri_lcs;

        // The code is checked after the metrics are built, so a blank code throws whatever metrics
        // were given.
        if (StringUtils.isBlank(this.code)) {
            throw new IllegalArgumentException("The qualification code is invalid.");
        }
    }

    /*
     * Members.
     */

    public final String code;

    /**
     * Never null: it is either EMPTY or a MetricSet over a non-empty SparseArray.
     */
    public final MetricSet metrics;

    /*
     * Methods.
     */

    @Override
    public final boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof Qualification)) {
            return false;
        }

        final Qualification qualification = (Qualification) obj;

        // Only the code decides equality, ignoring case, so two qualifications with the same code
        // but different metrics are equal.
        return this.code.equalsIgnoreCase(qualification.code);
    }

    @Override
    public final int hashCode() {
        // Case-insensitive to stay consistent with equals.
        return this.code.toLowerCase(Locale.ROOT).hashCode();
    }

    /*
     * Parcelable.
     */

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        // The Parcel constructor reads the code and then the metric set, in this order.
        dest.writeString(this.code);
        this.metrics.writeToParcel(dest, flags);
    }

    public Qualification(final Parcel source) {
        super(0);
        this.code = source.readString();
        this.metrics = MetricSet.CREATOR.createFromParcel(source);

        // Blank codes are rejected on read too, so a Parcel cannot yield a qualification the
        // builder would refuse.
        if (StringUtils.isBlank(this.code)) {
            throw new IllegalArgumentException("The qualification code is invalid.");
        }
    }

    public static final Parcelable.Creator<Qualification> CREATOR = new Parcelable.Creator<Qualification>() {
        @Override
        public final Qualification createFromParcel(final Parcel source) {
            return new Qualification(source);
        }

        @Override
        public final Qualification[] newArray(final int size) {
            return new Qualification[size];
        }
    };

    /*
     * Nested Classes.
     */

    public final static class Builder
        extends RecordBuilder<Qualification> {
        public Builder() {
            super();
        }

        /*
         * Members.
         */

        public String code;

        /**
         * Metric compares by id, so adding a metric whose id is already present leaves the set
         * unchanged.
         */
        public final HashSet<Metric> metrics;

        {
            this.code = "";
            this.metrics = new HashSet<>();
        }

        /*
         * Methods.
         */

        @Override
        public final Qualification create() {
            return new Qualification(this);
        }
    }

    public final static class Metric
        implements Parcelable {
        /**
         * Creates a metric that has a boolean value.
         *
         * @param id The metric identifier.
         * @param value True if the metric is being set to true; otherwise false.
         */
        public Metric(final int id, final boolean value) {
            this.id = id;
            this.type = 1;
            this.value = value;
        }

        /**
         * Creates a metric that has a byte array value.
         *
         * @param value The byte array value.
         * @param id The metric identifier.
         */
        public Metric(final byte value[], final int id) {
            if (value == null || value.length == 0) {
                throw new IllegalArgumentException("The array must have a length greater than 0.");
            }

            this.id = id;
            this.type = 0;
            // The array is copied so later changes to the caller's array do not reach this metric.
            this.value = Arrays.copyOf(value, value.length);
        }

        /**
         * Creates a metric that has a date/time value.
         *
         * @param id The metric identifier.
         * @param value The date/time value. This value cannot be null.
         */
        public Metric(final int id, final Date value) {
            if (value == null) {
                throw new IllegalArgumentException("The value may not be null.");
            }

            this.id = id;
            this.type = 2;
            // Stored as a copy so the caller can still change its own Date without affecting this
            // metric.
            this.value = new Date(value.getTime());
        }

        /**
         * Creates a metric that has a integer value.
         *
         * @param id The metric identifier.
         * @param value The integer value.
         */
        public Metric(final int id, final int value) {
            this.id = id;
            this.type = 3;
            this.value = value;
        }

        /**
         * Creates a metric that has a string value.
         *
         * @param id The metric identifier.
         * @param value The string value. This value cannot be empty or null.
         */
        public Metric(final int id, final String value) {
            if (value == null || value.length() == 0) {
                throw new IllegalArgumentException("The value is empty.");
            }

            this.id = id;
            this.type = 4;
            this.value = value.toString();
        }

        /*
         * Members.
         */

        public final int id;

        /** 0 = ByteArray, 1 = Boolean, 2 = Date, 3 = Integer, and 4 = String. */
        public final int type;

        /**
         * Holds a byte[], Boolean, Date, Integer or String matching type; the getters and the
         * Parcel code cast by that tag.
         */
        public final Serializable value;

        /*
         * Methods.
         */

        public final Date getDate() {
            if (this.type != 2) {
                throw new IllegalStateException("The metric does not have a date value.");
            }

            // Returns a copy so callers cannot change the stored Date.
            return new Date(((Date) this.value).getTime());
        }

        public final String getString() {
            if (this.type != 4) {
                throw new IllegalStateException("The metric does not have a string value.");
            }

            return (String) this.value;
        }

        @Override
        public final boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof Metric)) {
                return false;
            }

            final Metric metric = (Metric) obj;

            // Only id counts, so two metrics with the same id but different types or values are
            // equal. The builder's HashSet and MetricSet.contains both depend on this to keep one
            // metric per id.
            return this.id == metric.id;
        }

        @Override
        public final int hashCode() {
            return this.id;
        }

        /*
         * Parcelable.
         */

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(final Parcel dest, final int flags) {
            dest.writeInt(this.id);
            dest.writeInt(this.type);

            // The value follows id and type, and the tag picks both the cast and the Parcel call.
            // The reader below mirrors each case.
            switch (this.type) {
                case 0:
                    dest.writeByteArray((byte[]) this.value);
                    break;
                case 1:
                    ParcelExtensionsKt.writeBoolean(dest, (Boolean) this.value);
                    break;
                case 2:
                    dest.writeLong(((Date) this.value).getTime());
                    break;
                case 3:
                    dest.writeInt((Integer) this.value);
                    break;
                case 4:
                    dest.writeString((String) this.value);
                    break;
            }
        }

        public static final Creator<Metric> CREATOR = new Creator<Metric>() {
            @Override
            public final Metric createFromParcel(final Parcel source) {
                return new Metric(source);
            }

            @Override
            public final Metric[] newArray(final int size) {
                return new Metric[size];
            }
        };

        public Metric(final Parcel source) {
            this.id = source.readInt();
            this.type = source.readInt();

            // Reads the value in the form writeToParcel used for the same tag. A tag outside 0 to
            // 4 fails with AssertionError.
            switch (this.type) {
                case 0:
                    this.value = source.createByteArray();
                    break;
                case 1:
                    this.value = ParcelExtensionsKt.readBoolean(source);
                    break;
                case 2:
                    this.value = new Date(source.readLong());
                    break;
                case 3:
                    this.value = source.readInt();
                    break;
                case 4:
                    this.value = source.readString();
                    break;
                default:
                    throw new AssertionError();
            }
        }
    }

    /**
     * Read-only Set over a SparseArray keyed by metric id. Every mutator throws
     * UnsupportedOperationException, and a null array, as in EMPTY, behaves as an empty set.
     */
    public static final class MetricSet
        implements Set<Metric>, Parcelable {
        public MetricSet() {
            this.metrics = null;
        }

        public MetricSet(final SparseArray<Metric> metrics) {
            this.metrics = metrics;
        }

        public final SparseArray<Metric> metrics;

        @Override
        public final boolean add(final Metric e) {
            throw new UnsupportedOperationException();
        }

        @Override
        public final boolean addAll(final Collection<? extends Metric> c) {
            throw new UnsupportedOperationException();
        }

        @Override
        public final void clear() {
            throw new UnsupportedOperationException();
        }

        @Override
        public final boolean contains(final Object o) {
            // Membership is by id alone, so a metric with a matching id but a different value
            // still counts as contained.
            if (this.isEmpty() || !(o instanceof Metric)) {
                return false;
            }

            final Metric m = (Metric) o;
            final int i = this.metrics.indexOfKey(m.id);

            return (i >= 0);
        }

        @Override
        public final boolean containsAll(final Collection<?> c) {
            // An empty collection is contained in any set, even an empty one, so that case is
            // answered before the emptiness check.
            if (c.isEmpty()) {
                return true;
            } else if (this.isEmpty()) {
                return false;
            }

            for (final Object o : c) {
                if (!this.contains(o)) {
                    return false;
                }
            }

            return true;
        }

        @Override
        public final boolean isEmpty() {
            final SparseArray<Metric> m = this.metrics;
            return m == null || m.size() == 0;
        }

        @Override
        public final Iterator<Metric> iterator() {
            // Walks the SparseArray by index, and SparseArray keeps keys in ascending order, so
            // metrics come out sorted by id.
            return new Iterator<Metric>() {
                @Override
                public final boolean hasNext() {
                    return index < MetricSet.this.size();
                }

                @Override
                public final Metric next() {
                    if (index < MetricSet.this.size()) {
                        return MetricSet.this.metrics.valueAt(index++);
                    } else {
                        throw new NoSuchElementException();
                    }
                }

                @Override
                public void remove() {
                    throw new UnsupportedOperationException();
                }

                private int index = 0;
            };
        }

        @Override
        public final boolean remove(final Object o) {
            throw new UnsupportedOperationException();
        }

        @Override
        public final boolean removeAll(final Collection<?> c) {
            throw new UnsupportedOperationException();
        }

        @Override
        public final boolean retainAll(final Collection<?> c) {
            throw new UnsupportedOperationException();
        }

        @Override
        public final int size() {
            final SparseArray<Metric> metrics = this.metrics;

            return metrics != null
                ? metrics.size()
                : 0;
        }

        @Override
        public final Object[] toArray() {
            final int i = this.size();
            final Object[] a = new Metric[i];

            for (int j = 0; j < i; j++) {
                a[j] = this.metrics.valueAt(j);
            }

            return a;
        }

        @Override
        @SuppressWarnings("unchecked")
        public final <T> T[] toArray(T[] a) {
            final int i = this.size();

            // Follows the Collection contract. A too-small array is replaced by a new one of the
            // same component type, and in a longer array the slot after the last metric is set to
            // null. For example, with six slots and four metrics, slots 0 to 3 get metrics and
            // slot 4 becomes null.
            if (i > a.length) {
                a = (T[]) Array.newInstance(a.getClass().getComponentType(), i);
            }

            int j;

            for (j = 0; j < i; j++) {
                a[j] = (T) this.metrics.valueAt(j);
            }

            if (j < a.length) {
                a[j] = null;
            }

            return a;
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(final Parcel dest, final int flags) {
            final int i = this.size();
            // Writes the count, then each metric in id order, which is the layout MetricSetCreator
            // expects.
            dest.writeInt(i);

            for (int j = 0; j < i; j++) {
                this.metrics.valueAt(j).writeToParcel(dest, flags);
            }
        }

        /**
         * A named creator class rather than an anonymous one; Qualification's Parcel constructor
         * reads sets through it.
         */
        public static final MetricSetCreator CREATOR = new MetricSetCreator();

        /**
         * Shared empty instance with a null array, returned whenever a set ends up with no
         * metrics.
         */
        public static final MetricSet EMPTY = new MetricSet();
    }

    public static final class MetricSetCreator
        implements Parcelable.Creator<MetricSet> {
        @Override
        public final MetricSet createFromParcel(final Parcel source) {
            final int count = source.readInt();
            final MetricSet metrics;

            // A count of 0 returns the shared EMPTY. Otherwise that many metrics are read, a
            // repeated id replaces the earlier one, and EMPTY is still returned if nothing was
            // stored.
            if (count == 0) {
                metrics = MetricSet.EMPTY;
            } else {
                final SparseArray<Metric> s = new SparseArray<>(count);

                for (int i = 0; i < count; i++) {
                    final Metric metric = Metric.CREATOR.createFromParcel(source);
                    s.put(metric.id, metric);
                }

                metrics = s.size() == 0
                    ? MetricSet.EMPTY
                    : new MetricSet(s);
            }

            return metrics;
        }

        @Override
        public final MetricSet[] newArray(final int size) {
            return new MetricSet[size];
        }

        /*
         * Instantiation.
         */

        /**
         * Initializes a MetricSetCreator instance.
         */
        private MetricSetCreator() {
            // Private, so CREATOR is the only instance.
            super();
        }
    }
}
