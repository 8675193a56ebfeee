/*
 * Drives the incident screens under Robolectric at a fixed phone-sized configuration, with the
 * replacement service started once per class and a fresh IncidentFixture per test. Each test
 * launches an activity the way the app would, waits with await for background loads that post back
 * to the main looper, then checks the views shown, the intents started and the rows stored through
 * SyncFixture. Some tests chain steps: a join writes rows, an upload sync sends them, and the
 * history screen reads them back from the service. Static helpers search view trees for text, find
 * fragments by type and build the launch intents.
 */
package com.belrivia.collector.incidents;

import static com.belrivia.collector.incidents.IncidentFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.content.ContentResolver;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.belrivia.collector.ActivityIncident;
import com.belrivia.collector.ActivityIncidentHistory;
import com.belrivia.collector.ActivityMain;
import com.belrivia.collector.EventAdapter;
import com.belrivia.collector.IncidentListFragment;
import com.belrivia.util.providers.Incident;
import com.belrivia.collector.IncidentActivityFragment;
import com.belrivia.collector.IncidentDetailsFragment;
import com.belrivia.collector.ActivityRemoteIncident;
import com.belrivia.collector.R;
import com.belrivia.stubs.service.ReplacementService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.UUID;

import app.sync.SyncFixture;
import app.values.DateUtil;

