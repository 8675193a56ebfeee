/*
 * Tests the app's content provider through the application ContentResolver under Robolectric, so
 * every call reaches the provider registered for the authority and the database that
 * CollectorDbHelper opens. Small helpers insert organizations, equipment, user accounts and
 * resource searches, and build search-result values that the tests insert under a search. Each
 * test creates its own rows, and the asserted ids of 1 and 2 hold only if each test starts on an
 * empty database. Notification checks read the URIs recorded by the shadow resolver, which a test
 * clears just before the write it wants to observe.
 */
package com.belrivia.collector.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import app.sync.CollectorDbHelper;

import com.belrivia.util.providers.ContentTable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import provider.contracts.EquipmentProvider;
import provider.contracts.EventProvider;
import provider.contracts.PersonProvider;
import provider.contracts.ResourceLinkTable;
import provider.contracts.ResourceSearches;
import provider.contracts.TeamEquipmentView;
import provider.contracts.TeamMemberTable;
import provider.contracts.TeamResponderView;

/** The app's provider, as the manifest declares it, over the database of CollectorDbHelper. */
@RunWith(RobolectricTestRunner.class)
public class CollectorContentProviderTest {

	/**
	 * Authority root for tables reached here without a contract class (organizations,
	 * user_accounts, teams, incidents); the batch test names the same authority as a plain string,
	 * so both must change together.
	 */
	private static final Uri ROOT = Uri.parse("content://com.belrivia.collector.provider");

	/**
	 * Resolved anew before each test; shadowOf on it gives the record of notifyChange calls that
	 * the notification assertions read.
	 */
	private ContentResolver resolver;

