/*
 * Declares the incidents table for ContentTable. Each incident belongs to a user account, is
 * deleted with it, and carries two UUIDs, each stored across an _msb and _lsb integer column pair,
 * plus per-incident counters. The projection lists all eighteen columns the schema creates.
 */
package provider.contracts;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.immutable.ImmutableList;
import com.belrivia.util.providers.ContentTable;

/** Provides access to incident data. */
public final class IncidentProvider extends ContentTable {
		
	public static final Uri contentUri = Uri.parse("content://com.belrivia.collector.provider/incidents");
	
	public IncidentProvider() {
		super(contentUri, ImmutableList.ofMany("_id", "user_accounts_id", "incident_uuid_msb", "incident_uuid_lsb",
			"device_uuid_msb", "device_uuid_lsb", "started", "ended", "last_update", "name", "count_equipment",
			"count_responders", "count_teams", "count_patients_0", "count_patients_1", "count_patients_2",
			"count_patients_3", "count_patients_4"));
	}
	
	@Override
	public void createTable(SQLiteDatabase database) {
		// The unique constraint lets one incident UUID pair appear under different accounts, but
		// only once per account. ended, last_update, the device pair and all counters default to
		// 0, and name defaults to empty. An insert therefore needs only user_accounts_id, the
		// incident UUID pair and started, while _id is assigned as the integer primary key.
		database.execSQL("create table incidents (_id integer primary key, user_accounts_id integer not null references user_accounts(user_account_id) on delete cascade, incident_uuid_msb integer not null, incident_uuid_lsb integer not null," +
			" device_uuid_msb integer not null default 0, device_uuid_lsb integer not null default 0, started integer not null, ended integer not null default 0, last_update integer not null default 0," +
			" name text not null default '' collate localized, count_equipment integer not null default 0, count_responders integer not null default 0, count_teams integer not null default 0," +
			" count_patients_0 integer not null default 0, count_patients_1 integer not null default 0, count_patients_2 integer not null default 0, count_patients_3 integer not null default 0," +
			" count_patients_4 integer not null default 0, unique(user_accounts_id, incident_uuid_msb, incident_uuid_lsb))");
		database.execSQL("create index idx_incidents_user_accounts_id on incidents(user_accounts_id)");
		// Leads with user_accounts_id, so device lookups are scoped to one account.
		database.execSQL("create index idx_incidents_device_uuid on incidents(user_accounts_id, device_uuid_msb, device_uuid_lsb)");
	}
	
	@Override
	public String getItemType() { return "vnd.android.cursor.item/incident"; }
	
	@Override
	public String getDirType() { return "vnd.android.cursor.dir/incident"; }
}
