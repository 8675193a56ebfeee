/*
 * Fetches the current user's details from the web service and merges them into the locally stored
 * account row. syncAccount collects its writes as a list of ContentProviderOperations: an
 * organization insert or update, then possibly an identity organization insert and a person
 * insert, and finally the account update. Back references let the account and person rows point at
 * rows created earlier in the same batch. Errors are counted in the shared SyncResult and logged.
 * A failed user download, batch write or reload returns null, while failures inside the
 * organization or identity steps only skip that step; after a write that changed the account,
 * loadAccount re-reads the row to build the returned value.
 */
package app.sync;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Pair;

import com.belrivia.util.EntityType;
import com.belrivia.util.providers.AccountMembership;
import com.belrivia.util.providers.ProviderQueries;
import com.belrivia.web.AccessDeniedException;
import com.belrivia.web.UnauthorizedException;
import com.belrivia.web.WebException;
import com.belrivia.web.client.Response;
import com.belrivia.web.client.WebServiceError;
import com.belrivia.web.data.CurrentUserRequest;
import com.belrivia.web.data.FetchResourceRequest;
import com.belrivia.web.data.OrganizationContent;
import com.belrivia.web.data.ResourceResponder;
import com.belrivia.web.sync.Synchronizer;
import com.belrivia.web.sync.SynchronizerArgs;

import java.util.ArrayList;

import app.values.NormalizedString;
import app.values.Organization;
import app.values.StringUtils;
import provider.contracts.AccountContract;
import provider.contracts.OrganizationProvider;
import provider.contracts.PersonProvider;

/**
 * A synchronizer for accounts.
 */
public final class AccountSynchronizer extends Synchronizer {

    /**
     * Shared error record for the sync pass: auth, IO and parse failures increment its stats
     * counters, and provider failures set databaseError, before each log call.
     */
    public final SyncResult syncResult;

    /**
     * @param args The arguments for the synchronizer.
     * @param syncResult A {@link SyncResult} used to track synchronization errors.
     */
    public AccountSynchronizer(final SynchronizerArgs args, final SyncResult syncResult) {
        super(args);
        // Rejected up front so that every failure path in syncAccount can update the stats without
        // its own null check.
        if (syncResult == null) throw new NullPointerException("syncResult is null.");
        this.syncResult = syncResult;
    }

    /**
     * Loads an account from the local database.
     * @param account The account.
     * @return A {@link AccountMembership}, or {@code null} if an account could not be found.
     * @throws RemoteException If the provider query fails.
     */
    public final AccountMembership loadAccount(final AccountMembership account) throws RemoteException {
        final ContentProviderClient provider = args.getProvider();
        final long accountId = account.id;
        // The Builder reads columns by position, so the order of this projection must match the
        // indices 0 to 6 used below.
        try (final Cursor cursor = ProviderQueries.queryNonNull(provider, ContentUris.withAppendedId(AccountContract.contentUri, accountId),
                new String[]{"user_type", "organization_id", "person_id", "team_id", "feature_tag", "feature_track", "feature_identity_verification"},
                null, null, null)) {
            // An empty cursor means no row has the given ID; the caller gets null instead of an
            // exception.
            if (!cursor.moveToFirst()) return null;
            final AccountMembership.Builder b = new AccountMembership.Builder();
            b.setId(accountId);
            // The Android Account is taken from the passed membership because the projection holds
            // no account columns.
            b.setAccount(account.account);
            b.setUserType(0, cursor);
            // Column 1 (organization_id) is read as an ORGANIZATION entity into owner; column 3
            // (team_id) is read below as a TEAM entity into entity.
            b.owner = AccountMembership.Builder.readEntity(EntityType.ORGANIZATION, b.owner, cursor, 1);
            b.setResponder(2, cursor);
            b.entity = AccountMembership.Builder.readEntity(EntityType.TEAM, b.entity, cursor, 3);
            // Each feature column (4, 5, 6) is paired with its own flag value (1, 2, 4).
            b.setFlag(1, cursor, 4);
            b.setFlag(2, cursor, 5);
            b.setFlag(4, cursor, 6);
            return new AccountMembership(b);
        }
    }

