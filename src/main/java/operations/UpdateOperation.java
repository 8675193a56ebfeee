package operations;

import android.content.ContentValues;

import com.belrivia.util.providers.ProviderQuery;

/**
 * One write handed to a provider's change notification: its type (1 delete, 2 insert, 4 update),
 * the parsed URI, the selection and the values written.
 */
public final class UpdateOperation {

	public final int type;
	public final ProviderQuery query;
	public final String where;
	public final String[] whereArgs;
	public final ContentValues values;

	public UpdateOperation(int type, ProviderQuery query, String where, String[] whereArgs,
			ContentValues values) {
		this.type = type;
		this.query = query;
		this.where = where;
		this.whereArgs = whereArgs;
		this.values = values;
	}
}
