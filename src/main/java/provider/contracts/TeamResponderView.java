/*
 * Describes to the shared content-provider base a read-only join of team members with the people
 * they stand for and each person's organization. The constructor gives the base the URI and a
 * column list that follows the view's select list, createTable builds the view, and the id and
 * MIME-type getters tell the base how rows and lists are addressed.
 */
package provider.contracts;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.immutable.ImmutableList;
import com.belrivia.util.providers.ContentTable;

/** Views the responder members of teams, with their organization. */
public final class TeamResponderView extends ContentTable {

	public static final Uri contentUri = Uri.parse("content://com.belrivia.collector.provider/team_responders");

	public TeamResponderView() {
		// The same 26 names, in the same order, as the select list in createTable; a column added
		// to one list belongs in the other too.
		super(contentUri, ImmutableList.ofMany("entity_id", "entity_type", "team_member_id", "team_id",
			"is_leader", "organization_id", "identity_code", "source_key", "last_update", "version",
			"first_name", "last_name", "rank", "email", "birth_date", "address", "city", "territory", "country", "postal_code", "employment_status", "organization_country", "organization_identity_code", "organization_name",
			"organization_category", "organization_territory"));
	}

	/**
	 * Only member rows with entity_type 5 appear, and the inner joins drop members whose person or
	 * organization row is missing. People carry their own territory, country and identity_code, so
	 * the organization's copies are renamed with an organization_ prefix.
	 */
	@Override
	public void createTable(SQLiteDatabase database) {
		// The same SQL as in CollectorDbHelper.onCreate and onUpgrade.
		database.execSQL("create view team_responders as select team_members.entity_id, team_members.entity_type, team_members.team_member_id, team_members.team_id, team_members.is_leader, people.organization_id, people.identity_code, people.source_key, people.last_update, people.version, people.first_name, people.last_name, people.rank, people.email, people.birth_date, people.address, people.city, people.territory, people.country, people.postal_code, people.employment_status, organizations.country as organization_country, organizations.identity_code as organization_identity_code, organizations.name as organization_name, organizations.resource_category as organization_category, organizations.territory as organization_territory from team_members inner join people on team_members.entity_id = people.person_id inner join organizations on people.organization_id = organizations.organization_id where team_members.entity_type = 5");
	}

	/**
	 * Each person on two teams gives two rows, told apart by the member row's key.
	 */
	@Override
	public String getIdColumn() { return "team_member_id"; }

	@Override
	public String getItemType() { return "vnd.android.cursor.item/team_responder"; }

	@Override
	public String getDirType() { return "vnd.android.cursor.dir/team_responder"; }
}
