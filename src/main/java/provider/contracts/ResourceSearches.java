/*
 * Describes the resource_searches table, one row per search an account ran, whose results sit in
 * resource_search_results under the search's own URI. It supplies the URI, columns, creation SQL,
 * an index and the MIME types.
 */
package provider.contracts;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.immutable.ImmutableList;
import com.belrivia.util.providers.ContentTable;

/** Content provider for the {@code resource_searches} table; its results are a child table. */
public final class ResourceSearches extends ContentTable {

	public static final Uri contentUri = Uri.parse("content://com.belrivia.collector.provider/resource_searches");

	public ResourceSearches() {
		super(contentUri, ImmutableList.of("_id", "user_account_id", "entity_type", "query",
			"results_per_page", "started", "last_page", "last_page_retrieved", "total_pages", "total_results"));
	}

	/** Returns the URI of the results under the search {@code searchUri} (…/resource_searches/id). */
	public static Uri getResultsUri(Uri searchUri) {
		// Appends one path segment: .../resource_searches/12 becomes
		// .../resource_searches/12/resource_search_results.
		return Uri.withAppendedPath(searchUri, "resource_search_results");
	}

	/**
	 * The paging counters default to 0, so a new search needs only its account, entity type,
	 * query, page size and start value.
	 */
	@Override
	public void createTable(SQLiteDatabase database) {
		// Deleting the account deletes its searches.
		database.execSQL("create table resource_searches (_id integer primary key, user_account_id integer not null references user_accounts(user_account_id) on delete cascade," +
			" entity_type integer not null, query text not null, results_per_page integer not null, started integer not null," +
			" last_page integer not null default 0, last_page_retrieved integer not null default 0, total_pages integer not null default 0," +
			" total_results integer not null default 0)");
		// Indexes the account id, which is used to list an account's searches and by the cascade
		// from user_accounts.
		database.execSQL("create index idx_resource_searches_user_account_id on resource_searches(user_account_id)");
	}

	@Override
	public String getItemType() { return "vnd.android.cursor.item/resource_search"; }

	@Override
	public String getDirType() { return "vnd.android.cursor.dir/resource_search"; }
}
