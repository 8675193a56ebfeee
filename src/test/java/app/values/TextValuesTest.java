package app.values;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

/**
 * Text normalisation rules the stored codes and names rest on.
 */
public class TextValuesTest {

    @Test
    public void normalizedStringTrimsComposesAndUpperCases() {
        assertEquals("AB", NormalizedString.Factory.fromString(" ab ").toString());
        assertEquals("\u00c9T\u00c9", NormalizedString.Factory.fromString("e\u0301te\u0301").toString());
        assertEquals("I", NormalizedString.Factory.fromString("i").toString());
        assertSame(NormalizedString.EMPTY, NormalizedString.Factory.fromString("   "));
        assertSame(NormalizedString.EMPTY, NormalizedString.Factory.fromString(null));
        NormalizedString value = NormalizedString.Factory.fromString("x");
        assertSame(value, NormalizedString.Factory.fromString(value));
        assertEquals(NormalizedString.Factory.fromString("abc"), NormalizedString.Factory.fromString("ABC "));
        assertThrows(IllegalArgumentException.class, () -> NormalizedString.Factory.fromString("a\u0007b"));
        assertThrows(IllegalArgumentException.class, () -> NormalizedString.Factory.fromString("a\nb"));
        // A surrogate pair is one code point and stays.
        assertEquals("\ud83d\ude00", NormalizedString.Factory.fromString("\ud83d\ude00").toString());
    }

    @Test
    public void stringUtilsTrimming() {
        assertEquals("a  b", StringUtils.trim("  a  b  "));
        assertEquals("", StringUtils.trim(null));
        assertEquals("AB", StringUtils.trimUpper(" ab "));
        assertEquals("a b", StringUtils.join(" a ", "b "));
        assertEquals("x", StringUtils.join(null, " x"));
        assertEquals("", StringUtils.join(" ", ""));
        assertTrue(StringUtils.isBlank(" \t"));
        assertFalse(StringUtils.isBlank(" a"));
        assertEquals(Arrays.asList("a"), StringUtils.nonBlankList(Arrays.asList(" a ", 3, "  ")));
    }

    @Test
    public void normalizedStringSetMatchesIgnoringCase() {
        NormalizedStringSet set = new NormalizedStringSet();
        assertTrue(set.add(" Diabetic "));
        assertFalse(set.add("diabetic"));
        assertFalse(set.add("  "));
        assertTrue(set.contains("DIABETIC"));
        assertEquals(1, set.size());
    }
}
