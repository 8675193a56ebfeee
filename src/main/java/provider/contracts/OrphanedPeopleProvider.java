/*
 * Defines a view of people who neither hold a user account nor appear in team_members as
 * entity_type 5, exposed with the person projection, id column and MIME types.
 */
package provider.contracts;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.belrivia.util.providers.ContentTable;

/** Views a set of orphaned people. */
public final class OrphanedPeopleProvider extends ContentTable {

	public static final Uri contentUri = Uri.parse("content://com.belrivia.collector.provider/orphaned_people");
	
	public OrphanedPeopleProvider() {
		super(contentUri, PersonProvider.personProjection);
	}

	@Override
	public void createTable(SQLiteDatabase database) {
		// Example: a person whose person_id is in user_accounts is excluded even without team
		// membership. A person in neither keeps user_account_id and team_member_id null and is
		// listed. The join_history and events joins do not filter.
		database.execSQL("create view orphaned_people as select people.address, people.birth_date, people.city, people.country," +
			" people.email, people.employment_status, people.first_name, people.identity_code," +
			" people.last_name, people.last_update, people.organization_id, people.person_id, people.postal_code," +
			" people.rank, people.source_key, people.territory, people.version" +
			" from people" +
			" left outer join team_members on people.person_id = team_members.entity_id and team_members.entity_type = 5" +
			" left outer join user_accounts on people.person_id = user_accounts.person_id" +
			" left outer join join_history on people.person_id = join_history.entity_id and join_history.entity_type = 5" +
			" left outer join events on people.person_id = events.entity_id and events.entity_type = 5" +
			" where user_accounts.user_account_id is null and team_members.team_member_id is null");
	}

	@Override
	public String getIdColumn() { return "person_id"; }

	@Override
	public String getItemType() { return "vnd.android.cursor.item/person"; }
	
	@Override
	public String getDirType() { return "vnd.android.cursor.dir/person"; }
}
