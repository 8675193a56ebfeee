/*
 * Builds each kind of tag record through its builder, encodes it with TagSerializer, decodes the
 * bytes with a TagDecoder and checks that the record comes back with the same class and equal
 * fields. The roundTrip helper does the encode, decode and class check for every round-trip test.
 * The org, responder and equipment helpers return unbuilt builders, so a test can attach an
 * organization or nest them in crew and company builders before calling create. One test instead
 * decodes a v2 tag assembled byte by byte with v2Tag, and another corrupts or cuts valid bytes to
 * check which exception the decoder raises. A crew is also written to and read back from an
 * Android Parcel.
 */
package app.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.belrivia.tags.BloodType;
import com.belrivia.tags.io.InvalidTagHeaderException;
import com.belrivia.tags.io.TagReadException;
import com.belrivia.tags.io.v4.InvalidContainerException;
import com.belrivia.util.AlternateIDType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

import app.entity.Assignment;
import app.entity.BasicTag;
import app.entity.ContactInfo;
import app.entity.Crew;
import app.entity.CrewMember;
import app.entity.DecodedTag;
import app.entity.Equipment;
import app.entity.Location2;
import app.entity.Medical;
import app.entity.Organization;
import app.entity.Patient;
import app.entity.Qualification;
import app.entity.Responder;
import app.tags.convert.TagSerializer;
import app.values.PhoneNumber;
import decoder.TagDecoder;

/**
 * Tag bytes written by TagSerializer come back as the same record through decoder.TagDecoder
 * (v4), a hand-made v2 tag decodes, and malformed tags raise TagReadException.
 */
@RunWith(RobolectricTestRunner.class)
public class TagCodecTest {

    /**
     * BIRTH and EXPIRES fall on whole days while STAMP carries milliseconds, so the round trips
     * check both date-only values and values that must survive to the millisecond; STAMP is used
     * for a triage time, a date of manufacture and a qualification metric.
     */
    private static final Date BIRTH = new Date(318384000000L);      // whole day
    private static final Date EXPIRES = new Date(1767225600000L);   // whole day
    private static final Date STAMP = new Date(1714559400123L);     // milliseconds

    /**
     * JUnit makes a new test object for each test method, so each test gets its own decoder and no
     * decoder state carries from one test to the next.
     */
    private final TagDecoder decoder = new TagDecoder();

    /**
     * Encodes the tag, checks that the output starts with the ASCII bytes STI, decodes the whole
     * array and requires the exact runtime class back, so a record that decodes as some other
     * DecodedTag subclass fails here rather than at a later cast.
     */
    private DecodedTag roundTrip(DecodedTag tag) throws Exception {
        byte[] bytes = TagSerializer.encode(tag);
        assertEquals("STI", new String(bytes, 0, 3, StandardCharsets.US_ASCII));
        // The length argument lets a caller decode only a prefix of the array; here every byte is
        // passed, while the malformed test passes a shorter length to fake a truncated tag.
        DecodedTag back = decoder.decode(bytes, bytes.length);
        assertSame(tag.getClass(), back.getClass());
        return back;
    }

    /**
     * Returns the builder rather than an Organization, so callers assign it to another builder's
     * organization field; each call makes a new builder, so two records given org("ORG1") get
     * equal values but not the same builder object.
     */
    private static Organization.OrganizationBuilder org(String code) {
        Organization.OrganizationBuilder b = new Organization.OrganizationBuilder();
        b.resourceCategory = 10;
        b.setCountryCode("US");
        b.setTerritoryCode("CA");
        b.setIdentityCode(code);
        b.name = "County Fire";
        b.rank = 1;
        return b;
    }

