package app.roster;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.belrivia.util.EntityType;
import com.belrivia.util.VerifyException;
import com.belrivia.util.providers.AccountMembership;
import com.belrivia.util.providers.ProviderQueries;

import java.util.ArrayList;

import provider.contracts.AccountContract;
import provider.contracts.PersonProvider;
import provider.contracts.TeamMemberTable;
import provider.contracts.TeamTable;

import app.values.EntityDescriptor;
import app.values.StringUtils;

/**
 * Creates or updates a team for an account and adds the account's responder as a member.
 */
public final class CreateCollectionTask extends
	AsyncTask<AccountMembership, Void, EntityDescriptor>
{
	/**
	 * Shared by every task run. The client is acquired from it in doInBackground.
	 */
	public final ContentResolver resolver;
	public final boolean updateMembers;

	/**
	 * When isWorkingTeam is true, an existing team's name is refreshed and every member other than
	 * the responder is removed.
	 */
	public CreateCollectionTask(FragmentActivity activity, boolean isWorkingTeam)
	{
		resolver = activity.getContentResolver();
		updateMembers = isWorkingTeam;
	}

	/**
	 * Checks if a team already includes a member.
	 * @param client the content provider client.
	 * @param collectionId the team ID.
	 * @param responder the responder's entity descriptor.
	 * @return {@code true} if the team includes the responder, {@code false} if the team does not
	 * include the responder, or {@code null} if the provider throws an exception.
	 */
	public static @Nullable Boolean hasMember(ContentProviderClient client, long collectionId,
		EntityDescriptor responder)
	{
		// Matching rows are only tested for presence, so duplicate member rows still give true.
		final Cursor cursor;
		try {
			cursor = ProviderQueries.queryNonNull(client, TeamMemberTable.contentUri,
				new String[]{"team_member_id"}, "team_id = ? and entity_type = ? and entity_id = ?",
				new String[]{Long.toString(collectionId), Integer.toString(responder.type.getCode()),
				Long.toString(responder.entityId)}, null);
		} catch (RemoteException e) {
			Log.e("CreateCollectionTask", String.format(
				"Unable to query existing members for team %d.", collectionId), e);
			return null;
		}
		try {
			// True when at least one row matches.
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/**
	 * Gets the ID of a team from its identity code and organization ID.
	 * @param client the content provider client.
	 * @param organizationId the organization ID.
	 * @param identityCode the identity code.
	 * @return the team ID, if it exists; {@code -1}, if the team does not exist; or {@code null}, if
	 * the provider throws an exception.
	 */
	public static @Nullable Long findTeamId(ContentProviderClient client, long organizationId,
		String identityCode)
	{
		final Cursor cursor;
		try {
			cursor = ProviderQueries.queryNonNull(client, TeamTable.contentUri,
				new String[]{"team_id"},
				"organization_id = ? and identity_code = ?",
				new String[]{Long.toString(organizationId), identityCode}, null);
		} catch (RemoteException e) {
			Log.e("CreateCollectionTask", String.format("Unable to query for team matching %s.",
				identityCode), e);
			return null;
		}
		try {
			// Only the first row is read if several teams match. -1 means no team exists.
			return cursor.moveToFirst() ? cursor.getLong(0) : -1L;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Only params[0] is used. A missing person, or any provider or batch failure, is logged and
	 * returns null. No provider client throws VerifyException.
	 */
	@Override
	public final @Nullable EntityDescriptor doInBackground(AccountMembership... params)
	{
		final AccountMembership membership = params[0];
		final Uri personUri = PersonProvider.contentUri;
		// This one client is used for the person, team, team member and account tables, and is
		// released in the outer finally.
		final ContentProviderClient client = resolver.acquireContentProviderClient(personUri);

		if (client == null) {
			throw new VerifyException("Unable to obtain content provider client.");
		}
		try {
			final Cursor cursor;
			try {
				cursor = ProviderQueries.queryNonNull(client, ContentUris.withAppendedId(personUri,
					membership.responder.entityId), new String[]{"last_name", "identity_code",
					"organization_id"}, null, null, null);
			} catch (RemoteException e) {
				Log.e(
					"CreateCollectionTask",
					String.format("Unable to load identity %s for %s.", membership.responder,
						membership.account), e);
				return null;
			}
			try {
				if (!cursor.moveToFirst()) {
					Log.e("CreateCollectionTask", String.format(
						"Identity for %s, %s, does not exist.", membership.account,
						membership.responder));
					return null;
				}
				final Account account = membership.account;
				final EntityDescriptor responder = membership.responder;
				// The team is named after the responder's last name, trimmed.
				final String teamName = StringUtils.trim(cursor.getString(0));
				final String identityCode = cursor.getString(1);
				final long organizationId = cursor.getLong(2);
				final Long teamIdObj;

				// The values are copied out before the cursor is closed. The finally block closes
				// it again, which Closeable allows.
				cursor.close();
				teamIdObj = findTeamId(client, organizationId, identityCode);
				if (teamIdObj == null) {
					return null;
				}

				final long teamId = teamIdObj;
				final ArrayList<ContentProviderOperation> operations = new ArrayList<>(3);
				final ContentProviderOperation.Builder updateAccountOperation = ContentProviderOperation
						.newUpdate(ContentUris.withAppendedId(AccountContract.contentUri,
							membership.id));

				// For a new team, the team insert is added first, so the back reference to index 0
				// gives the new team ID.
				if (teamId == -1L) {
					// The account's team_id is filled from the result of operation 0 when the
					// batch runs.
					updateAccountOperation.withValueBackReference("team_id", 0);
					operations.add(ContentProviderOperation.newInsert(TeamTable.contentUri).withValue(
							"identity_code", identityCode).withValue("name",
							teamName).withValue("organization_id", organizationId)
							.build());
				} else {
					final Boolean hasResponder;

					if (updateMembers) {
						operations.add(ContentProviderOperation.newUpdate(
							ContentUris.withAppendedId(TeamTable.contentUri, teamId)).withValue(
							"name", teamName).build());
						// Deletes every member of the team except the responder. The responder's
						// own row is kept.
						operations.add(ContentProviderOperation.newDelete(TeamMemberTable.contentUri)
							.withSelection("team_id = ? and (entity_id != ? or entity_type != ?)",
							new String[]{Long.toString(teamId), Long.toString(responder.entityId),
							Integer.toString(responder.type.getCode())}).build());
					}
					updateAccountOperation.withValue("team_id", teamId);
					// This query sees the data before the batch runs. The delete above never
					// removes the responder, so the answer still holds afterwards.
					hasResponder = hasMember(client, teamId, responder);
					if (hasResponder == null) {
						return null;
					}
					// The responder is already a member, so no member insert is needed. Only the
					// optional name update, the delete and the account update run.
					if (hasResponder) {
						operations.add(updateAccountOperation.build());
						try {
							client.applyBatch(operations);
						} catch (OperationApplicationException | RemoteException e) {
							Log.e("CreateCollectionTask",
								String.format("Can't create collection for %s from %s.", account,
									responder), e);
							return null;
						}
						return new EntityDescriptor(EntityType.TEAM, teamId);
					}
				}

				// A member added here is never a leader.
				final ContentProviderOperation.Builder insertMemberOperation = ContentProviderOperation
					.newInsert(TeamMemberTable.contentUri)
					.withValue("entity_id", responder.entityId).withValue("entity_type",
					responder.type.getCode()).withValue("is_leader", false);

				//A new team is created by the first operation; an existing team is referenced by ID.
				if (teamId == -1L) {
					// Operation 0 is the team insert, which is only present when teamId is -1.
					insertMemberOperation.withValueBackReference("team_id", 0);
				} else {
					insertMemberOperation.withValue("team_id", teamId);
				}
				operations.add(insertMemberOperation.build());
				// The account update comes last. Its back reference to index 0 still points at the
				// team insert.
				operations.add(updateAccountOperation.build());

				final ContentProviderResult[] results;

				try {
					results = client.applyBatch(operations);
				} catch (OperationApplicationException | RemoteException e) {
					Log.e("CreateCollectionTask", String.format(
						"Can't create collection for %s from %s.", account, responder), e);
					return null;
				}
				// For a new team, results[0] belongs to the team insert, and parseId reads the new
				// row ID from its URI.
				return teamId == -1L ? new EntityDescriptor(EntityType.TEAM, ContentUris.parseId(
					results[0].uri)) : new EntityDescriptor(EntityType.TEAM, teamId);
			} finally {
				cursor.close();
			}
		} finally {
			// Runs on every return path, including the early null returns and thrown exceptions.
			client.release();
		}
	}
}
