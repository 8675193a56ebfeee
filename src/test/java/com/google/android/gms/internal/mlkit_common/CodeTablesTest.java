/*
 * Checks the app's code tables against their inverses and against the decoders that read them:
 * organization categories, employment status, gender, patient class, resource type, DESFire
 * containers, phone class and triage level. Most tests pair a forward mapping with its inverse, or
 * a text form with the code it must read back as, then probe the edges. Depending on the table,
 * empty, null and out-of-range input gives 0 or an empty code, or throws IllegalArgumentException.
 * The second test sends the one-letter type codes through the tag decoder, Gson and
 * EntityIdentity, so all three paths must agree on the same letters.
 */
package com.google.android.gms.internal.mlkit_common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import app.entity.IdentifiedEntity;
import app.tags.TagCodecTest;
import com.belrivia.web.EntityIdentity;
import com.belrivia.web.GsonHolder;
import com.belrivia.web.data.OrganizationContent;
import com.belrivia.web.data.ResourceResponder;
import decoder.TagDecoder;
import triage.TriageLevels;

/**
 * The app's code tables: each text or wire form reads back to the code it came from, and unknown
 * input falls to the value the callers treat as absent.
 */
public class CodeTablesTest {

    /**
     * The nine organization categories in steps of ten. Position here is also the index into the
     * letter string of the second test, so reordering this array breaks that test.
     */
    private static final int[] CATEGORIES = {10, 20, 30, 40, 50, 60, 70, 80, 90};

    @Test
    public void organizationCategoriesRoundTripThroughTheirTypeCodes() {
        Set<String> codes = new HashSet<>();
        for (int category : CATEGORIES) {
            assertEquals(category, CodeTables.checkCategory(category));
            // A valid category passes through checkCategory unchanged, even when checked twice.
            assertEquals(category, CodeTables.checkCategory(CodeTables.checkCategory(category)));
            String code = CodeTables.typeCodeOf(category);
            assertEquals("a v2 tag field holds one character", 1, code.length());
            // Set.add returns false on a repeat, so two categories sharing a letter fail here.
            assertTrue("type codes are distinct", codes.add(code));
            assertEquals(category, CodeTables.categoryOf(code));
            // Lookup ignores case and surrounding spaces. For category 10 the code is E, so " e "
            // must also read back as 10.
            assertEquals(category, CodeTables.categoryOf(" " + code.toLowerCase() + " "));
        }
        // G is the ninth letter of the code string in the next test, so it names category 90.
        assertEquals(90, CodeTables.categoryOf("G"));
        // 0 and unknown values are "missing" for every caller.
        assertEquals(0, CodeTables.checkCategory(0));
        // 91 lies past the last category and is treated as missing, like 0.
        assertEquals(0, CodeTables.checkCategory(91));
        assertEquals("", CodeTables.typeCodeOf(0));
        // 15 falls between two categories, so it has no letter.
        assertEquals("", CodeTables.typeCodeOf(15));
        assertEquals(0, CodeTables.categoryOf("NOPE"));
        assertEquals(0, CodeTables.categoryOf(""));
    }