    /**
     * Fills every field that assertResponder compares, including a birth date with its
     * hasBirthDate flag, one alternate id and exactly one qualification with five metrics holding
     * an int, a string, a boolean, a date and a byte array, so each kind of metric value is
     * encoded once. The leader argument only sets isSupervisor; the crew and company tests pass
     * true for exactly one responder.
     */
    private static Responder.ResponderBuilder responder(String code, boolean leader) {
        Responder.ResponderBuilder b = new Responder.ResponderBuilder();
        b.setIdentityCode(code);
        b.firstName = "Ann";
        b.lastName = "Lee";
        b.rank = "Captain";
        b.role = "Medic";
        b.seatPosition = "Front";
        b.hasBirthDate = true;
        b.birthDate = BIRTH.getTime();
        b.tagId = new Location2(1L, 2L);
        b.category = 10;
        b.setResourceType(3);
        b.isSupervisor = leader;
        b.alternateIds.put(AlternateIDType.PASS, "PASS-9");
        Qualification.Builder q = new Qualification.Builder();
        q.code = "EMT";
        q.metrics.add(new Qualification.Metric(1, 5));
        q.metrics.add(new Qualification.Metric(2, "level two"));
        q.metrics.add(new Qualification.Metric(3, true));
        q.metrics.add(new Qualification.Metric(4, STAMP));
        // This constructor takes the bytes first and the id second; assertResponder compares type
        // 0 metric values as byte arrays.
        q.metrics.add(new Qualification.Metric(new byte[] {7, 8}, 5));
        b.qualifications.add(q);
        return b;
    }

    /**
     * Like responder, sets both optional dates together with their has-flags, plus an expiry
     * through setDate, and leaves the organization for the caller to set.
     */
    private static Equipment.Builder equipment(String code) {
        Equipment.Builder b = new Equipment.Builder();
        b.setIdentityCode(code);
        b.description = "Pump";
        b.make = "Acme";
        b.model = "X1";
        b.kind = 3;
        b.hasDateInService = true;
        b.dateInService = BIRTH.getTime();
        b.hasDateOfManufacture = true;
        b.dateOfManufacture = STAMP.getTime();
        b.tagId = new Location2(3L, 4L);
        b.category = 10;
        b.setResourceType(2);
        b.setDate(EXPIRES);
        return b;
    }

    /**
     * Equal records alone would still pass if names, dates or metrics were lost whenever equals
     * looks at fewer fields. The two lists cover those fields, and a mismatch prints both full
     * lists side by side.
     */
    private static void assertResponder(Responder a, Responder b) {
        assertEquals(a, b);
        assertEquals(Arrays.asList(a.firstName, a.lastName, a.rank, a.role, a.seatPosition, a.birthDate, a.tagId,
                a.category, a.resourceType, a.alternateIds, a.organization, a.organization.name, a.organization.rank),
                Arrays.asList(b.firstName, b.lastName, b.rank, b.role, b.seatPosition, b.birthDate, b.tagId,
                b.category, b.resourceType, b.alternateIds, b.organization, b.organization.name, b.organization.rank));
        assertTrue(b.hasBirthDate);
        assertEquals(a.qualifications, b.qualifications);
        // Only the first qualification's metrics are walked, which covers everything because the
        // responder helper adds exactly one qualification.
        Qualification.MetricSet am = a.qualifications.iterator().next().metrics;
        Qualification.MetricSet bm = b.qualifications.iterator().next().metrics;
        assertEquals(am.size(), bm.size());
        // Walks both metric sets in step, so this also checks that decoding keeps the metric
        // order; the size check before the loop ensures j has an element for each one i yields.
        for (Iterator<Qualification.Metric> i = am.iterator(), j = bm.iterator(); i.hasNext(); ) {
            Qualification.Metric x = i.next(), y = j.next();
            assertEquals(x.id, y.id);
            assertEquals(x.type, y.type);
            // assertEquals on two arrays compares references, so type 0 values go through
            // Arrays.equals to compare their contents.
            if (x.type == 0) {
                assertTrue(Arrays.equals((byte[]) x.value, (byte[]) y.value));
            } else {
                assertEquals(x.value, y.value);
            }
        }
    }

