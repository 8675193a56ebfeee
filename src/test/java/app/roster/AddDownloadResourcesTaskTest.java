/*
 * Runs AddDownloadResourcesTask against the replacement web service and a fixture database. The
 * signed-in account's team already holds one engine. Searches return a responder of another
 * organization and two engines. The task must store the new organization, person and equipment and
 * put the found resources on the team without adding the known engine twice. It must also ask for
 * a manual sync of the account.
 */
package app.roster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.Context;
import android.os.Looper;

import com.belrivia.stubs.service.ReplacementService;
import com.belrivia.util.providers.AccountMembership;
import com.belrivia.web.client.ClientSession;
import com.belrivia.web.data.ListRequestContent;
import com.belrivia.web.data.ListResourceRequest;
import com.belrivia.web.data.ResourceEquipment;
import com.belrivia.web.data.ResourceResponder;
import com.google.android.gms.internal.mlkit_common.CodeTables;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;

import app.sync.CollectorSyncAdapterTest;
import app.sync.SyncFixture;

/** Resources picked from the service's search results are stored and put on the account's team. */
@RunWith(RobolectricTestRunner.class)
public class AddDownloadResourcesTaskTest {

    @BeforeClass
    public static void startService() {
        // The searches go through ClientSession to this service, so it is started once, before any
        // test in the class runs.
        ReplacementService.start();
    }

    @Test
    public void downloadedResourcesJoinTheTeamWithTheirOrganizations() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SyncFixture db = new SyncFixture(context.getContentResolver());
        // The fixture links the home organization, the account's person, a team named after them
        // and one engine on that team through the account row that membership is built from.
        Account account = CollectorSyncAdapterTest.signIn(context, "jdoe", "alpha-123");
        long fire = db.organization("RFD01", CodeTables.categoryOf("F"), "Riverside Fire Department", 1001L);
        long person = db.insert("people", "organization_id", fire, "identity_code", "R1001", "source_key", 5001L);
        long team = db.insert("teams", "organization_id", fire, "identity_code", "R1001", "name", "Doe");
        long engine = db.insert("equipment", "organization_id", fire, "identity_code", "E3001", "source_key", 6001L);
        // This engine, source key 6001, is a type 2 member before the task runs, and it comes back
        // again in the equipment search.
        db.insert("team_members", "team_id", team, "entity_type", 2, "entity_id", engine);
        AccountMembership membership = db.membership(db.account("jdoe", fire, person, team));

        // What the download screen holds after a search: one responder of another organization,
        // and two engines, one of them already on the team.
        ClientSession session = new ClientSession(context, "TAG");
        // Each cast matches the search instance that was sent: the responder search answers with a
        // ResourceResponderResponse and the equipment search with a ResourceEquipmentResponse.
        ArrayList<ResourceResponder> responders = new ArrayList<>(((ListResourceRequest.ResourceResponderResponse)
                session.sendAndUnwrap(account, ListResourceRequest.createResponderSearchInstance(
                        new ListRequestContent.Builder().setSearchText("Lopez").build()))).getContent());
        ArrayList<ResourceEquipment> equipment = new ArrayList<>(((ListResourceRequest.ResourceEquipmentResponse)
                session.sendAndUnwrap(account, ListResourceRequest.createEquipmentSearchInstance(
                        new ListRequestContent.Builder().setSearchText("Riverside").build()))).getContent());
        assertEquals(1, responders.size());
        assertEquals(2, equipment.size());

        // The task takes the lists as the download screen holds them after the two searches.
        AddDownloadResourcesTask task = new AddDownloadResourcesTask(context, membership, equipment, responders);
        task.execute();
        // get blocks until the background work ends and must yield true. Idling the main looper
        // then runs whatever the task posted there before the database is checked.
        assertTrue(task.get());
        shadowOf(Looper.getMainLooper()).idle();

        // The responder's organization, source key 1002, is created from the search data, which
        // makes two organizations in all.
        String county = db.value("organizations", "organization_id", "source_key = ?", 1002);
        assertEquals("County Medical Services", db.value("organizations", "name", "organization_id = ?", county));
        assertEquals(2, db.count("organizations", null));
        String lopez = db.value("people", "person_id", "source_key = ?", 5003);
        assertEquals("Lopez", db.value("people", "last_name", "person_id = ?", lopez));
        assertEquals(county, db.value("people", "organization_id", "person_id = ?", lopez));
        String boat = db.value("equipment", "equipment_id", "source_key = ?", 6002);
        assertNotNull(db.value("equipment", "in_service_date", "equipment_id = ?", boat));
        // Source key 6001 still has a single row, so the known engine was matched and not inserted
        // again.
        assertEquals(1, db.count("equipment", "source_key = ?", 6001));
        // Three rows in all, of which exactly one is the downloaded responder as type 5 and
        // exactly one the engine that was already a member.
        assertEquals(3, db.count("team_members", "team_id = ?", team));
        assertEquals(1, db.count("team_members", "team_id = ? and entity_type = 5 and entity_id = ?", team, lopez));
        assertEquals(1, db.count("team_members", "team_id = ? and entity_type = 2 and entity_id = ?", team, engine));
        // The task asks for a sync of the account, flagged as manual in the sync extras.
        assertTrue(ShadowContentResolver.getStatus(account, SyncFixture.AUTHORITY).syncExtras
                .getBoolean(android.content.ContentResolver.SYNC_EXTRAS_MANUAL));
    }
}