    @Test
    public void v2TagOrganizationTypesRoundTripThroughTheServiceAndIdentityKeys() throws Exception {
        for (int i = 0; i < CATEGORIES.length; i++) {
            int category = CATEGORIES[i];
            // Letter i of the string belongs to CATEGORIES[i]: index 0 gives E for 10, index 8
            // gives G for 90.
            String code = "EFPMWHSOG".substring(i, i + 1);
            assertEquals(code, CodeTables.typeCodeOf(category));
            // Personnel (0xF1) and equipment (0xF2) tags: expiration, country, state, type, organization,
            // then the record's own fields.
            for (byte[] tag : new byte[][] {TagCodecTest.v2Tag(0xF1, "0|US", "CA", code, "RFD01|R1001|Jane|Doe||||"),
                    TagCodecTest.v2Tag(0xF2, "0|US", "CA", code, "RFD01|E3001|Engine 1|||1|")}) {
                // Both tag kinds must carry the letter through the decoder into the organization's
                // resourceCategory.
                assertEquals(category, ((IdentifiedEntity) new TagDecoder().decode(tag, tag.length)).organization.resourceCategory);
            }
            // OrganizationTypeCode in service JSON must read through Gson to the same category as
            // the tag letter.
            assertEquals(category, GsonHolder.getGson().fromJson("{\"OrganizationTypeCode\":\"" + code + "\"}",
                    OrganizationContent.class).getCategory());
            // In the tab-separated identity key the fifth field holds the letter. For category 10
            // the key's fields are 0, 4, US, CA, E, RFD01 and R1001.
            assertEquals(category, EntityIdentity.parse("0\t4\tUS\tCA\t" + code + "\tRFD01\tR1001").orgCategory);
        }
        // An organization the service sends without a type has no category.
        for (String json : new String[] {"{\"PK\":7,\"CountryCode\":\"US\"}", "{\"PK\":7,\"LK\":{\"Country\":\"US\",\"Identity\":\"RFD01\"}}"}) {
            // Neither the flat form with CountryCode nor the nested LK form has
            // OrganizationTypeCode, so both must give category 0.
            assertEquals(0, GsonHolder.getGson().fromJson(json, OrganizationContent.class).getCategory());
        }
        // A responder that gives only its organization key must still yield an organization
        // object, or this call would fail; that organization's category is 0.
        assertEquals(0, GsonHolder.getGson().fromJson("{\"OrganizationPK\":1001}", ResourceResponder.class)
                .getOrganization().getCategory());
    }

    @Test
    public void employmentStatusTextGivesTheCodesTheDetailScreenShows() {
        // Active through Voluntary map to 1..7 and Terminated through inactive to -1..-6, so the
        // sign of the code separates the two groups.
        assertEquals(1, CodeTables.employmentStatusCode("Active"));
        assertEquals(2, CodeTables.employmentStatusCode("Full Time"));
        // With or without the space, Full Time gives 2.
        assertEquals(2, CodeTables.employmentStatusCode("FullTime"));
        assertEquals(3, CodeTables.employmentStatusCode("life_member"));
        assertEquals(4, CodeTables.employmentStatusCode("Other"));
        assertEquals(5, CodeTables.employmentStatusCode("Part-Time"));
        assertEquals(6, CodeTables.employmentStatusCode("Temporary"));
        assertEquals(7, CodeTables.employmentStatusCode("Voluntary"));
        assertEquals(-1, CodeTables.employmentStatusCode("Terminated"));
        assertEquals(-2, CodeTables.employmentStatusCode("Retired"));
        assertEquals(-3, CodeTables.employmentStatusCode("Medical Leave"));
        // The shorter text must not be taken for Medical Leave: Leave gives -4, not -3.
        assertEquals(-4, CodeTables.employmentStatusCode("Leave"));
        assertEquals(-5, CodeTables.employmentStatusCode("Laid Off"));
        assertEquals(-6, CodeTables.employmentStatusCode("inactive"));
        // Empty, null and unknown text all give 0 rather than an exception.
        assertEquals(0, CodeTables.employmentStatusCode(""));
        assertEquals(0, CodeTables.employmentStatusCode(null));
        assertEquals(0, CodeTables.employmentStatusCode("Astronaut"));
    }

    @Test
    public void genderTextAndCheck() {
        // PatientContent stores a code as its decimal text and reads it back with L.
        for (int code = 0; code <= 2; code++) {
            // Code 0 is written as empty text, so the loop feeds "" for 0 and "1" and "2" for the
            // other codes.
            assertEquals(code, CodeTables.genderCode(code == 0 ? "" : Integer.toString(code)));
            assertEquals(code, CodeTables.checkGender(code));
        }
        // Letters and words are read too: M gives 1, female gives 2 and U gives 0.
        assertEquals(1, CodeTables.genderCode("M"));
        assertEquals(2, CodeTables.genderCode("female"));
        assertEquals(0, CodeTables.genderCode("U"));
        assertEquals(0, CodeTables.genderCode(null));
        // checkGender accepts only 0..2, so both 3 and -1 throw.
        assertThrows(IllegalArgumentException.class, () -> CodeTables.checkGender(3));
        assertThrows(IllegalArgumentException.class, () -> CodeTables.checkGender(-1));
        // genderCode("9") must return a code outside 0..2 rather than 0, which checkGender then
        // rejects.
        assertThrows(IllegalArgumentException.class, () -> CodeTables.checkGender(CodeTables.genderCode("9")));
    }

