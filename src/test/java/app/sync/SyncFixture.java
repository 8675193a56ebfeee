/*
 * Test helper that writes and reads rows through the provider's content URIs, so each row passes
 * through the same provider code the adapter uses. insert takes alternating column names and
 * values and returns the new row id. value and count turn their arguments into string selection
 * args and query back. The organization and account helpers fill in the fixed columns those rows
 * need.
 */
package app.sync;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.belrivia.util.providers.AccountMembership;

import provider.contracts.AccountContract;
import provider.contracts.OrganizationProvider;
import provider.contracts.UserAccountCursors;

/** Rows written through the app's provider the way the add-account flow and earlier scans leave them. */
public final class SyncFixture {

    public static final String AUTHORITY = "com.belrivia.collector.provider";
    public static final String ACCOUNT_TYPE = "com.belrivia.android.consumer";
    public static final Uri ROOT = Uri.parse("content://" + AUTHORITY);

    private final ContentResolver resolver;

    public SyncFixture(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * Table URIs are the authority root plus the table name as one path segment.
     */
    public static Uri table(String name) {
        return Uri.withAppendedPath(ROOT, name);
    }

    /**
     * keyValues alternate name and value. With an odd count, reading the value after the last key
     * throws ArrayIndexOutOfBoundsException. Integer, Long and Boolean keep their types; any other
     * value, such as a Double, is stored as its toString text.
     */
    public long insert(String table, Object... keyValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            String key = (String) keyValues[i];
            if (value == null) values.putNull(key);
            else if (value instanceof Integer) values.put(key, (Integer) value);
            else if (value instanceof Long) values.put(key, (Long) value);
            else if (value instanceof Boolean) values.put(key, (Boolean) value);
            else values.put(key, value.toString());
        }
        // The row id is taken from the last path segment of the URI the provider returns.
        return ContentUris.parseId(resolver.insert(table(table), values));
    }

    /**
     * Territory and country are fixed. A null name or sourceKey is stored as SQL NULL, which is
     * how an organization known only by identity is seeded.
     */
    public long organization(String identityCode, int category, String name, Long sourceKey) {
        return insert("organizations", "identity_code", identityCode, "resource_category", category,
                "territory", "CA", "country", "US", "name", name, "source_key", sourceKey);
    }

    /**
     * identity_state is 3 when a person is given and 0 otherwise. A null organization, person or
     * team becomes NULL.
     */
    public long account(String name, Long organizationId, Long personId, Long teamId) {
        return insert("user_accounts", "account_name", name, "account_type", ACCOUNT_TYPE,
                "user_type", 1, "feature_tag", 1, "is_active", 1, "identity_state", personId == null ? 0 : 3,
                "organization_id", organizationId, "person_id", personId, "team_id", teamId);
    }

    /**
     * Reads the database directly rather than through the provider.
     */
    public AccountMembership membership(long accountId) {
        return UserAccountCursors.queryUserAccount(CollectorDbHelper.getInstance(
                org.robolectric.RuntimeEnvironment.getApplication()).getReadableDatabase(),
                "user_account_id = ?", new String[]{Long.toString(accountId)});
    }

    /** One column of one row, as text (null when the row or the value is missing). */
    public String value(String table, String column, String selection, Object... args) {
        String[] selectionArgs = new String[args.length];
        // Each argument is turned into text; a null argument becomes the string "null".
        for (int i = 0; i < args.length; i++) selectionArgs[i] = String.valueOf(args[i]);
        try (Cursor cursor = resolver.query(table(table), new String[]{column}, selection, selectionArgs, null)) {
            // Only the first matching row is read; further matches are ignored.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public int count(String table, String selection, Object... args) {
        String[] selectionArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) selectionArgs[i] = String.valueOf(args[i]);
        try (Cursor cursor = resolver.query(table(table), null, selection, selectionArgs, null)) {
            // Every column is projected; only the number of matching rows is used.
            return cursor.getCount();
        }
    }

    public static Uri accountUri(long id) {
        return ContentUris.withAppendedId(AccountContract.contentUri, id);
    }

    public static Uri organizationUri(long id) {
        return ContentUris.withAppendedId(OrganizationProvider.contentUri, id);
    }
}