    /**
     * Same approach as assertResponder; the last check requires both has-flags to come back set,
     * so a date value that survives while its flag is lost still fails.
     */
    private static void assertEquipment(Equipment a, Equipment b) {
        assertEquals(a, b);
        assertEquals(Arrays.asList(a.description, a.make, a.model, a.kind, a.dateInService, a.dateOfManufacture,
                a.tagId, a.category, a.resourceType, a.getDate(), a.organization),
                Arrays.asList(b.description, b.make, b.model, b.kind, b.dateInService, b.dateOfManufacture,
                b.tagId, b.category, b.resourceType, b.getDate(), b.organization));
        assertTrue(b.hasDateInService && b.hasDateOfManufacture);
    }

    @Test
    public void responderRoundTrip() throws Exception {
        // A lone responder with an organization; every responder field and every metric is
        // compared after decoding.
        Responder.ResponderBuilder b = responder("R1", false);
        b.organization = org("ORG1");
        Responder r = (Responder) b.create();
        assertResponder(r, (Responder) roundTrip(r));
    }

    @Test
    public void equipmentRoundTrip() throws Exception {
        Equipment.Builder b = equipment("E1");
        b.organization = org("ORG1");
        Equipment e = b.create();
        assertEquipment(e, (Equipment) roundTrip(e));
    }

    @Test
    public void crewRoundTripKeepsLeaderAndMembers() throws Exception {
        // Two responders, of which only R1 is marked as leader, and one equipment. Members are
        // compared as sets, so the decoder may return them in any order, while the leader and the
        // equipment also get field-by-field checks.
        Crew.Builder b = new Crew.Builder();
        b.setIdentityCode("T1");
        b.name = "Engine 1";
        b.designation = "E-1";
        b.subKind = "Engine";
        b.category = 10;
        b.setResourceType(4);
        b.setDate(EXPIRES);
        b.organization = org("ORG1");
        // R2 goes in before the leader R1, so a leader taken simply from the first member would
        // not match.
        b.members.add(responder("R2", false));
        b.members.add(responder("R1", true));
        b.members.add(equipment("E1"));
        Crew crew = b.create();

        Crew back = (Crew) roundTrip(crew);
        assertEquals(crew, back);
        assertEquals(Arrays.asList(crew.name, crew.designation, crew.subKind, crew.category, crew.resourceType,
                crew.getDate(), crew.responderCount, crew.equipmentCount),
                Arrays.asList(back.name, back.designation, back.subKind, back.category, back.resourceType,
                back.getDate(), back.responderCount, back.equipmentCount));
        // Set comparison uses only equals and hashCode, so it ignores both member order and the
        // fields that equals does not look at.
        assertEquals(new HashSet<>(crew.members), new HashSet<>(back.members));
        assertResponder(crew.leader, back.leader);
        // Only equipment is checked in depth here, because the leader was already compared by
        // assertResponder; find fetches the original member equal to the decoded one so that all
        // their fields can be compared.
        for (CrewMember m : back.members) {
            if (m instanceof Equipment) {
                assertEquipment((Equipment) find(crew.members, m), (Equipment) m);
            }
        }
    }

    /**
     * Linear search by equals; if no original member matches, the test fails with the decoded
     * member as the message.
     */
    private static CrewMember find(Iterable<CrewMember> members, CrewMember m) {
        for (CrewMember x : members) {
            if (x.equals(m)) return x;
        }
        throw new AssertionError(m);
    }

    @Test
    public void crewSurvivesParcelWithSharedOrganizations() {
        // Only the crew gets ORG1: the leader's builder has no organization and the equipment
        // carries ORG2. The loop below requires the equipment to keep ORG2 after the parcel round
        // trip instead of taking the crew's organization.
        Crew.Builder b = new Crew.Builder();
        b.setIdentityCode("T1");
        b.name = "Engine 1";
        b.category = 10;
        b.organization = org("ORG1");
        b.members.add(responder("R1", true));
        Equipment.Builder other = equipment("E9");
        other.organization = org("ORG2");
        b.members.add(other);
        Crew crew = b.create();

        android.os.Parcel parcel = android.os.Parcel.obtain();
        crew.writeToParcel(parcel, 0);
        // Rewinds the read position to the start; without this, createFromParcel would begin
        // reading at the end of the written data.
        parcel.setDataPosition(0);
        Crew back = Crew.CREATOR.createFromParcel(parcel);
        // The parcel is recycled only after createFromParcel, because it must not be read once it
        // has gone back to the pool.
        parcel.recycle();

        assertEquals(crew, back);
        assertEquals(new HashSet<>(crew.members), new HashSet<>(back.members));
        // Two members were added, so exactly two map entries are required; a lost or merged entry
        // fails here even if the member sets match.
        assertEquals(2, back.membersById.size());
        assertResponder(crew.leader, back.leader);
        for (CrewMember m : back.members) {
            if (m instanceof Equipment) {
                assertEquipment((Equipment) find(crew.members, m), (Equipment) m);
                assertEquals("ORG2", m.organization.identityCode);
            }
        }
    }

