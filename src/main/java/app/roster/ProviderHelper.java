/*
 * Supplies the shared parts of roster entities: organization data, cached by ID, and the
 * qualification records of an entity. Loaders hold one helper and call loadOrganization and
 * loadContacts while parsing each row, so every entity built through the same helper with the same
 * organization ID receives the same organization builder object. The helper also exposes the
 * provider client that the loaders query directly.
 */
package app.roster;

import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.belrivia.util.providers.DatabaseException;
import com.belrivia.util.providers.ProviderQueries;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import provider.contracts.OrganizationProvider;
import provider.contracts.QualificationProvider;

import app.entity.CrewMember;
import app.entity.Organization;
import app.entity.Qualification;
import app.values.StringUtils;

public final class ProviderHelper {

    public final ContentProviderClient client;

    /**
     * Maps organization IDs to the builders already read. Entries are only added, never removed,
     * so a change to an organization row after it is cached is not seen through this helper.
     */
    public final LongSparseArray<Organization.OrganizationBuilder> organizationCache;

    public final String[] organizationColumns;

    public final String[] certificationColumns;

    public ProviderHelper(final ContentProviderClient client) {
        this.client = client;
        this.organizationCache = new LongSparseArray<>();

        this.organizationColumns = new String[] {
                "country", "identity_code",
                "name", "resource_category",
                "territory"
        };

        this.certificationColumns = new String[] {
                "certification_number", "code",
                "expiration_date", "issue_date"
        };
    }

    /**
     * Returns after a cache hit without any query. Otherwise it reads the organization row by ID,
     * throws DatabaseException when that row does not exist, and caches the new builder before
     * assigning it.
     */
    public final void loadOrganization(
            final CrewMember.ParticipantBuilder builder, final long organizationId)
            throws RemoteException {
        final Organization.OrganizationBuilder cached = organizationCache.get(organizationId);

        if (cached != null) {
            builder.organization = cached;

            return;
        }

        final Uri uri = OrganizationProvider.contentUri;
        final Uri actualUri = ContentUris.withAppendedId(uri, organizationId);
        final String[] projection = organizationColumns;

        final Organization.OrganizationBuilder organizationBuilder;

        try (final Cursor cursor = client.query(actualUri, projection, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new DatabaseException(
                        "Organization with ID " + organizationId + " does not exist.");
            }

            organizationBuilder = new Organization.OrganizationBuilder();

            // Columns are read by position, in the order of organizationColumns: country, identity
            // code, name, resource category, territory.
            organizationBuilder.setCountryCode(cursor.getString(0));
            organizationBuilder.setIdentityCode(cursor.getString(1));
            organizationBuilder.name = StringUtils.trim(cursor.getString(2));

            final int resourceCategory = cursor.getInt(3);

            // A new category clears the value that depends on it.
            if (organizationBuilder.resourceCategory != resourceCategory) {
                organizationBuilder.resourceCategory = resourceCategory;
                organizationBuilder.key = null;
            }

            organizationBuilder.setTerritoryCode(cursor.getString(4));
        }

        // Caching happens only after a complete read, so a lookup that threw is tried again on the
        // next call for the same ID.
        organizationCache.put(organizationId, organizationBuilder);

        builder.organization = organizationBuilder;
    }

    /**
     * Reads every certification row for the entity from the qualification table and appends one
     * qualification builder per row. The selection also uses the entity type code taken from the
     * builder, so the same ID under different entity types is kept apart. When no rows match, the
     * list is left unchanged.
     */
    public final void loadContacts(
            final CrewMember.ParticipantBuilder<?> builder, final long entityId)
            throws RemoteException {
        final Uri uri = QualificationProvider.contentUri;
        final String[] projection = certificationColumns;
        final String selection = "entity_type = ? and entity_id = ?";
        final String[] selectionArgs = {
                Integer.toString(builder.entityType.getCode()), Long.toString(entityId)
        };

        try (final Cursor cursor = ProviderQueries.queryNonNull(client, uri, projection, selection, selectionArgs, null)) {
            if (cursor.moveToFirst()) {
                final ArrayList<Qualification.Builder> qualifications = builder.qualifications;

                do {
                    final String code = cursor.getString(1);
                    final String number = cursor.getString(0);
                    final Date issueDate;
                    final Date expirationDate;

                    // Date columns are read as epoch milliseconds; a SQL NULL gives no date rather
                    // than a Date at zero.
                    if (cursor.isNull(2)) {
                        expirationDate = null;
                    } else {
                        expirationDate = new Date(cursor.getLong(2));
                    }

                    if (cursor.isNull(3)) {
                        issueDate = null;
                    } else {
                        issueDate = new Date(cursor.getLong(3));
                    }

                    final Qualification.Builder qualification = new Qualification.Builder();

                    qualification.code = StringUtils.trimUpper(code);

                    final HashSet<Qualification.Metric> properties = qualification.metrics;

                    // Metric 2 carries the certification number, 1 the expiration date and 0 the
                    // issue date. Each is added only when present, so a null or empty number adds
                    // no metric.
                    if (number != null && !number.isEmpty()) {
                        properties.add(new Qualification.Metric(2, number));
                    }

                    if (expirationDate != null) {
                        properties.add(new Qualification.Metric(1, expirationDate));
                    }

                    if (issueDate != null) {
                        properties.add(new Qualification.Metric(0, issueDate));
                    }

                    qualifications.add(qualification);
                } while (cursor.moveToNext());
            }
        }
    }
}
