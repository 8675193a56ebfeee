/*
 * Builds one roster entity (equipment, responder or team) from content provider rows. load appends
 * the entity ID to the subclass's URI, queries the subclass's column list and passes the first row
 * to parseRow, then turns the returned builder into the entity. Each parseRow reads columns by
 * position, so the order of a column array must match the order of that parser's cursor reads. All
 * loaders share one ProviderHelper, which supplies the provider client and fills in organization
 * and qualification data. TeamLoader reuses joined person and equipment loaders to parse member
 * rows from the team views.
 */
package app.roster;

import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.google.android.gms.internal.mlkit_common.CodeTables;
import com.belrivia.util.AlternateIDType;
import com.belrivia.util.providers.DateUtilsKt;

import java.util.Date;

import provider.contracts.EquipmentProvider;
import provider.contracts.PersonProvider;
import provider.contracts.PhoneNumberProvider;
import provider.contracts.TeamEquipmentView;
import provider.contracts.TeamResponderView;
import provider.contracts.TeamTable;

import app.entity.BasicTag;
import app.entity.CrewMember;
import app.entity.Equipment;
import app.entity.IdentifiedEntity;
import app.entity.Responder;
import app.entity.MemberGroup;
import app.values.DateUtil;
import app.values.EntityDescriptor;
import app.values.PhoneNumber;
import app.values.StringUtils;

/**
 * Subclasses supply the table URI, the projection and the row parser; T is the built entity and B
 * is its builder.
 */
public abstract class EntityLoader<T extends IdentifiedEntity, B extends IdentifiedEntity.EntityBuilder<T>> {

    /**
     * Its client serves every query, and its organization cache is shared by every row parsed
     * through this loader.
     */
    public final ProviderHelper provider;

    public EntityLoader(final ProviderHelper provider) {
        this.provider = provider;
    }

    /**
     * Returns null when no row has the given ID; otherwise the builder from the first row is
     * created and cast to T. A RemoteException from the provider passes to the caller, and
     * try-with-resources closes the cursor either way.
     */
    public final T load(final EntityDescriptor entity) throws RemoteException {
        final Uri uri = getUri();
        final String[] projection = getColumns();

        // The ID becomes the last path segment, so the query targets a single row and needs no
        // selection.
        final Uri actualUri = ContentUris.withAppendedId(uri, entity.entityId);
        B builder = null;

        final ContentProviderClient provider = this.provider.client;

        try (final Cursor cursor = provider.query(actualUri, projection, null, null, null)) {
            if (cursor.moveToFirst()) {
                builder = parseRow(cursor);
            }
        }

        return builder != null ? (T) builder.create() : null;
    }

    public abstract Uri getUri();

    public abstract String[] getColumns();

    /**
     * Reads the current cursor row by column position into a builder; the cursor must have been
     * queried with getColumns so that the positions line up.
     */
    public abstract B parseRow(final Cursor cursor) throws RemoteException;

    /**
     * Extends the raw EntityLoader, so parseRow returns a plain builder and load performs the cast
     * to the entity type.
     */
    public static final class EquipmentLoader extends EntityLoader {

        public final String[] columns;

        /**
         * joined picks the column set. True names the ID column entity_id, as in rows of the team
         * equipment view used by TeamLoader; false names it equipment_id for direct lookups. Both
         * sets list ten columns in the same order, so parseRow reads either one at the same
         * positions.
         */
        public EquipmentLoader(final ProviderHelper provider, final boolean joined) {
            super(provider);

            final String[] columns;

            if (joined) {
                columns = new String[] {
                        "date_of_manufacture", "description", "entity_id", "identity_code", "in_service_date",
                        "make", "model", "nims_kind", "nims_type", "organization_id"
                };
            }

            else {
                columns = new String[] {
                        "date_of_manufacture", "description", "equipment_id", "identity_code",
                        "in_service_date", "make", "model", "nims_kind", "nims_type", "organization_id"
                };
            }

            this.columns = columns;
        }

        @Override
        public final Uri getUri() {
            return EquipmentProvider.contentUri;
        }

        @Override
        public final String[] getColumns() {
            return columns;
        }