    @Test
    public void companyRoundTripKeepsNestedCrews() throws Exception {
        // A whole crew builder goes in as one company member next to a responder and an equipment.
        // Its own two members must come back inside the nested crew, not spread into the company.
        Crew.Builder crew = new Crew.Builder();
        crew.setIdentityCode("T1");
        crew.name = "Engine 1";
        crew.category = 10;
        crew.members.add(responder("R2", false));
        crew.members.add(equipment("E2"));

        BasicTag.CompanyBuilder b = new BasicTag.CompanyBuilder();
        b.setIdentityCode("C1");
        b.name = "Company 1";
        b.category = 10;
        b.tagId = new Location2(5L, 6L);
        b.organization = org("ORG1");
        b.members.add(crew);
        b.members.add(responder("R1", true));
        b.members.add(equipment("E1"));
        BasicTag company = b.create();

        BasicTag back = (BasicTag) roundTrip(company);
        assertEquals(company, back);
        assertEquals(Arrays.asList(company.name, company.tagId, company.responderCount, company.equipmentCount),
                Arrays.asList(back.name, back.tagId, back.responderCount, back.equipmentCount));
        assertEquals(new HashSet<>(company.members), new HashSet<>(back.members));
        assertResponder(company.leader, back.leader);
        // Stays null if no Crew comes back; the size check then throws NullPointerException, which
        // still fails the test.
        Crew nested = null;
        for (CrewMember m : back.members) {
            if (m instanceof Crew) nested = (Crew) m;
        }
        assertEquals(2, nested.members.size());
        assertEquals("Engine 1", nested.name);
    }

    @Test
    public void assignmentRoundTrip() throws Exception {
        // The name is given through setName, while displayName is set directly with the same text.
        Assignment.Builder b = new Assignment.Builder();
        b.setName("Triage North");
        b.displayName = "Triage North";
        b.setDate(EXPIRES);
        Assignment a = b.create();

        Assignment back = (Assignment) roundTrip(a);
        assertEquals(a, back);
        // The decoded name is expected in upper case, with "Triage North" coming back as "TRIAGE
        // NORTH"; an assignment built without an organization must decode with a null one.
        assertEquals(Arrays.asList("TRIAGE NORTH", EXPIRES), Arrays.asList(back.name, back.getDate()));
        assertNull(back.organization);
    }

    @Test
    public void patientRoundTrip() throws Exception {
        // Here identityCode is assigned directly rather than through setIdentityCode, and the
        // address contains a newline, so the encoding must carry a line break inside a field.
        Patient.PatientBuilder b = new Patient.PatientBuilder();
        b.identityCode = "P1";
        b.firstName = "John";
        b.lastName = "Doe";
        b.parentIdentityCode = "P0";
        b.setPatientClass(2);
        b.hasBirthDate = true;
        b.birthDate = BIRTH.getTime();
        b.hasExpirationTime = true;
        b.expirationTime = EXPIRES.getTime();
        b.triageLevel = 2;
        b.hasTriageTime = true;
        b.triageTime = STAMP.getTime();
        b.specialNeeds.add("Oxygen");
        b.contactBuilder.city = "Springfield";
        b.contactBuilder.countryCode = "US";
        b.contactBuilder.postalCode = "62701";
        b.contactBuilder.territoryCode = "IL";
        b.contactBuilder.address = "1 Main St\nApt 2";
        Patient p = b.create();

        Patient back = (Patient) roundTrip(p);
        assertEquals(p, back);
        // specialNeeds is copied into an ArrayList on both sides, so the values compare element by
        // element in iteration order whatever collection type each side holds.
        assertEquals(Arrays.asList(p.firstName, p.lastName, p.parentIdentityCode, p.patientClass, p.birthDate,
                p.expirationTime, p.triageLevel, p.triageTime, new ArrayList<>(p.specialNeeds)),
                Arrays.asList(back.firstName, back.lastName, back.parentIdentityCode, back.patientClass,
                back.birthDate, back.expirationTime, back.triageLevel, back.triageTime, new ArrayList<>(back.specialNeeds)));
        assertTrue(back.hasBirthDate && back.hasExpirationTime);
        assertEquals(Arrays.asList("Springfield", "US", "62701", "IL", "1 Main St\nApt 2"),
                Arrays.asList(back.contact.city, back.contact.countryCode, back.contact.postalCode,
                back.contact.territoryCode, back.contact.address));
    }

