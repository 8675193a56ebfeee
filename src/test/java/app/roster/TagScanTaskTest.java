/*
 * Runs the three TagScanTask kinds against a fixture holding one organization, one person and a
 * team that has that person and is bound to an account. CompanyScanTask takes a responder tag,
 * EntityScanTask an equipment tag and TeamScanTask a team tag. The scan helper installs a
 * listener, runs the task, waits for it and hands back the single result. Tests then check the
 * stored organizations, people, equipment, qualifications and team members, and the sync the scan
 * asked for.
 */
package app.roster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.belrivia.util.providers.AccountMembership;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.entity.BasicTag;
import app.entity.CrewMember;
import app.entity.Equipment;
import app.entity.Organization;
import app.entity.Qualification;
import app.entity.Responder;
import app.sync.SyncFixture;

/** Tag scans as the collection screen starts them, stored into the account's team. */
@RunWith(RobolectricTestRunner.class)
public class TagScanTaskTest {

    private SyncFixture db;
    private Activity activity;
    private long org;
    private long user;
    private long team;
    private long account;
    /**
     * Receives what the listener is given. onError adds null, so a failed scan comes back from
     * scan as a null result.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        db = new SyncFixture(RuntimeEnvironment.getApplication().getContentResolver());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        org = db.organization("CF01", 10, "County Fire", null);
        user = db.insert("people", "organization_id", org, "identity_code", "R1", "last_name", "Doe");
        team = db.insert("teams", "organization_id", org, "identity_code", "R1", "name", "Doe");
        db.insert("team_members", "team_id", team, "entity_type", 5, "entity_id", user);
        // The account's team already holds the account's own person as a type 5 member. The team
        // scan checks that this person also joins the scanned team.
        account = db.account("jdoe", org, user, team);
    }

    /**
     * Returns the builder, not a built organization, because the responder, equipment and team
     * builders take an organization builder.
     */
    private static Organization.OrganizationBuilder org(String code, String name) {
        Organization.OrganizationBuilder b = new Organization.OrganizationBuilder();
        b.resourceCategory = 10;
        b.setCountryCode("US");
        b.setTerritoryCode("CA");
        b.setIdentityCode(code);
        b.name = name;
        return b;
    }

    /**
     * The qualification has four metrics: key 2 with a string, key 1 with a date, key 7 with an
     * int and key 8 with a boolean. The responder scan expects key 2 stored as the certification
     * number and key 1 as the expiration date. Keys 7 and 8 go into qualification_metrics as text.
     */
    private static Responder.ResponderBuilder responder(String code, Organization.OrganizationBuilder org) {
        Responder.ResponderBuilder b = new Responder.ResponderBuilder();
        b.organization = org;
        b.setIdentityCode(code);
        b.firstName = "Ann";
        b.lastName = "Lee";
        b.rank = "Captain";
        b.hasBirthDate = true;
        b.birthDate = 318384000000L;
        Qualification.Builder q = new Qualification.Builder();
        q.code = "EMT";
        q.metrics.add(new Qualification.Metric(2, "C-77"));
        q.metrics.add(new Qualification.Metric(1, new Date(1767225600000L)));
        q.metrics.add(new Qualification.Metric(7, 5));
        q.metrics.add(new Qualification.Metric(8, true));
        b.qualifications.add(q);
        return b;
    }

    private static Equipment.Builder equipment(String code) {
        Equipment.Builder b = new Equipment.Builder();
        b.setIdentityCode(code);
        b.make = "Acme";
        b.model = "X1";
        b.kind = 3;
        return b;
    }

    private <T extends CrewMember> TagScanTask.TagScanResult<T> scan(TagScanTask<T> task) throws Exception {
        // The listener must be set before execute so that the result delivered on the main looper
        // is caught.
        task.listener = new BaseScanTask.ResultListener<TagScanTask.TagScanResult<T>>() {
            @Override
            public void onSuccess(TagScanTask.TagScanResult<T> result) {
                results.add(result);
            }

            @Override
            public void onError(TagScanTask.TagScanResult<T> result) {
                results.add(null);
            }
        };
        task.execute();
        // get waits for the background work, and idle runs the delivery to the listener, so
        // exactly one entry must be there.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        // Removing the entry leaves the list empty for the next scan in the same test. The cast is
        // unchecked.
        return (TagScanTask.TagScanResult<T>) results.remove(0);
    }

