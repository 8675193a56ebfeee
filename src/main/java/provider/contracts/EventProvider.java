/*
 * Declares the events table, whose rows each point at an incident and are deleted with it through
 * the cascade. It also declares four indexes and supplies the URI, projection and MIME types to
 * ContentTable.
 */
package provider.contracts;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.immutable.ImmutableList;
import com.belrivia.util.providers.ContentTable;

/** Content provider for events. */
public final class EventProvider extends ContentTable {
		
	public static final Uri contentUri = Uri.parse("content://com.belrivia.collector.provider/events");
	
	public EventProvider() {
		// Fifteen projected columns; location_accuracy, location_provider and failures exist in
		// the table but are not listed.
		super(contentUri, ImmutableList.ofMany("_id", "incidents_id", "remote_event_id", "event_type",
			"source", "timestamp", "entity_id", "entity_type",
			"latitude", "longitude", "parent_id", "parent_type",
			"parent_name", "state", "state_mod_time"));
	}
	
	@Override
	public void createTable(SQLiteDatabase database) {
		// latitude and longitude are text defaulting to empty, not null, while remote_event_id and
		// the parent columns may be null.
		database.execSQL("create table events (_id integer primary key, incidents_id integer not null references incidents(_id) on delete cascade, remote_event_id integer," + 
			" event_type integer not null, timestamp integer not null, source integer not null, entity_id integer not null, entity_type integer not null," +
			" parent_id integer, parent_type integer, parent_name text, latitude text not null default '', longitude text not null default ''," +
			" location_accuracy real, location_provider text, failures integer not null default 0," +
			" state integer not null, state_mod_time integer not null)");
		database.execSQL("create index idx_events_incidents_id on events(incidents_id)");
		database.execSQL("create index idx_events_remote_event_id on events(remote_event_id)");
		database.execSQL("create index idx_events_event_type on events(event_type)");
		// Matches the joins the orphaned views make on (entity_id, entity_type) with a fixed
		// entity_type.
		database.execSQL("create index idx_events_entity_id_entity_type on events(entity_id, entity_type)");
	}
	
	@Override
	public String getItemType() { return "vnd.android.cursor.item/event"; }
	
	@Override
	public String getDirType() { return "vnd.android.cursor.dir/event"; }
}
