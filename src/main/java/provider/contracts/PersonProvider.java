/*
 * Declares the people table, its sixteen-column projection and MIME types; OrphanedPeopleProvider
 * reuses the projection. For operation type 4 it reports TeamResponderView's URI for notification
 * and as a dependent, and for any other type an empty array.
 */
package provider.contracts;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.immutable.ImmutableList;
import com.belrivia.util.providers.ContentTable;

/** Content provider for {@code Person} records. */
public final class PersonProvider extends ContentTable {

	public static final ImmutableList<String> personProjection =
		ImmutableList.ofMany("person_id", "organization_id", "identity_code", "source_key", "last_name", "first_name", "birth_date",
			"rank", "employment_status", "email", "address", "city", "territory", "country", "postal_code",
			"last_update");
		
	public static final Uri contentUri = Uri.parse("content://com.belrivia.collector.provider/people");

	public PersonProvider() {
		super(contentUri, personProjection);
	}
	
	@Override
	public void createTable(SQLiteDatabase database) {
		// identity_code may be null, and SQLite lets a unique constraint hold many nulls, so
		// several people in one organization can lack an identity code. The foreign key names
		// organizations without a column, which SQLite resolves to that table's primary key,
		// organization_id.
		database.execSQL("create table people (person_id integer, organization_id integer not null, identity_code text, source_key integer unique," +
			" last_name text collate localized, first_name text collate localized, birth_date text, rank text collate localized, employment_status integer not null default 0," +
			" email text, address text, city text, territory text, country text, postal_code text, last_update integer not null default 0," +
			" version integer not null default 0," + 
			" constraint pk_people primary key (person_id)," +
			" constraint lk_people unique (organization_id, identity_code)," +
			" constraint fk_people_organizations foreign key (organization_id) references organizations)");
		database.execSQL("create index idx_people_organization_id on people(organization_id)");
	}
	
	@Override
	public String getIdColumn() { return "person_id"; }

	@Override
	public String getItemType() { return "vnd.android.cursor.item/person"; }
	
	@Override
	public String getDirType() { return "vnd.android.cursor.dir/person"; }

	@Override
	public Uri[] getNotifyUris(int operationType) {
		switch (operationType) {
			// Only type 4 yields a URI; other types return a new empty array.
			case 4: return new Uri[] { TeamResponderView.contentUri };
			default: return new Uri[0];
		}
	}
	
	@Override
	public Uri[] getDependentUris(int operationType) {
		// Returns the same URIs as getNotifyUris, so the two stay in step.
		return getNotifyUris(operationType);
	}
}
