/*
 * Drives the roster AsyncTasks against a fixture content provider that holds one organization, one
 * responder person and an account bound to them with no team. CreateCollectionTask either reuses
 * an existing team or builds and refreshes a working team from the responder. DeleteMembersTask
 * removes the given members from one team. TagCreatorTask reads a team with its members, phone
 * numbers and qualifications and encodes it into tag bytes, which TagDecoder must decode back.
 * Each task goes through run, which waits for the background result and then drains the main
 * looper.
 */
package app.roster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.belrivia.util.AlternateIDType;
import com.belrivia.util.EntityType;
import com.belrivia.util.providers.AccountMembership;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.entity.BasicTag;
import app.entity.CrewMember;
import app.entity.DecodedTag;
import app.entity.Equipment;
import app.entity.Responder;
import app.sync.SyncFixture;
import app.values.EntityDescriptor;
import decoder.TagDecoder;

/**
 * The roster tasks as the collection screens start them: the working team made from the account's
 * responder, member removal, and tag creation from stored rows.
 */
@RunWith(RobolectricTestRunner.class)
public class RosterTasksTest {

    private SyncFixture db;
    private long org;
    private long person;
    private long account;

    @Before
    public void setUp() {
        // Each test gets a fresh fixture. The long fields are row ids that the tests pass as
        // selection arguments.
        db = new SyncFixture(RuntimeEnvironment.getApplication().getContentResolver());
        org = db.organization("RFD01", 10, "Riverside Fire", 1001L);
        person = db.insert("people", "organization_id", org, "identity_code", "R1001", "first_name", "Jane",
                "last_name", "Doe", "rank", "CPT", "birth_date", 455760000000L);
        // The account points to the organization and the person but has no team, so the create
        // tasks must find a team or make one.
        account = db.account("jdoe", org, person, null);
    }

    /**
     * get blocks until the background result is ready, and idle then runs what AsyncTask posts to
     * the main looper, such as onPostExecute. Database checks after run therefore see the finished
     * task.
     */
    private static <R> R run(android.os.AsyncTask<?, ?, R> task) throws Exception {
        R result = task.get();
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void createCollectionMakesTheWorkingTeamWithTheResponder() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AccountMembership membership = db.membership(account);

        // With the flag true the task makes the working team and sets it as the account's team.
        // The team takes the responder's last name as its name and the responder's identity code,
        // and it holds the responder as a type 5 member.
        EntityDescriptor team = run(new CreateCollectionTask(activity, true).execute(membership));

        assertSame(EntityType.TEAM, team.type);
        assertEquals("Doe", db.value("teams", "name", "team_id = ?", team.entityId));
        assertEquals("R1001", db.value("teams", "identity_code", "team_id = ?", team.entityId));
        // db.value returns text, so the long team id is compared as a string.
        assertEquals(String.valueOf(team.entityId), db.value("user_accounts", "team_id", "user_account_id = ?", account));
        assertEquals(1, db.count("team_members", "team_id = ? and entity_type = 5 and entity_id = ?", team.entityId, person));
    }

    @Test
    public void workingTeamRefreshKeepsOnlyTheResponder() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        long team = db.insert("teams", "organization_id", org, "identity_code", "R1001", "name", "Old");
        long equipment = db.insert("equipment", "organization_id", org, "identity_code", "E3001");
        db.insert("team_members", "team_id", team, "entity_type", 5, "entity_id", person);
        db.insert("team_members", "team_id", team, "entity_type", 2, "entity_id", equipment);

        // Not the working team: the existing team is reused as it is.
        EntityDescriptor kept = run(new CreateCollectionTask(activity, false).execute(db.membership(account)));
        // With the flag false the existing team is returned unchanged: same id, its old name and
        // both members.
        assertEquals(team, kept.entityId);
        assertEquals(2, db.count("team_members", "team_id = ?", team));
        assertEquals("Old", db.value("teams", "name", "team_id = ?", team));

