/*
 * Describes to the shared content-provider base a read-only join of team members with the
 * equipment they stand for and that equipment's organization. The constructor hands the base the
 * URI and a column list that follows the view's select list, createTable builds the view, and the
 * id and MIME-type getters tell the base how rows and lists are addressed.
 */
package provider.contracts;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.immutable.ImmutableList;
import com.belrivia.util.providers.ContentTable;

/** Views the equipment members of teams, with their organization. */
public final class TeamEquipmentView extends ContentTable {

	public static final Uri contentUri = Uri.parse("content://com.belrivia.collector.provider/team_equipment");

	public TeamEquipmentView() {
		// Keep these names in step with the select list in createTable, which produces exactly
		// these 22 columns.
		super(contentUri, ImmutableList.ofMany("entity_id", "entity_type", "team_member_id", "team_id",
			"is_leader", "organization_id", "identity_code", "source_key", "last_update", "version",
			"description", "nims_kind", "nims_type", "date_of_manufacture", "in_service_date", "make", "model", "organization_country", "organization_identity_code", "organization_name",
			"organization_category", "organization_territory"));
	}

	/**
	 * Only member rows with entity_type 2 appear, and the inner joins drop any member whose
	 * equipment row, or that equipment's organization, is missing. Organization columns get an
	 * organization_ prefix because equipment has its own identity_code.
	 */
	@Override
	public void createTable(SQLiteDatabase database) {
		// The same SQL as in CollectorDbHelper.onCreate and onUpgrade.
		database.execSQL("create view team_equipment as select team_members.entity_id, team_members.entity_type, team_members.team_member_id, team_members.team_id, team_members.is_leader, equipment.organization_id, equipment.identity_code, equipment.source_key, equipment.last_update, equipment.version, equipment.description, equipment.nims_kind, equipment.nims_type, equipment.date_of_manufacture, equipment.in_service_date, equipment.make, equipment.model, organizations.country as organization_country, organizations.identity_code as organization_identity_code, organizations.name as organization_name, organizations.resource_category as organization_category, organizations.territory as organization_territory from team_members inner join equipment on team_members.entity_id = equipment.equipment_id inner join organizations on equipment.organization_id = organizations.organization_id where team_members.entity_type = 2");
	}

	/**
	 * Rows are addressed by the member row's key rather than by entity_id, so one piece of
	 * equipment on two teams shows as two rows.
	 */
	@Override
	public String getIdColumn() { return "team_member_id"; }

	@Override
	public String getItemType() { return "vnd.android.cursor.item/team_equipment"; }

	@Override
	public String getDirType() { return "vnd.android.cursor.dir/team_equipment"; }
}
