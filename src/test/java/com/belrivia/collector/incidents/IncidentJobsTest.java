package com.belrivia.collector.incidents;

import static com.belrivia.collector.incidents.IncidentFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.ContentResolver;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belrivia.collector.ActivityIncident;
import com.belrivia.collector.ActivityMain;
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

import java.util.UUID;

import app.sync.SyncFixture;

/** The incident jobs as the user reaches them from the launcher, against the replacement service. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class IncidentJobsTest {

    static final UUID WAREHOUSE_FIRE = UUID.fromString("3f2a8c1e-5b7d-4e29-9a61-0c4d2b7e8f10");

    private Application app;
    private IncidentFixture fixture;

    @BeforeClass
    public static void startService() {
        ReplacementService.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        fixture = new IncidentFixture(app);
    }

    @Test
    public void serverIncidentTabListsOngoingIncidentsAndOpensOne() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, launch).setup().visible().get();
        ViewPager pager = main.findViewById(R.id.pager);
        await("pages were not created", () -> pager.getAdapter() != null);
        pager.setCurrentItem(2);

        RecyclerView[] list = new RecyclerView[1];
        await("no incidents listed", () -> {
            list[0] = findIncidents(main);
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() >= 2;
        });
        RecyclerView incidents = list[0];
        incidents.measure(0, 0);
        incidents.layout(0, 0, 1000, 2000);
        // Only the two ongoing incidents, the latest start first.
        assertEquals(2, incidents.getAdapter().getItemCount());
        assertEquals("Highway Collision", ((TextView) incidents.getChildAt(0).findViewById(R.id.incident_name)).getText().toString());
        TextView name = incidents.getChildAt(1).findViewById(R.id.incident_name);
        assertEquals("Warehouse Fire", name.getText().toString());

        incidents.getChildAt(1).findViewById(R.id.incident_data).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(ActivityRemoteIncident.class.getName(), open.getComponent().getClassName());
        assertEquals(WAREHOUSE_FIRE, ((ParcelUuid) open.getParcelableExtra("com.belrivia.collector.uuid")).getUuid());
        assertEquals(fixture.accountId, open.getLongExtra("com.belrivia.user_account_id", -1));
    }

    @Test
    public void joiningStoresTheJoinOpensTheIncidentAndUploadsTheCheckIn() {
        ActivityRemoteIncident remote = Robolectric.buildActivity(ActivityRemoteIncident.class, remoteIntent())
                .setup().visible().get();
        await("incident details not downloaded", () -> remote.findViewById(R.id.scrolling_parent).getVisibility() == View.VISIBLE
                && remote.teamMemberCount >= 0);

        assertTrue(shadowOf(remote).clickMenuItem(R.id.action_join));
        await("incident not opened", () -> remote.isFinishing());

        Intent open = shadowOf(remote).getNextStartedActivity();
        assertEquals(ActivityIncident.class.getName(), open.getComponent().getClassName());
        long joinId = open.getLongExtra("com.belrivia.collector.join_history_id", -1);
        SyncFixture db = fixture.db;
        String incident = db.value("join_history", "incidents_id",
                "_id = ? and is_active != 0 and entity_type = 5 and entity_id = ?", joinId, fixture.personId);
        assertNotNull("no active join_history row", incident);
        assertEquals("Warehouse Fire", db.value("incidents", "name", "_id = ? and user_accounts_id = ?", incident, fixture.accountId));
        assertEquals(1, db.count("events", "incidents_id = ? and event_type = 10 and entity_id = ? and state = 0",
                incident, fixture.personId));

        // The upload pass the join asks for stores the check-in on the service.
        Bundle upload = new Bundle();
        upload.putBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, true);
        assertFalse(fixture.sync(upload).hasError());
        assertEquals("1", db.value("events", "state", "incidents_id = ? and event_type = 10", incident));
        assertNotNull("the service gave the check-in no key",
                db.value("events", "remote_event_id", "incidents_id = ? and event_type = 10", incident));
    }

    Intent remoteIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), ActivityRemoteIncident.class)
                .putExtra("com.belrivia.collector.uuid", new ParcelUuid(WAREHOUSE_FIRE))
                .putExtra("com.belrivia.collector.NAME", "Warehouse Fire")
                .putExtra("com.belrivia.user_account_id", fixture.accountId);
    }

    private static RecyclerView findIncidents(ActivityMain main) {
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.belrivia.collector.RemoteIncidentListFragment && f.getView() != null) {
                return f.getView().findViewById(R.id.incidents);
            }
        }
        return null;
    }
}
