/*
 * Declares incident_resource_map, which pairs a local entity, given by type and id, with a
 * remote_id per user account; rows are deleted with their account.
 */
package provider.contracts;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.immutable.ImmutableList;
import com.belrivia.util.providers.ContentTable;

/** Provides access to the incident resource map. */
public final class IncidentResourceMapProvider extends ContentTable {
	
	public static final Uri contentUri = Uri.parse("content://com.belrivia.collector.provider/incident_resource_map");
	
	public IncidentResourceMapProvider() {
		super(contentUri, ImmutableList.of("remote_id", "user_account_id", "entity_type", "entity_id"));
	}
	
	@Override
	public void createTable(SQLiteDatabase database) {
		// Each (user_account_id, entity_type, entity_id) maps to one remote_id, and each remote_id
		// occurs once per account, so the mapping is one-to-one within an account.
		database.execSQL("create table incident_resource_map (user_account_id integer not null references user_accounts(user_account_id) on delete cascade, entity_id integer not null, entity_type integer not null," +
			" remote_id integer not null, primary key (user_account_id, entity_type, entity_id), unique (user_account_id, remote_id))");				
		database.execSQL("create index idx_incident_resource_map_user_account_id on incident_resource_map(user_account_id)");
	}

	@Override
	public String getItemType() { return "vnd.android.cursor.item/incident_resource_mapping"; }

	@Override
	public String getDirType() { return "vnd.android.cursor.dir/incident_resource_mapping"; }

	/**
	 * No single id column exists, so any call throws, and rows must be addressed by their three
	 * key columns.
	 */
	@Override
	public String getIdColumn() { throw new UnsupportedOperationException("incident_resource_map has a composite primary key."); }
}
