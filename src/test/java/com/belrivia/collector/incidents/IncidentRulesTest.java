/*
 * Robolectric tests that drive the incident screens against a ReplacementService started once per
 * class and a fresh IncidentFixture built for each test. Results are read back from the fixture's
 * SyncFixture database, from Robolectric shadows and from the views. Each test builds an activity
 * from an intent and waits through IncidentFixture.await for asynchronous loads. It then acts
 * through menu clicks, view clicks or a refresh listener reached by reflection, and asserts on
 * rows, counts and visible text. Account changes go through the content resolver at
 * SyncFixture.accountUri. Cases with an unreachable service swap the SERVICE_ROOT_PROPERTY system
 * property and restore it in a finally block, so later steps and tests reach the service again.
 */
package com.belrivia.collector.incidents;

import static com.belrivia.collector.incidents.IncidentFixture.await;
import static com.belrivia.collector.incidents.IncidentJobsTest.FLOOD;
import static com.belrivia.collector.incidents.IncidentJobsTest.WAREHOUSE_FIRE;
import static com.belrivia.collector.incidents.IncidentJobsTest.hasText;
import static com.belrivia.collector.incidents.IncidentJobsTest.incidentIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;
import android.os.ParcelUuid;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrivia.collector.ActivityIncident;
import com.belrivia.collector.ActivityIncidentHistory;
import com.belrivia.collector.ActivityRemoteIncident;
import com.belrivia.collector.EventAdapter;
import com.belrivia.collector.JoinAsFragment;
import com.belrivia.collector.R;
import com.belrivia.collector.RemoteIncidentListFragment;
import com.belrivia.stubs.service.ReplacementService;
import com.belrivia.util.providers.Incident;
import com.belrivia.web.WebUtilsKt;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.UUID;

import app.sync.CollectorSyncAdapter;
import app.sync.SyncFixture;

