/*
 * Drives the app's sync adapter through the same service binding a platform sync manager uses. It
 * then checks what each pass writes to the provider, sends to the replacement service and
 * broadcasts. Each test seeds rows through SyncFixture, runs sync with extras that select the kind
 * of pass, and reads rows back as text. setUp must run before each test: it signs the account in,
 * acquires the provider client that tearDown releases, and registers a receiver that collects
 * begin and end broadcasts into a list the tests read by index. SyncRulesTest reuses the static
 * signIn and sync helpers.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrivia.collector.R;
import com.belrivia.collector.content.CollectorSyncService;
import com.belrivia.stubs.service.ReplacementService;
import com.belrivia.web.client.ClientSessionTest;
import com.google.android.gms.internal.mlkit_common.CodeTables;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Sync passes as the system runs them: the adapter the app's sync service binds, called with the
 * provider client of the manifest's provider, against the replacement service on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectorSyncAdapterTest {

    /**
     * Stored as its two 64-bit halves, because incidents rows keep the UUID in separate msb and
     * lsb columns.
     */
    static final UUID WAREHOUSE_FIRE = UUID.fromString("3f2a8c1e-5b7d-4e29-9a61-0c4d2b7e8f10");

    private Context context;
    /**
     * Reads and writes go through the provider's URIs, the same path the adapter's client uses.
     */
    private SyncFixture db;
    private Account account;
    private ContentProviderClient client;
    /**
     * Filled in arrival order by the receiver from setUp. Tests read index 0 as the begin
     * broadcast and index 1 as the end broadcast. JUnit builds a new instance per test, so each
     * test starts with an empty list.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    /**
     * Row id of the organization seeded in setUp, passed to the fixture's account and row helpers.
     */
    private long fireDepartment;

    @BeforeClass
    public static void startService() {
        // Later calls to start() reach the running service again, to read its state and request
        // count.
        ReplacementService.start();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = new SyncFixture(context.getContentResolver());
        // Signing in first gives the AccountManager a token from the service before any adapter
        // code runs.
        account = signIn(context, "jdoe", "alpha-123");
        // The adapter receives this client as its provider argument, so tearDown must release it.
        client = context.getContentResolver().acquireContentProviderClient(SyncFixture.AUTHORITY);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        };
        // Only the two sync actions reach the list; any other local broadcast is ignored.
        IntentFilter filter = new IntentFilter("com.belrivia.SYNC_BEGIN");
        filter.addAction("com.belrivia.SYNC_END");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        // The organization the add-account flow stores with the account.
        fireDepartment = db.organization("RFD01", CodeTables.categoryOf("F"), "Riverside Fire Department", 1001L);
    }

    @After
    public void tearDown() {
        // Pairs with the acquire in setUp.
        client.release();
    }

    /** The account as the authenticator leaves it: added to AccountManager with the service's token. */
    public static Account signIn(Context context, String user, String password) {
        // The token cache is process-wide; a new test starts without another test's tokens.
        try {
            // The reset throws checked exceptions, which become an AssertionError so the helper
            // keeps a plain signature.
            ClientSessionTest.resetAuthTokenManager();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Account account = new Account(user, SyncFixture.ACCOUNT_TYPE);
        AccountManager manager = AccountManager.get(context);
        // The account is added with its password and no user data bundle.
        manager.addAccountExplicitly(account, password, null);
        // The token stored under type "TAG" is whatever the service issues for these credentials,
        // so the adapter's later requests authenticate as this user.
        manager.setAuthToken(account, "TAG", ReplacementService.start().state().signIn(user, password));
        return account;
    }

    /**
     * What the system's sync manager does: binds the service the manifest declares for
     * android.content.SyncAdapter and runs the adapter it holds on the provider's client.
     */
    static SyncResult sync(Context context, Account account, ContentProviderClient client, Bundle extras) {
        // The bind intent is limited to this package, so only the app's own service can match.
        Intent bind = new Intent("android.content.SyncAdapter").setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA);
        // Exactly one service must answer the SyncAdapter action, and its metadata must point at
        // the syncadapter XML. A manifest change therefore fails here, before any sync runs.
        assertEquals(1, services.size());
        assertEquals(R.xml.syncadapter, services.get(0).serviceInfo.metaData.getInt("android.content.SyncAdapter"));
        // create() runs the service's onCreate, which is where the adapter held in syncAdapter is
        // expected to exist afterwards.
        CollectorSyncService service = Robolectric.buildService(CollectorSyncService.class, bind).create().get();
        // The class the manifest names must be the class built here, or the test would exercise a
        // service the system would never bind.
        assertEquals(services.get(0).serviceInfo.name, service.getClass().getName());
        // A null binder would mean the system could not reach the adapter.
        assertNotNull(service.onBind(bind));
        SyncResult result = new SyncResult();
        // onPerformSync runs on the calling thread, so the whole pass has finished when it
        // returns; errors and stats accumulate in result.
        service.syncAdapter.onPerformSync(account, extras, SyncFixture.AUTHORITY, client, result);
        // Local broadcasts are delivered on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void syncPassRefreshesTheAccountAndPullsTheTeamsDetails() {
        // A team of County Medical Services equipment, stored from a scan: known by identity only.
        long county = db.organization("CMS02", CodeTables.categoryOf("E"), null, null);
        // The team and its equipment are linked to the county organization, which has no name and
        // no source key yet.
        long team = db.insert("teams", "organization_id", county, "identity_code", "T7", "name", "Medics");
        long ambulance = db.insert("equipment", "organization_id", county, "identity_code", "E3003");
        // Entity type 2 is the value the EQUIPMENT descriptor carries in SyncRulesTest, so this
        // row links the ambulance as equipment.
        db.insert("team_members", "team_id", team, "entity_type", 2, "entity_id", ambulance);
        // Not linked to any team, account or incident, so a full pass is expected to delete it.
        long orphan = db.insert("equipment", "organization_id", county, "identity_code", "E9999");
        // The account has a team but no person, so the fixture stores identity_state 0. The pass
        // must raise it to 3.
        long accountId = db.account("jdoe", fireDepartment, null, team);

        // Empty extras request neither an upload nor an incident, so this is the full pass that
        // broadcasts sync type 1.
        SyncResult result = sync(context, account, client, new Bundle());

        assertFalse(result.hasError());
        // The account: its identity from Responder/Me is stored and linked.
        String person = db.value("user_accounts", "person_id", "user_account_id = ?", accountId);
        assertNotNull(person);
        // Worked example: identity_state goes from the fixture's 0 to 3 once the identity is
        // stored and linked.
        assertEquals("3", db.value("user_accounts", "identity_state", "user_account_id = ?", accountId));
        assertEquals("R1001", db.value("people", "identity_code", "person_id = ?", person));
        assertEquals("5001", db.value("people", "source_key", "person_id = ?", person));
        // The identity's personal data: names, birth date and phone numbers.
        assertEquals("Jane", db.value("people", "first_name", "person_id = ?", person));
        assertNotNull(db.value("people", "birth_date", "person_id = ?", person));
        // Exactly one phone row must match the person, class and number, so a duplicate insert
        // would also fail this check.
        assertEquals(1, db.count("phone_numbers", "person_id = ? and class = ? and number = ?", person, 3, "9515550102"));
        // The team's equipment: details, server key and its organization.
        assertEquals("Ford", db.value("equipment", "make", "equipment_id = ?", ambulance));
        assertEquals("E-450", db.value("equipment", "model", "equipment_id = ?", ambulance));
        assertEquals("6003", db.value("equipment", "source_key", "equipment_id = ?", ambulance));
        assertEquals("County Medical Services", db.value("organizations", "name", "organization_id = ?", county));
        assertEquals("1002", db.value("organizations", "source_key", "organization_id = ?", county));
        // A full sync drops what no team, account or incident holds.
        assertEquals(0, db.count("equipment", "equipment_id = ?", orphan));
        // One begin and one end, for this account and sync type 1.
        assertEquals(2, broadcasts.size());
        assertEquals("com.belrivia.SYNC_BEGIN", broadcasts.get(0).getAction());
        assertEquals("com.belrivia.SYNC_END", broadcasts.get(1).getAction());
        assertEquals(1, broadcasts.get(1).getIntExtra("com.belrivia.sync_type", 0));
        assertEquals(account, broadcasts.get(1).getParcelableExtra("com.belrivia.account"));
    }

    /**
     * A pass requested with the upload extra, against an incident, responder and account the
     * service already knows.
     */
    @Test
    public void uploadSyncSendsPendingHistory() {
        // Source key 5001 matches the identity the service returns for this user, so no identity
        // fetch is needed.
        long person = db.insert("people", "organization_id", fireDepartment, "identity_code", "R1001",
                "last_name", "Doe", "first_name", "Jane", "source_key", 5001L);
        // Linking a person makes the fixture store identity_state 3.
        long accountId = db.account("jdoe", fireDepartment, person, null);
        long incident = db.insert("incidents", "user_accounts_id", accountId,
                "incident_uuid_msb", WAREHOUSE_FIRE.getMostSignificantBits(),
                "incident_uuid_lsb", WAREHOUSE_FIRE.getLeastSignificantBits(),
                "started", 1710051300000L, "name", "Warehouse Fire");
        // An active join row puts the person in the incident, which the pending events rely on.
        db.insert("join_history", "user_accounts_id", accountId, "incidents_id", incident, "entity_type", 5,
                "entity_id", person, "timestamp", 1710051300000L, "is_active", 1);
        long now = System.currentTimeMillis();
        // Three pending events (state 0) of types 10, 12 and 11, timed 60 s before, 30 s before
        // and at now. Sorted by timestamp they are the check-in, the location and the check-out.
        long checkIn = db.insert("events", "incidents_id", incident, "event_type", 10, "timestamp", now - 60000,
                "source", 0, "entity_id", person, "entity_type", 5, "state", 0, "state_mod_time", now);
        long location = db.insert("events", "incidents_id", incident, "event_type", 12, "timestamp", now - 30000,
                "source", 0, "entity_id", person, "entity_type", 5, "latitude", "33.9533", "longitude", "-117.3962",
                "state", 0, "state_mod_time", now);
        long checkOut = db.insert("events", "incidents_id", incident, "event_type", 11, "timestamp", now,
                "source", 0, "entity_id", person, "entity_type", 5, "state", 0, "state_mod_time", now);
        // Requests are counted before and after the pass, so the service's earlier traffic does
        // not matter.
        int before = ReplacementService.start().requestCount();

        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, true);
        SyncResult result = sync(context, account, client, extras);

        assertFalse(result.hasError());
        // Each uploaded event moves from state 0 to 1 and gets the service's id for it.
        for (long event : new long[]{checkIn, location, checkOut}) {
            assertEquals("1", db.value("events", "state", "_id = ?", event));
            assertNotNull(db.value("events", "remote_event_id", "_id = ?", event));
        }
        // The service's key for the responder, kept for the account.
        assertEquals("5001", db.value("incident_resource_map", "remote_id",
                "user_account_id = ? and entity_type = 5 and entity_id = ?", accountId, person));
        // User details, then the check-in, the location batch and the check-out: nothing else.
        assertEquals(4, ReplacementService.start().requestCount() - before);
        // Upload passes broadcast sync type 4, unlike 1 for a full pass.
        assertEquals(4, broadcasts.get(1).getIntExtra("com.belrivia.sync_type", 0));
        // The service keeps the check-out: the incident's counts no longer hold the responder.
        assertFalse(sync(context, account, client, CollectorSyncAdapter.createIncidentBundle(incident)).hasError());
        // The incident pass reads the counts back: with the responder checked out,
        // count_responders is 0.
        assertEquals("0", db.value("incidents", "count_responders", "_id = ?", incident));
    }

    /**
     * The team has no source key, so the service first learns it from the uploaded check-in.
     */
    @Test
    public void checkInOfATeamTheServiceDoesNotKnowGetsItsNodeId() {
        long team = db.insert("teams", "organization_id", fireDepartment, "identity_code", "T9", "name", "Rescue Squad");
        // The account is linked to the team, not to a person.
        long accountId = db.account("jdoe", fireDepartment, null, team);
        UUID highway = UUID.fromString("c1d2e3f4-a5b6-4c7d-8e9f-0a1b2c3d4e5f");
        long incident = db.insert("incidents", "user_accounts_id", accountId, "incident_uuid_msb", highway.getMostSignificantBits(),
                "incident_uuid_lsb", highway.getLeastSignificantBits(), "started", 1710265500000L);
        // Entity type 6 marks the team, not a person, as the member joined to the incident.
        db.insert("join_history", "user_accounts_id", accountId, "incidents_id", incident, "entity_type", 6,
                "entity_id", team, "timestamp", 1710266400000L, "is_active", 1);
        // A single pending team check-in is the only data to upload.
        db.insert("events", "incidents_id", incident, "event_type", 10, "timestamp", 1710266400000L, "source", 0,
                "entity_id", team, "entity_type", 6, "state", 0, "state_mod_time", 1710266400000L);
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, true);

        assertFalse(sync(context, account, client, extras).hasError());

        // The node id the service assigns is kept in incident_resource_map for this account and
        // team.
        assertNotNull("no node id for the new team", db.value("incident_resource_map", "remote_id",
                "user_account_id = ? and entity_type = 6 and entity_id = ?", accountId, team));
    }

    /**
     * An incident pass is selected by createIncidentBundle, which carries the incident id and sync
     * type 2.
     */
    @Test
    public void incidentSyncPullsCountsAndTagHistory() {
        long person = db.insert("people", "organization_id", fireDepartment, "identity_code", "R1001",
                "last_name", "Doe", "source_key", 5001L);
        long accountId = db.account("jdoe", fireDepartment, person, null);
        UUID flood = UUID.fromString("a7c9e2d4-1f3b-4c5a-8e6d-9b0f1a2c3d4e");
        long incident = db.insert("incidents", "user_accounts_id", accountId,
                "incident_uuid_msb", flood.getMostSignificantBits(), "incident_uuid_lsb", flood.getLeastSignificantBits(),
                "started", 1706878800000L, "name", "Flood Response");
        db.insert("join_history", "user_accounts_id", accountId, "incidents_id", incident, "entity_type", 5,
                "entity_id", person, "timestamp", 1706878800000L, "is_active", 1);

        // Only this incident is synced; counts and tag history come from the service for its UUID.
        SyncResult result = sync(context, account, client, CollectorSyncAdapter.createIncidentBundle(incident));

        assertFalse(result.hasError());
        // The team went off scene when the incident ended; the responder is still counted.
        assertEquals("0", db.value("incidents", "count_teams", "_id = ?", incident));
        assertEquals("1", db.value("incidents", "count_responders", "_id = ?", incident));
        // The responder's placement in Engine Company 1; the team itself is stored from its history.
        String team = db.value("teams", "team_id", "identity_code = ?", "T5001");
        assertNotNull(team);
        // value() returns the count(_id) projection as text, so exactly one type-0 event must
        // exist for the incident.
        assertEquals("1", db.value("events", "count(_id)", "incidents_id = ? and event_type = 0", incident));
        // The service's event 100002 is mapped back to the local person row id.
        assertEquals(String.valueOf(person), db.value("events", "entity_id", "remote_event_id = ?", 100002));
        // parent_id holds the service's key for the team, not a local row id.
        assertEquals("8501", db.value("events", "parent_id", "remote_event_id = ?", 100002));
        // The stored team gets its own join row in the incident, as entity type 6.
        assertEquals(1, db.count("join_history", "incidents_id = ? and entity_type = 6 and entity_id = ?", incident, team));
        // Incident passes broadcast sync type 2.
        assertEquals(2, broadcasts.get(1).getIntExtra("com.belrivia.sync_type", 0));
    }
}
