/*
 * Writes a series of value objects and parcel helper fields into one Android `Parcel`, rewinds it,
 * and reads them back in the same order through each type's `CREATOR` or the matching read helper.
 * All values share one parcel, so each read must take exactly what its write produced. A read that
 * takes too much or too little shifts every later value, and the final `dataAvail()` check of zero
 * catches leftover bytes. Robolectric supplies a working `Parcel` on the JVM. The empty singletons
 * are checked by identity, so reading one back must return the shared instance rather than a new
 * equal one.
 */
package app.values;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Parcel;

import com.belrivia.util.EntityType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

import app.immutable.ImmutableList;

/**
 * Each value is written and read back through its own parcel form, the way activities hand them
 * on.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelRoundTripTest {

    /**
     * Writing leaves the position at the end of the data, so without this reset the first read
     * would start after everything that was written; the same parcel is returned so the call can
     * stand alone or be chained.
     */
    private static Parcel rewound(Parcel p) {
        p.setDataPosition(0);
        return p;
    }

    @Test
    public void valueClassesReadBackEqual() {
        Parcel p = Parcel.obtain();
        EntityIdentity identity = EntityIdentity.create(EntityType.RESPONDER, "r-1", "US", "CA", 20, "ORG");
        EntityDescriptor descriptor = new EntityDescriptor(EntityType.TEAM, 42L);
        PhoneNumber phone = PhoneNumber.parseDigits("(555) 123-4567");
        identity.writeToParcel(p, 0);
        descriptor.writeToParcel(p, 0);
        phone.writeToParcel(p, 0);
        // Both `EMPTY` instances are written so that the reads below can check that `CREATOR`
        // hands back the same singleton object.
        PhoneNumber.EMPTY.writeToParcel(p, 0);
        // The input " abc " is normalized before it is written, so what comes back is "ABC",
        // trimmed and upper-cased.
        NormalizedString.Factory.fromString(" abc ").writeToParcel(p, 0);
        new OptionalInt(-3).writeToParcel(p, 0);
        OptionalInt.EMPTY.writeToParcel(p, 0);
        ByteString2.copyFrom(new byte[]{1, 2, 3}).writeToParcel(p, 0);
        new LongArray(new long[]{5L, 6L}).writeToParcel(p, 0);

        rewound(p);
        // Reads follow the write order exactly, because nothing in the parcel marks where one
        // value ends and the next begins.
        EntityIdentity identityBack = EntityIdentity.CREATOR.createFromParcel(p);
        assertEquals(identity, identityBack);
        // Equal objects must also hash equally after the round trip, or they would behave
        // differently as map keys.
        assertEquals(identity.hashCode(), identityBack.hashCode());
        EntityDescriptor descriptorBack = EntityDescriptor.CREATOR.createFromParcel(p);
        assertEquals(descriptor, descriptorBack);
        assertEquals(EntityType.TEAM, descriptorBack.type);
        PhoneNumber phoneBack = PhoneNumber.CREATOR.createFromParcel(p);
        assertEquals(phone, phoneBack);
        // The parsed digits print back in the compact "(555)123-4567" form, not in the spacing of
        // the input "(555) 123-4567".
        assertEquals("(555)123-4567", phoneBack.toString());
        assertSame(PhoneNumber.EMPTY, PhoneNumber.CREATOR.createFromParcel(p));
        assertEquals("ABC", NormalizedString.CREATOR.createFromParcel(p).toString());
        assertEquals(new OptionalInt(-3), OptionalInt.CREATOR.createFromParcel(p));
        assertSame(OptionalInt.EMPTY, OptionalInt.CREATOR.createFromParcel(p));
        assertEquals(ByteString2.copyFrom(new byte[]{1, 2, 3}), ByteString2.CREATOR.createFromParcel(p));
        // The arrays are compared through `Arrays.toString` because two `long[]` instances are
        // equal only when they are the same object.
        assertEquals(Arrays.toString(new long[]{5L, 6L}), Arrays.toString(LongArray.CREATOR.createFromParcel(p).values));
        // Zero bytes left shows that the reads together took exactly what the writes produced.
        assertEquals(0, p.dataAvail());
        // Returns the parcel to the pool it was obtained from.
        p.recycle();
    }

    @Test
    public void parcelExtensionsReadWhatTheyWrite() {
        Parcel p = Parcel.obtain();
        Date date = new Date(1709634030123L);
        ImmutableList<PhoneNumber> phones = ImmutableList.of(
                PhoneNumber.parseDigits("5551234567"), PhoneNumber.parseDigits("1234567"), PhoneNumber.EMPTY);
        ParcelExtensionsKt.writeBoolean(p, true);
        ParcelExtensionsKt.writeBoolean(p, false);
        ParcelExtensionsKt.writeOptionalUnsignedLong(p, new OptionalLong(7L));
        ParcelExtensionsKt.writeOptionalUnsignedLong(p, OptionalLong.EMPTY);
        ParcelExtensionsKt.writeDate(p, date);
        // Each nullable helper is written once with a value and once with null, and the reads
        // below expect null back in sequence, so a null write must still leave something the
        // matching read can recognise.
        ParcelExtensionsKt.writeDate(p, null);
        // `BigDecimal.equals` compares scale as well as value, so reading back 12.5 instead of
        // 12.50 would fail; the assertion checks that the scale survives.
        ParcelExtensionsKt.writeBigDecimal(p, new BigDecimal("12.50"));
        ParcelExtensionsKt.writeBigDecimal(p, null);
        ParcelExtensionsKt.writeNullableParcelable(p, new EntityDescriptor(EntityType.EQUIPMENT, 9L));
        ParcelExtensionsKt.writeNullableParcelable(p, null);
        ParcelExtensionsKt.writeItems(p, phones);
        // An empty list checks that the element count of zero is written and read back.
        ParcelExtensionsKt.writeItems(p, ImmutableList.of());
        ParcelUtils.writeStringCollection(p, Arrays.asList("a", "b", "c"));

        rewound(p);
        assertEquals(true, ParcelExtensionsKt.readBoolean(p));
        assertEquals(false, ParcelExtensionsKt.readBoolean(p));
        assertEquals(new OptionalLong(7L), ParcelExtensionsKt.readOptionalUnsignedLong(p));
        assertEquals(OptionalLong.EMPTY, ParcelExtensionsKt.readOptionalUnsignedLong(p));
        assertEquals(date, ParcelExtensionsKt.readDate(p));
        assertNull(ParcelExtensionsKt.readDate(p));
        assertEquals(new BigDecimal("12.50"), ParcelExtensionsKt.readBigDecimal(p));
        assertNull(ParcelExtensionsKt.readBigDecimal(p));
        assertEquals(new EntityDescriptor(EntityType.EQUIPMENT, 9L),
                ParcelExtensionsKt.readNullableParcelable(p, EntityDescriptor.CREATOR));
        assertNull(ParcelExtensionsKt.readNullableParcelable(p, EntityDescriptor.CREATOR));
        // Both lists are turned into `java.util.List` so that `assertEquals` compares them element
        // by element; the `EMPTY` phone inside the list must survive as well.
        assertEquals(Arrays.asList(phones.toArray()),
                Arrays.asList(ParcelExtensionsKt.readList(p, PhoneNumber.CREATOR).toArray()));
        assertEquals(0, ParcelExtensionsKt.readList(p, PhoneNumber.CREATOR).size());
        // A collection written by `ParcelUtils.writeStringCollection` is read back by
        // `ParcelUtils.readImmutableList`, so the two helpers must agree on the layout.
        assertEquals(Arrays.asList("a", "b", "c"), Arrays.asList(ParcelUtils.readImmutableList(p).toArray()));
        assertEquals(0, p.dataAvail());
        p.recycle();
    }
}
