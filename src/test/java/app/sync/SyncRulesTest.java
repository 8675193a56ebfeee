/*
 * Checks the rules a sync pass keeps at its edges: extras that select or limit the pass, authority
 * and account checks, the guest and no-tag-feature paths, and failure counting on rejected
 * uploads. Each test seeds rows through SyncFixture and signs in through CollectorSyncAdapterTest
 * before running its shared sync helper. Assertions read rows back, compare the replacement
 * service's request count before and after, or inspect the extras the shadowed ContentResolver
 * records from requestSync. Tests that request a sync read those recorded extras back and pass
 * them to sync themselves.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.PeriodicSync;
import android.content.SyncResult;
import android.os.Bundle;

import com.belrivia.stubs.service.ReplacementService;
import com.belrivia.util.EntityType;
import com.google.android.gms.internal.mlkit_common.CodeTables;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;
import java.util.UUID;

import app.values.EntityDescriptor;

/** The rules a sync pass rests on: extras, account state, and what a failed upload leaves behind. */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {

    private Context context;
    private SyncFixture db;
    private Account account;
    private ContentProviderClient client;
    private long fireDepartment;

    @BeforeClass
    public static void startService() {
        ReplacementService.start();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = new SyncFixture(context.getContentResolver());
        // The same sign-in as the other test class, with a fresh token cache per test.
        account = CollectorSyncAdapterTest.signIn(context, "jdoe", "alpha-123");
        client = context.getContentResolver().acquireContentProviderClient(SyncFixture.AUTHORITY);
        fireDepartment = db.organization("RFD01", CodeTables.categoryOf("F"), "Riverside Fire Department", 1001L);
    }

    @After
    public void tearDown() {
        client.release();
    }

    /**
     * Always syncs the account from setUp; the guest test calls the shared helper directly
     * instead.
     */
    private SyncResult sync(Bundle extras) {
        return CollectorSyncAdapterTest.sync(context, account, client, extras);
    }

    /**
     * Running total kept by the service; tests compare before and after values.
     */
    private static int requests() {
        return ReplacementService.start().requestCount();
    }

    @Test
    public void initializeMakesTheAccountSyncableEveryHalfHourWithoutSyncing() {
        // The account has no person, so any identity refresh would show up as a person_id.
        db.account("jdoe", fireDepartment, null, null);
        int before = requests();
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_INITIALIZE, true);

        // The result is not checked; only the side effects on sync settings and requests matter.
        sync(extras);

        assertEquals(1, ContentResolver.getIsSyncable(account, SyncFixture.AUTHORITY));
        assertTrue(ContentResolver.getSyncAutomatically(account, SyncFixture.AUTHORITY));
        List<PeriodicSync> periodic = ContentResolver.getPeriodicSyncs(account, SyncFixture.AUTHORITY);
        assertEquals(1, periodic.size());
        assertEquals(1800L, periodic.get(0).period);
        // An unchanged request count shows the initialize pass made no service call.
        assertEquals(before, requests());
        // person_id stays NULL because no refresh ran.
        assertNull(db.value("user_accounts", "person_id", "account_name = ?", "jdoe"));
    }

    @Test
    public void requestHelpersCarryTheEntityOrTheIncident() {
        CollectorSyncAdapter.requestSync(account, new EntityDescriptor(EntityType.EQUIPMENT, 42));
        // The shadow keeps the extras of the latest request for this account and authority.
        Bundle extras = ShadowContentResolver.getStatus(account, SyncFixture.AUTHORITY).syncExtras;
        assertTrue(extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL));
        // The EQUIPMENT descriptor goes out as the int 2 under entity_type, with the id as a long.
        assertEquals(2, extras.getInt("entity_type"));
        assertEquals(42L, extras.getLong("entity_id"));

        // A null descriptor requests a sync with no entity extras.
        CollectorSyncAdapter.requestSync(account, null);
        extras = ShadowContentResolver.getStatus(account, SyncFixture.AUTHORITY).syncExtras;
        assertFalse(extras.containsKey("entity_id"));

        // The incident id is stored as a long, next to sync type 2.
        Bundle incident = CollectorSyncAdapter.createIncidentBundle(7);
        assertEquals(2, incident.getInt("com.belrivia.sync_type"));
        assertEquals(7L, incident.getLong("incident_id"));
        // A negative incident id is rejected when the bundle is built.
        assertThrows(IllegalArgumentException.class, () -> CollectorSyncAdapter.createIncidentBundle(-1));
    }

    @Test
    public void otherAuthoritiesAndUnknownAccountsSyncNothing() {
        int before = requests();
        SyncResult other = new SyncResult();
        // The adapter is built directly here because the authority differs from the manifest's. A
        // foreign authority returns without error, and the check at 459 shows it also made no
        // request.
        new CollectorSyncAdapter(context).onPerformSync(account, new Bundle(), "com.example.other", client, other);
        assertFalse(other.hasError());

        // No user_accounts row for the account: a database error, and no request.
        SyncResult missing = sync(new Bundle());
        // No fixture account was inserted, so the pass ends with databaseError set.
        assertTrue(missing.databaseError);
        assertEquals(before, requests());
    }

    @Test
    public void accountWithoutTheTagFeatureIsRefreshedButNothingElseRuns() {
        long accountId = db.account("jdoe", fireDepartment, null, null);
        // Clearing feature_tag through the account URI switches off everything after the account
        // refresh.
        context.getContentResolver().update(SyncFixture.accountUri(accountId), values("feature_tag", 0), null, null);
        // Arbitrary UUID halves and start time; this incident is never sent to the service.
        long incident = db.insert("incidents", "user_accounts_id", accountId, "incident_uuid_msb", 1L,
                "incident_uuid_lsb", 2L, "started", 1L);
        // Zero failures gives state 0, a pending event an upload would normally send.
        long event = pendingCheckIn(incident, 0);

        SyncResult result = sync(new Bundle());

        assertFalse(result.hasError());
        // The refresh still ran: identity_state moves from 0 to 3.
        assertEquals("3", db.value("user_accounts", "identity_state", "user_account_id = ?", accountId));
        // The event is still pending, so no upload ran.
        assertEquals("0", db.value("events", "state", "_id = ?", event));
    }

    @Test
    public void guestAccountBecomesUserTypeTwoWithoutAnIdentityAndStopsThere() {
        // A second account with its own token; the fixture account below is the guest's, not the
        // one from setUp.
        Account guest = CollectorSyncAdapterTest.signIn(context, "guest", "guest-789");
        // The organization is stored, the account not yet linked to it.
        long guests = db.insert("organizations", "identity_code", "GUESTS", "resource_category", CodeTables.categoryOf("G"),
                "territory", "ZZ", "country", "ZZ", "name", "Guests");
        // No organization, person or team, so identity_state starts at 0.
        long accountId = db.account("guest", null, null, null);
        int before = requests();

        SyncResult result = CollectorSyncAdapterTest.sync(context, guest, client, new Bundle());

        assertFalse(result.hasError());
        // The guest pass sets user_type and identity_state to 2 and links the account to the
        // stored organization.
        assertEquals("2", db.value("user_accounts", "user_type", "user_account_id = ?", accountId));
        assertEquals("2", db.value("user_accounts", "identity_state", "user_account_id = ?", accountId));
        assertEquals(String.valueOf(guests), db.value("user_accounts", "organization_id", "user_account_id = ?", accountId));
        assertEquals("1090", db.value("organizations", "source_key", "organization_id = ?", guests));
        // Only the user details: a guest has no identity to fetch and no team to pull.
        assertEquals(before + 1, requests());
    }

    @Test
    public void syncRequestedForOneEntityPullsOnlyThatEntity() {
        // Both pieces of equipment already have source keys, so each can be pulled by its own key.
        long team = db.insert("teams", "organization_id", fireDepartment, "identity_code", "T1", "name", "One");
        long engine = db.insert("equipment", "organization_id", fireDepartment, "identity_code", "E3001", "source_key", 6001L);
        long boat = db.insert("equipment", "organization_id", fireDepartment, "identity_code", "E3002", "source_key", 6002L);
        db.insert("team_members", "team_id", team, "entity_type", 2, "entity_id", engine);
        db.insert("team_members", "team_id", team, "entity_type", 2, "entity_id", boat);
        // The account's team holds both, so a full pass would refresh both.
        db.account("jdoe", fireDepartment, null, team);
        // What a scan of the boat asks for; the system hands these extras to the adapter.
        CollectorSyncAdapter.requestSync(account, new EntityDescriptor(EntityType.EQUIPMENT, boat));

        // Passing the recorded extras stands in for the system delivering the requested sync.
        SyncResult result = sync(ShadowContentResolver.getStatus(account, SyncFixture.AUTHORITY).syncExtras);

        assertFalse(result.hasError());
        // The boat is filled in from the service.
        assertEquals("Zodiac", db.value("equipment", "make", "equipment_id = ?", boat));
        // The engine keeps its NULL make: only the requested entity was pulled.
        assertNull(db.value("equipment", "make", "equipment_id = ?", engine));
    }

    @Test
    public void storedQualificationsAllReplacedByTheServiceLeaveTheNewOnes() {
        long team = db.insert("teams", "organization_id", fireDepartment, "identity_code", "T1", "name", "One");
        // Source key 5002 lets the responder be pulled by key.
        long mark = db.insert("people", "organization_id", fireDepartment, "identity_code", "R1002", "source_key", 5002L);
        db.insert("team_members", "team_id", team, "entity_type", 5, "entity_id", mark);
        // A stored qualification the service no longer returns.
        db.insert("qualifications", "entity_id", mark, "entity_type", 5, "code", "OLD", "description", "Retired");
        db.account("jdoe", fireDepartment, null, team);
        CollectorSyncAdapter.requestSync(account, new EntityDescriptor(EntityType.RESPONDER, mark));

        assertFalse(sync(ShadowContentResolver.getStatus(account, SyncFixture.AUTHORITY).syncExtras).hasError());

        // Exactly one row remains: OLD was removed and the service's FF1 stored.
        assertEquals(1, db.count("qualifications", "entity_id = ? and entity_type = 5", mark));
        assertEquals("FF1", db.value("qualifications", "code", "entity_id = ?", mark));
    }

    @Test
    public void membersOfAnOrganizationKnownByItsKeyAreRefreshedOnEveryPass() {
        long team = db.insert("teams", "organization_id", fireDepartment, "identity_code", "T1", "name", "One");
        long engine = db.insert("equipment", "organization_id", fireDepartment, "identity_code", "E3001");
        long boat = db.insert("equipment", "organization_id", fireDepartment, "identity_code", "E3002");
        long mark = db.insert("people", "organization_id", fireDepartment, "identity_code", "R1002");
        // Each pair is an entity type and a row id; the type is cast to int so it is stored as an
        // Integer, as in the other inserts.
        for (long[] member : new long[][]{{2, engine}, {2, boat}, {5, mark}}) {
            db.insert("team_members", "team_id", team, "entity_type", (int) member[0], "entity_id", member[1]);
        }
        // None of the members has a source key yet.
        db.account("jdoe", fireDepartment, null, team);

        // The first pass asks by identity within the organization's key, the second by the members' own keys.
        for (int pass = 0; pass < 2; pass++) assertFalse(sync(new Bundle()).hasError());

        // Filled only if the two passes reached every member, first by identity and then by key.
        assertEquals("Enforcer", db.value("equipment", "model", "equipment_id = ?", engine));
        assertEquals("Zodiac", db.value("equipment", "make", "equipment_id = ?", boat));
        assertEquals("Mark", db.value("people", "first_name", "person_id = ?", mark));
        // The key learned on the first pass is kept for the second.
        assertEquals("5002", db.value("people", "source_key", "person_id = ?", mark));
    }

    @Test
    public void rejectedUploadIsRetriedUntilTheFifthFailure() {
        long person = db.insert("people", "organization_id", fireDepartment, "identity_code", "R1001", "source_key", 5001L);
        long accountId = db.account("jdoe", fireDepartment, person, null);
        // An incident the service does not know.
        UUID unknown = UUID.randomUUID();
        // A random UUID, so the service rejects every upload for this incident.
        long incident = db.insert("incidents", "user_accounts_id", accountId,
                "incident_uuid_msb", unknown.getMostSignificantBits(),
                "incident_uuid_lsb", unknown.getLeastSignificantBits(), "started", 1L);
        db.insert("join_history", "user_accounts_id", accountId, "incidents_id", incident, "entity_type", 5,
                "entity_id", person, "timestamp", 1L, "is_active", 1);
        // One event with no failures (state 0) and one with four failures, which pendingCheckIn
        // stores as state 2.
        long fresh = pendingCheckIn(incident, 0);
        long tired = pendingCheckIn(incident, 4);
        Bundle upload = new Bundle();
        upload.putBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, true);

        SyncResult result = sync(upload);

        // Both events were sent and both rejected, one I/O exception each.
        assertEquals(2, result.stats.numIoExceptions);
        // The fresh event: failures go from 0 to 1 and the state becomes 2, to be retried.
        assertEquals("2", db.value("events", "state", "_id = ?", fresh));
        assertEquals("1", db.value("events", "failures", "_id = ?", fresh));
        // The tired event: failures go from 4 to 5, which moves it to state 3, and it is no longer
        // sent.
        assertEquals("3", db.value("events", "state", "_id = ?", tired));
        assertEquals("5", db.value("events", "failures", "_id = ?", tired));

        // A failed event is sent again on the next pass; a retired one is not.
        result = sync(upload);
        // One exception: only the event in state 2 was sent again.
        assertEquals(1, result.stats.numIoExceptions);
        // The fresh event's failures rise to 2; the retired event stays at 5.
        assertEquals("2", db.value("events", "failures", "_id = ?", fresh));
        assertEquals("5", db.value("events", "failures", "_id = ?", tired));
    }

    /**
     * Pending check-in for the person with identity code R1001, or entity id 1 when no such row
     * exists. The state is 0 for a new event and 2 once it has failures; both timestamps are now.
     */
    private long pendingCheckIn(long incident, int failures) {
        long now = System.currentTimeMillis();
        String person = db.value("people", "person_id", "identity_code = ?", "R1001");
        return db.insert("events", "incidents_id", incident, "event_type", 10, "timestamp", now, "source", 0,
                "entity_id", person == null ? 1L : Long.parseLong(person), "entity_type", 5, "failures", failures,
                "state", failures == 0 ? 0 : 2, "state_mod_time", now);
    }

    /**
     * Single-column values for provider updates.
     */
    private static android.content.ContentValues values(String key, int value) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(key, value);
        return values;
    }
}
