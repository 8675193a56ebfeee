package provider.contracts;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.immutable.ImmutableList;
import com.belrivia.util.providers.ContentTable;

/** Provides access to recently downloaded items. */
public final class RecentDownloadProvider extends ContentTable {
	
	public static final Uri contentUri = Uri.parse("content://com.belrivia.collector.provider/recent_downloads");
	
	public RecentDownloadProvider() {
		super(contentUri, ImmutableList.of("entity_type", "_id", "resource_data", "resource_id",
			"text1", "text2", "text3", "user_account_id", "last_use"));
	}
	
	@Override
	public void createTable(SQLiteDatabase database) {
		// Uniqueness is on (user_account_id, entity_type, resource_id), so each account keeps its
		// own row for a resource. text1 to text3 default to empty and are never null. Deleting the
		// account deletes its rows.
		database.execSQL("create table recent_downloads (_id integer primary key, user_account_id integer not null references user_accounts(user_account_id) on delete cascade," +
			" resource_id integer not null, entity_type integer not null, last_use integer not null," +
			" text1 text not null default '' collate localized, text2 text not null default '' collate localized, text3 text not null default '' collate localized," +
			" resource_data blob not null, constraint lk_recent_downloads unique (user_account_id, entity_type, resource_id))");
		database.execSQL("create index idx_recent_downloads_user_account_id on recent_downloads(user_account_id)");
		// Serves filtering one account's downloads by entity type.
		database.execSQL("create index idx_recent_downloads_entity_type on recent_downloads(user_account_id, entity_type)");
	}
	
	@Override
	public String getItemType() { return "vnd.android.cursor.item/recent_download"; }
	
	@Override
	public String getDirType() { return "vnd.android.cursor.dir/recent_download"; }
}
