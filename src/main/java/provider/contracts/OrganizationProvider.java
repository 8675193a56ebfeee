/*
 * Declares the organizations table and its eight-column projection, which
 * OrphanedOrganizationProvider reuses for its view.
 */
package provider.contracts;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.immutable.ImmutableList;
import com.belrivia.util.providers.ContentTable;

/** Content provider for {@code organizations}. */
public final class OrganizationProvider extends ContentTable {

	public static final ImmutableList<String> organizationProjection =
		ImmutableList.of("organization_id", "source_key", "country", "territory",
			"resource_category", "identity_code", "name", "last_update");
		
	public static final Uri contentUri = Uri.parse("content://com.belrivia.collector.provider/organizations");
	
	public OrganizationProvider() {
		super(contentUri, organizationProjection);
	}
	
	@Override
	public void createTable(SQLiteDatabase database) {
		// Besides organization_id, an organization is identified by the unique tuple
		// (identity_code, resource_category, territory, country). All four columns are not null,
		// so a second row with the same four values fails to insert. source_key is unique, but
		// since it is nullable many rows may leave it null.
		database.execSQL("create table organizations (organization_id integer, source_key integer unique," +
			" identity_code text not null, resource_category integer not null, territory text not null, country text not null, name text collate localized," +
			" last_update integer not null default 0," +
			" constraint pk_organizations primary key (organization_id)," +
			" constraint lk_organizations unique (identity_code, resource_category, territory, country))");
	}
	
	@Override
	public String getIdColumn() { return "organization_id"; }

	@Override
	public String getItemType() { return "vnd.android.cursor.item/organization"; }

	@Override
	public String getDirType() { return "vnd.android.cursor.dir/organization"; }	
}
