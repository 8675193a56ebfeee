/*
 * Shared protobuf constants and contracts: a UTF-8 charset, one empty byte array with a ByteBuffer
 * over it, a hash helper for longs, and interfaces for random-access protobuf lists and enum
 * number lookup.
 */
package com.google.protobuf;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.List;
import java.util.RandomAccess;

public final class ProtoUtil {
    public static final Charset UTF_8;
    public static final byte[] EMPTY_BYTES;
    public static final ByteBuffer EMPTY_BYTE_BUFFER;

    static {
        Charset.forName("US-ASCII");
        UTF_8 = Charset.forName("UTF-8");
        Charset.forName("ISO-8859-1");
        EMPTY_BYTES = new byte[0];
        // The buffer wraps EMPTY_BYTES, so both share one zero-length array.
        EMPTY_BYTE_BUFFER = ByteBuffer.wrap(EMPTY_BYTES);
        CodedInputStream.newInstance(EMPTY_BYTES, 0, 0, false);
    }

    public static int hashLong(long j) {
        // Folds the high 32 bits into the low ones, as Long.hashCode does: 2^32 + 5 becomes (2^32
        // + 5) XOR 1, and the int cast keeps 5 XOR 1, which is 4.
        return (int) (j ^ (j >>> 32));
    }

    public interface DoubleList extends ProtobufList<Double> {
    }

    public interface FloatList extends ProtobufList<Float> {
    }

    public interface LongList extends ProtobufList<Long> {
    }

    public interface BooleanList extends ProtobufList<Boolean> {
    }

    public interface IntList extends ProtobufList<Integer> {
    }

    /**
     * Random-access list contract with a mutability flag; the typed interfaces above fix the
     * element type for each boxed primitive.
     */
    public interface ProtobufList<E> extends List<E>, RandomAccess {
        ProtobufList<E> mutableCopyWithCapacity(int i);

        void makeImmutable();

        boolean isMutable();
    }

    public interface NumberPredicate {
        boolean isValidNumber(int i);
    }

    public interface NumberLookup<T extends EnumNumber> {
        T findByNumber(int i);
    }

    public interface EnumNumber {
        int getNumber();
    }
}