    /**
     * Synchronizes an account against the web service and the local database.
     * @param original The initial version of the account being updated.
     * @return The updated account, or {@code null} if an error occurred.
     */
    public final AccountMembership syncAccount(final AccountMembership original) {
        final SyncResult syncResult = this.syncResult;
        final Account account = original.account;

        CurrentUserRequest.UserDetail user;
        try {
            // The Unauthorized and AccessDenied cases are counted in numAuthExceptions; any other
            // WebException is counted in numIoExceptions. Every catch leaves user null.
            user = args.getClientSession().sendAndUnwrap(account, new CurrentUserRequest()).getContent();
        } catch (final UnauthorizedException ex) {
            /* Not authorized. */
            syncResult.stats.numAuthExceptions += 1;
            logError(ex, "%s is not authorized to download user details.", account.name);
            user = null;
        } catch (final AccessDeniedException ex) {
            /* Access denied. */
            syncResult.stats.numAuthExceptions += 1;
            logError(ex, "Access to user details for %s was denied.", account.name);
            user = null;
        } catch (final WebException ex) {
            syncResult.stats.numIoExceptions += 1;
            final WebServiceError ws = ex.getWebServiceError();
            // The server's error code and description are logged only when the exception carries a
            // WebServiceError.
            if (ws != null) logError(ex, "Web service error downloading user details (%s): %s.", ws.getCode(), ws.getDescription());
            else logError(ex, "Communications issue with the web service while downloading user details.");
            user = null;
        }

        // Without user details nothing is written, so the local row stays as it was and the caller
        // gets null.
        if (user == null) {
            logWarning("Account %s could not be downloaded from the web service.", account);
            return null;
        }

        final ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        final ContentProviderOperation.Builder accountOp = ContentProviderOperation.newUpdate(ContentUris.withAppendedId(AccountContract.contentUri, original.id));

        // True once accountOp holds at least one value. It decides both whether the account update
        // is added to the batch and whether the account is reloaded afterwards.
        boolean didChange = false;
        // Any problem with the organization breaks out of this block. user_type and
        // organization_id are then left unchanged, and processing continues with the responder
        // step.
        setOrganization:
        {
            /* Set the account's organization. */

            final OrganizationContent organization = user.getOrganization();
            if (organization == null) {
                logWarning("Organization for account %s not included in response.", account.name);
                break setOrganization;
            }

            final Organization org;
            try {
                final String countryCode = organization.getCountryCode();
                final String territoryCode = organization.getTerritoryCode();
                // The Organization constructor validates the server's values. An
                // IllegalArgumentException only skips the organization step.
                org = new Organization(organization.getCategory(), countryCode, territoryCode, organization.getIdentityCode());
            } catch (final IllegalArgumentException ex) {
                logWarning("Server returned invalid organization for account %s: %s.", account.name, ex.getMessage());
                break setOrganization;
            }

            // Decides the user_type written below: 2 for the guest organization, 1 for any other.
            final boolean isGuest = Organization.GUEST.equals(org);

            final NormalizedString realCountry = org.country;
            final NormalizedString realTerritory = org.territory;
            final NormalizedString realCode = org.identityCode;
            final int realCategory = org.category;

            {
                final Cursor cursor;
                try {
                    // Looks up an existing organization by its natural key of country, identity
                    // code, category and territory, not by the server's ID.
                    cursor = ProviderQueries.queryNonNull(args.getProvider(), OrganizationProvider.contentUri,
                            new String[]{"organization_id", "source_key", "name"},
                            "country = ? and identity_code = ? and resource_category = ? and territory = ?",
                            new String[]{realCountry.requireNonEmpty(), realCode.requireNonEmpty(), Integer.toString(realCategory), realTerritory.requireNonEmpty()},
                            null
                    );
                } catch (final RemoteException ex) {
                    logError(ex, "Unable to lookup incoming primary organization for %s.", account.name);
                    break setOrganization;
                }

                // -1 marks "no matching row" for orgId and "no stored source key" for orgKey.
                long orgId = -1;
                String orgName = null;
                long orgKey = -1;

                try {
                    if (cursor.moveToFirst()) {
                        orgId = cursor.getLong(0);
                        orgKey = cursor.isNull(1) ? -1 : cursor.getLong(1);
                        orgName = cursor.getString(2);
                    }
                } finally {
                    cursor.close();
                }

                if (orgId == -1) {
                    // idx is the position the insert is about to take. The back reference makes
                    // organization_id resolve to the new row's ID when the batch is applied. For
                    // example, with ops empty, idx is 0 and the account update reads result 0.
                    final int idx = ops.size();
                    ops.add(ContentProviderOperation.newInsert(OrganizationProvider.contentUri)
                                    .withValue("country", realCountry.requireNonEmpty())
                                    .withValue("identity_code", realCode.requireNonEmpty())
                                    .withValue("name", ProviderQueries.nullIfBlank(organization.getName()))
                                    .withValue("resource_category", realCategory)
                                    .withValue("source_key", organization.getId().getAsLong())
                                    .withValue("territory", realTerritory.requireNonEmpty())
                                    .build()
                    );
                    accountOp.withValueBackReference("organization_id", idx);
                    didChange = true;
                } else {
                    final ContentValues cv = new ContentValues();

                    final String incomingName = organization.getName();
                    // An empty incoming name never overwrites the stored one. A whitespace-only
                    // name clears the column to null, and any other differing name replaces it.
                    if (!incomingName.isEmpty() && !incomingName.equals(orgName)) {
                        if (StringUtils.isBlank(incomingName)) cv.putNull("name");
                        else cv.put("name", incomingName);
                    }

                    final long incomingKey = organization.getId().getAsLong();
                    if (orgKey != incomingKey) cv.put("source_key", incomingKey);

                    // The update is added only when at least one column differs, so unchanged
                    // organizations produce no operation.
                    if (cv.size() > 0) {
                        ops.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(OrganizationProvider.contentUri, orgId))
                                        .withValues(cv)
                                        .build());
                    }

                    // organization_id is rewritten only when the account has no owner or points at
                    // a different row.
                    if (original.owner == null || orgId != original.owner.entityId) {
                        accountOp.withValue("organization_id", orgId);
                        didChange = true;
                    }
                }
            }

