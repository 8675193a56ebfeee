/*
 * Describes the user_accounts table for the content provider: its URI, the column list handed to
 * the base class, the SQL that creates it, and the MIME types for one row and for many.
 */
package provider.contracts;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.immutable.ImmutableList;
import com.belrivia.util.providers.ContentTable;

/** Content provider for the {@code user_accounts} table. */
public final class AccountContract extends ContentTable {

	public static final Uri contentUri = Uri.parse("content://com.belrivia.collector.provider/user_accounts");

	public AccountContract() {
		// The names follow the order of the columns in createTable.
		super(contentUri, ImmutableList.ofMany("user_account_id", "account_name", "account_type",
			"display_name", "user_type", "organization_id", "person_id", "team_id", "identity_state",
			"feature_tag", "feature_track", "feature_identity_verification", "is_active"));
	}

	/**
	 * Omitted states and feature flags default to 0, and a second account with the same name and
	 * type fails the unique constraint. Its references to organizations, people and teams have no
	 * delete rule, unlike the features and resource_searches tables, which cascade from this one.
	 */
	@Override
	public void createTable(SQLiteDatabase database) {
		// An account is unique by name and type. Its organization, person and team are optional.
		database.execSQL("create table user_accounts (user_account_id integer, account_name text not null, account_type text not null," +
			" display_name text collate localized, user_type integer not null default 0," +
			" organization_id integer references organizations(organization_id), person_id integer references people(person_id), team_id integer references teams(team_id)," +
			" identity_state integer not null default 0, feature_tag integer not null default 0, feature_track integer not null default 0," +
			" feature_identity_verification integer not null default 0, is_active integer not null default 0," +
			" constraint pk_user_accounts primary key (user_account_id), constraint lk_user_accounts unique (account_name, account_type))");
	}

	/**
	 * Rows are keyed by user_account_id, the column the features and resource_searches tables
	 * reference.
	 */
	@Override
	public String getIdColumn() { return "user_account_id"; }

	@Override
	public String getItemType() { return "vnd.android.cursor.item/user_account"; }

	@Override
	public String getDirType() { return "vnd.android.cursor.dir/user_account"; }
}
