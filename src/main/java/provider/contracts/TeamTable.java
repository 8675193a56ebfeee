/*
 * Defines the teams table for the shared content-provider base: its column list, the schema with
 * its index, and the id column and MIME types rows are addressed by. The column list is a public
 * constant, so the constructor and any other code projecting team rows use the same eight names.
 */
package provider.contracts;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.immutable.ImmutableList;
import com.belrivia.util.providers.ContentTable;

/** Content provider for the {@code teams} table. */
public final class TeamTable extends ContentTable {

	/** Shared with OrphanedTeamsProvider, whose view selects these same columns. */
	public static final ImmutableList<String> teamProjection =
		ImmutableList.of("team_id", "organization_id", "identity_code", "name", "designation",
			"nims_type", "sub_kind", "last_update");

	public static final Uri contentUri = Uri.parse("content://com.belrivia.collector.provider/teams");

	public TeamTable() {
		super(contentUri, teamProjection);
	}

	/**
	 * name and designation sort with Android's localized collation. nims_type and last_update fall
	 * back to 0 when an insert omits them. Adding a second team with the same organization_id and
	 * identity_code fails the unique constraint.
	 */
	@Override
	public void createTable(SQLiteDatabase database) {
		// A team is unique by organization_id together with identity_code.
		database.execSQL("create table teams (team_id integer, organization_id integer not null, identity_code text not null," +
			" name text collate localized, designation text collate localized, nims_type integer not null default 0, sub_kind text," +
			" last_update integer not null default 0," +
			" constraint pk_teams primary key (team_id), constraint lk_teams unique (organization_id, identity_code)," +
			" constraint fk_teams_organizations foreign key (organization_id) references organizations(organization_id))");
		// Serves queries that filter teams by organization_id.
		database.execSQL("create index idx_teams_organization_id on teams(organization_id)");
	}

	@Override
	public String getIdColumn() { return "team_id"; }

	@Override
	public String getItemType() { return "vnd.android.cursor.item/team"; }

	@Override
	public String getDirType() { return "vnd.android.cursor.dir/team"; }
}
