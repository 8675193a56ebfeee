/*
 * Defines a view of teams that no user_accounts row references by team_id, exposed with
 * TeamTable's projection and team MIME types.
 */
package provider.contracts;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.belrivia.util.providers.ContentTable;

/** Views a set of orphaned teams. */
public final class OrphanedTeamsProvider extends ContentTable {

	public static final Uri contentUri = Uri.parse("content://com.belrivia.collector.provider/orphaned_teams");

	public OrphanedTeamsProvider() {
		super(contentUri, TeamTable.teamProjection);
	}

	@Override
	public void createTable(SQLiteDatabase database) {
		// A team is kept whenever user_account_id is null after the join; the join_history and
		// events joins, with entity_type 6, do not filter.
		database.execSQL("create view orphaned_teams as select teams.designation, teams.identity_code, teams.last_update, teams.name, teams.nims_type," +
			" teams.organization_id, teams.sub_kind, teams.team_id from teams" +
			" left outer join user_accounts on teams.team_id = user_accounts.team_id" +
			" left outer join join_history on teams.team_id = join_history.entity_id and join_history.entity_type = 6" +
			" left outer join events on teams.team_id = events.entity_id and events.entity_type = 6" +
			" where user_accounts.user_account_id is null");
	}

	@Override
	public String getIdColumn() { return "team_id"; }

	@Override
	public String getItemType() { return "vnd.android.cursor.item/team"; }

	@Override
	public String getDirType() { return "vnd.android.cursor.dir/team"; }
}
