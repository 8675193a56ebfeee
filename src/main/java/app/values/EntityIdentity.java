/*
 * Derives a 160-bit identity by hashing a newline-separated text key with SHA-1, and carries the
 * digest as a Parcelable value. create checks the inputs against the entity type and appends them
 * in a fixed order to a HashBuilder whose buffer already holds a header line and the type code. It
 * then encodes the whole text as UTF-8 and digests it. The 20 digest bytes become high, low and
 * tail, and only these three decide equality.
 */
package app.values;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrivia.util.EntityType;
import com.belrivia.util.VerifyException;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

public final class EntityIdentity implements Parcelable {

    public static final Parcelable.Creator<EntityIdentity> CREATOR = new Parcelable.Creator<EntityIdentity>() {

        @Override
        public EntityIdentity createFromParcel(Parcel p) {
            return new EntityIdentity(p);
        }

        @Override
        public EntityIdentity[] newArray(int length) {
            return new EntityIdentity[length];
        }
    };

    /**
     * Digest bytes 0 to 7, big-endian.
     */
    public final long high;

    /**
     * Digest bytes 8 to 15, big-endian.
     */
    public final long low;

    /**
     * Digest bytes 16 to 19, big-endian.
     */
    public final int tail;

    /**
     * Set by computeHash from the three parts; when read from a parcel it is taken as written
     * rather than recomputed.
     */
    public final int cachedHash;

    /**
     * Holds the digest, the encoder and a char buffer preloaded with a header line and the type
     * code. Each addComponent adds one newline-terminated line after that prefix, and prefixLength
     * lets create reset the buffer back to it.
     */
    public static final class HashBuilder {

        public final MessageDigest digest;

        public final ByteBuffer byteBuffer;

        public final CharBuffer charBuffer;

        public final int prefixLength;

        public final CharsetEncoder encoder;

        public HashBuilder(EntityType entityType) {
            Objects.requireNonNull(entityType, "entityType is null.");
            try {
                this.digest = MessageDigest.getInstance("SHA-1");
            } catch (NoSuchAlgorithmException e) {
                throw new VerifyException("SHA-1 is not supported.", e);
            }
            // The encoded text must fit in 256 bytes. A longer result makes encode report
            // overflow, which create turns into VerifyException.
            this.byteBuffer = ByteBuffer.allocate(256);
            // Holds at most 128 chars in all, prefix included; appending past that throws
            // BufferOverflowException.
            this.charBuffer = CharBuffer.allocate(128)
                    .append("https://registry.example/entities\n")
                    .append(Integer.toString(entityType.getCode()))
                    .append('\n');
            this.prefixLength = this.charBuffer.position();
            this.encoder = StandardCharsets.UTF_8.newEncoder();
        }

        public void addComponent(String logicalKeyComponent) {
            int length = logicalKeyComponent.length();
            // Empty components and newlines are refused because a newline ends each component.
            // Without this, two different component lists could produce the same text.
            if (length == 0) throw new IllegalArgumentException("logicalKeyComponent is empty.");
            for (int i = 0; i < length; i++) {
                if (logicalKeyComponent.charAt(i) == '\n') {
                    throw new IllegalArgumentException("logicalKeyComponent contains an invalid character.");
                }
            }
            this.charBuffer.append(logicalKeyComponent).append('\n');
        }
    }

    /**
     * Accepts exactly 20 bytes, the SHA-1 digest size, and keeps no reference to the array.
     */
    public EntityIdentity(byte[] hashCode) {
        if (hashCode == null) throw new NullPointerException("bytes is null.");
        if (hashCode.length != 20) throw new IllegalArgumentException("Invalid hash code.");
        this.high = ((hashCode[0] & 0xFFL) << 56 |
                (hashCode[1] & 0xFFL) << 48 |
                (hashCode[2] & 0xFFL) << 40 |
                (hashCode[3] & 0xFFL) << 32 |
                (hashCode[4] & 0xFFL) << 24 |
                (hashCode[5] & 0xFFL) << 16 |
                (hashCode[6] & 0xFFL) << 8 |
                (hashCode[7] & 0xFFL));
        this.low = ((hashCode[8] & 0xFFL) << 56 |
                (hashCode[9] & 0xFFL) << 48 |
                (hashCode[10] & 0xFFL) << 40 |
                (hashCode[11] & 0xFFL) << 32 |
                (hashCode[12] & 0xFFL) << 24 |
                (hashCode[13] & 0xFFL) << 16 |
                (hashCode[14] & 0xFFL) << 8 |
                (hashCode[15] & 0xFFL));
        this.tail = ((hashCode[16] & 0xFF) << 24 |
                (hashCode[17] & 0xFF) << 16 |
                (hashCode[18] & 0xFF) << 8 |
                (hashCode[19] & 0xFF));
        cachedHash = computeHash(high, low, tail);
    }

