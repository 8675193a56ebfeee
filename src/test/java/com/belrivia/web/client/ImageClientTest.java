/*
 * Loads a responder photo from ReplacementService through the OkHttp client that
 * WebUtilsKt.buildPicassoOkHttpClient builds around an account supplier. The photo URL is made
 * from an EntityIdentity2 filled in field by field, and the test checks its path ending. A first
 * load checks that the token is accepted and that the response gets a cache lifetime; then the
 * token is rotated, and a forced network load must show a 401 followed by a successful retry.
 */
package com.belrivia.web.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;

import com.belrivia.stubs.service.ReplacementService;
import com.belrivia.util.EntityType;
import com.belrivia.web.WebUtilsKt;

import java.util.HashMap;
import java.util.Map;

import app.values.EntityIdentity2;
import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J1/J4: the image client (interceptor adds the token, authenticator retries a 401, image
 * responses get a cache lifetime) loading a responder photo by its identity.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageClientTest {

    private ReplacementService service;
    private Context context;
    private AccountManager accountManager;
    private Account account;

    @Before
    public void setUp() throws Exception {
        service = ReplacementService.start();
        context = RuntimeEnvironment.getApplication();
        accountManager = AccountManager.get(context);
        shadowOf(accountManager).addAuthenticator("com.belrivia.android.consumer");
        // Clears the process-wide token cache so a token from another test is not sent.
        ClientSessionTest.resetAuthTokenManager();
        account = new Account("jdoe", "com.belrivia.android.consumer");
        // Added without a token; the test sets its own through the AccountManager.
        accountManager.addAccountExplicitly(account, null, null);
    }

    private static String janeDoePhoto() {
        // Each identity field set below ends up as a path segment of the photo URL, as the
        // assertion in the test shows.
        final EntityIdentity2.EntityIdentityBuilder builder = new EntityIdentity2.EntityIdentityBuilder(EntityType.RESPONDER);
        builder.setIdentityCode("R1001");
        builder.setOrganizationCountry("US");
        builder.setOrganizationTerritory("CA");
        builder.setOrganizationCategory(20);
        builder.setOrganizationIdentityCode("RFD01");
        return WebUtilsKt.createImageUri(new EntityIdentity2(builder)).toString();
    }

    @Test
    public void photoIsLoadedWithTheTokenAndRetriedOnceAfterA401() throws Exception {
        final Map<String, String> login = new HashMap<>(service.state().newConsumer("jdoe", "alpha-123", "test"));
        accountManager.setAuthToken(account, "TAG", login.get("access_token"));
        // The supplier returns the same account for every request, so both loads use the
        // AccountManager's current token for it.
        final OkHttpClient client = WebUtilsKt.buildPicassoOkHttpClient(context, "TAG", () -> account);
        final String url = janeDoePhoto();
        assertTrue(url, url.endsWith("/intertraxsvc/Responder/Image/LK/R1001/US/CA/F/RFD01"));

        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, response.code());
            assertEquals("image/png", response.header("Content-Type"));
            // No max-age from the service: the image gets an hour.
            assertEquals(3600, response.cacheControl().maxAgeSeconds());
        }

        // The service retires the token; the account manager has the new one.
        final Map<String, String> form = new HashMap<>(login);
        form.put("grant_type", "refresh_token");
        accountManager.setAuthToken(account, "TAG", service.state().accessToken(form).get("access_token"));

        // The cached photo would be served without the network, so ask the service again.
        final Request again = new Request.Builder().url(url).cacheControl(CacheControl.FORCE_NETWORK).build();
        try (Response response = client.newCall(again).execute()) {
            assertEquals(200, response.code());
            // The 401 was answered by the authenticator with the fresh token, and the successful
            // retry keeps it as its prior response.
            assertEquals(401, response.priorResponse().code());
        }
    }
}