/** The rules the incident jobs rest on: who may join and as what, offline lists, the end of a membership, fallbacks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class IncidentRulesTest {

    /**
     * Taken from Robolectric for each test, and used to build intents, read string resources and
     * reach the content resolver and system services.
     */
    private Application app;
    /**
     * Rebuilt before every test; its db, account, accountId, organizationId and personId are the
     * ids and rows the tests insert against and assert on.
     */
    private IncidentFixture fixture;

    /**
     * Runs once for the whole class, before any setUp, so every test's screens find the
     * replacement service already answering.
     */
    @BeforeClass
    public static void startService() {
        ReplacementService.start();
    }

    /**
     * A new fixture per test keeps rows inserted by one test out of the counts asserted in the
     * next.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        fixture = new IncidentFixture(app);
    }

    /**
     * Builds the intent ActivityRemoteIncident expects: the incident UUID wrapped in a ParcelUuid,
     * its display name, and the fixture's account id. Every test of the remote screen passes its
     * incident through here.
     */
    private Intent remote(UUID uuid, String name) {
        return new Intent(app, ActivityRemoteIncident.class)
                .putExtra("com.belrivia.collector.uuid", new ParcelUuid(uuid))
                .putExtra("com.belrivia.collector.NAME", name)
                .putExtra("com.belrivia.user_account_id", fixture.accountId);
    }

    @Test
    public void aTeamOfSeveralChoosesWhoJoinsAndJoinsAsTheTeam() {
        // The team gets two team_members rows, one with entity_type 5 pointing at the fixture's
        // person and one with entity_type 2 pointing at the equipment row. Setting team_id on the
        // account row ties the signed-in account to that team.
        SyncFixture db = fixture.db;
        long team = db.insert("teams", "organization_id", fixture.organizationId, "identity_code", "T5001",
                "name", "Engine Company 1");
        db.insert("team_members", "team_id", team, "entity_type", 5, "entity_id", fixture.personId);
        long engine = db.insert("equipment", "organization_id", fixture.organizationId, "identity_code", "E3002");
        db.insert("team_members", "team_id", team, "entity_type", 2, "entity_id", engine);
        ContentValues values = new ContentValues();
        values.put("team_id", team);
        app.getContentResolver().update(SyncFixture.accountUri(fixture.accountId), values, null, null);

        // The controller is kept rather than just the activity because the test recreates the
        // activity partway through.
        ActivityController<ActivityRemoteIncident> controller = Robolectric.buildActivity(ActivityRemoteIncident.class,
                remote(WAREHOUSE_FIRE, "Warehouse Fire")).setup().visible();
        ActivityRemoteIncident first = controller.get();
        // The wait treats a negative teamMemberCount as not yet counted, so it goes on only once
        // the details are visible and the member count has been filled in; 2 then matches the two
        // team_members rows.
        await("details not loaded", () -> first.findViewById(R.id.scrolling_parent).getVisibility() == View.VISIBLE
                && first.teamMemberCount >= 0);
        assertEquals(2, first.teamMemberCount);

        // With a team of two, Join does not join at once but opens the dialog tagged
        // dialog_join_as; idling the main looper lets the fragment transaction run before the
        // lookup.
        assertTrue(shadowOf(first).clickMenuItem(R.id.action_join));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("no join-as dialog", first.getSupportFragmentManager().findFragmentByTag("dialog_join_as"));
        // The device turns while the dialog is up: the choice made afterwards still joins.
        controller.recreate();
        // After recreate() the controller holds a new activity instance, and the dialog must be
        // looked up again in that instance's fragment manager, because the FragmentManager
        // restores the fragment there.
        ActivityRemoteIncident screen = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        JoinAsFragment dialog = (JoinAsFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog_join_as");
        assertNotNull("no join-as dialog after turning", dialog);
        await("team not shown", () -> "Engine Company 1".contentEquals(dialog.collectionNameView.getText()));
        // Clicking the team row is the choice of joining as the team; the screen finishing marks
        // that the join went through and the incident screen was started.
        dialog.collectionLayout.performClick();
        await("incident not opened", screen::isFinishing);

        Intent open = shadowOf(screen).getNextStartedActivity();
        // Defaults to -1 when the started intent carries no join id, so a missing extra shows up
        // as failed lookups below.
        long joinId = open.getLongExtra("com.belrivia.collector.join_history_id", -1);
        // The join is recorded with entity_type "6" and the team's id rather than the person's,
        // and exactly one event with event_type 10 is written for that team.
        assertEquals("6", db.value("join_history", "entity_type", "_id = ?", joinId));
        assertEquals(String.valueOf(team), db.value("join_history", "entity_id", "_id = ?", joinId));
        assertEquals(1, db.count("events", "event_type = 10 and entity_type = 6 and entity_id = ?", team));
    }

    @Test
    public void joiningAnotherIncidentEndsTheActiveMembershipAndReusesAKnownIncident() {
        // Leaves the account with an active join to FLOOD; oldJoin is that join_history row's id.
        long oldJoin = fixture.joined(FLOOD, "Flood Response", 1706878800000L, 1706880000000L);
        // A local incidents row for WAREHOUSE_FIRE already exists under the name "Old name", with
        // the UUID stored as its two 64-bit halves in the msb and lsb columns.
        long known = fixture.db.insert("incidents", "user_accounts_id", fixture.accountId,
                "incident_uuid_msb", WAREHOUSE_FIRE.getMostSignificantBits(),
                "incident_uuid_lsb", WAREHOUSE_FIRE.getLeastSignificantBits(), "started", 1L, "name", "Old name");

        ActivityRemoteIncident screen = Robolectric.buildActivity(ActivityRemoteIncident.class,
                remote(WAREHOUSE_FIRE, "Warehouse Fire")).setup().visible().get();
        await("details not loaded", () -> screen.findViewById(R.id.scrolling_parent).getVisibility() == View.VISIBLE
                && screen.teamMemberCount >= 0);
        // No team is set in this test, so the click goes straight to finishing with no join-as
        // dialog step.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_join));
        await("incident not opened", screen::isFinishing);

        SyncFixture db = fixture.db;
        // The earlier join is marked inactive and exactly one join stays active for the account,
        // so joining never leaves two active memberships.
        assertEquals("0", db.value("join_history", "is_active", "_id = ?", oldJoin));
        assertEquals(1, db.count("join_history", "is_active != 0 and user_accounts_id = ?", fixture.accountId));
        // The incident row already there is brought up to date, not doubled.
        assertEquals(1, db.count("incidents", "incident_uuid_msb = ? and incident_uuid_lsb = ?",
                WAREHOUSE_FIRE.getMostSignificantBits(), WAREHOUSE_FIRE.getLeastSignificantBits()));
        // The existing row keeps its id but now carries the new name, and the new active join
        // points at that id.
        assertEquals("Warehouse Fire", db.value("incidents", "name", "_id = ?", known));
        assertEquals(String.valueOf(known), db.value("join_history", "incidents_id", "is_active != 0"));
    }

    @Test
    public void joinIsOfferedOnlyForOngoingIncidentsAndAllowedAccounts() {
        // FLOOD is expected to be over and WAREHOUSE_FIRE still running, so the same screen must
        // hide Join for the first and show it for the second.
        ActivityRemoteIncident ended = Robolectric.buildActivity(ActivityRemoteIncident.class,
                remote(FLOOD, "Flood Response")).setup().visible().get();
        await("details not loaded", () -> ended.findViewById(R.id.scrolling_parent).getVisibility() == View.VISIBLE);
        // The Join item is read from the toolbar's own menu, the menu whose visibility the screen
        // sets.
        Menu menu = ((androidx.appcompat.widget.Toolbar) ended.findViewById(R.id.toolbar_actionbar)).getMenu();
        assertFalse("Join offered for an ended incident", menu.findItem(R.id.action_join).isVisible());

        ActivityRemoteIncident ongoing = Robolectric.buildActivity(ActivityRemoteIncident.class,
                remote(WAREHOUSE_FIRE, "Warehouse Fire")).setup().visible().get();
        await("details not loaded", () -> ongoing.findViewById(R.id.scrolling_parent).getVisibility() == View.VISIBLE);
        assertTrue(((androidx.appcompat.widget.Toolbar) ongoing.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(R.id.action_join).isVisible());

        // An account without the tag feature may not look at server incidents at all.
        ContentValues values = new ContentValues();
        // Clearing feature_tag on the account row is enough for the screen to refuse the incident:
        // the activity is built without visible() and is expected to finish by itself.
        values.put("feature_tag", 0);
        app.getContentResolver().update(SyncFixture.accountUri(fixture.accountId), values, null, null);
        ActivityRemoteIncident denied = Robolectric.buildActivity(ActivityRemoteIncident.class,
                remote(WAREHOUSE_FIRE, "Warehouse Fire")).setup().get();
        await("not closed", denied::isFinishing);
    }

    @Test
    public void anIncidentThatCannotBeDownloadedShowsAMessageAndNoJoin() {
        // One the service does not know.
        ActivityRemoteIncident unknown = Robolectric.buildActivity(ActivityRemoteIncident.class,
                remote(UUID.fromString("00000000-0000-4000-8000-000000000001"), "Gone")).setup().visible().get();
        // The service does not know this UUID, so the details never load; the messages view shows
        // the download-error string and Join stays hidden.
        TextView message = unknown.findViewById(R.id.messages);
        await("no message", () -> message.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.msg_incident_download_error), message.getText().toString());
        assertFalse(((androidx.appcompat.widget.Toolbar) unknown.findViewById(R.id.toolbar_actionbar))
                .getMenu().findItem(R.id.action_join).isVisible());
    }

    @Test
    public void aRefreshMissedOfflineRunsOnReconnect() {
        // ActivityMain is started from the app's launcher intent; the remote incident list is the
        // page at index 2 of its pager.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<com.belrivia.collector.ActivityMain> controller = Robolectric.buildActivity(
                com.belrivia.collector.ActivityMain.class, launch).setup().visible();
        com.belrivia.collector.ActivityMain main = controller.get();
        androidx.viewpager.widget.ViewPager pager = main.findViewById(R.id.pager);
        await("pages were not created", () -> pager.getAdapter() != null);
        pager.setCurrentItem(2);
        RemoteIncidentListFragment tab = IncidentJobsTest.fragment(main, RemoteIncidentListFragment.class);
        // Two incidents listed is the baseline that the offline and reconnect steps are measured
        // against.
        await("not listed", () -> tab.getView() != null
                && ((RecyclerView) tab.getView().findViewById(R.id.incidents)).getAdapter().getItemCount() == 2);

        // The network goes; the user leaves the app and comes back while still offline.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Going offline takes two steps: the active network info is cleared and every registered
        // network callback gets onLost, so code that checks either source sees no network.
        ShadowConnectivityManager shadow = shadowOf(connectivity);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        Network network = connectivity.getActiveNetwork();
        shadow.setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : shadow.getNetworkCallbacks()) callback.onLost(network);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Pausing and resuming stands in for leaving the app and coming back, the moment a refresh
        // would normally run.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The request count read after the resume is the offline baseline; one more second of
        // looper time must not raise it.
        int offline = ReplacementService.start().requestCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("asked the service while offline", offline, ReplacementService.start().requestCount());

        // Back online: the refresh that was missed runs once.
        shadow.setActiveNetworkInfo(online);
        // Reconnecting restores the saved network info and calls onAvailable on the same callbacks
        // with the same Network object.
        for (ConnectivityManager.NetworkCallback callback : shadow.getNetworkCallbacks()) callback.onAvailable(network);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The missed refresh has run when the request count rises above the offline baseline and
        // the spinner has stopped; the list must still hold two items.
        await("missed refresh not replayed", () -> ReplacementService.start().requestCount() > offline
                && !((SwipeRefreshLayout) tab.getView().findViewById(R.id.incidents).getParent()).isRefreshing());
        assertEquals(2, ((RecyclerView) tab.getView().findViewById(R.id.incidents)).getAdapter().getItemCount());
    }

    @Test
    public void aFailedRefreshOffersRetry() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        com.belrivia.collector.ActivityMain main = Robolectric.buildActivity(
                com.belrivia.collector.ActivityMain.class, launch).setup().visible().get();
        androidx.viewpager.widget.ViewPager pager = main.findViewById(R.id.pager);
        await("pages were not created", () -> pager.getAdapter() != null);
        pager.setCurrentItem(2);
        RemoteIncidentListFragment tab = IncidentJobsTest.fragment(main, RemoteIncidentListFragment.class);
        await("not listed", () -> tab.getView() != null
                && ((RecyclerView) tab.getView().findViewById(R.id.incidents)).getAdapter().getItemCount() == 2);
        // The SwipeRefreshLayout is the parent of the incidents RecyclerView; the test keeps both
        // to check the spinner and the item count after the failure.
        RecyclerView incidents = tab.getView().findViewById(R.id.incidents);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) incidents.getParent();

        // Pull to refresh while the service cannot be reached: the list stays, Retry is offered.
        String root = System.getProperty(WebUtilsKt.SERVICE_ROOT_PROPERTY);
        // The service root is pointed at a local address the test expects to fail to connect, so
        // the next fetch fails.
        System.setProperty(WebUtilsKt.SERVICE_ROOT_PROPERTY, "http://127.0.0.1:9/");
        try {
            // The listener is read from SwipeRefreshLayout's private mListener field and called
            // directly, because setRefreshing does not notify it; this is the same call a pull
            // gesture makes.
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
            // Retry is in place once the tab's loadTracker has a snackbar that is shown or queued.
            await("no Retry offered", () -> tab.loadTracker.getSnackbar() != null
                    && tab.loadTracker.getSnackbar().isShownOrQueued());
        } finally {
            // Restored before Retry is clicked, so the retried request reaches the replacement
            // service.
            System.setProperty(WebUtilsKt.SERVICE_ROOT_PROPERTY, root);
        }
        // A failed refresh stops the spinner and keeps the two items already listed.
        assertFalse(refresh.isRefreshing());
        assertEquals(2, incidents.getAdapter().getItemCount());
        com.google.android.material.snackbar.Snackbar snackbar = tab.loadTracker.getSnackbar();
        // The message and action are read from the Material snackbar's own text and action views
        // and compared with the app's string resources.
        TextView text = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(app.getString(R.string.msg_incidents_not_downloaded), text.getText().toString());
        TextView retry = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals(app.getString(R.string.action_retry), retry.getText().toString());

        // The service answers again: Retry asks it once more and the message goes.
        int before = ReplacementService.start().requestCount();
        // The action runs only on the replacement service's request count rising above before and
        // the spinner stopping.
        retry.performClick();
        await("Retry did not ask the service", () -> ReplacementService.start().requestCount() > before
                && !refresh.isRefreshing());
        // The extra second lets the snackbar's dismissal finish before isShownOrQueued is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(snackbar.isShownOrQueued());
        assertEquals(2, incidents.getAdapter().getItemCount());
    }

    @Test
    public void pullingToRefreshAsksForAnExpeditedIncidentSyncAndSpinsWhileItRuns() throws Exception {
        // The two times passed to joined are 1,200,000 ms apart, twenty minutes.
        long joinId = fixture.joined(FLOOD, "Flood Response", 1706878800000L, 1706880000000L);
        ActivityIncident screen = Robolectric.buildActivity(ActivityIncident.class, incidentIntent(joinId))
                .setup().visible().get();
        await("incident not loaded", () -> "Flood Response".contentEquals(screen.getTitle()));
        // The details fragment's root view is the SwipeRefreshLayout itself, so getView() is cast
        // directly.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) IncidentJobsTest.fragment(screen,
                com.belrivia.collector.IncidentDetailsFragment.class).getView();
        // Robolectric counts sync requests per account and authority; the refresh must add exactly
        // one, and its extras must ask for an expedited sync.
        int requests = ShadowContentResolver.getStatus(fixture.account, SyncFixture.AUTHORITY).syncRequests;

        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The extras of that last request are kept and later handed to fixture.sync, so the sync
        // run is the one that was requested.
        android.os.Bundle extras = ShadowContentResolver.getStatus(fixture.account, SyncFixture.AUTHORITY).syncExtras;
        assertEquals("no sync requested", requests + 1, ShadowContentResolver.getStatus(fixture.account, SyncFixture.AUTHORITY).syncRequests);
        assertTrue(extras.getBoolean(android.content.ContentResolver.SYNC_EXTRAS_EXPEDITED));

        // The system starts that sync: the spinner turns until it ends.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app).sendBroadcast(
                CollectorSyncAdapter.createSyncIntent(2, fixture.account, "com.belrivia.SYNC_BEGIN"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(refresh.isRefreshing());
        // Running the sync must finish with no error. Once it ends, the spinner stops and the view
        // tree shows "Responders: 1".
        assertFalse(fixture.sync(extras).hasError());
        await("still spinning", () -> !refresh.isRefreshing());
        assertTrue(hasText(refresh, "Responders: 1"));
    }

    @Test
    public void theIncidentScreenClosesWhenTheAccountMayNoLongerTakePart() {
        long joinId = fixture.joined(FLOOD, "Flood Response", 1706878800000L, 1706880000000L);
        ActivityIncident screen = Robolectric.buildActivity(ActivityIncident.class, incidentIntent(joinId))
                .setup().visible().get();
        await("incident not loaded", () -> "Flood Response".contentEquals(screen.getTitle()));
        assertFalse(screen.isFinishing());

        // A sync finds the account has lost the tag feature.
        ContentValues values = new ContentValues();
        // Nothing else is done after clearing feature_tag through the content resolver; the open
        // screen must notice the change and finish by itself.
        values.put("feature_tag", 0);
        app.getContentResolver().update(SyncFixture.accountUri(fixture.accountId), values, null, null);
        await("screen still open", screen::isFinishing);
    }

    @Test
    public void historyFallsBackToTheDeviceAndNeedsASignedInUser() {
        long joinId = fixture.joined(FLOOD, "Flood Response", 1706878800000L, 1706880000000L);
        SyncFixture db = fixture.db;
        // The local incidents id is read back from the join row, because the event and the
        // parcelled Incident must both point at it.
        long incidentId = Long.parseLong(db.value("join_history", "incidents_id", "_id = ?", joinId));
        // One local event, 60,000 ms after the second join time, whose parent_name is the value
        // the history list is expected to show as the event's name.
        db.insert("events", "incidents_id", incidentId, "event_type", 0, "timestamp", 1706880060000L, "source", 1,
                "entity_id", fixture.personId, "entity_type", 5, "state", 1, "state_mod_time", 1706880060000L,
                "parent_name", "Engine Company 1");
        Incident.IncidentBuilder builder = new Incident.IncidentBuilder();
        builder.setUuid(FLOOD);
        builder.setText("Flood Response");
        // The primary key ties the parcelled Incident to the local incidents row, which is what
        // lets the history screen fall back to the device's events.
        builder.setPrimary(new app.values.OptionalLong(incidentId));
        Intent intent = new Intent(app, ActivityIncidentHistory.class)
                .putExtra("com.belrivia.collector.incident", new Incident(builder));

        // The service cannot be reached: the device's copy is shown, with a note saying so.
        String root = System.getProperty(WebUtilsKt.SERVICE_ROOT_PROPERTY);
        System.setProperty(WebUtilsKt.SERVICE_ROOT_PROPERTY, "http://127.0.0.1:9/");
        try {
            // With the service unreachable the list holds the one local event, and the window
            // shows the note that the history is local.
            ActivityIncidentHistory history = Robolectric.buildActivity(ActivityIncidentHistory.class, intent)
                    .setup().visible().get();
            SwipeRefreshLayout refresh = history.findViewById(R.id.events_layout);
            await("history not loaded", () -> !refresh.isRefreshing());
            EventAdapter adapter = (EventAdapter) ((RecyclerView) history.findViewById(R.id.events)).getAdapter();
            assertEquals(1, adapter.getItemCount());
            assertEquals("Engine Company 1", adapter.events.get(0).name);
            assertTrue(hasText(history.getWindow().getDecorView(),
                    app.getString(R.string.msg_history_result_history_is_local)));
        } finally {
            // Restored in finally so that a failed assertion above does not leave the service root
            // pointing at the unreachable address.
            System.setProperty(WebUtilsKt.SERVICE_ROOT_PROPERTY, root);
        }

        // Nobody signed in: nothing is asked of the service and the user is told.
        ContentValues values = new ContentValues();
        // Clearing is_active on the account row leaves no signed-in user; the same intent must
        // then load nothing and show the no-active-user message.
        values.put("is_active", 0);
        app.getContentResolver().update(SyncFixture.accountUri(fixture.accountId), values, null, null);
        ActivityIncidentHistory nobody = Robolectric.buildActivity(ActivityIncidentHistory.class, intent)
                .setup().visible().get();
        SwipeRefreshLayout refresh = nobody.findViewById(R.id.events_layout);
        await("history not loaded", () -> !refresh.isRefreshing());
        assertEquals(0, ((RecyclerView) nobody.findViewById(R.id.events)).getAdapter().getItemCount());
        assertTrue(hasText(nobody.getWindow().getDecorView(),
                app.getString(R.string.msg_history_result_no_active_user)));
    }
}