        // With the flag true the same team is refreshed rather than replaced. The id stays, the
        // name is reset to the responder's last name, and every member except the responder is
        // removed.
        EntityDescriptor refreshed = run(new CreateCollectionTask(activity, true).execute(db.membership(account)));
        assertEquals(team, refreshed.entityId);
        assertEquals("Doe", db.value("teams", "name", "team_id = ?", team));
        assertEquals(1, db.count("team_members", "team_id = ?", team));
        assertEquals(1, db.count("team_members", "team_id = ? and entity_type = 5 and entity_id = ?", team, person));
    }

    @Test
    public void deleteMembersRemovesOnlyTheGivenMembersOfThatTeam() throws Exception {
        long team = db.insert("teams", "organization_id", org, "identity_code", "T1", "name", "One");
        long other = db.insert("teams", "organization_id", org, "identity_code", "T2", "name", "Two");
        long equipment = db.insert("equipment", "organization_id", org, "identity_code", "E3001");
        db.insert("team_members", "team_id", team, "entity_type", 5, "entity_id", person);
        db.insert("team_members", "team_id", team, "entity_type", 2, "entity_id", equipment);
        db.insert("team_members", "team_id", other, "entity_type", 2, "entity_id", equipment);

        // The team comes first, then the members to remove; only the equipment is given here.
        Boolean done = run(new DeleteMembersTask(RuntimeEnvironment.getApplication(),
                new EntityDescriptor(EntityType.TEAM, team),
                new EntityDescriptor(EntityType.EQUIPMENT, equipment)).execute());

        assertTrue(done);
        assertEquals(1, db.count("team_members", "team_id = ?", team));
        assertEquals(1, db.count("team_members", "team_id = ? and entity_type = 5", team));
        // The same equipment stays on the other team, so the deletion is limited to the given
        // team.
        assertEquals(1, db.count("team_members", "team_id = ?", other));
    }

    @Test
    public void tagCreatorEncodesATeamWithItsMembersAndStoredDates() throws Exception {
        // The team has a designation and type. Its members are an engine with an in-service date
        // but no manufacture date, and the responder, who has a phone, a qualification and the
        // leader flag.
        long team = db.insert("teams", "organization_id", org, "identity_code", "T5001", "name", "Engine 1",
                "designation", "E1", "nims_type", 1, "sub_kind", "");
        long equipment = db.insert("equipment", "organization_id", org, "identity_code", "E3001", "make", "Pierce",
                "model", "Enforcer", "description", "Engine", "nims_kind", 2, "in_service_date", 1472688000000L);
        // A phone row of class "3" comes back as the CELLPHONE alternate id on the decoded
        // responder.
        db.insert("phone_numbers", "person_id", person, "class", "3", "number", "9515550102");
        db.insert("qualifications", "entity_type", 5, "entity_id", person, "code", "FF2",
                "certification_number", "C-77", "expiration_date", 1767225600000L);
        // is_leader 1 comes back as isSupervisor on the decoded responder.
        db.insert("team_members", "team_id", team, "entity_type", 5, "entity_id", person, "is_leader", 1);
        db.insert("team_members", "team_id", team, "entity_type", 2, "entity_id", equipment);

        TagCreatorTask.TagCreatorResult result = run(new TagCreatorTask(RuntimeEnvironment.getApplication())
                .execute(new EntityDescriptor(EntityType.TEAM, team)));

        assertTrue(result.hasTag);
        byte[] bytes = result.tagData.data;
        // The bytes are decoded by a new TagDecoder, so the checks cover the full encode and
        // decode round trip and not just the task's in-memory tag.
        DecodedTag decoded = new TagDecoder().decode(bytes, bytes.length);
        BasicTag group = (BasicTag) decoded;
        assertEquals("Engine 1", group.name);
        assertEquals("T5001", group.identityCode);
        assertEquals(2, group.members.size());
        Responder responder = null;
        Equipment engine = null;
        // The member order is not asserted, so members are told apart by their class.
        for (CrewMember member : group.members) {
            if (member instanceof Responder) responder = (Responder) member;
            else engine = (Equipment) member;
        }
        assertNotNull(responder);
        assertEquals("R1001", responder.identityCode);
        assertEquals("Doe", responder.lastName);
        assertTrue(responder.hasBirthDate);
        assertEquals(455760000000L, responder.birthDate);
        assertTrue(responder.isSupervisor);
        assertEquals("9515550102", responder.alternateIds.get(AlternateIDType.CELLPHONE));
        assertEquals(1, responder.qualifications.size());
        assertEquals("Riverside Fire", responder.organization.name);
        assertNotNull(engine);
        assertEquals("Pierce", engine.make);
        assertTrue(engine.hasDateInService);
        assertEquals(1472688000000L, engine.dateInService);
        // No manufacture date was stored, so that flag stays false while the in-service date is
        // carried with its value.
        assertFalse(engine.hasDateOfManufacture);
    }

    @Test
    public void tagCreatorReportsAMissingRowAsATagResultWithoutATag() throws Exception {
        // No responder row has id 999.
        TagCreatorTask.TagCreatorResult none = run(new TagCreatorTask(RuntimeEnvironment.getApplication())
                .execute(new EntityDescriptor(EntityType.RESPONDER, 999)));
        // A missing row still gives hasTag true, with a null tag and empty tag data, so callers
        // must check the tag or the data length and not hasTag alone.
        assertTrue(none.hasTag);
        assertNull(none.tag);
        assertEquals(0, none.tagData.data.length);
    }
}