            /* The user type is set based on the organization of the user having a guest type or not. */

            final int userType = original.userType;
            // Written only when the stored type differs. For example, a guest organization with
            // stored userType 1 writes 2 and sets didChange.
            if (isGuest) {
                if (userType != 2) {
                    accountOp.withValue("user_type", 2);
                    didChange = true;
                }
            } else {
                if (userType != 1) {
                    accountOp.withValue("user_type", 1);
                    didChange = true;
                }
            }
        }

        /* Set the responder id. */
        if (original.responder == null) {
            // This runs only when the account has no responder yet. A user without a responder ID
            // gets identity_state 2.
            final boolean present = user.getResponderId().isPresent();
            final int identityState = original.state;
            if (!present) {
                /* The server reports no identity for the user. */
                logWarning("User %s does not have an identity.", account);
                if (identityState != 2) {
                    accountOp.withValue("identity_state", 2);
                    didChange = true;
                }
            } else {
                /* The user has a responder ID; download the identity and link it to a local person. */

                identity:
                {
                    // break identityFailed jumps to the code that sets identity_state 1, and break
                    // identity on success skips it. Every download, parse or lookup failure below
                    // uses the first.
                    identityFailed:
                    {
                        final Pair<ResourceResponder, Response<FetchResourceRequest.ResponderResponse>> responder;
                        {
                            final Response<FetchResourceRequest.ResponderResponse> response;
                            try {
                                // Auth and web failures are counted as in the user-details
                                // download, but here they end only the identity step.
                                response = send(FetchResourceRequest.forResourceIdentity());
                            } catch (final UnauthorizedException ex) {
                                syncResult.stats.numAuthExceptions += 1;
                                logError(ex, "%s is not authorized to download an identity.", account.name);
                                break identityFailed;
                            } catch (final AccessDeniedException ex) {
                                syncResult.stats.numAuthExceptions += 1;
                                logError(ex, "Access to the identity for %s was denied.", account.name);
                                break identityFailed;
                            } catch (final WebException ex) {
                                syncResult.stats.numIoExceptions += 1;
                                final WebServiceError ws = ex.getWebServiceError();
                                if (ws != null) logError(ex, "Web service error downloading identity for %s (%s): %s.", account.name, ws.getCode(), ws.getDescription());
                                else logError(ex, "Unable to download identity for %s.", account.name);
                                break identityFailed;
                            }

                            // A response whose inner content is null is counted as a parse
                            // failure.
                            final ResourceResponder res = response.getContent().getContent();
                            if (res == null) {
                                /* No identity was returned. */
                                syncResult.stats.numParseExceptions += 1;
                                logWarning("Web service did not return an identity for %s.", account.name);
                                break identityFailed;
                            }
                            // The Response is kept beside the responder so its Last-Modified and
                            // Date values can be used if the organization must be inserted.
                            responder = Pair.create(res, response);
                        }

                        /* Create the organization and the person. */

                        final ResourceResponder r  = responder.first;

                        final OrganizationContent organization = r.getOrganization();
                        if (organization == null) {
                            syncResult.stats.numParseExceptions += 1;
                            logWarning("Web service returned an identity for %s without an organization.", account.name);
                            break identityFailed;
                        }

                        final NormalizedString country;
                        final NormalizedString territory;
                        final NormalizedString code;
                        final int resourceCategory;
                        final long orgId;

                        try {
                            final String c = organization.getCountryCode();
                            final String t = organization.getTerritoryCode();
                            final Organization o = new Organization(organization.getCategory(), c, t, organization.getIdentityCode());

                            territory = o.territory;
                            resourceCategory = o.category;
                            code = o.identityCode;
                            country = o.country;
                        } catch (final IllegalArgumentException ex) {
                            syncResult.stats.numParseExceptions += 1;
                            logWarning(ex, "Web service returned illegal organization for identity of %s.", account.name);
                            break identityFailed;
                        }

                        {
                            final Cursor cursor;
                            try {
                                // Uses the same natural-key lookup as the first organization step,
                                // applied to the identity's own organization.
                                cursor = ProviderQueries.queryNonNull(args.getProvider(), OrganizationProvider.contentUri,
                                        new String[]{"organization_id"},
                                        "country = ? and identity_code = ? and resource_category = ? and territory = ?",
                                        new String[]{country.requireNonEmpty(), code.requireNonEmpty(), Integer.toString(resourceCategory), territory.requireNonEmpty()},
                                        null
                                );
                            } catch (final RemoteException ex) {
                                syncResult.databaseError = true;
                                logError(ex, "Unable to query for organization.");
                                break identityFailed;
                            }

                            try {
                                if (cursor.moveToFirst()) orgId = cursor.getLong(0);
                                else orgId = -1;
                            } finally {
                                cursor.close();
                            }
                        }

                        // The identity code is normalized before it is matched against person rows
                        // or stored, so lookups and inserts use the same form.
                        final String identityCode = StringUtils.trimUpper(r.getIdentityCode());

                        /* Negative: invalid organization ID. */
                        /*  0: Organization not found locally. */
                        /*  1: Organization found locally. */
                        final int identityStatus;

                        // Only status 0 (organization not found locally) takes the insert path.
                        // Statuses 1 and -1 both go to the person lookup with orgId.
                        if (orgId < -1) identityStatus = -1;
                        else if (orgId == -1) identityStatus = 0;
                        else identityStatus = 1;

                        final long personId;
                        if (identityStatus == 0) {
                            final long lastModified = responder.second.getLastModified();
                            // The insert's last_update is the response's Last-Modified value, or
                            // its Date when Last-Modified is 0.
                            final long effectiveLastModifiedDate = lastModified == 0 ? responder.second.getDate() : lastModified;

                            ops.add(ContentProviderOperation.newInsert(OrganizationProvider.contentUri)
                                            .withValue("country", country.requireNonEmpty())
                                            .withValue("identity_code", code.requireNonEmpty())
                                            .withValue("last_update", effectiveLastModifiedDate)
                                            .withValue("name", ProviderQueries.nullIfBlank(organization.getName()))
                                            .withValue("resource_category", resourceCategory)
                                            .withValue("source_key", organization.getId().getAsLong())
                                            .withValue("territory", territory.requireNonEmpty())
                                            .build()
                            );

                            // A freshly inserted organization has no persons yet, so a new person
                            // is always created for it.
                            personId = -1;
                        } else {
                            // An empty code cannot be matched to a person, so the identity step
                            // fails instead of inserting a person without one.
                            if (identityCode.isEmpty()) {
                                syncResult.stats.numParseExceptions += 1;
                                logWarning("Server returned an identity with an invalid identity code for %s.", account.name);
                                break identityFailed;
                            }

                            final Cursor cursor;
                            try {
                                // The person is matched by its organization and normalized
                                // identity code.
                                cursor = ProviderQueries.queryNonNull(args.getProvider(), PersonProvider.contentUri, new String[]{"person_id"},
                                        "organization_id = ? and identity_code = ?",
                                        new String[]{Long.toString(orgId), identityCode},
                                        null
                                );
                            } catch (final RemoteException ex) {
                                syncResult.databaseError = true;
                                logError(ex, "Unable to query for identity.");
                                break identityFailed;
                            }

                            try {
                                if (cursor.moveToFirst()) personId = cursor.getLong(0);
                                else personId = -1;
                            } finally {
                                cursor.close();
                            }
                        }

                        // Once the identity is resolved, identity_state 3 is set regardless of its
                        // previous value. didChange is then set in both branches, so it is
                        // written.
                        accountOp.withValue("identity_state", 3);
                        if (personId == -1) {
                            // size is the index the person insert will take. When the organization
                            // was inserted just before, it sits at size - 1. For example, with an
                            // organization insert at 0 and an identity organization insert at 1,
                            // size is 2: the person back-references 1 and the account's person_id
                            // back-references 2.
                            final int size = ops.size();

                            final ContentProviderOperation.Builder personOp = ContentProviderOperation.newInsert(PersonProvider.contentUri);
                            if (identityStatus == 0) personOp.withValueBackReference("organization_id", size - 1);
                            else personOp.withValue("organization_id", orgId);

                            ops.add(personOp
                                    .withValue("first_name", ProviderQueries.nullIfBlank(r.getFirstName()))
                                    .withValue("identity_code", identityCode)
                                    .withValue("last_name", ProviderQueries.nullIfBlank(r.getLastName()))
                                    .withValue("last_update", 0L)
                                    .withValue("rank", ProviderQueries.nullIfBlank(r.getRank()))
                                    .withValue("source_key", r.getId().getAsLong())
                                    .withValue("version", 0L)
                                    .build()
                            );

                            accountOp.withValueBackReference("person_id", size);
                            didChange = true;
                        } else {
                            accountOp.withValue("person_id", personId);
                            didChange = true;
                        }
                        // Leaves the labeled blocks on success, so the failure state below is not
                        // applied.
                        break identity;
                    }

                    /* The identity could not be resolved. */
                    if (identityState != 1) {
                        // Written only when the stored state is not already 1.
                        accountOp.withValue("identity_state", 1);
                        didChange = true;
                    }
                }
            }
        }

        // Appended after every insert, so each back reference in accountOp points at an earlier
        // index.
        if (didChange) ops.add(accountOp.build());

        if (!ops.isEmpty()) {
            try {
                // On an OperationApplicationException or RemoteException, databaseError is set and
                // null is returned.
                args.getProvider().applyBatch(ops);
            } catch (final OperationApplicationException | RemoteException ex) {
                syncResult.databaseError = true;
                logError(ex, "Unable to write account updates for %s.", account.name);
                return null;
            }
        }

        // Without an account change the original is returned without a reload, even if
        // organization rows were updated in the batch.
        if (!didChange) return original;

        try {
            // The reload picks up the values written, including IDs that the back references
            // resolved during the batch.
            return loadAccount(original);
        } catch (final RemoteException ex) {
            syncResult.databaseError = true;
            logError(ex, "Unable to re-load account %s from database.", account.name);
            return null;
        }
    }
}
