/*
 * Describes the table of rows a resource search returned, each the child of one resource_searches
 * row. It gives the URI, columns, creation SQL, an index and the MIME types.
 */
package provider.contracts;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.immutable.ImmutableList;
import com.belrivia.util.providers.ContentTable;

/** Content provider for the {@code resource_search_results} table, the rows found by a search. */
public final class ResourceLinkTable extends ContentTable {

	public static final Uri contentUri = Uri.parse("content://com.belrivia.collector.provider/resource_search_results");

	public ResourceLinkTable() {
		// resource_searches_id links a row to its search; resource_data must hold a value, and
		// sort_weight defaults to 0.
		super(contentUri, ImmutableList.of("_id", "resource_searches_id", "entity_type", "resource_id",
			"resource_data", "sort_weight", "text1", "text2", "text3", "verification_status"));
	}

	@Override
	public void createTable(SQLiteDatabase database) {
		// Deleting a search deletes its results. text1 to text3 default to empty and are never null.
		database.execSQL("create table resource_search_results (_id integer primary key, resource_searches_id integer not null references resource_searches(_id) on delete cascade," +
			" entity_type integer not null, resource_id integer not null, resource_data blob not null, sort_weight integer not null default 0," +
			" text1 text not null default '' collate localized, text2 text not null default '' collate localized, text3 text not null default '' collate localized," +
			" verification_status integer not null default 0)");
		// Indexing the parent id lets the results of one search, and the rows a cascading delete
		// removes, be found without scanning the table.
		database.execSQL("create index idx_resource_search_results_resource_searches_id on resource_search_results(resource_searches_id)");
	}

	@Override
	public String getItemType() { return "vnd.android.cursor.item/resource_search_result"; }

	@Override
	public String getDirType() { return "vnd.android.cursor.dir/resource_search_result"; }
}
