package app.sync;

import android.content.ContentValues;
import android.database.Cursor;

import com.belrivia.util.providers.TableMigrator;

import provider.contracts.AccountContract;

/**
 * Migrates identity table.
 */
public final class IdentityStateSynchronizer extends TableMigrator<AccountContract> {
	/**
	 * This is the schema version of the source table. Versions 7 and above skip the identity_state
	 * calculation.
	 */
	public final int schemaVersion;

	/**
	 * Creates a new instance.
	 *
	 * @param schemaVersion Schema version of the source table.
	 */
	public IdentityStateSynchronizer(int schemaVersion) {
		super(AccountContract.class);
		this.schemaVersion = schemaVersion;
	}

	/**
	 * Calculates identity state for the current row.
	 *
	 * @param source Source data.
	 * @param target Entity data.
	 */
	@Override
	public final void onCopyRow(Cursor source, ContentValues target) {
		// Only migrate data for older versions that have a person_id.
		if (schemaVersion >= 7) return;

		// getColumnIndex returns -1 when the column is absent, so such rows keep their copied
		// values.
		int columnIndex = source.getColumnIndex("person_id");
		if (columnIndex >= 0) {
			// A null person_id gives state 2, and any value gives state 3.
			target.put(
					"identity_state",
					source.isNull(columnIndex) ? 2 : 3
			);
		}
	}
}