    @Test
    public void responderScanAddsTheResponderToTheAccountsTeam() throws Exception {
        AccountMembership membership = db.membership(account);
        // The tag's organization is not in the database, so the scan must create it.
        Responder tag = responder("R77", org("MED9", "Medics")).create();

        TagScanTask.TagScanResult<Responder> result = scan(new TagScanTask.CompanyScanTask(activity, membership, tag));

        assertTrue(result.changed);
        // The new organization is found by its identity code and carries the name from the tag.
        String medics = db.value("organizations", "organization_id", "identity_code = ?", "MED9");
        assertEquals("Medics", db.value("organizations", "name", "organization_id = ?", medics));
        String person = db.value("people", "person_id", "identity_code = ? and organization_id = ?", "R77", medics);
        assertNotNull(person);
        assertEquals("Lee", db.value("people", "last_name", "person_id = ?", person));
        // Dates are stored as epoch milliseconds and come back from db.value as text.
        assertEquals("318384000000", db.value("people", "birth_date", "person_id = ?", person));
        // The scanned responder joins the account's team as a plain member, with is_leader 0.
        assertEquals(1, db.count("team_members", "team_id = ? and entity_type = 5 and entity_id = ? and is_leader = 0", team, person));
        String qualification = db.value("qualifications", "qualification_id", "entity_type = 5 and entity_id = ?", person);
        assertEquals("C-77", db.value("qualifications", "certification_number", "qualification_id = ?", qualification));
        assertEquals("1767225600000", db.value("qualifications", "expiration_date", "qualification_id = ?", qualification));
        assertEquals("5", db.value("qualification_metrics", "value", "qualification_id = ? and key = 7", qualification));
        assertEquals("true", db.value("qualification_metrics", "value", "qualification_id = ? and key = 8", qualification));
        // A full member account asks for a sync of the scanned responder.
        Bundle extras = ShadowContentResolver.getStatus(membership.account, SyncFixture.AUTHORITY).syncExtras;
        // The sync extras name the scanned responder by entity type 5 and its newly stored person
        // id.
        assertEquals(5, extras.getInt("entity_type"));
        assertEquals(Long.parseLong(person), extras.getLong("entity_id"));
    }

    @Test
    public void rescanningAKnownMemberStoresNothingNew() throws Exception {
        AccountMembership membership = db.membership(account);
        // The tag's organization has the fixture's identity code, so the scan must match it rather
        // than add another.
        Equipment tag = equipmentIn("E5", org("CF01", "County Fire"));

        scan(new TagScanTask.EntityScanTask(activity, membership, tag));
        TagScanTask.TagScanResult<Equipment> again = scan(new TagScanTask.EntityScanTask(activity, membership, tag));

        // The second scan still reports changed. The counts that follow show that nothing was
        // duplicated: one organization, one equipment row and one team membership.
        assertTrue(again.changed);
        assertEquals(1, db.count("organizations", "identity_code = ?", "CF01"));
        String engine = db.value("equipment", "equipment_id", "identity_code = ? and organization_id = ?", "E5", org);
        assertEquals(1, db.count("equipment", "identity_code = ?", "E5"));
        assertEquals(1, db.count("team_members", "team_id = ? and entity_type = 2 and entity_id = ?", team, engine));
    }

    private static Equipment equipmentIn(String code, Organization.OrganizationBuilder org) {
        Equipment.Builder b = equipment(code);
        b.organization = org;
        return b.create();
    }

    @Test
    public void teamScanReplacesTheMembersAndMakesItTheAccountsTeam() throws Exception {
        // The existing team T9 holds one equipment that the tag lists and one that it does not.
        long crew = db.insert("teams", "organization_id", org, "identity_code", "T9", "name", "Old name");
        long gone = db.insert("equipment", "organization_id", org, "identity_code", "E-OLD");
        long kept = db.insert("equipment", "organization_id", org, "identity_code", "E-KEPT");
        db.insert("team_members", "team_id", crew, "entity_type", 2, "entity_id", gone);
        db.insert("team_members", "team_id", crew, "entity_type", 2, "entity_id", kept);
        BasicTag.CompanyBuilder b = new BasicTag.CompanyBuilder();
        b.organization = org("CF01", "County Fire");
        b.setIdentityCode("T9");
        b.name = "Alpha";
        b.members.add(equipment("E-KEPT"));
        // This member has no organization of its own. The lookup below finds it under the fixture
        // organization, which shares the tag's identity code.
        b.members.add(responder("R88", null));
        BasicTag tag = b.create();

        TagScanTask.TagScanResult<BasicTag> result =
                scan(new TagScanTask.TeamScanTask(activity, db.membership(account), tag));

        assertTrue(result.changed);
        // The scanned team replaces the team set in setUp as the account's team.
        assertEquals(String.valueOf(crew), db.value("user_accounts", "team_id", "user_account_id = ?", account));
        // Three members remain: the kept equipment, the newcomer and the account's own responder,
        // while E-OLD is dropped.
        assertEquals(3, db.count("team_members", "team_id = ?", crew));
        assertEquals(1, db.count("team_members", "team_id = ? and entity_type = 2 and entity_id = ?", crew, kept));
        assertEquals(0, db.count("team_members", "team_id = ? and entity_id = ? and entity_type = 2", crew, gone));
        String newcomer = db.value("people", "person_id", "identity_code = ? and organization_id = ?", "R88", org);
        assertEquals(1, db.count("team_members", "team_id = ? and entity_type = 5 and entity_id = ?", crew, newcomer));
        // The account's own responder joins the scanned team.
        assertEquals(1, db.count("team_members", "team_id = ? and entity_type = 5 and entity_id = ?", crew, user));
        // Unlike the responder scan, this scan sets no entity_id in the account's sync extras.
        assertNull(ShadowContentResolver.getStatus(db.membership(account).account, SyncFixture.AUTHORITY).syncExtras
                .get("entity_id"));
    }
}
