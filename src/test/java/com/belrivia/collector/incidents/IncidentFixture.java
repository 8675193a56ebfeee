/*
 * Sets up the signed-in state the incident tests start from: a SyncFixture over the app's
 * resolver, an account signed in to the replacement service, an organization, a person in it, and
 * a user-account row linking the two. joined() writes the rows a join leaves, sync() runs one sync
 * pass through the app's own sync service, and await() pumps the main looper until a condition
 * holds. The fields are set once in the constructor and only read afterwards.
 */
package com.belrivia.collector.incidents;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.Context;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;

import com.belrivia.collector.content.CollectorSyncService;

import org.robolectric.Robolectric;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import app.sync.CollectorSyncAdapterTest;
import app.sync.SyncFixture;

/** The signed-in jdoe of the replacement service, as the add-account flow and a first sync leave it. */
final class IncidentFixture {

    /**
     * Reads and writes rows through the provider; the tests also use it to query rows after the
     * screens act.
     */
    final SyncFixture db;
    final Account account;
    final long organizationId;
    final long personId;
    final long accountId;

    /**
     * The order of these steps matters: the person row needs the organization id, and the account
     * row needs both ids.
     */
    IncidentFixture(Context context) {
        db = new SyncFixture(context.getContentResolver());
        account = CollectorSyncAdapterTest.signIn(context, "jdoe", "alpha-123");
        organizationId = db.organization("RFD01", com.google.android.gms.internal.mlkit_common.CodeTables.categoryOf("F"), "Riverside Fire Department", 1001L);
        personId = db.insert("people", "organization_id", organizationId, "identity_code", "R1001",
                "last_name", "Doe", "first_name", "Jane", "source_key", 5001L);
        accountId = db.account("jdoe", organizationId, personId, null);
    }

    /** The rows a join leaves (ActivityRemoteIncident.JoinIncidentTask): incident, active membership, check-in. */
    long joined(UUID uuid, String name, long started, long joinedAt) {
        // The UUID is stored as its two 64-bit halves, most significant first.
        long incident = db.insert("incidents", "user_accounts_id", accountId,
                "incident_uuid_msb", uuid.getMostSignificantBits(), "incident_uuid_lsb", uuid.getLeastSignificantBits(),
                "started", started, "name", name);
        // The join is written as active, the state that leaving later clears back to 0.
        long join = db.insert("join_history", "user_accounts_id", accountId, "incidents_id", incident,
                "entity_type", 5, "entity_id", personId, "timestamp", joinedAt, "is_active", 1);
        // State 0 leaves this check-in pending, so the next upload pass sends it.
        db.insert("events", "incidents_id", incident, "event_type", 10, "timestamp", joinedAt, "source", 0,
                "entity_id", personId, "entity_type", 5, "state", 0, "state_mod_time", joinedAt);
        // Returns the join_history id, the value incidentIntent passes to the incident screen.
        return join;
    }

    /** A sync pass as the system runs it: the adapter of the app's sync service on the provider's client. */
    SyncResult sync(Bundle extras) {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // An intent with the SyncAdapter action, limited to the app's own package, as the system
        // would use to bind the sync service.
        Intent bind = new Intent("android.content.SyncAdapter").setPackage(context.getPackageName());
        CollectorSyncService service = Robolectric.buildService(CollectorSyncService.class, bind).create().get();
        service.onBind(bind);
        // The adapter works on this client the way it does in a system-run sync; it is released in
        // the finally block even if the sync throws.
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(SyncFixture.AUTHORITY);
        try {
            SyncResult result = new SyncResult();
            service.syncAdapter.onPerformSync(account, extras, SyncFixture.AUTHORITY, client, result);
            // Runs the callbacks the sync posted to the main looper before the result is returned.
            shadowOf(Looper.getMainLooper()).idle();
            return result;
        } finally {
            client.release();
        }
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    static void await(String what, BooleanSupplier condition) {
        // At most 1500 rounds with a 20 ms sleep each, so roughly 30 seconds of sleep before
        // giving up.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last check after the loop, so a timeout fails with the given message.
        assertTrue(what, condition.getAsBoolean());
    }
}
