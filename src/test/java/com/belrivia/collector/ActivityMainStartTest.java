/*
 * Boots the manifest's application and its launcher `ActivityMain` under Robolectric. Before
 * launch, most tests insert organization, person and account rows through the content resolver to
 * stand for a signed-in user. The activity reads its account off the main thread. Waits therefore
 * poll the main looper with short sleeps until the expected view, intent or result appears, and an
 * assertion afterwards reports a timeout. The tests check the pages and tabs, the snackbar on
 * network loss, the account picker started for result code 1, the message for an account without
 * the feature, reopening an active join, the NFC-off dialog and the menu actions.
 */
package com.belrivia.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.time.Duration;

import com.belrivia.collector.accounts.ActivitySelectTagAccount;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.widget.TextView;

import provider.contracts.AccountContract;
import provider.contracts.IncidentProvider;
import provider.contracts.JoinHistoryProvider;
import provider.contracts.OrganizationProvider;
import provider.contracts.PersonProvider;

/**
 * The start: the manifest's Application, then the launcher activity with its four tabs; a tab
 * click switches the page, and losing the network shows the snackbar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class ActivityMainStartTest {

    /**
     * Follows the path from the application object through launch, page creation, tab selection
     * and a simulated network loss.
     */
    @Test
    public void launcherShowsTabsSwitchesPagesAndReportsNetworkLoss() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Checks that the `Application` Robolectric created is the `TagApplication` class.
        assertTrue(app instanceof TagApplication);
        // The rows must exist before the activity starts, because it looks for the active account
        // while starting.
        signedInAccount(app);

        // The launch intent comes from the package manager, so the test follows the manifest's
        // launcher entry rather than naming the activity itself.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ActivityMain.class.getName(), launch.getComponent().getClassName());
        // `setup()` drives the activity through create, start and resume, and `visible()` attaches
        // its window so that views can be laid out.
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class, launch).setup().visible().get();

        ViewPager pager = activity.findViewById(R.id.pager);
        // The active account is read off the main thread; the pages appear once it arrives.
        for (int i = 0; i < 1000 && pager.getAdapter() == null; i++) {
            // Idling runs the work queued on the main thread, and the sleep gives the background
            // read time; at most 1000 rounds of 20 ms bound the wait to about 20 seconds plus idle
            // time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("pages were not created", pager.getAdapter());
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        assertEquals(View.VISIBLE, tabs.getVisibility());

        // Index 3 is the fourth and last tab; selecting it must move the pager to page 3 and set
        // the title to the history label.
        tabs.getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(app.getString(R.string.lbl_history), activity.getTitle().toString());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivity.getActiveNetwork();
        ShadowConnectivityManager shadow = shadowOf(connectivity);
        // Clearing the active network info makes the reported state agree with the loss delivered
        // below.
        shadow.setActiveNetworkInfo(null);
        // Without a registered callback the loop below would do nothing, and the snackbar check
        // would then fail for an unrelated reason.
        assertTrue("no network callback registered", !shadow.getNetworkCallbacks().isEmpty());
        for (ConnectivityManager.NetworkCallback callback : shadow.getNetworkCallbacks()) {
            // The loss is delivered by calling `onLost` directly on every registered callback.
            callback.onLost(network);
        }
        // Advances the main looper's clock by one second so that delayed posts, such as showing
        // the snackbar, get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Snackbar snackbar = activity.snackbarHelper.getSnackbar();
        assertNotNull("no snackbar", snackbar);
        assertTrue(snackbar.isShownOrQueued());
        // The text view is found through the Material library's own id for snackbar text.
        TextView text = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(app.getString(R.string.msg_no_network), text.getText().toString());
    }

    @Test
    public void withoutAccountTheUserChoosesOneAndCancellingCloses() throws Exception {
        ActivityMain activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        // The picker is started from background work, so the request must be polled for rather
        // than read once.
        ShadowActivity.IntentForResult request = awaitStartedForResult(shadow);
        assertEquals(ActivitySelectTagAccount.class.getName(), request.intent.getComponent().getClassName());
        // Request code 1 is the same code the change-user menu uses below.
        assertEquals(1, request.requestCode);

        // Back from the account picker without choosing leaves nothing to show.
        shadow.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        // Cancelling the picker must finish the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void accountWithoutTheTagFeatureGetsAMessageInsteadOfPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signedInAccount(app);
        ContentValues account = new ContentValues();
        account.put("user_type", 1);
        account.put("feature_tag", 0);
        // Changes the account row after it is inserted, setting `feature_tag` to 0 and `user_type`
        // to 1; the null selection applies the update to every row under the account URI.
        app.getContentResolver().update(AccountContract.contentUri, account, null, null);

        ActivityMain activity = launch();
        TextView messages = activity.findViewById(R.id.messages);
        // Polls until the message view is shown, because the account is read asynchronously.
        for (int i = 0; i < 1000 && messages.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The message is formatted with the account name from the fixture row.
        assertEquals(app.getString(R.string.msg_account_not_authorized, "jdoe"), messages.getText().toString());
        // The pager and the tabs must both be gone, so only the message is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.pager).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tab_layout).getVisibility());
    }

    @Test
    public void anActiveJoinReopensTheIncident() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signedInAccount(app);
        ContentValues incident = new ContentValues();
        // An incident with id 31 belongs to account 7001; the join row 41 below points to it
        // through `incidents_id` and is marked active.
        incident.put("_id", 31L);
        incident.put("user_accounts_id", 7001L);
        incident.put("incident_uuid_msb", 1L);
        incident.put("incident_uuid_lsb", 2L);
        incident.put("started", 1_700_000_000_000L);
        incident.put("name", "River flood");
        app.getContentResolver().insert(IncidentProvider.contentUri, incident);
        ContentValues join = new ContentValues();
        join.put("_id", 41L);
        join.put("user_accounts_id", 7001L);
        join.put("incidents_id", 31L);
        join.put("entity_type", 5);
        join.put("entity_id", 5001L);
        join.put("timestamp", 1_700_000_000_000L);
        join.put("is_active", 1);
        app.getContentResolver().insert(JoinHistoryProvider.contentUri, join);

        ActivityMain activity = launch();
        Intent started = null;
        // Each round drains the main looper and peeks at the next started activity without taking
        // it, stopping once that activity is `ActivityIncident`.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).peekNextStartedActivity();
            if (started != null && ActivityIncident.class.getName().equals(started.getComponent().getClassName())) break;
            Thread.sleep(20);
        }
        assertNotNull("the incident was not reopened", started);
        assertEquals(ActivityIncident.class.getName(), started.getComponent().getClassName());
        // The extra carries the join row's id, 41, not the incident's id, 31.
        assertEquals(41L, started.getLongExtra("com.belrivia.collector.join_history_id", -1L));
    }

    @Test
    public void nfcOffShowsTheDialogAndNfcOnRemovesIt() throws Exception {
        // Both the hardware flag and the system feature are set, so the activity sees a device
        // that has NFC.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app);
        // The adapter is turned off before launch, so the dialog should appear while the activity
        // starts.
        shadowOf(adapter).setEnabled(false);
        signedInAccount(app);

        ActivityMain activity = launch();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found by its fragment tag.
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("dialog_no_nfc");
        assertNotNull("no NFC-off dialog", dialog);

        shadowOf(adapter).setEnabled(true);
        // Both the adapter state and the state-change broadcast are updated, matching what a
        // device does when NFC is turned on.
        app.sendBroadcast(new Intent(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)
                .putExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog fragment must be removed once NFC is on.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog_no_nfc") == null);
    }

    @Test
    public void menuChangesUserAndOpensThePrivacyPolicy() throws Exception {
        signedInAccount(RuntimeEnvironment.getApplication());
        ActivityMain activity = launch();
        ShadowActivity shadow = shadowOf(activity);

        // Change user starts the same account picker, with the same request code 1 as the
        // no-account case.
        shadow.clickMenuItem(R.id.action_change_user);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(ActivitySelectTagAccount.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(1, request.requestCode);

        // The privacy policy opens through `ACTION_VIEW` with the URL taken from a string
        // resource.
        shadow.clickMenuItem(R.id.action_privacy_policy);
        Intent browser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(activity.getString(R.string.privacyPolicyUrl), browser.getDataString());
    }

    /**
     * Resolves the manifest's launch intent and drives the activity to a resumed, visible state.
     */
    private static ActivityMain launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(ActivityMain.class, launch).setup().visible().get();
    }

    /**
     * Each round idles the main looper and takes the next request started for a result; because
     * the getter removes what it returns, only the first request is kept. The sleep happens only
     * while nothing has been found yet.
     */
    private static ShadowActivity.IntentForResult awaitStartedForResult(ShadowActivity shadow) throws InterruptedException {
        ShadowActivity.IntentForResult request = null;
        for (int i = 0; i < 1000 && request == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            request = shadow.getNextStartedActivityForResult();
            if (request == null) Thread.sleep(20);
        }
        assertNotNull("nothing was started for a result", request);
        return request;
    }

    /** What signing in leaves behind: the user's organization, person and the active account row. */
    private static ContentValues signedInAccount(Context context) {
        // The id values tie the three rows together: the person and the account both point to
        // organization 1001, and the account points to person 5001.
        ContentValues organization = new ContentValues();
        organization.put("organization_id", 1001L);
        organization.put("name", "Riverside Fire Department");
        organization.put("country", "US");
        organization.put("territory", "CA");
        organization.put("identity_code", "RFD01");
        organization.put("resource_category", 20);
        context.getContentResolver().insert(OrganizationProvider.contentUri, organization);

        ContentValues person = new ContentValues();
        person.put("person_id", 5001L);
        person.put("organization_id", 1001L);
        person.put("first_name", "Jane");
        person.put("last_name", "Doe");
        person.put("identity_code", "R1001");
        context.getContentResolver().insert(PersonProvider.contentUri, person);

        ContentValues account = new ContentValues();
        account.put("user_account_id", 7001L);
        account.put("account_name", "jdoe");
        account.put("account_type", "com.belrivia.android.consumer");
        account.put("user_type", 2);
        account.put("organization_id", 1001L);
        account.put("person_id", 5001L);
        // `is_active` 1 marks this row as the active account.
        account.put("is_active", 1);
        context.getContentResolver().insert(AccountContract.contentUri, account);
        return account;
    }
}
