/*
 * Declares join_history, which records an entity's is_active value and timestamp per account and
 * incident. A row is removed when either its account or its incident is deleted.
 */
package provider.contracts;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.immutable.ImmutableList;
import com.belrivia.util.providers.ContentTable;

/** Provides access to join history. */
public final class JoinHistoryProvider extends ContentTable {
		
	public static final Uri contentUri = Uri.parse("content://com.belrivia.collector.provider/join_history");
	
	public JoinHistoryProvider() {
		super(contentUri, ImmutableList.of("_id", "user_accounts_id", "incidents_id", "entity_type", "entity_id", "is_active", "timestamp"));
	}
	
	@Override
	public void createTable(SQLiteDatabase database) {
		// Nothing but _id is unique, so one entity may have many rows for an incident; timestamp
		// and is_active have no defaults and must be supplied.
		database.execSQL("create table join_history (_id integer primary key, user_accounts_id integer not null references user_accounts(user_account_id) on delete cascade," +
			" incidents_id integer not null references incidents(_id) on delete cascade, entity_type integer not null, entity_id integer not null, timestamp integer not null," +
			" is_active integer not null)");
		database.execSQL("create index idx_join_history_user_accounts_id on join_history(user_accounts_id)");
		database.execSQL("create index idx_join_history_incidents_id on join_history(incidents_id)");
		// Matches the orphaned views' left joins on (entity_id, entity_type).
		database.execSQL("create index idx_join_history_entity_id_entity_type on  join_history(entity_id, entity_type)");
	}

	@Override
	public String getItemType() { return "vnd.android.cursor.item/join_history"; }

	@Override
	public String getDirType() { return "vnd.android.cursor.dir/join_history"; }
}
