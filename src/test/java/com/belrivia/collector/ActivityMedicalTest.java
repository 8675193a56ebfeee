/*
 * Drives `ActivityMedical` against `ReplacementService`. `setUp` starts the service, opens a
 * `SyncFixture` over the application's content resolver, registers the account type with the
 * shadow `AccountManager`, resets the auth-token manager and inserts an organization. Each test
 * adds a person and an account row, then stores a MEDICAL auth token on an Android `Account` with
 * the same name. It opens the activity with the account id and a RESPONDER `EntityDescriptor`, and
 * waits until the activity shows either the details or a message. Shown texts are then collected
 * recursively and checked for the expected values.
 */
package com.belrivia.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrivia.stubs.service.ReplacementService;
import com.belrivia.util.EntityType;
import com.belrivia.web.client.ClientSessionTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.sync.SyncFixture;
import app.values.EntityDescriptor;

/**
 * J7: the medical profile of a responder, fetched with the MEDICAL token from the replacement
 * service, and the messages for the request's error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityMedicalTest {

    private ReplacementService service;
    private SyncFixture db;
    private AccountManager accountManager;
    /**
     * Row id of the organization from `setUp`; every person inserted by the helpers belongs to it.
     */
    private long organization;

    @Before
    public void setUp() throws Exception {
        service = ReplacementService.start();
        db = new SyncFixture(RuntimeEnvironment.getApplication().getContentResolver());
        accountManager = AccountManager.get(RuntimeEnvironment.getApplication());
        // The account type is registered so that accounts of that type can be added and given
        // tokens.
        shadowOf(accountManager).addAuthenticator(SyncFixture.ACCOUNT_TYPE);
        // The reset makes each test start from the token stored on the account rather than from
        // any state left by earlier requests.
        ClientSessionTest.resetAuthTokenManager();
        organization = db.organization("RFD01", 10, "Riverside Fire Department", 1001L);
    }

    /** The signed-in account jdoe (responder 5001 on the service) with its own person row. */
    private long account(String token) {
        long me = person("R1001", "Jane", "Doe", 5001L);
        // The account row is linked to the organization and the new person, with no team.
        long id = db.account("jdoe", organization, me, null);
        Account account = new Account("jdoe", SyncFixture.ACCOUNT_TYPE);
        accountManager.addAccountExplicitly(account, null, null);
        // The token is stored under the MEDICAL token type, which is the type the fetch uses.
        accountManager.setAuthToken(account, "MEDICAL", token);
        return id;
    }

    private long person(String identity, String first, String last, Long sourceKey) {
        // `db.insert` takes the table name followed by column names and values in alternating
        // order; a null `sourceKey` leaves the person without a server key.
        return db.insert("people", "organization_id", organization, "identity_code", identity,
                "first_name", first, "last_name", last, "source_key", sourceKey);
    }

    private ActivityMedical open(long accountId, long personId) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMedical.class)
                .putExtra("com.belrivia.user_account_id", accountId)
                .putExtra("com.belrivia.entity", new EntityDescriptor(EntityType.RESPONDER, personId));
        // `setup()` runs the lifecycle, which sends the request.
        ActivityMedical activity = Robolectric.buildActivity(ActivityMedical.class, intent).setup().get();
        // The request ends in either the details or a message.
        await(() -> activity.detailsLayout.getVisibility() == View.VISIBLE
                || activity.messageView.getVisibility() == View.VISIBLE);
        return activity;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 60 seconds; the loop ends at the deadline even if the condition never
        // holds, and the assertion below then fails.
        long deadline = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // A collection while the request is out must not lose its callback.
            System.gc();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first walk that appends every `TextView`'s text in child order; visibility is not
     * checked, so hidden texts are included as well.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
    }

    @Test
    public void ownProfileIsFetchedAndShownInSections() throws Exception {
        // The token comes from a sign-in on the service's own state, so the service accepts it.
        long accountId = account(service.state().signIn("jdoe", "alpha-123"));
        // The person id is read back from the stored account row, not taken from the insert
        // helper.
        long me = Long.parseLong(db.value("user_accounts", "person_id", "user_account_id = ?", accountId));

        ActivityMedical activity = open(accountId, me);

        assertEquals("Jane Doe", activity.getTitle().toString());
        assertEquals(View.VISIBLE, activity.detailsLayout.getVisibility());
        List<String> shown = new ArrayList<>();
        texts(activity.detailsLayout, shown);
        // Only the presence of each value is checked with `contains`; order and any extra texts
        // are not checked.
        for (String expected : new String[] {"Vitals", "62", "120/80", "O+", "14", "Female", "Allergies", "Penicillin",
                "Medications", "Emergency contacts", "John Doe", "Acme Health", "AH-55231", "Dr. Patel", "Yes"}) {
            assertTrue(expected + " in " + shown, shown.contains(expected));
        }
    }

    @Test
    public void requestErrorsShowTheirMessages() throws Exception {
        String token = service.state().signIn("jdoe", "alpha-123");
        long accountId = account(token);

        // Another responder's profile is denied by the service.
        long other = person("R1002", "Mark", "Smith", 5002L);
        // The other person carries source key 5002, a responder other than the signed-in one, and
        // the request for it must end in the access-denied message.
        assertEquals(activityMessage(R.string.msg_download_medical_access_denied), message(open(accountId, other)));

        // A person with no server key is asked for by identity and organization; the service has none.
        long unknown = person("R9999", "Nobody", "Known", null);
        // Null source key, so the request must go by identity code and organization, and the
        // service has no match.
        assertEquals(activityMessage(R.string.msg_download_medical_not_found), message(open(accountId, unknown)));

        // A token the service rejects twice ends in the general failure.
        ClientSessionTest.resetAuthTokenManager();
        // The stored token is replaced under the same account name, and the same person as the
        // denied case is then requested again.
        accountManager.setAuthToken(new Account("jdoe", SyncFixture.ACCOUNT_TYPE), "MEDICAL", "never-issued");
        assertEquals(activityMessage(R.string.msg_download_medical_failed), message(open(accountId, other)));
    }

    private static String activityMessage(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Asserts that the message view is visible before reading its text, so a shown details layout
     * fails here rather than comparing empty text.
     */
    private static String message(ActivityMedical activity) {
        assertEquals(View.VISIBLE, activity.messageView.getVisibility());
        return activity.messageView.getText().toString();
    }
}