/** The incident jobs as the user reaches them from the launcher, against the replacement service. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class IncidentJobsTest {

    /**
     * An incident the service lists as ongoing; the tests open it from the server incident tab and
     * from the remote screen.
     */
    static final UUID WAREHOUSE_FIRE = UUID.fromString("3f2a8c1e-5b7d-4e29-9a61-0c4d2b7e8f10");

    /**
     * The incident that the service's history holds the signed-in user in; joined() also writes it
     * locally for the incident screen tests.
     */
    static final UUID FLOOD = UUID.fromString("a7c9e2d4-1f3b-4c5a-8e6d-9b0f1a2c3d4e");

    private Application app;
    private IncidentFixture fixture;

    @BeforeClass
    public static void startService() {
        // Started once for the whole class, before any test's fixture signs in.
        ReplacementService.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A new sign-in and new local rows for every test.
        fixture = new IncidentFixture(app);
    }

    @Test
    public void serverIncidentTabListsOngoingIncidentsAndOpensOne() {
        // Uses the package's launch intent, so the test exercises the activity the launcher would
        // open.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, launch).setup().visible().get();
        ViewPager pager = main.findViewById(R.id.pager);
        await("pages were not created", () -> pager.getAdapter() != null);
        // Page 2 of the pager is the server incident tab.
        pager.setCurrentItem(2);

        // A one-slot array, because the lambda cannot assign to a local variable.
        RecyclerView[] list = new RecyclerView[1];
        await("no incidents listed", () -> {
            list[0] = findIncidents(main);
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() >= 2;
        });
        RecyclerView incidents = list[0];
        // Measuring and laying out the list makes it create child views, which getChildAt needs.
        incidents.measure(0, 0);
        incidents.layout(0, 0, 1000, 2000);
        // Only the two ongoing incidents, the latest start first.
        assertEquals(2, incidents.getAdapter().getItemCount());
        // Ordered by start, newest first, so Highway Collision comes before Warehouse Fire.
        assertEquals("Highway Collision", ((TextView) incidents.getChildAt(0).findViewById(R.id.incident_name)).getText().toString());
        TextView name = incidents.getChildAt(1).findViewById(R.id.incident_name);
        assertEquals("Warehouse Fire", name.getText().toString());

        incidents.getChildAt(1).findViewById(R.id.incident_data).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(ActivityRemoteIncident.class.getName(), open.getComponent().getClassName());
        // The click passes the incident's UUID and the signed-in user-account id to the remote
        // incident screen.
        assertEquals(WAREHOUSE_FIRE, ((ParcelUuid) open.getParcelableExtra("com.belrivia.collector.uuid")).getUuid());
        assertEquals(fixture.accountId, open.getLongExtra("com.belrivia.user_account_id", -1));
    }

    @Test
    public void joiningStoresTheJoinOpensTheIncidentAndUploadsTheCheckIn() {
        ActivityRemoteIncident remote = Robolectric.buildActivity(ActivityRemoteIncident.class, remoteIntent())
                .setup().visible().get();
        // Waits until the details are shown and teamMemberCount is non-negative, since the join
        // menu is used only after both.
        await("incident details not downloaded", () -> remote.findViewById(R.id.scrolling_parent).getVisibility() == View.VISIBLE
                && remote.teamMemberCount >= 0);

        // clickMenuItem returns true only if the activity handled the join item.
        assertTrue(shadowOf(remote).clickMenuItem(R.id.action_join));
        await("incident not opened", () -> remote.isFinishing());

        Intent open = shadowOf(remote).getNextStartedActivity();
        assertEquals(ActivityIncident.class.getName(), open.getComponent().getClassName());
        // -1 here would match no join_history row, so the lookup below would return null.
        long joinId = open.getLongExtra("com.belrivia.collector.join_history_id", -1);
        SyncFixture db = fixture.db;
        // The join must be active and for the signed-in person; its incidents_id leads to the
        // incident row checked next.
        String incident = db.value("join_history", "incidents_id",
                "_id = ? and is_active != 0 and entity_type = 5 and entity_id = ?", joinId, fixture.personId);
        assertNotNull("no active join_history row", incident);
        assertEquals("Warehouse Fire", db.value("incidents", "name", "_id = ? and user_accounts_id = ?", incident, fixture.accountId));
        // Exactly one pending check-in (event type 10, state 0) for the person in that incident.
        assertEquals(1, db.count("events", "incidents_id = ? and event_type = 10 and entity_id = ? and state = 0",
                incident, fixture.personId));

        // The upload pass the join asks for stores the check-in on the service.
        Bundle upload = new Bundle();
        // SYNC_EXTRAS_UPLOAD marks this as an upload pass, the kind the pending check-in asks for.
        upload.putBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, true);
        assertFalse(fixture.sync(upload).hasError());
        // The check-in moved from state 0 to state 1 once the service stored it.
        assertEquals("1", db.value("events", "state", "incidents_id = ? and event_type = 10", incident));
        assertNotNull("the service gave the check-in no key",
                db.value("events", "remote_event_id", "incidents_id = ? and event_type = 10", incident));
    }

    @Test
    public void incidentScreenShowsTheNameAndTheCountsTheIncidentSyncBrings() {
        long joinId = fixture.joined(FLOOD, "Flood Response", 1706878800000L, 1706880000000L);
        ActivityIncident screen = Robolectric.buildActivity(ActivityIncident.class, incidentIntent(joinId))
                .setup().visible().get();
        await("incident not loaded", () -> "Flood Response".contentEquals(screen.getTitle()));

        // The screen asks for an incident sync; the system runs it with the extras asked for.
        Bundle extras = ShadowContentResolver.getStatus(fixture.account, SyncFixture.AUTHORITY).syncExtras;
        // The shadow records the extras of the last sync requested for this account and authority;
        // null means the screen never asked.
        assertNotNull("no incident sync requested", extras);
        // Runs that sync itself, because Robolectric does not run requested syncs.
        assertFalse(fixture.sync(extras).hasError());

        View details = fragment(screen, IncidentDetailsFragment.class).getView();
        // The counts appear only after the incident sync has brought them in.
        await("counts not shown", () -> hasText(details, "Responders: 1") && hasText(details, "Teams: 0"));
        assertTrue(hasText(details, "Flood Response"));
        // The check-in of the join is listed on "My activity".
        View activity = fragment(screen, IncidentActivityFragment.class).getView();
        RecyclerView events = activity.findViewById(R.id.events);
        await("events not listed", () -> events.getAdapter() != null && events.getAdapter().getItemCount() >= 1);
        // Time on scene since the first event.
        TextView elapsed = activity.findViewById(R.id.elapsed_time);
        // Any non-empty text passes: the value depends on the test clock, so only its presence is
        // checked.
        await("no time on scene", () -> elapsed.getText().length() > 0);
    }

    @Test
    public void incidentThatEndsWhileShownKeepsItsFinalElapsedTime() {
        long joinId = fixture.joined(FLOOD, "Flood Response", 1706878800000L, 1706880000000L);
        ActivityIncident screen = Robolectric.buildActivity(ActivityIncident.class, incidentIntent(joinId))
                .setup().visible().get();
        await("incident not loaded", () -> "Flood Response".contentEquals(screen.getTitle()));
        // Row 2 of the details section is the elapsed-time row this test follows.
        TextView elapsed = fragment(screen, IncidentDetailsFragment.class).detailsSection.resourceRows.get(2).valueView;

        android.content.ContentValues ended = new android.content.ContentValues();
        // The end is set 60000 ms after the start, so the final elapsed time is one minute, shown
        // as "1 min".
        ended.put("ended", 1706878800000L + 60000L);
        // value returns the column as a string, so it is parsed back to an id.
        long incident = Long.parseLong(fixture.db.value("join_history", "incidents_id", "_id = ?", joinId));
        app.getContentResolver().update(android.content.ContentUris.withAppendedId(
                SyncFixture.table("incidents"), incident), ended, null, null);
        await("end not shown", () -> "1 min".contentEquals(elapsed.getText()));
        // Advances the clock two minutes; an elapsed time that was still ticking would change in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(2));

        assertEquals("1 min", elapsed.getText().toString());
    }

    @Test
    public void leavingAfterConfirmationChecksOutAndEndsTheMembership() {
        long joinId = fixture.joined(FLOOD, "Flood Response", 1706878800000L, 1706880000000L);
        ActivityIncident screen = Robolectric.buildActivity(ActivityIncident.class, incidentIntent(joinId))
                .setup().visible().get();
        await("incident not loaded", () -> "Flood Response".contentEquals(screen.getTitle()));

        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back must open the confirmation dialog rather than finish the screen.
        assertFalse("Back left without asking", screen.isFinishing());
        DialogFragment confirm = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog_leave_incident");
        assertNotNull(confirm);
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work before checking that the screen is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());

        SyncFixture db = fixture.db;
        // Leaving writes exactly one check-out (event type 11) for the person.
        await("no check-out", () -> db.count("events", "event_type = 11 and entity_id = ?", fixture.personId) == 1);
        // The membership row is kept, with is_active set to 0.
        await("membership still active", () -> "0".equals(db.value("join_history", "is_active", "_id = ?", joinId)));
    }

    @Test
    public void myIncidentsTabListsTheUsersIncidentsAndOpensTheHistory() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, launch).setup().visible().get();
        ViewPager pager = main.findViewById(R.id.pager);
        await("pages were not created", () -> pager.getAdapter() != null);
        // Page 3 of the pager is the user's own incident list.
        pager.setCurrentItem(3);

        RecyclerView[] list = new RecyclerView[1];
        await("no incidents listed", () -> {
            // The fragment's view is null until it has been created, so the lookup must allow
            // null.
            View view = fragment(main, IncidentListFragment.class).getView();
            list[0] = view == null ? null : view.findViewById(R.id.incidents);
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() >= 1;
        });
        RecyclerView incidents = list[0];
        incidents.measure(0, 0);
        incidents.layout(0, 0, 1000, 2000);
        // Flood Response is the one the seed history has jdoe in.
        int flood = -1;
        // Goes through every row and keeps the last one that shows the name.
        for (int i = 0; i < incidents.getChildCount(); i++) {
            if (hasText(incidents.getChildAt(i), "Flood Response")) flood = i;
        }
        assertTrue("Flood Response not listed", flood >= 0);

        incidents.getChildAt(flood).findViewById(R.id.incident_data).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityIncidentHistory.class.getName(), open.getComponent().getClassName());
        // The history screen gets the incident as a parcelable, carrying its UUID and name.
        Incident incident = open.getParcelableExtra("com.belrivia.collector.incident");
        assertEquals(FLOOD, incident.uuid);
        assertEquals("Flood Response", incident.text);
    }

    @Test
    public void historyScreenListsTheIncidentsEventsFromTheService() {
        // Only the UUID and name are set, which is all the history screen needs to load and title
        // the events.
        Incident.IncidentBuilder builder = new Incident.IncidentBuilder();
        builder.setUuid(FLOOD);
        builder.setText("Flood Response");
        Intent intent = new Intent(app, ActivityIncidentHistory.class)
                .putExtra("com.belrivia.collector.incident", new Incident(builder));
        ActivityIncidentHistory history = Robolectric.buildActivity(ActivityIncidentHistory.class, intent)
                .setup().visible().get();
        assertEquals("Flood Response", history.getTitle().toString());

        SwipeRefreshLayout refresh = history.findViewById(R.id.events_layout);
        // The refresh indicator turns off once the service's events have loaded.
        await("history not loaded", () -> !refresh.isRefreshing());
        RecyclerView events = history.findViewById(R.id.events);
        events.measure(0, 0);
        events.layout(0, 0, 1000, 3000);
        // The team's move off scene, the user's own placement in the team (named after it) and the team's arrival, newest first.
        EventAdapter adapter = (EventAdapter) events.getAdapter();
        // These ids come from the service's history for this incident, with the newest event
        // first.
        assertEquals(100005L, adapter.events.get(0).id);
        assertEquals(100002L, adapter.events.get(1).id);
        assertEquals("Engine Company 1", adapter.events.get(1).name);
        assertEquals(100001L, adapter.events.get(2).id);
        assertTrue(hasText(events.getChildAt(1), "Engine Company 1"));
        // Time between the last two rows; the total runs from the arrival to the move off scene.
        assertTrue(hasText(events.getChildAt(2), "1 min"));
        TextView elapsed = history.findViewById(R.id.elapsed_time);
        // The total from arrival to the move off scene is 52 h 40 min, (52 * 60 + 40) * 60000 =
        // 189600000 ms, formatted the way the screen formats it.
        assertEquals(DateUtil.formatTimeDelta(app.getResources(), (52 * 60 + 40) * 60000L, true), elapsed.getText().toString());
    }

    @Test
    public void historyOfAnIncidentJoinedAndLeftShowsTheMoveOffSceneAndStopsCounting() {
        UUID highway = UUID.fromString("c1d2e3f4-a5b6-4c7d-8e9f-0a1b2c3d4e5f");
        // Check-in at the join time given here; the check-out below is 5400000 ms, or 90 minutes,
        // later.
        long joinId = fixture.joined(highway, "Highway Collision", 1710265500000L, 1710266400000L);
        SyncFixture db = fixture.db;
        // What leaving 90 minutes later leaves behind; the upload pass sends the check-in, then the check-out.
        db.insert("events", "incidents_id", db.value("join_history", "incidents_id", "_id = ?", joinId), "event_type", 11,
                "timestamp", 1710271800000L, "source", 0, "entity_id", fixture.personId, "entity_type", 5, "state", 0,
                "state_mod_time", 1710271800000L);
        Bundle upload = new Bundle();
        upload.putBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, true);
        // This one upload pass sends both pending events, the check-in first and then the
        // check-out.
        assertFalse(fixture.sync(upload).hasError());

        // Only the UUID is given, so the events must come from the service and not from the
        // intent.
        Incident.IncidentBuilder builder = new Incident.IncidentBuilder();
        builder.setUuid(highway);
        ActivityIncidentHistory history = Robolectric.buildActivity(ActivityIncidentHistory.class,
                new Intent(app, ActivityIncidentHistory.class).putExtra("com.belrivia.collector.incident", new Incident(builder)))
                .setup().visible().get();
        SwipeRefreshLayout refresh = history.findViewById(R.id.events_layout);
        await("history not loaded", () -> !refresh.isRefreshing());
        EventAdapter adapter = (EventAdapter) ((RecyclerView) history.findViewById(R.id.events)).getAdapter();
        // Only the two events this test uploaded: the check-in and the check-out.
        assertEquals(2, adapter.getItemCount());
        assertTrue("OFF SCENE".equalsIgnoreCase(adapter.events.get(0).name));
        // The older row is the check-in, identified by the key the service gave it during the
        // upload.
        assertEquals(db.value("events", "remote_event_id", "event_type = 10 and timestamp = ?", 1710266400000L),
                String.valueOf(adapter.events.get(1).id));
        // Counting stops at the check-out: 1710271800000 - 1710266400000 = 5400000 ms = 90
        // minutes.
        assertEquals(DateUtil.formatTimeDelta(app.getResources(), 90 * 60000L, true),
                ((TextView) history.findViewById(R.id.elapsed_time)).getText().toString());
    }

    /**
     * Searches depth-first for a visible TextView whose text contains the given string; it checks
     * only each TextView's own visibility, not whether its parents are visible.
     */
    static boolean hasText(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Returns the first fragment of the given type among the activity's top-level support
     * fragments; fragments nested inside others are not searched.
     */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Opens the incident screen for one join_history row, as joining does.
     */
    static Intent incidentIntent(long joinId) {
        return new Intent(RuntimeEnvironment.getApplication(), ActivityIncident.class)
                .putExtra("com.belrivia.collector.join_history_id", joinId);
    }

    /**
     * Instance method because the extras carry this test's fixture account id.
     */
    Intent remoteIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), ActivityRemoteIncident.class)
                .putExtra("com.belrivia.collector.uuid", new ParcelUuid(WAREHOUSE_FIRE))
                .putExtra("com.belrivia.collector.NAME", "Warehouse Fire")
                .putExtra("com.belrivia.user_account_id", fixture.accountId);
    }

    /**
     * Returns null until the server incident fragment has a view, which the caller's await loop
     * tolerates.
     */
    private static RecyclerView findIncidents(ActivityMain main) {
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.belrivia.collector.RemoteIncidentListFragment && f.getView() != null) {
                return f.getView().findViewById(R.id.incidents);
            }
        }
        return null;
    }
}
