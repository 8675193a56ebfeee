package provider.contracts;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.immutable.ImmutableList;
import com.belrivia.util.providers.ContentTable;

/** Content provider for the {@code team_members} table. */
public final class TeamMemberTable extends ContentTable {

	public static final Uri contentUri = Uri.parse("content://com.belrivia.collector.provider/team_members");

	public TeamMemberTable() {
		super(contentUri, ImmutableList.of("team_member_id", "team_id", "entity_id", "entity_type", "is_leader"));
	}

	@Override
	public void createTable(SQLiteDatabase database) {
		// Deleting a team deletes its member rows. entity_id has no foreign key: it points at
		// equipment or people depending on entity_type.
		database.execSQL("create table team_members (team_member_id integer, team_id integer not null references teams(team_id) on delete cascade," +
			" entity_id integer not null, entity_type integer not null, is_leader integer not null default 0," +
			" constraint pk_team_members primary key (team_member_id))");
		database.execSQL("create index idx_team_members_team_id on team_members(team_id)");
		database.execSQL("create index idx_team_members_entity_id_entity_type on team_members(entity_id, entity_type)");
	}

	@Override
	public String getIdColumn() { return "team_member_id"; }

	@Override
	public String getItemType() { return "vnd.android.cursor.item/team_member"; }

	@Override
	public String getDirType() { return "vnd.android.cursor.dir/team_member"; }

	@Override
	public Uri[] getNotifyUris(int operationType) {
		// Every change to a membership changes both team views.
		return new Uri[] { TeamResponderView.contentUri, TeamEquipmentView.contentUri };
	}

	@Override
	public Uri[] getDependentUris(int operationType) {
		return getNotifyUris(operationType);
	}
}
