package provider.contracts;

import android.accounts.Account;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.values.EntityDescriptor;
import com.belrivia.util.EntityType;
import com.belrivia.util.providers.AccountMembership;

/** Creates objects from a {@code Cursor} over the user_accounts table. */
public final class UserAccountCursors {
	
	/** Creates an {@code EntityDescriptor} with the given type and the resource identifier given by {@code column}. */
	public static final EntityDescriptor readResourceRef(Cursor cursor, int column, EntityType entityType) {
		// A null column gives null rather than a descriptor.
		return cursor.isNull(column) ? null : new EntityDescriptor(entityType, cursor.getLong(column));
	}

	/** Returns an {@code AccountMembership}, if one matches {@code selection}. */
	public static final AccountMembership queryUserAccount(SQLiteDatabase database, String selection, String[] selectionArgs) {
	// The getters below read columns 0 to 10 by position in this array, so adding or reordering a
	// column means renumbering every index.
	Cursor cursor = database.query("user_accounts", new String[] { "account_name",
			"account_type", "feature_identity_verification", "feature_tag", "feature_track",
			"identity_state", "organization_id", "person_id", "team_id",
			"user_account_id", "user_type" }, selection, selectionArgs, null, null, null);
		try {
			// No match gives null. With several matches, only the first row returned is used, and
			// no order is set.
			if (!cursor.moveToFirst()) return null;
			AccountMembership.Builder builder = new AccountMembership.Builder();
			builder.setAccount(new Account(cursor.getString(0), cursor.getString(1)));
			// Feature flags: identity verification, tag, track.
			builder.setFlag(4, cursor, 2);
			builder.setFlag(1, cursor, 3);
			builder.setFlag(2, cursor, 4);
			int identityState = cursor.getInt(5);
			// Only identity states 0 through 3 are valid.
			switch (identityState) {
				case 0:
				case 1:
				case 2:
				case 3:
					builder.state = identityState;
					break;
				// Any other stored value makes the whole lookup throw rather than return a partial
				// membership. The finally block still closes the cursor.
				default: throw new IllegalArgumentException("The identity state is invalid.");
			}
			builder.owner = readResourceRef(cursor, 6, EntityType.ORGANIZATION);
			builder.responder = readResourceRef(cursor, 7, EntityType.RESPONDER);
			builder.entity = readResourceRef(cursor, 8, EntityType.TEAM);
			builder.setId(cursor.getLong(9));
			builder.setUserType(10, cursor);
			return new AccountMembership(builder);			
		} finally {
			cursor.close();
		}
	}
}
