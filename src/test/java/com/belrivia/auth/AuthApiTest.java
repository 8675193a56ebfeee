/*
 * Runs `AuthApi` against `ReplacementService`, which is started before each test. Each request
 * object is filled by a Kotlin lambda that must return `Unit.INSTANCE`. `AuthApi.executeRequest`
 * turns the filled request into an OkHttp `Request`, and `AuthApi.parseTokenResponse` turns the
 * reply into `TokenData` or throws `UnauthorizedException`. Sign-in yields a client id, secret and
 * refresh token. A later `AccessTokenRequest` presents these to get a new access token, and
 * `merge` combines the two results.
 */
package com.belrivia.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.belrivia.stubs.service.ReplacementService;
import com.belrivia.web.UnauthorizedException;

import kotlin.Unit;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;

/**
 * J12 and the grants of J7/J8: AuthApi builds the form POSTs and parses the form-encoded token
 * replies of the sign-in endpoints.
 */
public class AuthApiTest {

    /**
     * A single OkHttp client is shared by all calls in one test instance.
     */
    private final OkHttpClient client = new OkHttpClient();

    @Before
    public void setUp() {
        // Starts the service before each test so that every request has an endpoint to reach.
        ReplacementService.start();
    }

    /**
     * The try-with-resources block closes the response only after parsing has read it, and any
     * `UnauthorizedException` from parsing passes through to the caller.
     */
    private TokenData call(final Request request) throws Exception {
        try (Response response = client.newCall(request).execute()) {
            return AuthApi.parseTokenResponse(response);
        }
    }

    private TokenData signIn() throws Exception {
        final ClientCredentialsRequest login = new ClientCredentialsRequest("newconsumer");
        // Sign-in starts with an empty client id; the tests then expect the reply to supply a
        // non-empty id and secret.
        login.setClientId("");
        return call(AuthApi.executeRequest(login, r -> {
            r.setUsername("jdoe");
            r.setPassword("alpha-123");
            r.setClientType("com.example.android.consumer");
            // A Java lambda given to a Kotlin function type that returns `Unit` has to return
            // `Unit.INSTANCE` explicitly.
            return Unit.INSTANCE;
        }));
    }

    @Test
    public void signInGivesAClientWhoseRefreshTokenBuysANewAccessToken() throws Exception {
        final TokenData login = signIn();
        assertFalse(login.getAccessToken().isEmpty());
        assertFalse(login.getClientId().isEmpty());
        assertFalse(login.getClientSecret().isEmpty());
        assertFalse(login.getRefreshToken().isEmpty());

        // The refresh request presents only the client id, the secret and the refresh token from
        // sign-in.
        final TokenData refreshed = call(AuthApi.executeRequest(new AccessTokenRequest(), r -> {
            r.setClientId(login.getClientId());
            r.setClientSecret(login.getClientSecret());
            r.setRefreshToken(login.getRefreshToken());
            return Unit.INSTANCE;
        }));

        // The refreshed access token must differ from the first one, which shows the service
        // issued a new token.
        assertNotEquals(login.getAccessToken(), refreshed.getAccessToken());
        // Fields the reply leaves out keep the stored values.
        final TokenData merged = login.merge(refreshed);
        assertEquals(refreshed.getAccessToken(), merged.getAccessToken());
        assertEquals(login.getClientSecret(), merged.getClientSecret());
    }

    @Test
    public void wrongPasswordOrUnknownClientIsUnauthorized() throws Exception {
        try {
            call(AuthApi.executeRequest(new AuthCallbackImpl("authenticate"), r -> {
                r.setUsername("jdoe");
                r.setPassword("wrong");
                return Unit.INSTANCE;
            }));
            // Reached only if no exception was thrown, which turns an accepted wrong password into
            // a test failure.
            fail();
        } catch (UnauthorizedException expected) {
            // The status alone tells the caller the credentials are bad.
        }

        // A successful sign-in supplies a real client id, so the failure below can come only from
        // the wrong secret.
        final TokenData login = signIn();
        try {
            call(AuthApi.executeRequest(new AccessTokenRequest(), r -> {
                r.setClientId(login.getClientId());
                r.setClientSecret("not-the-secret");
                r.setUsername("jdoe");
                r.setPassword("alpha-123");
                return Unit.INSTANCE;
            }));
            fail();
        } catch (UnauthorizedException expected) {
            // A 401 from access-token.ashx is what makes the authenticator ask for the password.
        }
    }
}
