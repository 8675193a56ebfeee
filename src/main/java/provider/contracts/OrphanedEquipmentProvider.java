/*
 * Defines a view of equipment rows that no team_members row references with entity_type 2. The
 * view is exposed with the equipment projection, id column and MIME types.
 */
package provider.contracts;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.belrivia.util.providers.ContentTable;

/** Views a set of orphaned equipment records.*/
public final class OrphanedEquipmentProvider extends ContentTable {

	public static final Uri contentUri = Uri.parse("content://com.belrivia.collector.provider/orphaned_equipment");
	
	public OrphanedEquipmentProvider() {
		super(contentUri, EquipmentProvider.equipmentProjection);
	}

	@Override
	public void createTable(SQLiteDatabase database) {
		// A row is kept only when no team_members row matches its equipment_id with entity_type 2.
		// The where clause tests no column of join_history or events. The view also selects
		// version, which equipmentProjection does not list.
		database.execSQL("create view orphaned_equipment as select equipment.date_of_manufacture, equipment.description, equipment.equipment_id," +
			" equipment.identity_code, equipment.in_service_date, equipment.last_update, equipment.make, equipment.model," +
			" equipment.nims_kind, equipment.nims_type, equipment.organization_id, equipment.source_key, equipment.version" +
			" from equipment" +
			" left outer join team_members on equipment.equipment_id = team_members.entity_id and team_members.entity_type = 2" +
			" left outer join join_history on equipment.equipment_id = join_history.entity_id and join_history.entity_type = 2" +
			" left outer join events on equipment.equipment_id = events.entity_id and events.entity_type = 2" +
			" where team_members.team_member_id is null");
	}

	@Override
	public String getIdColumn() { return "equipment_id"; }

	@Override
	public String getItemType() { return "vnd.android.cursor.item/equipment"; }

	@Override
	public String getDirType() { return "vnd.android.cursor.dir/equipment"; }
}
