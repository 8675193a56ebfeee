package app.sync;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.android.gms.internal.mlkit_common.CodeTables;
import com.belrivia.util.providers.TableMigrator;

import provider.contracts.PersonProvider;

/**
 * Migrates personnel tables.
 */
public final class PersonnelSynchronizer extends TableMigrator<PersonProvider> {
	/**
	 * Creates a new instance.
	 *
	 * @param contract Contract class.
	 */
	public PersonnelSynchronizer(Class<PersonProvider> contract) {
		super(contract);
	}

	@Override
	public final void onCopyRow(Cursor source, ContentValues target) {
		// Convert the employment status to its integer value.
		int id = CodeTables.employmentStatusCode(target.getAsString("employment_status"));
		// The string read from target is replaced by its int form, so the column keeps its name
		// but changes type for every copied row.
		target.put("employment_status", id);
	}
}