    @Test
    public void medicalRoundTrip() throws Exception {
        // Besides plain fields, this covers string collections, a blood type and pressure, and two
        // contacts whose phone numbers map to ints; the contacts are compared only by name and
        // phone numbers.
        Medical.Builder b = new Medical.Builder();
        b.setIdentityCode("P1");
        b.allergies.add("Penicillin");
        b.medications.add("Aspirin");
        b.bloodType = BloodType.AB_POSITIVE;
        b.bloodPressure = new app.entity.BloodPressure(120, 80);
        b.respirations = 16;
        b.restingPulse = 70;
        ContactInfo.Builder contact = new ContactInfo.Builder();
        contact.name = "Jane";
        contact.numbers.put(PhoneNumber.parseDigits("555 123 4567"), 3);
        b.emergencyContacts.add(contact);
        ContactInfo.Builder doctor = new ContactInfo.Builder();
        doctor.name = "Dr Who";
        doctor.numbers.put(PhoneNumber.parseDigits("555 765 4321"), 2);
        b.physician = doctor;
        b.gender = 2;
        b.insuranceCarrier = "Acme Health";
        b.policyNumber = "PN-1";
        b.organDonor = true;
        b.religion = "None";
        b.setDate(EXPIRES);
        b.organization = org("ORG1");
        Medical m = b.create();

        Medical back = (Medical) roundTrip(m);
        assertEquals(m, back);
        // Allergies and medications are compared by size here and by content in the check after
        // this one.
        assertEquals(Arrays.asList(m.allergies.size(), m.medications.size(), m.bloodType, m.bloodPressure,
                m.respirations, m.restingPulse, m.gender, m.insuranceCarrier, m.policyNumber, m.organDonor,
                m.religion, m.getDate(), m.organization),
                Arrays.asList(back.allergies.size(), back.medications.size(), back.bloodType, back.bloodPressure,
                back.respirations, back.restingPulse, back.gender, back.insuranceCarrier, back.policyNumber,
                back.organDonor, back.religion, back.getDate(), back.organization));
        assertTrue(back.allergies.contains("Penicillin") && back.medications.contains("Aspirin"));
        assertEquals(m.emergencyContacts.get(0).name, back.emergencyContacts.get(0).name);
        assertEquals(m.emergencyContacts.get(0).phoneNumbers, back.emergencyContacts.get(0).phoneNumbers);
        assertEquals(m.physician.name, back.physician.name);
        assertEquals(m.physician.phoneNumbers, back.physician.phoneNumbers);
    }

