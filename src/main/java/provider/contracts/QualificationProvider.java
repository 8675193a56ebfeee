/*
 * Declares the qualifications table and passes its URI and five-column projection to
 * QualificationTable, overriding the id column.
 */
package provider.contracts;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.immutable.ImmutableList;
import com.belrivia.util.providers.QualificationTable;

/** Content provider for the {@code qualifications} table. */
public final class QualificationProvider extends QualificationTable {
	
	public static final Uri contentUri = Uri.parse("content://com.belrivia.collector.provider/qualifications");

	public QualificationProvider() {
		super(contentUri, ImmutableList.of("qualification_id", "entity_id", "entity_type", "code", "description"));
	}
	
	@Override
	public void createTable(SQLiteDatabase database) {		
		// A qualification attaches to any entity by (entity_id, entity_type), with no foreign key,
		// and each entity holds a code once. certification_number, issue_date and expiration_date
		// exist but are not projected.
		database.execSQL("create table qualifications (qualification_id integer, entity_id integer not null, entity_type integer not null, code text not null collate localized," +
			" description text collate localized, certification_number text, expiration_date integer, issue_date integer, constraint pk_qualifications primary key (qualification_id)," +
			" constraint lk_qualifications unique (entity_id, entity_type, code))");
		// Matches the leading columns of the unique constraint, for fetching every qualification
		// of one entity.
		database.execSQL("create index idx_qualifications_resource on qualifications(entity_id, entity_type)");
	}

	@Override
	public String getIdColumn() { return "qualification_id"; }
}