    @Test
    public void patientClassIsTheInverseOfTheTagWriter() {
        // TagSerializer writes 1..5 as A, C, I, P, G.
        String[] letters = {"A", "C", "I", "P", "G"};
        for (int i = 0; i < letters.length; i++) {
            // The position plus one is the code: A gives 1 and G gives 5.
            assertEquals(i + 1, CodeTables.patientClassCode(letters[i]));
            assertEquals(i + 1, CodeTables.patientClassCode(letters[i].toLowerCase()));
        }
        assertEquals(0, CodeTables.patientClassCode(""));
        assertEquals(0, CodeTables.patientClassCode(null));
        // Empty and null give 0, but a letter outside the five throws.
        assertThrows(IllegalArgumentException.class, () -> CodeTables.patientClassCode("X"));
    }

    @Test
    public void resourceTypeTagCodesAreTheInverseOfTheAppCodes() {
        Set<Integer> wire = new HashSet<>();
        for (int type = 1; type <= 9; type++) {
            // Each app type 1..9 gets a wire code that need not equal it.
            int code = CodeTables.tagResourceType(type);
            // 0 stands for no type on both sides, so no real type may map to it.
            assertTrue(code != 0);
            // Distinct wire codes keep the mapping one-to-one, which appResourceType relies on to
            // invert it.
            assertTrue(wire.add(code));
            assertEquals(type, CodeTables.appResourceType(code));
        }
        // "Type I" (app code 2) is tag code 1.
        assertEquals(1, CodeTables.tagResourceType(2));
        assertEquals(0, CodeTables.tagResourceType(0));
        assertEquals(0, CodeTables.appResourceType(0));
        // 10 is beyond the nine app types and gives 0 in both directions.
        assertEquals(0, CodeTables.tagResourceType(10));
        assertEquals(0, CodeTables.appResourceType(10));
    }

    @Test
    public void desfireContainersAndPhoneClasses() {
        // containerFile turns a single container bit into a file number: 1 gives 0, 2 gives 1 and
        // 4 gives 2.
        assertEquals(0, CodeTables.containerFile(1));
        assertEquals(1, CodeTables.containerFile(2));
        assertEquals(2, CodeTables.containerFile(4));
        // 3 has two bits set, so it names no single file and throws.
        assertThrows(IllegalArgumentException.class, () -> CodeTables.containerFile(3));
        // Individual tags (kind 1) fit a container set of 1|2, team tags (kind 4) do not.
        assertTrue(CodeTables.hasContainer(1 | 2, 1));
        assertFalse(CodeTables.hasContainer(1 | 2, 4));
        assertTrue(CodeTables.hasContainer(4, 4));
        assertFalse(CodeTables.hasContainer(4, 1));
        // Readers do getInt on the class column, so the text must be the decimal code.
        for (int phoneClass = 0; phoneClass <= 3; phoneClass++) {
            // For example, phoneClassText(2) must parse back to 2.
            assertEquals(phoneClass, Integer.parseInt(CodeTables.phoneClassText(phoneClass)));
        }
    }

    @Test
    public void triageLevels() {
        // TagSerializer writes the level with toString.
        for (int level = 0; level <= 4; level++) {
            // Level text is the decimal digit, so "3" reads back as 3.
            assertEquals(level, TriageLevels.fromCode(Integer.toString(level)));
            // Both checks must return normally for 0..4; an exception fails the test.
            TriageLevels.checkValid(level);
            TriageLevels.validate(level);
        }
        // Empty text gives level 0, but non-numeric text such as "red" throws.
        assertEquals(0, TriageLevels.fromCode(""));
        assertThrows(IllegalArgumentException.class, () -> TriageLevels.fromCode("red"));
        assertThrows(IllegalArgumentException.class, () -> TriageLevels.checkValid(5));
        assertThrows(IllegalArgumentException.class, () -> TriageLevels.validate(-1));
    }
}
