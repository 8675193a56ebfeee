/*
 * Runs DownloadResourcesActivity against a stub replacement service and a content-provider
 * fixture. setUp starts the service, adds an account to the shadow AccountManager with a token the
 * service issued at sign-in, and builds the account's organization, person and team rows. Searches
 * start DownloadResourcesService. runStartedServices plays the system's part by building and
 * starting each one, and await polls a condition while idling the main looper. The tests cover a
 * failed search and the rebuilt page's state query, empty results on each tab, no download after
 * the screen is left, local filtering of recent downloads, and downloading a picked result into
 * the team.
 */
package com.belrivia.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belrivia.collector.services.DownloadResourcesService;
import com.belrivia.stubs.service.ReplacementService;
import com.belrivia.util.EntityType;
import com.belrivia.web.client.ClientSessionTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import app.sync.SyncFixture;
import ui.holder.EntityViewHolder;

/**
 * J8/J9: searching the service for responders, downloading the picked ones into the account's
 * team, and filtering the recent downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadResourcesTest {

    /**
     * The stub remote service. Its state() issues the sign-in token that setUp stores on the
     * account.
     */
    private ReplacementService service;
    private SyncFixture db;
    private Application app;
    /**
     * Row id of the account fixture. recent() and the download checks key recent_downloads by it.
     */
    private long accountId;
    /**
     * The account's team. setUp gives it no members, so a count of one after a download is the
     * newly added responder.
     */
    private long team;

    @Before
    public void setUp() throws Exception {
        service = ReplacementService.start();
        app = RuntimeEnvironment.getApplication();
        db = new SyncFixture(app.getContentResolver());
        AccountManager accountManager = AccountManager.get(app);
        // Registers the account type with the shadow manager before an account of that type is
        // added.
        shadowOf(accountManager).addAuthenticator(SyncFixture.ACCOUNT_TYPE);
        ClientSessionTest.resetAuthTokenManager();
        Account account = new Account("jdoe", SyncFixture.ACCOUNT_TYPE);
        accountManager.addAccountExplicitly(account, null, null);
        // Stores a token the stub service issued for this user and password under the TAG token
        // type, so searches can authenticate.
        accountManager.setAuthToken(account, "TAG", service.state().signIn("jdoe", "alpha-123"));

        long org = db.organization("RFD01", 10, "Riverside Fire Department", 1001L);
        long me = db.insert("people", "organization_id", org, "identity_code", "R1001", "first_name", "Jane",
                "last_name", "Doe", "source_key", 5001L);
        team = db.insert("teams", "organization_id", org, "identity_code", "R1", "name", "Doe");
        // Links the account to the organization, person and team. The membership built from it is
        // what open() passes to the activity.
        accountId = db.account("jdoe", org, me, team);
    }

    private ActivityController<DownloadResourcesActivity> open() {
        return open(EntityType.RESPONDER.getCode());
    }

    /**
     * Each code in entityTypes is passed to the activity. The two-code test expects a search tab
     * for each, at pages 0 and 1.
     */
    private ActivityController<DownloadResourcesActivity> open(int... entityTypes) {
        Intent intent = new Intent(app, DownloadResourcesActivity.class)
                .putExtra("com.belrivia.user_account", db.membership(accountId))
                .putExtra("com.belrivia.entity_types", entityTypes);
        return Robolectric.buildActivity(DownloadResourcesActivity.class, intent).setup();
    }

    /** Runs the service the fragment started, as the system would. */
    private void runStartedServices() {
        Intent started;
        // Start ids count up from 1 across each service run in one call, as successive starts
        // would get from the system.
        int id = 1;
        // getNextStartedService removes each intent it returns. Intents for other services are
        // dropped, and the loop ends once the queue is empty.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (DownloadResourcesService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(DownloadResourcesService.class, started).create().startCommand(0, id++);
                // One search at a time: the shadow account manager, unlike the system's, is not
                // safe for two searches that invalidate a token at once.
                java.util.concurrent.ThreadPoolExecutor pool =
                        (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
                // Waits up to 60 seconds for the AsyncTask pool to go idle. The loop spins with
                // yield and does not fail on a timeout.
                long end = System.currentTimeMillis() + 60000;
                while (pool.getActiveCount() > 0 && System.currentTimeMillis() < end) Thread.yield();
            }
        }
    }

    /**
     * Polls every 10 ms for up to 60 seconds, idling the main looper on each pass. The final
     * assert makes a timeout fail the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Searches the view tree depth-first for a TextView whose text equals the given string.
     * contentEquals compares any CharSequence, such as styled text, character by character.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof android.widget.TextView) {
            return text.contentEquals(((android.widget.TextView) view).getText());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * The search rules: a failed download reaches the page through the service's broadcast, and a
     * page rebuilt with a search asks the service whether it is still running.
     */
    @Test
    public void failedSearchIsReportedAndARebuiltPageAsksForTheSearchState() throws Exception {
        // A token the stub never issued makes the search fail, and the page must show that
        // failure.
        ClientSessionTest.resetAuthTokenManager();
        AccountManager.get(app).setAuthToken(new Account("jdoe", SyncFixture.ACCOUNT_TYPE), "TAG", "never-issued");
        ActivityController<DownloadResourcesActivity> controller = open();
        DownloadResourcesActivity activity = controller.get();

        activity.onQueryTextSubmit("Smith");
        // peek leaves the intent queued for runStartedServices. The page shows refreshing from the
        // search start until the service reports back.
        await(() -> shadowOf(app).peekNextStartedService() != null);
        ResourceListFragment page = activity.pagerAdapter.getPrimaryFragment();
        assertTrue(page.refreshLayout.isRefreshing());
        runStartedServices();
        await(() -> !page.refreshLayout.isRefreshing());
        await(() -> shows(activity.getWindow().getDecorView(), app.getString(R.string.err_search_failed)));

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // runStartedServices drained the earlier intents, so the status request is the next
        // started service.
        Intent status = shadowOf(app).getNextStartedService();
        assertNotNull(status);
        assertEquals("com.belrivia.collector.RESOURCE_SEARCH_STATUS", status.getAction());
        assertEquals("resource_searches", status.getData().getPathSegments().get(0));
    }

    @Test
    public void searchWithNoMatchShowsNoResultsOnEachSearchTab() throws Exception {
        DownloadResourcesActivity activity = open(EntityType.RESPONDER.getCode(), EntityType.EQUIPMENT.getCode()).get();
        activity.onQueryTextSubmit("Zebra");
        // Tabs 0 and 1 are the two search tabs. Services run inside the polled condition, so a
        // search started when switching tabs is also served.
        for (int tab = 0; tab < 2; tab++) {
            activity.pager.setCurrentItem(tab);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = activity.pagerAdapter.getPrimaryFragment().recyclerView;
            await(() -> {
                runStartedServices();
                // RecyclerView binds rows only during layout, so the list is measured and laid out
                // at a fixed 480x800 before its views are searched.
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 800);
                return shows(list, app.getString(R.string.msg_no_results));
            });
        }
    }

    @Test
    public void leavingTheScreenWhileASearchStartsStartsNoDownload() throws Exception {
        ActivityController<DownloadResourcesActivity> controller = open();
        controller.get().onQueryTextSubmit("Smith");
        while (shadowOf(app).getNextStartedService() != null) ;
        controller.pause().stop().destroy();
        java.util.concurrent.ThreadPoolExecutor pool =
                (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        // Once background work has finished and its main-thread results have run, no download may
        // have been started.
        await(() -> pool.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** A recent download of the account, as the download screen stores it. */
    private void recent(long resourceId, String text1, long lastUse) {
        // last_use sets the order in the Recent tab. The blob is the stored search result, with PK
        // and identity code built from the resource id.
        String blob = "{\"PK\":" + resourceId + ",\"IdentityCode\":\"R" + resourceId + "\",\"OrganizationPK\":1001,"
                + "\"OrganizationName\":\"Riverside Fire Department\",\"OrganizationCountryCode\":\"US\","
                + "\"OrganizationIdentityCode\":\"RFD01\",\"OrganizationStateTerritoryCode\":\"CA\","
                + "\"OrganizationTypeCode\":\"F\",\"OrganizationVerticalType\":\"responder\"}";
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("user_account_id", accountId);
        values.put("resource_id", resourceId);
        values.put("entity_type", EntityType.RESPONDER.getCode());
        values.put("last_use", lastUse);
        values.put("text1", text1);
        values.put("resource_data", blob.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // Inserted straight through the content resolver before the activity is opened.
        app.getContentResolver().insert(SyncFixture.table("recent_downloads"), values);
    }

    /** Opens the Recent tab, applies the query and checks the names it shows, in order. */
    private void assertRecent(DownloadResourcesActivity activity, String query, String... expected) throws Exception {
        // With one entity type, page 1 is the Recent tab, and the page there must be an
        // EntityListFragment.
        activity.pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ResourceListFragment page = activity.pagerAdapter.getPrimaryFragment();
        assertTrue(page instanceof EntityListFragment);
        // The filter result is read repeatedly until the rows match or 5 seconds pass.
        page.filter(query, false);
        RecyclerView list = page.recyclerView;
        java.util.List<String> names = new java.util.ArrayList<>();
        java.util.List<String> wanted = java.util.Arrays.asList(expected);
        long deadline = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            // A 4000-pixel height lays out every row of these short lists. Only EntityViewHolder
            // children are counted, so any other holders are skipped.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            names.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
                if (holder instanceof EntityViewHolder) names.add(text((EntityViewHolder) holder));
            }
        } while (!names.equals(wanted) && System.currentTimeMillis() < deadline);
        // The message names the query, so a failure shows which filter broke.
        assertEquals("query " + query, wanted, names);
    }

    @Test
    public void recentDownloadsAreFilteredLocally() throws Exception {
        // Sorted by last_use descending, the rows show 5003 (3000), 5004 (2000), then 5002 (1000).
        // The query 'mar' keeps 5004 and 5002 in that order, so matching ignores case and keeps
        // the sort.
        recent(5002, "Mark Smith", 1000);
        recent(5003, "Ana Lopez", 3000);
        recent(5004, "Marta Ruiz", 2000);
        DownloadResourcesActivity activity = open().get();

        assertRecent(activity, "", "Ana Lopez", "Marta Ruiz", "Mark Smith");
        assertRecent(activity, "mar", "Marta Ruiz", "Mark Smith");
    }

    /** The query is matched literally: quotes, LIKE wildcards and the escape character stand for themselves. */
    @Test
    public void recentFilterMatchesSpecialCharactersLiterally() throws Exception {
        // Read as LIKE patterns, two queries would also take a neighbour: '0%' would take 5004's
        // '1000 Ready', and 'A_B' would take 5006's 'Unit AxB'. The Java literal in the last query
        // is k, one backslash, s.
        recent(5002, "Pat O'Brien", 6000);
        recent(5003, "100% Ready", 5000);
        recent(5004, "1000 Ready", 4000);
        recent(5005, "Unit A_B", 3000);
        recent(5006, "Unit AxB", 2000);
        recent(5007, "Back\\slash", 1000);
        DownloadResourcesActivity activity = open().get();

        assertRecent(activity, "O'B", "Pat O'Brien");
        assertRecent(activity, "0%", "100% Ready");
        assertRecent(activity, "A_B", "Unit A_B");
        assertRecent(activity, "k\\s", "Back\\slash");
    }

    private static String text(EntityViewHolder holder) {
        return holder.getPrimaryText().getText().toString();
    }

    @Test
    public void searchResultsPickedAreDownloadedIntoTheTeam() throws Exception {
        // Another account on the device downloaded the same responder before.
        long other = db.account("asmith", null, null, null);
        // Another account's row for resource 5002, with last_use 1. The download must leave it as
        // it is and add a separate row for this account.
        db.insert("recent_downloads", "user_account_id", other, "resource_id", 5002L, "entity_type", 5,
                "last_use", 1L, "text1", "Mark Smith", "resource_data", "{}");
        ActivityController<DownloadResourcesActivity> controller = open();
        DownloadResourcesActivity activity = controller.get();

        activity.onQueryTextSubmit("Smith");
        await(() -> shadowOf(app).peekNextStartedService() != null);
        runStartedServices();

        ResourceListFragment page = activity.pagerAdapter.getPrimaryFragment();
        RecyclerView list = page.recyclerView;
        // Waits until the adapter has bound a row at position 0 after a fixed 480x800 layout.
        await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            return list.findViewHolderForAdapterPosition(0) instanceof EntityViewHolder;
        });
        EntityViewHolder row = (EntityViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals(1, page.adapter.getItemCount());
        assertEquals("Mark Smith", text(row));

        // Picking the row shows the selection bar; Done resolves it and adds it to the team.
        row.getImageSwitcher().performClick();
        assertEquals(1, page.adapter.getCheckedItems().size());
        assertEquals(View.VISIBLE, activity.selectionBar.getVisibility());
        // performIdentifierAction returns true only when the Done item was handled.
        assertTrue(activity.selectionBar.getMenu().performIdentifierAction(R.id.action_done, 0));

        // The activity finishing and the team member being written are awaited separately.
        await(activity::isFinishing);
        await(() -> db.count("team_members", "team_id = ? and entity_type = ?", team, EntityType.RESPONDER.getCode()) == 1);
        // The person is stored under the result's source key 5002, with the last name the service
        // returned.
        assertEquals("Smith", db.value("people", "last_name", "source_key = ?", 5002));
        assertEquals(1, db.count("recent_downloads", "user_account_id = ? and resource_id = ?", accountId, 5002));
        // db.value returns text, so the other account's unchanged last_use of 1 is compared as a
        // string.
        assertEquals("1", db.value("recent_downloads", "last_use", "user_account_id = ?", other));
    }
}
