/*
 * Drives account sign-in, token renewal and account-removal cleanup through the app's own classes
 * against the replacement service started in setUp. setUp also clears accounts of this type left
 * by earlier tests and captures the app's shared HTTP client. Sign-in runs the add-account view
 * model's login task directly, and its outcome is read as a position code: 0 on success, other
 * values for each failure. Error tests swap in a client built from the captured one plus an
 * interceptor that fakes statuses or exceptions. Results are checked in the AccountManager, in the
 * service's sessions and in the app's user_accounts, people and organizations tables.
 */
package com.belrivia.collector.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import com.belrivia.auth.AddAccountViewModel;
import com.belrivia.auth.SalamanderUserEntry;
import com.belrivia.collector.R;
import com.belrivia.stubs.service.ReplacementService;
import com.belrivia.web.OkHttpClientHolder;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.sync.CollectorDbHelper;

/**
 * The account jobs through the app's own classes, against the replacement service: signing in
 * (the add-account view model's login task and the local account records it writes), renewing a
 * token on the re-enter-password screen, and cleaning up after an account is removed.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Account type under which every account in these tests is created and looked up.
     */
    private static final String TYPE = "com.belrivia.android.consumer";

    private ReplacementService service;
    private Application app;
    private AccountManager accountManager;
    /**
     * Client as found in setUp; useClient always builds from this one, so each call replaces the
     * previous interceptor instead of stacking on it.
     */
    private OkHttpClient appClient;

    @Before
    public void setUp() {
        service = ReplacementService.start();
        app = RuntimeEnvironment.getApplication();
        accountManager = AccountManager.get(app);
        // The shadow account manager outlives a test in the same JVM; each test starts with none.
        for (Account account : accountManager.getAccountsByType(TYPE)) {
            accountManager.removeAccountExplicitly(account);
        }
        // Captured before any test swaps the holder's field.
        appClient = OkHttpClientHolder.INSTANCE.getClient();
    }

    // region Jobs

    @Test
    public void signingInCreatesTheAccountAndItsUserAccountRow() {
        // Position 0 is the success code; the failure codes are checked in
        // signInErrorsGiveTheirCodeAndAddNothing.
        SalamanderUserEntry entry = signIn("jdoe", "alpha-123");

        assertEquals(0, entry.getPosition());
        Account account = new Account("jdoe", TYPE);
        assertEquals(account, entry.getUser().getAccount());
        assertEquals("Jane", entry.getUser().getFirstName());
        assertEquals(1, accountManager.getAccountsByType(TYPE).length);
        // The access token works against the service, and the refresh data was kept.
        assertNotNull(service.state().sessionForToken(accountManager.peekAuthToken(account, "TAG")));
        // User data keys are prefixed with the token type, so the refresh token and client secret
        // kept here belong to the TAG token only.
        assertFalse(accountManager.getUserData(account, "TAG.refresh_token").isEmpty());
        assertFalse(accountManager.getUserData(account, "TAG.client_secret").isEmpty());

        // The join checks that sign-in wrote exactly one account row tied to the user's person and
        // organization, with the row id equal to the entry's user id and the row marked active.
        try (Cursor c = db().rawQuery("select a.user_account_id, a.is_active, a.display_name, p.first_name,"
                + " p.last_name, o.name from user_accounts a join people p on p.person_id = a.person_id"
                + " join organizations o on o.organization_id = a.organization_id where a.account_name = ?",
                new String[] {"jdoe"})) {
            assertTrue(c.moveToFirst());
            assertEquals(entry.getUser().getId(), c.getLong(0));
            assertEquals(1, c.getInt(1));
            assertEquals("Jane Doe", c.getString(2));
            assertEquals("Jane", c.getString(3));
            assertEquals("Doe", c.getString(4));
            assertEquals("Riverside Fire Department", c.getString(5));
            assertFalse(c.moveToNext());
        }
    }

    @Test
    public void theReenterPasswordScreenRenewsTheToken() {
        signIn("jdoe", "alpha-123");
        Account account = new Account("jdoe", TYPE);
        // Kept so the test can show the renewal retired it on the service.
        String old = accountManager.peekAuthToken(account, "TAG");
        // A refresh token the service no longer accepts: the authenticator opens this screen.
        accountManager.setUserData(account, "TAG.refresh_token", "retired-token");
        Recorder response = new Recorder();

        ActivityController<ActivityRefreshTagToken> screen = Robolectric.buildActivity(
                ActivityRefreshTagToken.class, refreshIntent(response, "TAG")).setup();
        // The username is filled in from the intent's account name; only the password is typed.
        assertEquals("jdoe", editText(screen.get(), R.id.usernameLayout).getText().toString());
        submit(screen.get(), "alpha-123");

        // A successful renewal closes the screen and hands the new token to the authenticator
        // response.
        assertTrue(screen.get().isFinishing());
        String token = response.result.getString(AccountManager.KEY_AUTHTOKEN);
        assertNotNull(service.state().sessionForToken(token));
        // The old token no longer maps to a session, so renewal replaced it rather than adding a
        // second one.
        assertNull(service.state().sessionForToken(old));
        assertEquals(token, accountManager.peekAuthToken(account, "TAG"));
        // The stored refresh token is the service's again.
        assertFalse("retired-token".equals(accountManager.getUserData(account, "TAG.refresh_token")));
    }

    @Test
    public void removingAnAccountClearsItsRecords() throws Exception {
        signIn("jdoe", "alpha-123");
        signIn("msmith", "bravo-456");
        // True means the account manager removed the account; cleanup of the app's tables happens
        // only later through the job.
        assertTrue(accountManager.removeAccountExplicitly(new Account("jdoe", TYPE)));

        // The system's broadcast reaches the manifest's receiver, which queues the cleanup job.
        Intent removed = new Intent(AccountManager.ACTION_ACCOUNT_REMOVED)
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, "jdoe")
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, TYPE);
        // The removal broadcast is sent by hand with the name and type extras; idling delivers it
        // to the receiver.
        app.sendBroadcast(removed);
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        // Exactly one pending job, and it targets TagAccountRemovedService.
        assertEquals(1, jobs.size());
        assertEquals(TagAccountRemovedService.class.getName(), jobs.get(0).getService().getClassName());

        // The scheduler runs the job: the service handles the work item.
        runJob(new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "jdoe")
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, TYPE));

        // Only the other account's row survives, so cleanup removed the named account and no
        // other.
        try (Cursor c = db().rawQuery("select account_name from user_accounts", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("msmith", c.getString(0));
            assertFalse(c.moveToNext());
        }
    }

    // endregion

    // region Error paths

    @Test
    public void signInErrorsGiveTheirCodeAndAddNothing() throws Exception {
        // Wrong password: the service answers 401 to the sign-in and to the credential check.
        assertEquals(2, signIn("jdoe", "wrong-password").getPosition());
        // A guest user is refused.
        assertEquals(7, signIn("guest", "guest-789").getPosition());

        // 403 and 401 for the user details.
        useClient(chain -> chain.request().url().encodedPath().endsWith("Users/Me/Mobile")
                ? status(chain, 403) : chain.proceed(chain.request()));
        // A 403 on the user-details request gives code 5, the same as the 401 below.
        assertEquals(5, signIn("jdoe", "alpha-123").getPosition());
        useClient(chain -> chain.request().url().encodedPath().endsWith("Users/Me/Mobile")
                ? status(chain, 401) : chain.proceed(chain.request()));
        // The interceptor fakes only the user-details path, so the token request still reaches the
        // service first.
        assertEquals(5, signIn("jdoe", "alpha-123").getPosition());

        // The connection drops after the token, while the user details are read.
        useClient(chain -> {
            if (chain.request().url().encodedPath().endsWith("Users/Me/Mobile")) throw new SocketTimeoutException();
            return chain.proceed(chain.request());
        });
        // A timeout on the user-details request gives code 3, the same as having no network at
        // all.
        assertEquals(3, signIn("jdoe", "alpha-123").getPosition());

        // No network.
        useClient(chain -> {
            // Every request fails before it leaves the client, so nothing reaches the service.
            throw new ConnectException("Network is unreachable");
        });
        assertEquals(3, signIn("jdoe", "alpha-123").getPosition());

        // After all six failures neither the account manager nor the database holds an account.
        assertEquals(0, accountManager.getAccountsByType(TYPE).length);
        try (Cursor c = db().rawQuery("select count(*) from user_accounts", null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }
    }

    @Test
    public void reenterPasswordErrorsKeepTheScreenOpen() throws Exception {
        signIn("jdoe", "alpha-123");
        Account account = new Account("jdoe", TYPE);
        accountManager.setUserData(account, "TAG.refresh_token", "retired-token");
        ActivityController<ActivityRefreshTagToken> screen = Robolectric.buildActivity(
                ActivityRefreshTagToken.class, refreshIntent(new Recorder(), "TAG")).setup();

        // A wrong password shows the invalid-credentials message in the error view.
        submit(screen.get(), "wrong-password");
        assertError(screen.get(), R.string.loginErrorInvalidCredentials);

        // After the client swap the correct password still fails, with the communication-error
        // message.
        useClient(chain -> {
            throw new ConnectException("Network is unreachable");
        });
        submit(screen.get(), "alpha-123");
        assertError(screen.get(), R.string.loginErrorCommunicationError);
        // Both errors leave the screen open so the user can try again.
        assertFalse(screen.get().isFinishing());
    }

    @Test
    public void theMedicalTokenGetsAClientOfItsOwn() {
        // Sign-in keeps client data for the tag token only, so the medical token starts without.
        signIn("jdoe", "alpha-123");
        Account account = new Account("jdoe", TYPE);
        Recorder response = new Recorder();
        ActivityController<ActivityRefreshTagToken> screen = Robolectric.buildActivity(
                ActivityRefreshTagToken.class, refreshIntent(response, "MEDICAL")).setup();

        // With no MEDICAL refresh data stored, the screen signs in again with the password.
        submit(screen.get(), "alpha-123");

        assertTrue(screen.get().isFinishing());
        String token = response.result.getString(AccountManager.KEY_AUTHTOKEN);
        assertNotNull(service.state().sessionForToken(token));
        assertEquals(token, accountManager.peekAuthToken(account, "MEDICAL"));
        // The MEDICAL token now has its own refresh token under its own prefix.
        assertFalse(accountManager.getUserData(account, "MEDICAL.refresh_token").isEmpty());
    }

    // endregion

    // region Helpers

    /** Runs the add-account view model's login task, as the sign-in screen starts it. */
    private SalamanderUserEntry signIn(String username, String password) {
        // A fresh view model per call, so an entry from an earlier sign-in cannot be returned.
        CollectorAddAccountViewModel viewModel = new CollectorAddAccountViewModel(app);
        // run() executes the task on the test thread, so the network calls are finished when it
        // returns.
        new AddAccountViewModel.LoginTask(viewModel, new Account(username, TYPE), password, true).run();
        // Idling delivers the result that was posted to the live data.
        shadowOf(Looper.getMainLooper()).idle();
        return viewModel.getResultLiveData().getValue();
    }

    /** The intent the app's authenticator hands out when a token needs the password again. */
    private Intent refreshIntent(Recorder response, String tokenType) {
        // Wrapping the Recorder in an AccountAuthenticatorResponse lets the screen's final result
        // be read back from response.result.
        return new Intent(app, ActivityRefreshTagToken.class)
                .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, new AccountAuthenticatorResponse(response))
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, "jdoe")
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, TYPE)
                .putExtra("com.belrivia.auth.AUTH_TOKEN_TYPE", tokenType);
    }

    /** Types the password and taps the button, then waits until the screen closes or shows an error. */
    private static void submit(Activity activity, String password) {
        // Hiding the error first keeps an error left by an earlier submit from ending the wait at
        // once.
        TextView error = activity.findViewById(R.id.errorMessage);
        error.setVisibility(View.GONE);
        editText(activity, R.id.passwordLayout).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
        // The wait ends when the screen finishes or shows an error, and fails after 60 seconds.
        long end = System.currentTimeMillis() + 60_000;
        // The screen's task runs on a pool thread and hands its result to the main looper.
        while (!activity.isFinishing() && error.getVisibility() != View.VISIBLE) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // The result reaches the views only when the main looper runs.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void assertError(Activity activity, int message) {
        TextView error = activity.findViewById(R.id.errorMessage);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(message), error.getText().toString());
    }

    private static TextView editText(Activity activity, int layoutId) {
        return ((TextInputLayout) activity.findViewById(layoutId)).getEditText();
    }

    /** Replaces the app's shared HTTP client with one whose calls go through the interceptor first. */
    private void useClient(Interceptor interceptor) throws Exception {
        OkHttpClient client = appClient.newBuilder().addInterceptor(interceptor).build();
        // The holder keeps its client in the static field _client, hence the null target; the
        // app's next request uses the new client.
        Field field = OkHttpClientHolder.class.getDeclaredField("_client");
        field.setAccessible(true);
        field.set(null, client);
    }

    private static Response status(Interceptor.Chain chain, int code) {
        // Builds the response without any network call; the request is attached because OkHttp's
        // builder requires one, and the body is empty with no media type.
        return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                .code(code).message("HTTP " + code)
                .body(ResponseBody.create("", null)).build();
    }

    private void runJob(Intent work) throws Exception {
        // setupService creates the service, and onHandleWork is then called directly with the work
        // item instead of going through the scheduler.
        TagAccountRemovedService job = Robolectric.setupService(TagAccountRemovedService.class);
        // Looked up on JobIntentService, where it is declared, and invoked on the subclass
        // instance, so the service's override runs.
        Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(job, work);
    }

    private SQLiteDatabase db() {
        // The same helper singleton the app uses, so reads see the rows the sign-in and cleanup
        // wrote.
        return CollectorDbHelper.getInstance(app).getReadableDatabase();
    }

    /** What the account manager service receives from the authenticator's screens. */
    private static final class Recorder extends IAccountAuthenticatorResponse.Stub {
        /**
         * Null until onResult is called; the renewal tests read the token from here.
         */
        Bundle result;

        @Override
        public void onResult(Bundle value) {
            result = value;
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int code, String message) {
        }
    }

    // endregion
}
