/*
 * Describes the features table, where each row is one named feature of an account, with its URI,
 * columns, creation SQL and MIME types.
 */
package provider.contracts;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.immutable.ImmutableList;
import com.belrivia.util.providers.ContentTable;

/** Content provider for the {@code features} table: named features of a user account. */
public final class FeatureTable extends ContentTable {

	public static final Uri contentUri = Uri.parse("content://com.belrivia.collector.provider/features");

	public FeatureTable() {
		super(contentUri, ImmutableList.of("_id", "user_account_id", "name"));
	}

	@Override
	public void createTable(SQLiteDatabase database) {
		// Removing an account removes its features, and a name may appear only once per account,
		// so adding it again fails.
		database.execSQL("create table features (_id integer primary key, user_account_id integer not null references user_accounts(user_account_id) on delete cascade," +
			" name text not null, unique (user_account_id, name))");
	}

	@Override
	public String getItemType() { return "vnd.android.cursor.item/feature"; }

	@Override
	public String getDirType() { return "vnd.android.cursor.dir/feature"; }
}
