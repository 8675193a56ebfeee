/*
 * Checks the immutable list, set and map builders and the EntityType code lookups: a list builder
 * growing and being reused after build, duplicate keys collapsing, and each entity type surviving
 * a round trip through its code.
 */
package app.immutable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.belrivia.util.EntityType;

import org.junit.Test;

import java.util.Arrays;

public class ImmutableCollectionsTest {

    @Test
    public void listBuilderKeepsOrderAcrossGrowthAndReuse() {
        // A start capacity of 1 with five items forces at least one growth, and the order must
        // survive it.
        ImmutableList.ListBuilder<String> builder = new ImmutableList.ListBuilder<>(1);
        builder.add("a");
        builder.addAll(Arrays.asList("b", "c", "d", "e"));
        ImmutableList<String> first = builder.build();
        assertEquals(Arrays.asList("a", "b", "c", "d", "e"), Arrays.asList(first.toArray()));
        // An add after build must not show in the list already built, and the next build holds
        // only "x".
        builder.add("x");
        assertEquals("a", first.get(0));
        assertEquals(1, builder.build().size());
        assertSame(ImmutableList.EMPTY, new ImmutableList.ListBuilder<String>(2).build());
        assertThrows(NullPointerException.class, () -> builder.add(null));
    }

    @Test
    public void setAndMapBuildersCollapseDuplicates() {
        ImmutableCollection.Builder<String> set = new ImmutableSet.SetBuilder<>();
        set.add("a");
        set.addItem("a");
        assertEquals(1, set.build().size());
        assertEquals(1, ImmutableSet.of("only").size());
        ImmutableMap.MapBuilder<String, Integer> map = new ImmutableMap.MapBuilder<>(2);
        map.put("k", 1);
        // A second put under the same key replaces the value, so "k" maps to 2.
        map.put("k", 2);
        assertEquals(Integer.valueOf(2), new ImmutableMap<>(map.map).get("k"));
    }

    @Test
    public void entityTypeCodesRoundTripAndUnknownCodesThrow() {
        for (EntityType type : EntityType.values()) {
            assertSame(type, EntityType.checkCode(type.getCode()));
        }
        assertEquals(5, EntityType.RESPONDER.getCode());
        // An unknown code throws from checkCode but gives null from fromCode.
        assertThrows(IllegalArgumentException.class, () -> EntityType.checkCode(0));
        assertEquals(null, EntityType.fromCode(255));
    }
}
