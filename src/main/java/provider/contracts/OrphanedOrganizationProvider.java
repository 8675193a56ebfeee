/*
 * Defines a view of organizations that no equipment, people, teams or user_accounts row references
 * through organization_id. It shares the organizations projection, MIME types and id column.
 */
package provider.contracts;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.belrivia.util.providers.ContentTable;

/** Views a set of orphaned organizations. */
public final class OrphanedOrganizationProvider extends ContentTable {

	public static final Uri contentUri = Uri.parse("content://com.belrivia.collector.provider/orphaned_organizations");

	public OrphanedOrganizationProvider() {
		super(contentUri, OrganizationProvider.organizationProjection);
	}

	@Override
	public void createTable(SQLiteDatabase database) {
		// Example: an organization with one person and nothing else is excluded, because
		// people.organization_id is non-null after the join. One with none of the four keeps all
		// four joined columns null and is listed. The join_history and events joins, with
		// entity_type 3, do not enter the filter.
		database.execSQL("create view orphaned_organizations as select organizations.country, organizations.identity_code," +
			" organizations.last_update, organizations.name, organizations.organization_id, organizations.resource_category," +
			" organizations.source_key, organizations.territory from organizations" +
			" left outer join equipment on organizations.organization_id = equipment.organization_id" +
			" left outer join people on organizations.organization_id = people.organization_id" +
			" left outer join teams on organizations.organization_id = teams.organization_id" +
			" left outer join user_accounts on organizations.organization_id = user_accounts.organization_id" +
			" left outer join join_history on organizations.organization_id = join_history.entity_id and join_history.entity_type = 3" +
			" left outer join events on organizations.organization_id = events.entity_id and events.entity_type = 3" +
			" where people.organization_id is null and equipment.organization_id is null and teams.organization_id is null and" +
			" user_accounts.organization_id is null");
	}

	@Override
	public String getItemType() { return "vnd.android.cursor.item/organization"; }

	@Override
	public String getDirType() { return "vnd.android.cursor.dir/organization"; }

	@Override
	public String getIdColumn() { return "organization_id"; }
}