	@Before
	public void setUp() {
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	/**
	 * Gives every organization the same category, territory and country, so only the code and the
	 * name tell rows apart; returns the row id parsed from the last segment of the item URI that
	 * insert returns.
	 */
	private long insertOrganization(String code, String name) {
		ContentValues values = new ContentValues();
		values.put("identity_code", code);
		values.put("resource_category", 1);
		values.put("territory", "CA");
		values.put("country", "US");
		values.put("name", name);
		return ContentUris.parseId(resolver.insert(Uri.withAppendedPath(ROOT, "organizations"), values));
	}

	/**
	 * Returns the item URI itself rather than an id, because the tests use it directly for item
	 * queries, updates and deletes; the batch test shows a second row with the same code in the
	 * same organization is rejected.
	 */
	private Uri insertEquipment(long organizationId, String code) {
		ContentValues values = new ContentValues();
		values.put("organization_id", organizationId);
		values.put("identity_code", code);
		values.put("make", "Pierce");
		return resolver.insert(EquipmentProvider.contentUri, values);
	}

	/**
	 * Each call adds another account with the same name and type; searches and incidents only need
	 * a valid account id to point at.
	 */
	private long insertAccount() {
		ContentValues values = new ContentValues();
		values.put("account_name", "someone");
		values.put("account_type", "com.belrivia.android.consumer");
		return ContentUris.parseId(resolver.insert(Uri.withAppendedPath(ROOT, "user_accounts"), values));
	}

	/**
	 * Returns the search's item URI, which ResourceSearches.getResultsUri extends with a child
	 * path to address that search's results.
	 */
	private Uri insertSearch(long accountId) {
		ContentValues values = new ContentValues();
		values.put("entity_type", 2);
		values.put("query", "engine");
		values.put("results_per_page", 50);
		values.put("started", 1000L);
		values.put("user_account_id", accountId);
		return resolver.insert(ResourceSearches.contentUri, values);
	}

	/**
	 * Leaves out resource_searches_id on purpose: for child rows the provider takes the parent id
	 * from the URI.
	 */
	private ContentValues result(long resourceId, String text1) {
		ContentValues values = new ContentValues();
		values.put("entity_type", 2);
		values.put("resource_id", resourceId);
		values.put("resource_data", new byte[] {1});
		values.put("text1", text1);
		return values;
	}

	/**
	 * Closes the cursor even if getCount throws, so queries made only to count rows do not leak
	 * cursors.
	 */
	private static int count(Cursor cursor) {
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	/**
	 * Collapses the recorded notifications to a set, which loses their order and repeats; checks
	 * that need either read getNotifiedUris directly.
	 */
	private Set<Uri> notified() {
		Set<Uri> uris = new HashSet<>();
		for (ShadowContentResolver.NotifiedUri n: shadowOf(resolver).getNotifiedUris()) {
			uris.add(n.uri);
		}
		return uris;
	}

	@Test
	public void servesTableItemAndChildUris() {
		long organizationId = insertOrganization("ORG1", "First");

		// Table URI: insert and query.
		Uri equipment = insertEquipment(organizationId, "E1");
		// The first row of an empty table gets id 1, so the returned URI is the table URI plus
		// "/1".
		assertEquals(EquipmentProvider.contentUri.buildUpon().appendPath("1").build(), equipment);
		insertEquipment(organizationId, "E2");
		assertEquals(2, count(resolver.query(EquipmentProvider.contentUri, null, null, null, null)));

		// Item URI: query, update, delete just that row.
		ContentValues change = new ContentValues();
		change.put("model", "Arrow");
		// An item URI limits the update to its own row even with no selection, so exactly one row
		// changes.
		assertEquals(1, resolver.update(equipment, change, null, null));
		try (Cursor cursor = resolver.query(equipment, new String[] {"identity_code", "model"}, null, null, null)) {
			assertTrue(cursor.moveToFirst());
			assertEquals("E1", cursor.getString(0));
			assertEquals("Arrow", cursor.getString(1));
			assertEquals(1, cursor.getCount());
		}
		// After deleting E1 by its item URI, only E2 remains: 2 - 1 = 1 row.
		assertEquals(1, resolver.delete(equipment, null, null));
		assertEquals(1, count(resolver.query(EquipmentProvider.contentUri, null, null, null, null)));

		// Child URI: rows of one search.
		Uri search = insertSearch(insertAccount());
		// The child URI is the search's item URI plus "resource_search_results"; the id 1 in the
		// expected string is that of the first search in an empty table.
		Uri results = ResourceSearches.getResultsUri(search);
		assertEquals("content://com.belrivia.collector.provider/resource_searches/1/resource_search_results",
				results.toString());
		Uri row = resolver.insert(results, result(7, "Engine 7"));
		// Although inserted through the child URI, the new row is returned as an item URI of the
		// flat ResourceLinkTable, not one nested under the search.
		assertEquals(ResourceLinkTable.contentUri.buildUpon().appendPath("1").build(), row);
		resolver.insert(results, result(8, "Engine 8"));
		// The caller's selection is applied within the search named in the URI, and
		// resource_searches_id reads back as that search's id even though the values never set it.
		try (Cursor cursor = resolver.query(results, new String[] {"text1", "resource_searches_id"},
				"resource_id = ?", new String[] {"8"}, null)) {
			assertTrue(cursor.moveToFirst());
			assertEquals("Engine 8", cursor.getString(0));
			assertEquals(ContentUris.parseId(search), cursor.getLong(1));
		}
		ContentValues weight = new ContentValues();
		weight.put("sort_weight", 5);
		// Without a selection, an update through the child URI changes every row of that search:
		// both results, so 2.
		assertEquals(2, resolver.update(results, weight, null, null));
		// The selection narrows the delete to the result for resource 7, so one row goes and the
		// Engine 8 row stays.
		assertEquals(1, resolver.delete(results, "resource_id = ?", new String[] {"7"}));
		assertEquals(1, count(resolver.query(results, null, null, null, null)));
		// The new row's own URI is an item URI of the flat table.
		assertEquals(1, count(resolver.query(ContentUris.withAppendedId(ResourceLinkTable.contentUri, 2), null, null, null, null)));
	}

	@Test
	public void createsTheWholeSchemaWithLocalizedCollation() {
		// Opens the database directly, bypassing the provider, to inspect the schema that the
		// helper creates.
		SQLiteDatabase db = CollectorDbHelper.getInstance(RuntimeEnvironment.getApplication())
				.getReadableDatabase();
		int tables = 0;
		int views = 0;
		// Excludes the android_ and sqlite_ bookkeeping tables, so only the app's own tables and
		// views are counted.
		try (Cursor cursor = db.rawQuery("select type from sqlite_master where type in ('table', 'view')"
				+ " and name not like 'android_%' and name not like 'sqlite_%'", null)) {
			while (cursor.moveToNext()) {
				if ("table".equals(cursor.getString(0))) tables++;
				else views++;
			}
		}
		// These counts pin the schema: adding or dropping a table or view, or changing the
		// database version, breaks these assertions.
		assertEquals(17, tables);
		assertEquals(6, views);
		assertEquals(17, db.getVersion());

		// Names sort through the locale's collation: case does not split the list.
		insertOrganization("A", "beta");
		insertOrganization("B", "Alpha");
		insertOrganization("C", "Gamma");
		List<String> names = new ArrayList<>();
		try (Cursor cursor = resolver.query(Uri.withAppendedPath(ROOT, "organizations"),
				new String[] {"name"}, null, null, "name")) {
			while (cursor.moveToNext()) names.add(cursor.getString(0));
		}
		assertEquals(List.of("Alpha", "beta", "Gamma"), names);
	}

	@Test
	public void matchesUrisByDepthAndTable() {
		long organizationId = insertOrganization("ORG1", "First");
		insertEquipment(organizationId, "E1");
		insertEquipment(organizationId, "E2");
		insertEquipment(organizationId, "E3");
		Uri search = insertSearch(insertAccount());

		// MIME types follow the URI's depth: a table URI gives a dir type, a table URI with an id
		// gives an item type, and a search's child path gives the dir type of its results.
		assertEquals("vnd.android.cursor.dir/equipment", resolver.getType(EquipmentProvider.contentUri));
		assertEquals("vnd.android.cursor.item/equipment", resolver.getType(Uri.withAppendedPath(EquipmentProvider.contentUri, "1")));
		assertEquals("vnd.android.cursor.item/resource_search", resolver.getType(search));
		assertEquals("vnd.android.cursor.dir/resource_search_result", resolver.getType(ResourceSearches.getResultsUri(search)));
		// An unknown path makes getType return null, whereas query on the same path throws.
		assertNull(resolver.getType(Uri.withAppendedPath(ROOT, "nothing")));

		// ?limit=&offset= on a table URI.
		try (Cursor cursor = resolver.query(ContentTable.withLimitOffset(EquipmentProvider.contentUri, 1, 1),
				new String[] {"identity_code"}, null, null, "identity_code")) {
			// Sorting by identity_code gives E1, E2, E3; offset 1 skips E1 and limit 1 keeps a
			// single row, so E2 is returned.
			assertEquals(1, cursor.getCount());
			assertTrue(cursor.moveToFirst());
			assertEquals("E2", cursor.getString(0));
		}

		Uri unknown = Uri.withAppendedPath(ROOT, "nothing");
		assertThrows(UnsupportedOperationException.class, () -> resolver.query(unknown, null, null, null, null));
		// A non-numeric segment after the table is not taken as an id, so the URI matches no
		// pattern.
		assertThrows(UnsupportedOperationException.class,
				() -> resolver.query(Uri.withAppendedPath(EquipmentProvider.contentUri, "abc"), null, null, null, null));
		// A search item URI accepts only its results path as a child; other tables under it are
		// rejected.
		assertThrows(UnsupportedOperationException.class,
				() -> resolver.query(Uri.withAppendedPath(search, "equipment"), null, null, null, null));
		// A segment below the results path goes one level deeper than any pattern.
		assertThrows(UnsupportedOperationException.class,
				() -> resolver.query(Uri.withAppendedPath(ResourceSearches.getResultsUri(search), "1"), null, null, null, null));
		// The bare authority names no table.
		assertThrows(UnsupportedOperationException.class,
				() -> resolver.query(ROOT, null, null, null, null));
	}

	@Test
	public void notifiesDependentUrisAndRequestsUploadForPendingEvents() {
		long organizationId = insertOrganization("ORG1", "First");
		ContentValues person = new ContentValues();
		person.put("organization_id", organizationId);
		person.put("last_name", "Doe");
		Uri personUri = resolver.insert(PersonProvider.contentUri, person);

		// Team membership changes reach both team views.
		ContentValues team = new ContentValues();
		team.put("organization_id", organizationId);
		team.put("identity_code", "T1");
		// A team is needed before a member row can point at it.
		long teamId = ContentUris.parseId(resolver.insert(Uri.withAppendedPath(ROOT, "teams"), team));
		ContentValues member = new ContentValues();
		member.put("team_id", teamId);
		member.put("entity_id", ContentUris.parseId(personUri));
		member.put("entity_type", 5);
		member.put("is_leader", false);
		// Clears the earlier inserts' notifications, so only those from the member insert are
		// checked.
		shadowOf(resolver).getNotifiedUris().clear();
		resolver.insert(TeamMemberTable.contentUri, member);
		// containsAll rather than equality: the insert must notify the member table and both team
		// views, and other URIs may also be notified.
		assertTrue(notified().containsAll(List.of(TeamMemberTable.contentUri, TeamResponderView.contentUri,
				TeamEquipmentView.contentUri)));
		// The responder view joins the new member to the person row, so the person's last name
		// appears filtered by team.
		try (Cursor cursor = resolver.query(TeamResponderView.contentUri, new String[] {"last_name"}, "team_id = ?",
				new String[] {Long.toString(teamId)}, null)) {
			assertTrue(cursor.moveToFirst());
			assertEquals("Doe", cursor.getString(0));
		}

		// An item update notifies the row and the tables that depend on it.
		shadowOf(resolver).getNotifiedUris().clear();
		ContentValues rank = new ContentValues();
		rank.put("rank", "Captain");
		assertEquals(1, resolver.update(personUri, rank, null, null));
		// Exact equality: updating a person notifies that row's URI and the responder view, and
		// neither the person table URI nor the equipment view.
		assertEquals(Set.of(personUri, TeamResponderView.contentUri), notified());

		// Nothing changed, nothing notified.
		shadowOf(resolver).getNotifiedUris().clear();
		// Id 99 does not exist, so no row changes, and with zero changes there is no notification
		// at all.
		assertEquals(0, resolver.update(Uri.withAppendedPath(PersonProvider.contentUri, "99"), rank, null, null));
		assertTrue(notified().isEmpty());

		// A pending event (state 0) asks the sync framework to upload; other writes do not.
		ContentValues incident = new ContentValues();
		// An incident needs an account, and the events below need the incident.
		incident.put("user_accounts_id", insertAccount());
		incident.put("incident_uuid_msb", 1L);
		incident.put("incident_uuid_lsb", 2L);
		incident.put("started", 1000L);
		long incidentId = ContentUris.parseId(resolver.insert(Uri.withAppendedPath(ROOT, "incidents"), incident));
		shadowOf(resolver).getNotifiedUris().clear();
		// The two inserts differ only in state: the state-0 one must notify with syncToNetwork
		// set, and the state-1 one must not.
		resolver.insert(EventProvider.contentUri, event(incidentId, 0));
		resolver.insert(EventProvider.contentUri, event(incidentId, 1));
		List<ShadowContentResolver.NotifiedUri> notes = shadowOf(resolver).getNotifiedUris();
		// Exactly one notification per insert, in the order of the inserts, which the index checks
		// below rely on.
		assertEquals(2, notes.size());
		assertTrue(notes.get(0).syncToNetwork);
		assertFalse(notes.get(1).syncToNetwork);
	}

	/**
	 * Fixes every event column except the state, so tests can tell how the provider treats a
	 * pending (0) event compared with another state.
	 */
	private static ContentValues event(long incidentId, int state) {
		ContentValues values = new ContentValues();
		values.put("incidents_id", incidentId);
		values.put("event_type", 10);
		values.put("timestamp", 1000L);
		values.put("source", 0);
		values.put("entity_id", 1L);
		values.put("entity_type", 5);
		values.put("state", state);
		values.put("state_mod_time", 1000L);
		return values;
	}

	@Test
	public void refusesWritesTheRulesForbid() throws Exception {
		long organizationId = insertOrganization("ORG1", "First");
		Uri equipment = insertEquipment(organizationId, "E1");
		Uri search = insertSearch(insertAccount());
		Uri results = ResourceSearches.getResultsUri(search);

		// No insert on an item URI, no change of the id column on a table URI.
		assertThrows(UnsupportedOperationException.class, () -> resolver.insert(equipment, new ContentValues()));
		ContentValues id = new ContentValues();
		// equipment_id is the key column, and an update through the table URI may not set it.
		id.put("equipment_id", 5L);
		assertThrows(UnsupportedOperationException.class, () -> resolver.update(EquipmentProvider.contentUri, id, null, null));

		// Child rows: the parent id always comes from the URI; neither it nor the key may be set.
		ContentValues wrongParent = result(7, "x");
		// The provider overwrites this 99 with the id of the search in the URI, as the read-back
		// below shows.
		wrongParent.put("resource_searches_id", 99L);
		Uri row = resolver.insert(results, wrongParent);
		try (Cursor cursor = resolver.query(row, new String[] {"resource_searches_id"}, null, null, null)) {
			assertTrue(cursor.moveToFirst());
			assertEquals(ContentUris.parseId(search), cursor.getLong(0));
		}
		ContentValues withKey = result(8, "y");
		// An explicit _id in a child insert is rejected instead of being used as the row key.
		withKey.put("_id", 50L);
		assertThrows(UnsupportedOperationException.class, () -> resolver.insert(results, withKey));
		ContentValues move = new ContentValues();
		// Moving results to another parent through an update is rejected as well.
		move.put("resource_searches_id", 2L);
		assertThrows(UnsupportedOperationException.class, () -> resolver.update(results, move, null, null));

		// Foreign keys are on: deleting the search deletes its results.
		assertEquals(1, resolver.delete(search, null, null));
		// The one result left, the one inserted with the wrong parent id, went with its search, so
		// the flat table is empty.
		assertEquals(0, count(resolver.query(ResourceLinkTable.contentUri, null, null, null, null)));

		// A batch is one transaction: a failing step rolls back the earlier ones.
		ArrayList<ContentProviderOperation> batch = new ArrayList<>();
		// This insert of E2 succeeds on its own; it is there to show it is undone.
		batch.add(ContentProviderOperation.newInsert(EquipmentProvider.contentUri)
				.withValue("organization_id", organizationId).withValue("identity_code", "E2").build());
		// E1 already exists in this organization, so this step fails with a constraint error.
		batch.add(ContentProviderOperation.newInsert(EquipmentProvider.contentUri)
				.withValue("organization_id", organizationId).withValue("identity_code", "E1").build());
		assertThrows(SQLiteConstraintException.class, () -> resolver.applyBatch("com.belrivia.collector.provider", batch));
		// Only the original E1 remains: the E2 insert from the same batch was rolled back.
		assertEquals(1, count(resolver.query(EquipmentProvider.contentUri, null, null, null, null)));

		// Bulk insert skips null elements and notifies once.
		shadowOf(resolver).getNotifiedUris().clear();
		ContentValues a = new ContentValues();
		a.put("organization_id", organizationId);
		a.put("identity_code", "E3");
		ContentValues b = new ContentValues(a);
		b.put("identity_code", "E4");
		// Three elements, one of them null: the null is skipped and the count covers only the two
		// inserted rows.
		assertEquals(2, resolver.bulkInsert(EquipmentProvider.contentUri, new ContentValues[] {a, null, b}));
		// The whole bulk insert raises a single notification rather than one per row.
		assertEquals(1, shadowOf(resolver).getNotifiedUris().size());
		// E1 from the start of the test plus E3 and E4 gives 3 rows.
		assertEquals(3, count(resolver.query(EquipmentProvider.contentUri, null, null, null, null)));
	}
}
