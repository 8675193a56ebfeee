/*
 * Removes one or more members from a team by building one delete per member, each matched on team
 * ID, entity type and entity ID, and applying them as a single content provider batch on a
 * background thread. The constructors fix the team and the member set. doInBackground acquires a
 * client, passes it to deleteMembers and releases it afterwards, and the Boolean result reaches
 * the listener through the base task.
 */
package app.roster;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.belrivia.util.EntityType;
import com.belrivia.util.VerifyException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import provider.contracts.TeamMemberTable;

import app.immutable.ImmutableSet;
import app.values.EntityDescriptor;

/**
 * Removes members from a team.
 */
public final class DeleteMembersTask extends BaseScanTask<Void, Void, Boolean>
{
	public final ContentResolver resolver;
	/**
	 * The team.
	 */
	public final EntityDescriptor collection;
	/**
	 * The set of entities to delete from the team.
	 */
	public final Collection<EntityDescriptor> entities;

	/**
	 * Rejects a null collection, a non-team collection or an empty set up front, so a task built
	 * here always has at least one member to remove.
	 */
	public DeleteMembersTask(Context context, EntityDescriptor collection,
		ImmutableSet<EntityDescriptor> livingSet)
	{
		if (collection == null) {
			throw new NullPointerException("collection is null.");
		}
		if (collection.type != EntityType.TEAM) {
			throw new IllegalArgumentException("collection is not a team.");
		}
		if (livingSet.isEmpty()) {
			throw new IllegalArgumentException("entities is empty.");
		}
		this.resolver = context.getContentResolver();
		this.collection = collection;
		this.entities = livingSet;
	}

	/**
	 * The single entity is not checked here; if it is null, deleteMembers skips it with a warning
	 * and has nothing to delete.
	 */
	public DeleteMembersTask(Context context, EntityDescriptor collection, EntityDescriptor entity)
	{
		if (collection == null) {
			throw new NullPointerException("collection is null.");
		}
		if (collection.type != EntityType.TEAM) {
			throw new IllegalArgumentException("collection is not a team.");
		}
		this.resolver = context.getContentResolver();
		this.collection = collection;
		this.entities = Collections.singleton(entity);
	}

	/**
	 * Returns false only when applying the batch fails. operations is a caller-supplied list that
	 * is cleared after a successful apply so it can be reused, and is left as is on failure.
	 */
	public final boolean deleteMembers(ContentProviderClient client, Collection<EntityDescriptor>
		entities, ArrayList<ContentProviderOperation> operations)
	{
		final String[] selectionArgs = new String[3];

		//The first selection argument is the ID of the team.
		selectionArgs[0] = Long.toString(collection.entityId);
		for (EntityDescriptor member : entities) {
			if (member == null) {
				Log.w("DeleteMembersTask", "Encountered null entity in parameters.");
				continue;
			}
			selectionArgs[1] = Integer.toString(member.type.getCode());
			selectionArgs[2] = Long.toString(member.entityId);
			operations.add(ContentProviderOperation.newDelete(TeamMemberTable.contentUri)
				.withSelection("team_id = ? and entity_type = ? and entity_id = ?", selectionArgs)
				.build());
		}
		// If every member was null, no batch is applied and the result is still true.
		if (operations.size() > 0) {
			try {
				client.applyBatch(operations);
			} catch (OperationApplicationException | RemoteException e) {
				Log.e("DeleteMembersTask", "Unable to remove specified team members.", e);
				return false;
			}
			operations.clear();
		}
		return true;
	}

	@Override
	public final Boolean doInBackground(Void... voids)
	{
		final Collection<EntityDescriptor> descriptors = this.entities;
		final ContentProviderClient client = resolver.acquireContentProviderClient(TeamMemberTable
			.contentUri);

		// Failing to get a client throws rather than returning false.
		if (client == null) {
			throw new VerifyException("Unable to acquire content provider.");
		}
		try {
			return deleteMembers(client, descriptors, new ArrayList<>(descriptors.size() * 2));
		} finally {
			client.release();
		}
	}
}
