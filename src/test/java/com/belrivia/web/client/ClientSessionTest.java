/*
 * Exercises ClientSession against a ReplacementService over an account that the Robolectric
 * AccountManager holds with an auth token under the "TAG" token type. Tokens come from the
 * service's state through sign-in, new consumer and refresh grants; a refresh grant retires the
 * token it replaces, which is how the tests force 401 replies. Because AuthTokenManager caches its
 * AccountManager and tokens for the whole process, setUp clears it reflectively before each test,
 * and the other client tests call the same helper. The tests cover the current-user request, one
 * retry after a 401, the error envelope mapped to exceptions, the updated-responder filter and
 * list paging, filtering and sorting.
 */
package com.belrivia.web.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.belrivia.stubs.service.ReplacementService;
import com.belrivia.web.AccessDeniedException;
import com.belrivia.web.RecordNotFoundException;
import com.belrivia.web.UnauthorizedException;
import com.belrivia.web.data.CurrentUserRequest;
import com.belrivia.web.data.FetchResourceRequest;
import com.belrivia.web.data.Filter;
import com.belrivia.web.data.IncidentListRequest;
import com.belrivia.web.data.ListRequestContent;
import com.belrivia.web.data.ListResourceRequest;
import com.belrivia.web.data.Sorter;
import com.belrivia.web.data.MedicalRequest;
import com.belrivia.web.data.ResourceRequestContent;
import com.belrivia.web.data.ResponderUpdateData;
import com.belrivia.web.data.UpdatedResourceRequest;
import com.belrivia.web.data.UpdatedResponderContent;
import com.belrivia.web.sync.EntitySyncData;
import com.belrivia.util.EntityType;