    public EntityIdentity(Parcel p) {
        high = p.readLong();
        low = p.readLong();
        tail = p.readInt();
        cachedHash = p.readInt();
    }

    /**
     * Normalizes the text inputs with StringUtils.trimUpper and maps role to a category code.
     * EQUIPMENT, TEAM and RESPONDER need a two-character country and territory, a category and an
     * organization code. ORGANIZATION needs the same but must have no organization code, and every
     * other type must leave all four empty. The identity code always comes last.
     */
    public static EntityIdentity create(
            EntityType entityType,
            CharSequence identityCode,
            CharSequence country,
            CharSequence territory,
            int role,
            CharSequence organizationIdentityCode
    ) {

        if (entityType == null) throw new NullPointerException("entityType is null.");
        String entityIdentityCode = StringUtils.trimUpper(identityCode);
        if (entityIdentityCode.isEmpty()) throw new IllegalArgumentException("identityCode is invalid.");
        String countryCode = StringUtils.trimUpper(country);
        String territoryCode = StringUtils.trimUpper(territory);
        String categoryCode = com.google.android.gms.internal.mlkit_common.CodeTables.typeCodeOf(role);
        String organizationCode = StringUtils.trimUpper(organizationIdentityCode);

        HashBuilder builder = new HashBuilder(entityType);
        switch (entityType) {
            case EQUIPMENT:
            case TEAM:
            case ORGANIZATION:
            case RESPONDER:
                if (countryCode.length() != 2) throw new IllegalArgumentException("country is invalid.");
                if (territoryCode.length() != 2) throw new IllegalArgumentException("territory is invalid.");
                if (categoryCode.isEmpty()) throw new IllegalArgumentException("category is invalid.");
                builder.addComponent(countryCode);
                builder.addComponent(territoryCode);
                builder.addComponent(categoryCode);
                if (entityType == EntityType.ORGANIZATION) {
                    if (!organizationCode.isEmpty()) throw new IllegalArgumentException("organizationIdentityCode should not be set.");
                } else {
                    if (organizationCode.isEmpty()) throw new IllegalArgumentException("organizationIdentityCode is invalid.");
                    builder.addComponent(organizationCode);
                }
                break;
            default:
                if (!countryCode.isEmpty()) throw new IllegalArgumentException("country should not be set.");
                if (!territoryCode.isEmpty()) throw new IllegalArgumentException("territory should not be set.");
                if (!categoryCode.isEmpty()) throw new IllegalArgumentException("category should not be set.");
                if (!organizationCode.isEmpty()) throw new IllegalArgumentException("organizationIdentityCode should not be set.");
                break;
        }
        builder.addComponent(entityIdentityCode);

        MessageDigest digest = builder.digest;
        CharBuffer charBuffer = builder.charBuffer;
        ByteBuffer buffer = builder.byteBuffer;
        CharsetEncoder encoder = builder.encoder;

        if (charBuffer.position() <= builder.prefixLength) throw new IllegalStateException("At least one logical key component is required.");
        try {

            buffer.clear();
            // flip makes the encoder read from the start of the buffer through the last appended
            // char, prefix included.
            charBuffer.flip();
            encoder.reset();
            // endOfInput is true because the whole key is present. Any result other than
            // underflow, such as overflow past 256 bytes or a lone surrogate, throws.
            CoderResult result = encoder.encode(charBuffer, buffer, true);
            if (!result.isUnderflow()) throw new VerifyException("Unexpected coder result.");
            result = encoder.flush(buffer);
            if (!result.isUnderflow()) throw new VerifyException("Unexpected coder result.");
            buffer.flip();

            digest.update(buffer);
            // digest() also resets the MessageDigest, so it is ready for another key.
            return new EntityIdentity(digest.digest());

        } finally {
            // Runs on success and on failure alike. It drops the components but keeps the prefix
            // chars, so the builder again holds only the header.
            charBuffer.clear().position(builder.prefixLength);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof EntityIdentity)) return false;
        EntityIdentity other = (EntityIdentity) obj;
        // cachedHash is left out because it follows from these three fields.
        return this.high == other.high && this.low == other.low && this.tail == other.tail;
    }

    @Override
    public int hashCode() {
        return this.cachedHash;
    }

    @Override
    public String toString() {
        // Always 40 lowercase hex digits, with the three parts zero-padded to 16, 16 and 8.
        return String.format("%016x%016x%08x", this.high, this.low, this.tail);
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeLong(this.high);
        p.writeLong(this.low);
        p.writeInt(this.tail);
        p.writeInt(this.cachedHash);
    }

    /**
     * Gives the same value as Arrays.hashCode over five ints: the upper and lower halves of high,
     * the upper and lower halves of low, then tail.
     */
    private static int computeHash(long high, long low, int tail) {
        int result = (int) (high >> 32) + 31;
        result = 31 * result + (int) high;
        result = 31 * result + (int) (low >> 32);
        result = 31 * result + (int) low;
        result = 31 * result + tail;
        return result;
    }
}