        @Override
        public final IdentifiedEntity.EntityBuilder parseRow(
                final Cursor cursor) throws RemoteException {
            final Equipment.Builder builder = new Equipment.Builder();

            // Column 1

            final Date manufactureDate =
                    DateUtilsKt.readDate(0, cursor);

            // A null date only clears the flag and leaves dateOfManufacture unset, so readers must
            // check the flag before using the value.
            if (manufactureDate == null) {
                builder.hasDateOfManufacture = false;
            }

            else {
                builder.hasDateOfManufacture = true;
                builder.dateOfManufacture = manufactureDate.getTime();
            }

            // Column 2

            builder.description = StringUtils.trim(cursor.getString(1));

            // Column 3

            final long entityId = cursor.getLong(2);

            // Column 4

            builder.setIdentityCode(cursor.getString(3));

            // Column 5

            final Date inServiceDate =
                    DateUtilsKt.readDate(4, cursor);

            if (inServiceDate == null) {
                builder.hasDateInService = false;
            }

            else {
                builder.hasDateInService = true;
                builder.dateInService = inServiceDate.getTime();
            }

            // Column 6

            builder.make = StringUtils.trim(cursor.getString(5));

            // Column 7

            builder.model = StringUtils.trim(cursor.getString(6));

            // Column 8

            final int nimsKind = cursor.getInt(7);

            // Only kinds 0 to 6 are accepted. Any other value, for example 7, throws
            // IllegalArgumentException, which neither load nor loadMembers catches.
            switch (nimsKind) {
                case 0 :
                case 1 :
                case 2 :
                case 3 :
                case 4 :
                case 5 :
                case 6 :
                    break;

                default :
                    throw new IllegalArgumentException("Invalid NIMS kind.");
            }

            builder.kind = nimsKind;

            // Column 9

            builder.setResourceType(cursor.getInt(8));

            // Column 10

            final long organizationId = cursor.getLong(9);

            // The organization comes from the helper's cache when present; a missing organization
            // row throws DatabaseException.
            provider.loadOrganization(builder, organizationId);

            // Attaches the qualification rows stored for this equipment's ID; the ID read from the
            // third column is used only here.
            provider.loadContacts(builder, entityId);

            return builder;
        }
    }

    /**
     * Loads responders, including the first matching cellphone number from the phone number table.
     */
    public static final class PersonLoader extends EntityLoader {

        public final String[] columns;

        public final String[] numberColumns;

        /**
         * Selection arguments for the phone query. Slot 0 receives the person ID on every parseRow
         * call and slot 1 holds a fixed class value, so one array is reused across rows.
         */
        public final String[] numberQueryArgs;

        /**
         * joined adds is_leader as an eighth column and names the ID entity_id for team member
         * rows; otherwise the ID column is person_id and there are seven columns.
         */
        public PersonLoader(final ProviderHelper provider, final boolean joined) {
            super(provider);

            final String[] columns;

            if (joined) {
                columns = new String[] {
                        "birth_date", "first_name", "identity_code", "last_name", "organization_id",
                        "entity_id", "rank", "is_leader"
                };
            }

            else {
                columns = new String[] {
                        "birth_date", "first_name", "identity_code", "last_name", "organization_id",
                        "person_id", "rank"
                };
            }

            this.columns = columns;

            this.numberColumns = new String[] {
                    "number"
            };

            this.numberQueryArgs = new String[] { null, CodeTables.phoneClassText(3) };
        }

        @Override
        public final Uri getUri() {
            return PersonProvider.contentUri;
        }

        @Override
        public final String[] getColumns() {
            return columns;
        }