import app.values.EntityDescriptor;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J2: ClientSession against the replacement service: JSON request and envelope, the 401 retry
 * and the error envelope.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientSessionTest {

    /**
     * Must match the type registered as authenticator in setUp and the type of every account the
     * tests add.
     */
    private static final String ACCOUNT_TYPE = "com.belrivia.android.consumer";

    private ReplacementService service;
    private Context context;
    private AccountManager accountManager;

    @Before
    public void setUp() throws Exception {
        // Each test starts the service and then reads tokens and request counts from that
        // instance.
        service = ReplacementService.start();
        context = RuntimeEnvironment.getApplication();
        accountManager = AccountManager.get(context);
        // Registers the account type with the shadow AccountManager so accounts of that type can
        // be added and given tokens.
        shadowOf(accountManager).addAuthenticator(ACCOUNT_TYPE);
        resetAuthTokenManager();
    }

    /**
     * AuthTokenManager is a process-wide singleton that keeps the first AccountManager it saw;
     * each test has a new one.
     */
    public static void resetAuthTokenManager() throws Exception {
        // Field names are looked up as strings, so renaming INSTANCE, accountManager or authTokens
        // in AuthTokenManager fails here at run time with NoSuchFieldException.
        final Field instance = AuthTokenManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        final Object manager = instance.get(null);
        final Field accountManager = AuthTokenManager.class.getDeclaredField("accountManager");
        accountManager.setAccessible(true);
        // Clearing the held AccountManager lets the next use pick up the current test's one
        // instead of the previous test's.
        accountManager.set(manager, null);
        final Field authTokens = AuthTokenManager.class.getDeclaredField("authTokens");
        // Emptying the cached tokens keeps a token issued by an earlier service instance from
        // being sent in this test.
        authTokens.setAccessible(true);
        ((Map<?, ?>) authTokens.get(manager)).clear();
    }

    private Account account(final String token) {
        final Account account = new Account("jdoe", ACCOUNT_TYPE);
        // Added without a password; only the auth token matters to the session.
        accountManager.addAccountExplicitly(account, null, null);
        // "TAG" is the token type the session is built with, so this is the token ClientSession
        // reads for the account.
        accountManager.setAuthToken(account, "TAG", token);
        return account;
    }

    @Test
    public void currentUserRequestReturnsTheSignedInUser() throws Exception {
        final Account account = account(service.state().signIn("jdoe", "alpha-123"));

        final Response<CurrentUserRequest.Response> response =
                new ClientSession(context, "TAG").send(account, new CurrentUserRequest());

        // The first getContent is the reply envelope, the second the user detail inside it.
        final CurrentUserRequest.UserDetail user = response.getContent().getContent();
        assertEquals("Jane Doe", user.getDisplayName());
        assertEquals(7001L, user.getId().getAsLong());
        assertEquals(5001L, user.getResponderId().getAsLong());
        assertEquals("Riverside Fire Department", user.getOrganization().getName());
    }

    @Test
    public void rejectedTokenIsInvalidatedAndTheRequestRetriedOnceWithAFreshOne() throws Exception {
        // Copied into a HashMap so the refresh form below can be derived from it by changing one
        // entry.
        final Map<String, String> login = new HashMap<>(service.state().newConsumer("jdoe", "alpha-123", "test"));
        final Account account = account(login.get("access_token"));
        final ClientSession session = new ClientSession(context, "TAG");
        // The first call caches the token in AuthTokenManager.
        session.sendAndUnwrap(account, new CurrentUserRequest());

        // A refresh grant retires that token on the service; the account manager gets the new one.
        final Map<String, String> form = new HashMap<>(login);
        // Same form with a refresh grant: the service issues a new token and retires the one
        // cached by the first call.
        form.put("grant_type", "refresh_token");
        final String fresh = service.state().accessToken(form).get("access_token");
        accountManager.setAuthToken(account, "TAG", fresh);

        final int before = service.requestCount();
        final CurrentUserRequest.UserDetail user = session.sendAndUnwrap(account, new CurrentUserRequest()).getContent();

        assertEquals("Jane Doe", user.getDisplayName());
        // The cached, retired token draws a 401, the session drops it and fetches the fresh one
        // from the AccountManager, and the retry succeeds: two requests in all.
        assertEquals("one 401 and one retry", 2, service.requestCount() - before);
    }

    @Test
    public void secondUnauthorizedReplyIsThrownAfterOneRetry() throws Exception {
        final Map<String, String> login = new HashMap<>(service.state().newConsumer("jdoe", "alpha-123", "test"));
        final Account account = account(login.get("access_token"));
        final ClientSession session = new ClientSession(context, "TAG");
        // Warms the AuthTokenManager cache with the first token, which the refresh below retires.
        session.sendAndUnwrap(account, new CurrentUserRequest());

        // The cached token is retired and the account manager only has one the service never issued.
        final Map<String, String> form = new HashMap<>(login);
        form.put("grant_type", "refresh_token");
        service.state().accessToken(form);
        // The retry will send a token the service never issued, so it is refused as well.
        accountManager.setAuthToken(account, "TAG", "never-issued");

        final int before = service.requestCount();
        try {
            session.send(account, new CurrentUserRequest());
            fail();
        } catch (UnauthorizedException expected) {
            // Exactly two requests: the session gives up after one retry and throws instead of
            // asking a third time.
            assertEquals("one retry only", 2, service.requestCount() - before);
        }
    }

    @Test
    public void errorEnvelopeMapsRecordNotFoundAndContentDenied() throws Exception {
        final Account account = account(service.state().signIn("jdoe", "alpha-123"));
        final ClientSession session = new ClientSession(context, "TAG");

        try {
            // Responder 5999 has no record on the service, so the error envelope maps to
            // RecordNotFoundException.
            session.send(account, FetchResourceRequest.forResourceResponder(new ResourceRequestContent(5999L)));
            fail();
        } catch (RecordNotFoundException e) {
            assertTrue(e.getWebServiceError().isRecordNotFoundError());
        }

        // Medical data of another responder is denied.
        try {
            session.send(account, new MedicalRequest(new ResourceRequestContent(5002L)));
            fail();
        } catch (AccessDeniedException e) {
            assertNotNull(e.getWebServiceError());
            assertTrue(e.getWebServiceError().isContentDeniedError());
        }

        // The user's own medical data is served.
        assertNotNull(session.sendAndUnwrap(account, new MedicalRequest()));
    }

    @Test
    public void updatedResponderRequestSendsPkAndLastUpdateFiltersAndReadsTheNestedData() throws Exception {
        final Account account = account(service.state().signIn("jdoe", "alpha-123"));
        final ClientSession session = new ClientSession(context, "TAG");
        // 5001 is the signed-in user's responder id, as the current-user test reads back.
        final ResourceRequestContent me = new ResourceRequestContent(5001L);
        // The data file's LastUpdate of responder 5001 is 2024-03-05T09:30:00Z.
        final long lastUpdate = 1709631000000L;

        final UpdatedResponderContent changed = session.sendAndUnwrap(account, UpdatedResourceRequest.forResponder(
                new EntitySyncData(new EntityDescriptor(EntityType.RESPONDER, 1L), lastUpdate - 1000L, me))).getContent();
        assertEquals(1, changed.getResources().size());
        final ResponderUpdateData data = changed.getResources().get(0);
        assertEquals("Doe", data.getResource().getLastName());
        assertEquals(lastUpdate, data.getLastUpdateAsMillis());
        assertEquals("jane.doe@riverside.example", data.getPersonalData().getEmail());
        assertEquals(1, changed.getOrganizations().size());

        final UpdatedResponderContent unchanged = session.sendAndUnwrap(account, UpdatedResourceRequest.forResponder(
                new EntitySyncData(new EntityDescriptor(EntityType.RESPONDER, 1L), lastUpdate, me))).getContent();
        assertEquals(0, unchanged.getResources().size());
    }

    @Test
    public void searchAndIncidentListsAreFilteredSortedAndPaged() throws Exception {
        final Account account = account(service.state().signIn("jdoe", "alpha-123"));
        final ClientSession session = new ClientSession(context, "TAG");

        // The search matches two responders; one record per page gives two pages, and page 2 holds
        // the second match.
        final ListResourceRequest.ResourceResponderResponse found = (ListResourceRequest.ResourceResponderResponse)
                session.sendAndUnwrap(account, ListResourceRequest.createResponderSearchInstance(
                        new ListRequestContent.Builder().setSearchText("riverside").setPageNumber(2).setRecordsPerPage(1).build()));
        // Two responders of the Riverside Fire Department, one a page: page 2 holds the second.
        assertEquals(2, found.getTotalRecords());
        assertEquals(2, found.getPageCount());
        assertEquals(2, found.getPageNumber());
        assertEquals("Smith", found.getContent().get(0).getLastName());

        final IncidentListRequest.Response open = session.sendAndUnwrap(account, IncidentListRequest.forAvailableIncidents(
                new ListRequestContent.Builder().addFilters(Filter.create("InProgress", true))
                        .addSorters(new Sorter("StartDate", true)).setPageNumber(1).setRecordsPerPage(50).build()));
        assertEquals(2, open.getContent().size());
        assertEquals("Highway Collision", open.getContent().get(0).getName());
        assertEquals("Warehouse Fire", open.getContent().get(1).getName());
    }
}
