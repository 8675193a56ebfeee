/*
 * Drives the location tracking service under Robolectric the way the incident screen starts it for
 * one responder membership, then feeds GPS fixes through the shadow LocationManager and checks
 * which of them become rows in the events table. setUp builds the organization, person, account,
 * incident and active join_history rows through SyncFixture and keeps their ids in fields that the
 * intent builder and the assertions reuse. Each fix is followed by idling the main looper, because
 * results of the service's tasks are only delivered there. The tests cover the foreground
 * notification and its rename, stopping with the screen, the fastest interval, a denied permission
 * and incomplete membership extras.
 */
package com.belrivia.collector.services;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.POST_NOTIFICATIONS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.TimeUnit;

import app.sync.SyncFixture;
import app.values.EntityDescriptor;
import com.belrivia.collector.ActivityIncident;
import com.belrivia.util.EntityType;
import provider.contracts.IncidentProvider;

/**
 * The tracking service as the incident screen starts it for the user's membership: the responder, the incident
 * row and the join_history row, with fixes given to Robolectric's LocationManager.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackingServiceTest {

    private Application app;
    private SyncFixture fixture;
    /**
     * Shadow of the application's LocationManager: fix() pushes locations through it, and the
     * tests read its registered update listeners to tell whether the service is listening at all.
     */
    private ShadowLocationManager locations;
    /**
     * Set directly rather than generated, so the same value is inserted as person_id, stored as
     * the entity descriptor id and compared against each event's entity_id.
     */
    private long personId;
    private long incidentId;
    /**
     * Row id of the active join_history row; both the screen intents and membershipIntent pass it
     * under the join history extra.
     */
    private long joinId;

    @Before
    public void setUp() {
        // The service's tasks run on the caller's thread; their results still go through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        fixture = new SyncFixture(app.getContentResolver());
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // GPS starts enabled so the screen and the service find location on; the settings test
        // switches it off again before building its screen.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // The returned organization row id is what the person and the account rows point at.
        long organization = fixture.organization("RFD01", 10, "Riverside Fire", 901L);
        personId = 77;
        fixture.insert("people", "person_id", personId, "organization_id", organization, "identity_code", "R77",
                "first_name", "Dana", "last_name", "Reyes");
        long account = fixture.account("dana", organization, personId, null);
        // The incident's name is asserted later as the foreground notification title, and its row
        // id is the incidents_id every counted event must carry.
        incidentId = fixture.insert("incidents", "user_accounts_id", account, "incident_uuid_msb", 11L,
                "incident_uuid_lsb", 12L, "started", 1_000L, "name", "Warehouse fire");
        // A RESPONDER entity with entity_id equal to personId and is_active 1 is the membership
        // the screen and the service pick up.
        joinId = fixture.insert("join_history", "user_accounts_id", account, "incidents_id", incidentId,
                "entity_type", EntityType.RESPONDER.getCode(), "entity_id", personId, "timestamp", 1_000L,
                "is_active", 1);
    }

    @After
    public void tearDown() {
        // Restores the AsyncTask executor replaced in setUp, so the inline executor does not carry
        // over into other tests run in the same process.
        ShadowPausedAsyncTask.reset();
    }

    /** The intent IncidentViewModel.startTracking sends, for the service rules below. */
    private Intent membershipIntent(EntityDescriptor entity) {
        // Carries the three extras the service reads: entity descriptor, incident row id and
        // join_history row id; the last test removes one at a time.
        return new Intent(app, LocationTrackingService.class)
                .putExtra("com.belrivia.entity", entity)
                .putExtra("incident_id", incidentId)
                .putExtra("com.belrivia.collector.join_history_id", joinId);
    }

    private ServiceController<LocationTrackingService> start(Intent intent) {
        // Flags 0 and start id 1 go to onStartCommand; creating and starting through the
        // controller runs the service's own lifecycle on the test thread.
        ServiceController<LocationTrackingService> controller =
                Robolectric.buildService(LocationTrackingService.class, intent).create().startCommand(0, 1);
        // Without this idle, work the service posts while starting, such as registering for
        // updates, would not have run when the test inspects it.
        idle();
        return controller;
    }

    private static void idle() {
        // Runs every task due on the paused main looper, which is where the service's task results
        // and the location callbacks are delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GPS fix taken at the given offset on the elapsed-time clock. */
    private void fix(double latitude, double longitude, long elapsedSeconds) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(8f);
        // Wall-clock time is a fixed base plus the offset; with offset 0 it is 1700000000000, the
        // value the first test reads back as the event timestamp.
        location.setTime(1_700_000_000_000L + elapsedSeconds * 1000);
        // The elapsed clock starts at 100 s, so offsets 0, 5 and 12 become 100, 105 and 112 s; the
        // fastest-interval spacing is measured on this clock.
        location.setElapsedRealtimeNanos(TimeUnit.SECONDS.toNanos(100 + elapsedSeconds));
        locations.simulateLocation(location);
        idle();
    }

    private int locationEvents() {
        // Counts event rows of that event_type for this test's incident; the value is matched as
        // it stands.
        return fixture.count("events", "event_type = 12 AND incidents_id = ?", incidentId);
    }

    @Test
    public void tracksTheMembershipIntoPendingLocationEventsUntilStopped() {
        // The notifications permission is granted here only, since this is the one test that reads
        // the foreground notification.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, POST_NOTIFICATIONS);
        // The incident screen of the membership: location allowed and on, so it starts tracking.
        ActivityController<ActivityIncident> screen = Robolectric.buildActivity(ActivityIncident.class,
                new Intent(app, ActivityIncident.class).putExtra("com.belrivia.collector.join_history_id", joinId))
                .setup();
        idle();
        // getNextStartedService takes the intent off the shadow's queue, so a later call only sees
        // newer starts.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the incident screen starts the tracking service", started);
        assertEquals(LocationTrackingService.class.getName(), started.getComponent().getClassName());
        // The screen's start is only recorded; the service is created here with the very intent
        // the screen sent, so the screen's extras are what get tested.
        ServiceController<LocationTrackingService> controller = start(started);

        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertNotNull("tracking runs in the foreground", notification);
        assertEquals("Warehouse fire", shadowOf(notification).getContentTitle().toString());
        assertTrue(shadowOf(notification).getContentText().toString().contains("Dana"));

        fix(44.9778, -93.265, 0);

        // One fix at offset 0 gives exactly one event row for the incident.
        assertEquals(1, locationEvents());
        String where = "event_type = 12 AND incidents_id = ?";
        // fixture.value returns text, so coordinates and ids are compared as their string forms.
        assertEquals("44.9778", fixture.value("events", "latitude", where, incidentId));
        assertEquals("-93.265", fixture.value("events", "longitude", where, incidentId));
        assertEquals(Long.toString(personId), fixture.value("events", "entity_id", where, incidentId));
        assertEquals(Integer.toString(EntityType.RESPONDER.getCode()),
                fixture.value("events", "entity_type", where, incidentId));
        assertEquals("0", fixture.value("events", "state", where, incidentId));
        // The stored timestamp is the fix's wall-clock time from setTime, not the elapsed-time
        // clock.
        assertEquals("1700000000000", fixture.value("events", "timestamp", where, incidentId));

        // The incident sync renames the incident: the ongoing notification follows.
        ContentValues rename = new ContentValues();
        rename.put("name", "Warehouse fire, 2nd alarm");
        // The rename is written through the provider URI of the incident row; after idling, the
        // notification under id 42 must carry the new title.
        app.getContentResolver().update(ContentUris.withAppendedId(IncidentProvider.contentUri, incidentId),
                rename, null, null);
        idle();
        Notification renamed = shadowOf((android.app.NotificationManager)
                app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(42);
        assertEquals("Warehouse fire, 2nd alarm", shadowOf(renamed).getContentTitle().toString());

        // Closing the incident screen stops the service: no more fixes are stored.
        screen.pause().stop().destroy();
        // The shadow only records the stop request from the closing screen, so the test destroys
        // the service itself through the controller.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertNotNull("the incident screen stops the tracking service", stopped);
        assertEquals(LocationTrackingService.class.getName(), stopped.getComponent().getClassName());
        controller.destroy();
        // With the service destroyed no listener remains, so the fix at offset 60 leaves the count
        // at one.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        fix(44.98, -93.27, 60);
        assertEquals(1, locationEvents());
    }

    @Test
    public void withLocationOffTheScreenAsksForTheSettingsAndTracksOnceItIsOn() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, POST_NOTIFICATIONS);
        // Turned off before the screen is built, so the screen finds location off during setup.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<ActivityIncident> screen = Robolectric.buildActivity(ActivityIncident.class,
                new Intent(app, ActivityIncident.class).putExtra("com.belrivia.collector.join_history_id", joinId))
                .setup();
        idle();

        // The screen starts a settings resolution through an intent sender instead of the tracking
        // service.
        assertNotNull("the location settings are offered", shadowOf(screen.get()).getLastIntentSenderRequest());
        assertNull(shadowOf(app).getNextStartedService());

        // The user turns location on in the settings and comes back to the screen.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Pausing and resuming makes the screen check the provider again, now enabled, and start
        // the service.
        screen.pause().resume();
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(LocationTrackingService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void fixesCloserThanTheFastestIntervalAreNotStored() {
        // Only location is granted here; this test does not read the notification.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        start(membershipIntent(new EntityDescriptor(EntityType.RESPONDER, personId)));

        fix(44.9778, -93.265, 0);
        fix(44.9779, -93.266, 5);   // within the 10 s fastest interval of the tracking request
        // Two rows means the gap is measured from the stored fix at 0, not the dropped one at 5: 5
        // s is under 10 s and dropped, 12 s is not.
        fix(44.9780, -93.267, 12);

        assertEquals(2, locationEvents());
    }

    @Test
    public void withoutTheLocationPermissionNothingIsTracked() {
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        ServiceController<LocationTrackingService> controller =
                start(membershipIntent(new EntityDescriptor(EntityType.RESPONDER, personId)));

        // With location denied the service registers no listener, posts no foreground notification
        // and stops itself, so the later fix adds no rows.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        assertNull(shadowOf(controller.get()).getLastForegroundNotification());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        fix(44.9778, -93.265, 0);
        assertEquals(0, locationEvents());
    }

    @Test
    public void onlyAResponderWithIncidentAndJoinHistoryIsTracked() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);

        // An EQUIPMENT entity is not tracked even with both ids present.
        start(membershipIntent(new EntityDescriptor(EntityType.EQUIPMENT, personId)));
        Intent noJoinHistory = membershipIntent(new EntityDescriptor(EntityType.RESPONDER, personId));
        noJoinHistory.removeExtra("com.belrivia.collector.join_history_id");
        // Each of the three intents lacks exactly one required piece, so none of them may register
        // for updates.
        start(noJoinHistory);
        Intent noIncident = membershipIntent(new EntityDescriptor(EntityType.RESPONDER, personId));
        noIncident.removeExtra("incident_id");
        start(noIncident);

        // All three services were started in the same test, so an empty listener list shows that
        // none of them began tracking.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        fix(44.9778, -93.265, 0);
        assertEquals(0, locationEvents());
    }
}