        @Override
        public final IdentifiedEntity.EntityBuilder parseRow(
                Cursor cursor) throws RemoteException {
            final Responder.ResponderBuilder builder = new Responder.ResponderBuilder();

            // Column 1

            final Date birthDate =
                    DateUtilsKt.readDate(0, cursor);

            if (birthDate == null) {
                builder.hasBirthDate = false;
            }

            else {
                builder.hasBirthDate = true;
                builder.birthDate = birthDate.getTime();
            }

            // Column 2

            builder.firstName = StringUtils.trim(cursor.getString(1));

            // Column 3

            builder.setIdentityCode(cursor.getString(2));

            // Column 4

            builder.lastName = StringUtils.trim(cursor.getString(3));

            // Column 5

            final long organizationId = cursor.getLong(4);

            provider.loadOrganization(builder, organizationId);

            // Column 6

            final long entityId = cursor.getLong(5);

            // Column 7

            builder.rank = StringUtils.trim(cursor.getString(6));

            // Column 8

            final int columnCount = cursor.getColumnCount();

            // Only the joined column set has an eighth column, so isSupervisor is set only for
            // team members, and direct lookups leave it at the builder's default.
            if (columnCount > 7) {
                builder.isSupervisor = cursor.getInt(7) != 0;
            }

            provider.loadContacts(builder, entityId);

            final ContentProviderClient provider = this.provider.client;

            final Uri numberUri = PhoneNumberProvider.contentUri;
            final String[] numberColumns = this.numberColumns;
            final String numberSelection = "person_id = ? and class = ?";
            final String[] numberQueryArgs = this.numberQueryArgs;

            // The reused slot is overwritten before each query, so the selection binds the current
            // person's ID rather than the previous row's.
            numberQueryArgs[0] = Long.toString(entityId);

            // Only the first matching number is used; when none matches, no CELLPHONE ID is added.
            try (final Cursor numberCursor = provider.query(
                    numberUri, numberColumns, numberSelection, numberQueryArgs, null
            )) {
                if (numberCursor.moveToFirst()) {
                    // The raw string is parsed into a PhoneNumber, and its number field is stored
                    // under the CELLPHONE alternate ID type.
                    final PhoneNumber number = PhoneNumber.parseDigits(numberCursor.getString(0));

                    builder.alternateIds.put(AlternateIDType.CELLPHONE, number.number);
                }
            }

            return builder;
        }
    }

    /**
     * Loads a team together with all of its member responders and equipment.
     */
    public static final class TeamLoader extends EntityLoader {

        public final PersonLoader personLoader;

        public final EquipmentLoader equipmentLoader;

        public final String[] columns;

        public TeamLoader(final ProviderHelper provider) {
            super(provider);

            // The member loaders use the joined column sets because member rows come from the team
            // views rather than from the base tables.
            this.personLoader = new PersonLoader(provider, true);
            this.equipmentLoader = new EquipmentLoader(provider, true);

            this.columns = new String[] {
                    "designation", "identity_code",
                    "name", "nims_type",
                    "organization_id", "sub_kind",
                    "team_id"
            };
        }

        @Override
        public final Uri getUri() {
            return TeamTable.contentUri;
        }

        @Override
        public final String[] getColumns() {
            return columns;
        }

        @Override
        public final IdentifiedEntity.EntityBuilder parseRow(
                final Cursor cursor) throws RemoteException {
            final BasicTag.CompanyBuilder builder = new BasicTag.CompanyBuilder();

            // Column 1

            builder.designation = StringUtils.trim(cursor.getString(0));

            // Column 2

            builder.setIdentityCode(cursor.getString(1));

            // Column 3

            builder.name = StringUtils.trim(cursor.getString(2));

            // Column 4

            builder.setResourceType(cursor.getInt(3));

            // Column 5

            final long organizationId = cursor.getLong(4);

            provider.loadOrganization(builder, organizationId);

            // Column 6

            builder.subKind = StringUtils.trim(cursor.getString(5));

            // Column 7

            final long teamId = cursor.getLong(6);

            // Qualifications and both member queries are keyed by the team_id value read from the
            // seventh column.
            provider.loadContacts(builder, teamId);

            // Each call issues one query. Every member parsed this way also fetches its own
            // organization and qualifications, and each responder also fetches its cellphone
            // number.
            loadMembers(teamId, builder, TeamResponderView.contentUri, personLoader);
            loadMembers(teamId, builder, TeamEquipmentView.contentUri, equipmentLoader);

            return builder;
        }

        /**
         * Queries the view for rows whose team_id matches, using the member loader's own
         * projection, and adds each parsed builder to the team's member list. A team with no
         * members leaves the list unchanged.
         */
        public final <T extends CrewMember, B extends CrewMember.ParticipantBuilder<T>> void loadMembers(
                final long teamId, final BasicTag.CompanyBuilder builder, final Uri uri,
                final EntityLoader<T, B> loader) throws RemoteException {
            final String[] columns = loader.getColumns();
            final String selection = "team_id = ?";
            final String[] selectionArgs = { Long.toString(teamId) };

            try (final Cursor cursor = provider.client.query(uri, columns, selection, selectionArgs, null)) {
                final MemberGroup.MemberList members = builder.members;

                // A fresh cursor sits before the first row, so moveToNext visits every row once,
                // the first row included.
                while (cursor.moveToNext()) {
                    members.add(loader.parseRow(cursor));
                }
            }
        }
    }
}
