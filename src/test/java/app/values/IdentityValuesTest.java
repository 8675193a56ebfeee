/*
 * Plain JUnit tests with no Android runtime. Organization equality ignores letter case in the
 * country, territory and identity code but not the category, and its hash agrees so a HashSet
 * finds either spelling. EntityIdentity.create keys also ignore surrounding spaces, differ by
 * type, category or territory, and refuse parts the entity type does not allow. EntityIdentity2
 * objects built twice from one builder compare and hash by their key.
 */
package app.values;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.belrivia.util.EntityType;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

/**
 * Organizations and entity keys: values that mean the same organization or entity compare and
 * hash alike, and invalid parts are refused.
 */
public class IdentityValuesTest {

    @Test
    public void organizationHashAgreesWithEquals() {
        Organization lower = new Organization(20, "us", "ca", "station 1");
        Organization upper = new Organization(20, "US", "CA", "STATION 1");
        assertEquals(lower, upper);
        assertEquals(lower.hashCode(), upper.hashCode());
        Set<Organization> set = new HashSet<>();
        set.add(lower);
        assertTrue(set.contains(upper));
        assertNotEquals(lower, new Organization(30, "US", "CA", "STATION 1"));
    }

    @Test
    public void guestOrganization() {
        assertEquals(Organization.GUEST, new Organization(90, "zz", "zz", "guests"));
        assertEquals(90, Organization.GUEST.category);
        // Category 0, a three-letter country code and a blank identity code are each refused.
        assertThrows(IllegalArgumentException.class, () -> new Organization(0, "US", "CA", "X"));
        assertThrows(IllegalArgumentException.class, () -> new Organization(20, "USA", "CA", "X"));
        assertThrows(IllegalArgumentException.class, () -> new Organization(20, "US", "CA", "  "));
    }

    @Test
    public void entityKeyIgnoresCaseAndSpacingButNotParts() {
        EntityIdentity key = EntityIdentity.create(EntityType.EQUIPMENT, "e-7", "US", "CA", 20, "ORG");
        assertEquals(key, EntityIdentity.create(EntityType.EQUIPMENT, " E-7 ", "us", "ca", 20, "org"));
        assertNotEquals(key, EntityIdentity.create(EntityType.EQUIPMENT, "E-7", "US", "CA", 30, "ORG"));
        assertNotEquals(key, EntityIdentity.create(EntityType.RESPONDER, "E-7", "US", "CA", 20, "ORG"));
        assertNotEquals(key, EntityIdentity.create(EntityType.EQUIPMENT, "E-7", "US", "NV", 20, "ORG"));
        // The text form of this key is exactly 40 characters long.
        assertEquals(40, key.toString().length());

        // Patients carry only the identity code; organizations no organization code.
        EntityIdentity.create(EntityType.PATIENT, "P1", "", "", 0, "");
        // A patient given a country is refused, so its organization parts must stay empty and
        // zero.
        assertThrows(IllegalArgumentException.class,
                () -> EntityIdentity.create(EntityType.PATIENT, "P1", "US", "", 0, ""));
        // An organization given an organization code is refused.
        assertThrows(IllegalArgumentException.class,
                () -> EntityIdentity.create(EntityType.ORGANIZATION, "O1", "US", "CA", 20, "ORG"));
        assertThrows(IllegalArgumentException.class,
                () -> EntityIdentity.create(EntityType.EQUIPMENT, "E-7", "US", "CA", 0, "ORG"));
        assertThrows(IllegalArgumentException.class,
                () -> EntityIdentity.create(EntityType.EQUIPMENT, " ", "US", "CA", 20, "ORG"));
    }

    @Test
    public void identityDetailsCompareByTheirKey() {
        EntityIdentity2.EntityIdentityBuilder builder = new EntityIdentity2.EntityIdentityBuilder(EntityType.RESPONDER);
        builder.setIdentityCode("r-1");
        builder.setOrganizationCountry("us");
        builder.setOrganizationTerritory("ca");
        builder.setOrganizationCategory(20);
        builder.setOrganizationIdentityCode("org");
        EntityIdentity2 first = new EntityIdentity2(builder);
        EntityIdentity2 second = new EntityIdentity2(builder);
        assertEquals(first, second);
        assertEquals(first.hashCode(), second.hashCode());
        // The object's hash is its key's hash, so two details with equal keys always hash alike.
        assertEquals(first.key.hashCode(), first.hashCode());
        // The country is stored in upper case, so "us" comes back as "US".
        assertEquals("US", first.organizationCountry.getValue());
        assertSame(EntityType.RESPONDER, first.entityType);
    }
}
