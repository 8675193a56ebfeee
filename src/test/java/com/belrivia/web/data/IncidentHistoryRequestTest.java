/*
 * Sends history and count requests through ClientSession to ReplacementService, with one account
 * signed in during setUp under the "TAG" token type. The check-in test reads an incident's
 * responder count, stores an add event for a responder placed under a team, expects the count up
 * by one, then sends equal content as a check-out and expects the count back. The other test reads
 * a collection's history, checks its order and fields and the conversion of an add into a move,
 * and parses a raw JSON event whose conversion yields null.
 */
package com.belrivia.web.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;

import com.belrivia.stubs.service.ReplacementService;
import com.belrivia.util.EntityType;
import com.belrivia.web.client.ClientSession;
import com.belrivia.web.client.ClientSessionTest;

import java.time.Instant;
import java.util.Collections;
import java.util.UUID;

import app.immutable.ImmutableList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * History PUT (check-in/check-out of a member) and the incident counts and team history read
 * back from the service.
 */
@RunWith(RobolectricTestRunner.class)
public class IncidentHistoryRequestTest {

    /**
     * Incident identities the service's data holds: the first gets counts and check-ins, the
     * second has the two history entries read back.
     */
    private static final UUID WAREHOUSE_FIRE = UUID.fromString("3f2a8c1e-5b7d-4e29-9a61-0c4d2b7e8f10");
    private static final UUID FLOOD = UUID.fromString("a7c9e2d4-1f3b-4c5a-8e6d-9b0f1a2c3d4e");

    private ClientSession session;
    private Account account;

    @Before
    public void setUp() throws Exception {
        final ReplacementService service = ReplacementService.start();
        final AccountManager accountManager = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(accountManager).addAuthenticator("com.belrivia.android.consumer");
        // Clears the cached AccountManager and tokens before this test's account and token are
        // added.
        ClientSessionTest.resetAuthTokenManager();
        account = new Account("jdoe", "com.belrivia.android.consumer");
        accountManager.addAccountExplicitly(account, null, null);
        accountManager.setAuthToken(account, "TAG", service.state().signIn("jdoe", "alpha-123"));
        // Built with "TAG", the token type the sign-in token was stored under.
        session = new ClientSession(RuntimeEnvironment.getApplication(), "TAG");
    }

    private int responders() throws Exception {
        return session.sendAndUnwrap(account, new IncidentCountsRequest(new EntityRequestContent(WAREHOUSE_FIRE)))
                .getContent().getRespondersCount();
    }

    private AbstractHistoryRequest.RequestContent moveMarkIntoTeam() {
        // Both the responder and its parent team reference this same organization.
        final OrganizationContent fireDepartment = new OrganizationContent.Builder()
                .setCountryCode("US").setTerritoryCode("CA").setIdentityCode("RFD01").setCategory(20)
                .setName("Riverside Fire Department").build();
        // Only the node reference is given; the other two wrapper values are null.
        final AbstractHistoryRequest.Event.Builder event = new AbstractHistoryRequest.Event.Builder(
                new EntityWrapper(null, new NodeReference(EntityType.RESPONDER, "R1002", fireDepartment), null));
        // History type 2 (add) from source 1 (device): "DAR", the order the app's callers pass.
        event.setAction(2, 1, EntityType.RESPONDER);
        // The team the responder is placed under by this event.
        event.setParent(new NodeReference(EntityType.TEAM, "T5001", fireDepartment));
        // A new timestamp each call, since check-in and check-out each build their content afresh.
        event.setTimestamp(Instant.now());
        return new AbstractHistoryRequest.RequestContent(WAREHOUSE_FIRE, Collections.singletonList(event.build()));
    }

    @Test
    public void checkInIsStoredAndCountedUntilCheckOut() throws Exception {
        final int before = responders();

        final ImmutableList<AbstractHistoryRequest.ResponseContent> stored =
                session.sendAndUnwrap(account, new CheckInRequest(moveMarkIntoTeam())).getContent();
        assertEquals(1, stored.size());
        // The stored event comes back with an id assigned by the service.
        assertTrue(stored.get(0).getId().isPresent());
        // Action (2, 1, RESPONDER) reads back as DEVICE_ADD_RESPONDER.
        assertEquals(HistoryEventType.DEVICE_ADD_RESPONDER, stored.get(0).getAction());
        final NodeReference entity = stored.get(0).getEntity();
        assertEquals(EntityType.RESPONDER, entity.getEntityType());
        // Zero counts and empty lists are left out of the JSON; the reference read back keeps its
        // defaults for them.
        assertTrue(entity.getNodes().isEmpty());
        assertEquals(0, entity.getResourceCount(EntityType.TEAM));
        // The check-in adds one responder to the incident's count.
        assertEquals(before + 1, responders());

        // Equal content sent as a check-out undoes the check-in, so the count returns to its
        // starting value.
        session.sendAndUnwrap(account, new CheckOutRequest(moveMarkIntoTeam()));
        assertEquals(before, responders());
    }

    @Test
    public void teamHistoryIsReadWithItsActionsAndEntity() throws Exception {
        final AbstractGetHistoryRequest.Response history = session.sendAndUnwrap(account,
                TagGetHistoryRequest.forCollection(new EntityRequestContent(FLOOD)));

        final HistoryResponseContent content = history.getContent();
        // The collection holds exactly two history entries.
        assertEquals(2, content.getHistory().size());
        // Newest first: the team's move (type 0) off scene, then "UAT": a user (source 0) added (type 2) the team.
        assertEquals(0, content.getHistory().get(0).getHistoryType());
        assertEquals(0, content.getHistory().get(1).getSource());
        assertEquals(2, content.getHistory().get(1).getHistoryType());
        assertTrue(content.hasEntity());
        // An add becomes the matching move; an assignment has none.
        assertEquals(0, content.getHistory().get(1).convertToMove().getHistoryType());
        // An event with only Action and TimeStamp set parses, and its conversion returns null.
        assertNull(com.belrivia.web.GsonHolder.getGson().fromJson("{\"Action\":\"DAA\",\"TimeStamp\":\"2024-02-02T13:00:00Z\"}",
                HistoryEvent.class).convertToMove());
    }
}
