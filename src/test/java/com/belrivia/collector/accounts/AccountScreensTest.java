package com.belrivia.collector.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrivia.auth.BaseAddAccountActivity;
import com.belrivia.collector.R;
import com.belrivia.stubs.service.ReplacementService;
import com.belrivia.web.OkHttpClientHolder;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Field;
import java.net.ConnectException;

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
 * The account screens and the authenticator through the app's own classes, against the replacement
 * service: signing in through the intent the app's authenticator hands out, the authenticator's token
 * renewal and its errors, and choosing the active account.
 * AccountManager under Robolectric does not call the app's authenticator, so the test binds the
 * app's authenticator service and calls it as the system would, then starts the intents it returns.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private static final String TYPE = "com.belrivia.android.consumer";

    private ReplacementService service;
    private Application app;
    private AccountManager accountManager;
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
        // The caller the system would be: the account manager service holds this permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        appClient = OkHttpClientHolder.INSTANCE.getClient();
    }

    // region Jobs

    @Test
    public void signingInThroughTheAuthenticatorAddsTheAccount() throws Exception {
        Recorder addResponse = new Recorder();
        Intent intent = addAccountIntent(addResponse);

        ActivityController<ActivityAddTagAccount> screen = signIn(intent, "jdoe", "alpha-123");

        assertTrue(screen.get().isFinishing());
        Account account = new Account("jdoe", TYPE);
        assertEquals(1, accountManager.getAccountsByType(TYPE).length);
        assertEquals(account, accountManager.getAccountsByType(TYPE)[0]);
        // The access token works against the service, and the refresh data was kept.
        String token = accountManager.peekAuthToken(account, "TAG");
        assertNotNull(service.state().sessionForToken(token));
        assertFalse(accountManager.getUserData(account, "TAG.refresh_token").isEmpty());
        assertFalse(accountManager.getUserData(account, "TAG.client_secret").isEmpty());
        // The authenticator response gets the new account.
        assertEquals("jdoe", addResponse.result.getString(AccountManager.KEY_ACCOUNT_NAME));

        // Asked for by the account picker: the new account is the active one.
        assertEquals("jdoe", activeAccountName());
    }

    @Test
    public void theAuthenticatorRenewsAnExpiredToken() throws Exception {
        signIn(addAccountIntent(new Recorder()), "jdoe", "alpha-123");
        Account account = new Account("jdoe", TYPE);
        String old = accountManager.peekAuthToken(account, "TAG");
        accountManager.invalidateAuthToken(TYPE, old);

        Recorder response = new Recorder();
        authenticator().getAuthToken(response, account, "TAG", new Bundle());

        String renewed = response.result.getString(AccountManager.KEY_AUTHTOKEN);
        assertNotNull(renewed);
        assertNotEquals(old, renewed);
        assertEquals(renewed, accountManager.peekAuthToken(account, "TAG"));
        assertNotNull(service.state().sessionForToken(renewed));
        assertNull(service.state().sessionForToken(old));
    }

    @Test
    public void choosingAnAccountMakesItTheActiveOne() throws Exception {
        signIn(addAccountIntent(new Recorder()), "jdoe", "alpha-123");
        signIn(addAccountIntent(new Recorder()), "msmith", "bravo-456");
        assertEquals("msmith", activeAccountName());
        // Each account row holds its own user's person, also when another account is active.
        assertEquals("Mark", personFirstName("msmith"));

        ActivityController<ActivitySelectTagAccount> screen =
                Robolectric.buildActivity(ActivitySelectTagAccount.class).setup();
        RecyclerView list = screen.get().findViewById(R.id.accountsList);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Rows are sorted by account name: jdoe first.
        View jdoeRow = list.getChildAt(0);
        assertEquals("jdoe", ((TextView) jdoeRow.findViewById(R.id.username)).getText().toString());
        jdoeRow.performClick();
        waitFor(() -> screen.get().isFinishing());

        assertEquals("jdoe", activeAccountName());
        try (Cursor c = db().rawQuery("select count(*) from user_accounts where is_active != 0", null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        assertEquals("jdoe", shadowOf(screen.get()).getResultIntent()
                .getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
    }

    // endregion

    // region Error paths

    @Test
    public void signInScreenErrors() throws Exception {
        signIn(addAccountIntent(new Recorder()), "jdoe", "alpha-123");
        // An account that is already on the device is refused before any request.
        int requests = service.requestCount();
        assertSignInError("JDoe", "alpha-123", R.string.accountExistsMessage);
        assertEquals(requests, service.requestCount());

        // After a wrong password the same screen signs in with the right one.
        ActivityController<ActivityAddTagAccount> screen = Robolectric.buildActivity(
                ActivityAddTagAccount.class, addAccountIntent(new Recorder())).setup();
        submit(screen.get(), "msmith", "wrong-password");
        assertError(screen.get(), R.string.loginErrorInvalidCredentials);
        submit(screen.get(), "msmith", "bravo-456");
        assertTrue(screen.get().isFinishing());
        assertEquals(2, accountManager.getAccountsByType(TYPE).length);
    }

    @Test
    public void authenticatorErrors() throws Exception {
        signIn(addAccountIntent(new Recorder()), "jdoe", "alpha-123");
        Account account = new Account("jdoe", TYPE);
        accountManager.invalidateAuthToken(TYPE, accountManager.peekAuthToken(account, "TAG"));
        IAccountAuthenticator authenticator = authenticator();

        // No network: the caller gets a network error.
        useClient(chain -> {
            throw new ConnectException("Network is unreachable");
        });
        Recorder offline = new Recorder();
        authenticator.getAuthToken(offline, account, "TAG", new Bundle());
        assertEquals(AccountManager.ERROR_CODE_NETWORK_ERROR, offline.errorCode);
        // A server error other than 401 ends with an error and no screen.
        useClient(chain -> status(chain, 500));
        Recorder failed = new Recorder();
        authenticator.getAuthToken(failed, account, "TAG", new Bundle());
        assertEquals(AccountManager.ERROR_CODE_INVALID_RESPONSE,
                failed.result.getInt(AccountManager.KEY_ERROR_CODE));

        // The medical token has no refresh data of its own: the password screen is asked for.
        Recorder medical = new Recorder();
        authenticator.getAuthToken(medical, account, "MEDICAL", new Bundle());
        Intent intent = medical.result.getParcelable(AccountManager.KEY_INTENT);
        assertEquals("MEDICAL", intent.getStringExtra("com.belrivia.auth.AUTH_TOKEN_TYPE"));
        // A refresh token the service rejects (401) asks for the password screen too.
        useClient(chain -> chain.proceed(chain.request()));
        accountManager.setUserData(account, "TAG.refresh_token", "retired-token");
        Recorder rejected = new Recorder();
        authenticator.getAuthToken(rejected, account, "TAG", new Bundle());
        Intent again = rejected.result.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(ActivityRefreshTagToken.class.getName(), again.getComponent().getClassName());
        assertEquals("jdoe", again.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));

        // Unknown token types and account types are refused.
        Recorder unknown = new Recorder();
        authenticator.getAuthToken(unknown, account, "OTHER", new Bundle());
        assertEquals(AccountManager.ERROR_CODE_BAD_ARGUMENTS, unknown.result.getInt(AccountManager.KEY_ERROR_CODE));
        Recorder otherType = new Recorder();
        authenticator.getAuthToken(otherType, new Account("jdoe", "com.example.other"), "TAG", new Bundle());
        assertEquals(AccountManager.ERROR_CODE_BAD_ARGUMENTS, otherType.result.getInt(AccountManager.KEY_ERROR_CODE));
    }

    // endregion

    // region Helpers

    /** Asks the app's authenticator, bound as the system binds it, to add an account. */
    private Intent addAccountIntent(Recorder response) throws Exception {
        Bundle options = new Bundle();
        options.putBoolean("com.belrivia.auth.MAKE_ACCOUNT_ACTIVE", true);
        authenticator().addAccount(response, TYPE, "TAG", null, options);
        Intent intent = response.result.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(ActivityAddTagAccount.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private IAccountAuthenticator authenticator() {
        TagAuthenticatorService bound = Robolectric.setupService(TagAuthenticatorService.class);
        return IAccountAuthenticator.Stub.asInterface(
                bound.onBind(new Intent("android.accounts.AccountAuthenticator")));
    }

    private ActivityController<ActivityAddTagAccount> signIn(Intent intent, String username, String password) {
        ActivityController<ActivityAddTagAccount> screen =
                Robolectric.buildActivity(ActivityAddTagAccount.class, intent).setup();
        submit(screen.get(), username, password);
        assertTrue("Not signed in: " + ((TextView) screen.get().findViewById(R.id.errorMessage)).getText(),
                screen.get().isFinishing());
        return screen;
    }

    private void assertSignInError(String username, String password, int message) throws Exception {
        ActivityController<ActivityAddTagAccount> screen =
                Robolectric.buildActivity(ActivityAddTagAccount.class, addAccountIntent(new Recorder())).setup();
        submit(screen.get(), username, password);
        assertError(screen.get(), message);
        assertFalse(screen.get().isFinishing());
    }

    /** Types into the form and taps the button, then waits until the screen closes or shows an error. */
    private void submit(BaseAddAccountActivity<?> activity, String username, String password) {
        TextView error = activity.findViewById(R.id.errorMessage);
        error.setVisibility(View.GONE);
        if (username != null) {
            editText(activity, R.id.usernameLayout).setText(username);
        }
        editText(activity, R.id.passwordLayout).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
        waitFor(() -> activity.isFinishing() || error.getVisibility() == View.VISIBLE);
    }

    private static void assertError(Activity activity, int message) {
        TextView error = activity.findViewById(R.id.errorMessage);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(message), error.getText().toString());
    }

    private static TextView editText(Activity activity, int layoutId) {
        return ((TextInputLayout) activity.findViewById(layoutId)).getEditText();
    }

    /** Runs the main looper until the condition holds; the app's tasks run on pool threads. */
    private static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private interface Condition {
        boolean holds();
    }

    /** Replaces the app's shared HTTP client with one whose calls go through the interceptor first. */
    private void useClient(Interceptor interceptor) throws Exception {
        OkHttpClient client = appClient.newBuilder()
                .addInterceptor(interceptor).build();
        Field field = OkHttpClientHolder.class.getDeclaredField("_client");
        field.setAccessible(true);
        field.set(null, client);
    }

    private static Response status(Interceptor.Chain chain, int code) {
        return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                .code(code).message("HTTP " + code)
                .body(ResponseBody.create("", null)).build();
    }

    private SQLiteDatabase db() {
        return CollectorDbHelper.getInstance(app).getReadableDatabase();
    }

    private String activeAccountName() {
        try (Cursor c = db().rawQuery("select account_name from user_accounts where is_active != 0", null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private String personFirstName(String accountName) {
        try (Cursor c = db().rawQuery("select p.first_name from user_accounts a join people p"
                + " on p.person_id = a.person_id where a.account_name = ?", new String[] {accountName})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** What the account manager service receives from the authenticator. */
    private static final class Recorder extends IAccountAuthenticatorResponse.Stub {
        Bundle result;
        int errorCode;

        @Override
        public void onResult(Bundle value) {
            result = value;
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int code, String message) {
            errorCode = code;
        }
    }

    // endregion
}