    /** A hand-made v2 tag of the kind byte: '|' ends a variable field, '~' a repeating value. */
    public static byte[] v2Tag(int kind, String... fields) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Six header bytes: "STI", the kind byte, then the version as the ASCII characters "02".
        out.writeBytes(new byte[] {'S', 'T', 'I', (byte) kind, '0', '2'});
        for (String field : fields) {
            // Swaps the readable '|' and '~' for the separator bytes 0x1D and 0x1E; ISO-8859-1
            // turns each char below 256 into exactly one byte, so the control characters come
            // through unchanged.
            out.writeBytes(field.replace('|', (char) 0x1D).replace('~', (char) 0x1E).getBytes(StandardCharsets.ISO_8859_1));
        }
        // 0x04 ends the tag; the malformed test checks that a v2 tag missing it is refused.
        out.write(0x04);
        return out.toByteArray();
    }

    @Test
    public void handMadeV2PatientTagDecodes() throws Exception {
        // Header, then the fields in PatientBuilder.Field order: variable fields end in 0x1D,
        // the two one-character fields have no terminator, the repeating field ends each value in
        // 0x1E, and the tag ends in 0x04.
        byte[] tag = v2Tag(0x50, "0|", "p100|", "3", "Delayed|", "20240501103000|", "John|", "Doe|", "M",
                "Male|", "19800203|", "A|", "1 Main St|", "Springfield|", "il|", "62701|", "|",
                "Oxygen~", "Wheelchair~");

        // The kind byte given to v2Tag must make the decoder return a Patient, or this cast fails.
        Patient p = (Patient) decoder.decode(tag, tag.length);
        // The expected values show how the decoder normalises text: "p100" comes back as "P100",
        // "il" as "IL", and the triage field "3" as the int 3.
        assertEquals(Arrays.asList("P100", 3, "John", "Doe", 1, 1, "Springfield", "IL", "62701", "1 Main St"),
                Arrays.asList(p.identityCode, p.triageLevel, p.firstName, p.lastName, p.gender, p.patientClass,
                p.contact.city, p.contact.territoryCode, p.contact.postalCode, p.contact.address));
        // The dates are expected in UTC: "19800203" becomes midnight UTC of that day, and
        // "20240501103000" becomes 10:30:00 UTC.
        assertEquals(java.time.Instant.parse("1980-02-03T00:00:00Z").toEpochMilli(), p.birthDate);
        assertTrue(p.hasBirthDate);
        // No expiration time comes out of this tag, so its flag must stay false while the birth
        // date flag is set.
        assertFalse(p.hasExpirationTime);
        assertEquals(java.time.Instant.parse("2024-05-01T10:30:00Z").toEpochMilli(), p.triageTime);
        assertTrue(p.specialNeeds.contains("Oxygen") && p.specialNeeds.contains("Wheelchair"));
    }

    @Test
    public void malformedTagsRaiseTagReadException() throws Exception {
        Equipment.Builder b = equipment("E1");
        b.organization = org("ORG1");
        byte[] good = TagSerializer.encode(b.create());

        // Not a tag at all.
        assertThrows(InvalidTagHeaderException.class, () -> decoder.decode(new byte[] {'X', 'Y', 'Z', 0, 1}, 5));
        // A v4 header followed by bytes that are no container.
        byte[] junk = Arrays.copyOf(good, 9);
        // The v4 header stays and bytes 5 to 8 become 0xFF in a 9-byte copy, so the header check
        // passes and the failure must come from the container as InvalidContainerException.
        junk[5] = (byte) 0xFF; junk[6] = (byte) 0xFF; junk[7] = (byte) 0xFF; junk[8] = (byte) 0xFF;
        assertThrows(InvalidContainerException.class, () -> decoder.decode(junk, junk.length));
        // A truncated container.
        assertThrows(TagReadException.class, () -> decoder.decode(good, good.length - 10));
        // A well-formed container whose equipment lacks the tag id it requires.
        b.tagId = Location2.INVALID;
        // The builder is reused with only tagId changed to Location2.INVALID; encode accepts it,
        // so only the decoder's check for the required tag id can raise the exception.
        byte[] noTagId = TagSerializer.encode(b.create());
        assertThrows(TagReadException.class, () -> decoder.decode(noTagId, noTagId.length));
        // A v2 tag without its end byte.
        byte[] v2 = {'S', 'T', 'I', 0x50, '0', '2', '0', 0x1D};
        // Eight bytes: the header, one field and its 0x1D terminator, but no 0x04 end byte.
        assertThrows(TagReadException.class, () -> decoder.decode(v2, v2.length));
    }
}
