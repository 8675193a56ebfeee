/*
 * Turns a scanned tag into one batch of content provider writes and applies the batch in a single
 * call. run() creates an OperationBatch and lets the subclass's scan() queue inserts, updates and
 * deletes on it through inserter helpers. It then applies the batch and finds the resulting entity
 * descriptor, either from a row that already existed or from the result of the insert queued at
 * the reference's opIndex. The batch's provider client is released in finally, and applyResult()
 * runs only after a successful apply. ScanTask subclasses link a single equipment or responder tag
 * to the account's entity as a team member, while TeamScanTask reconciles a whole scanned group
 * against the team's stored membership.
 */
package app.roster;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import com.belrivia.util.EntityType;
import com.belrivia.util.providers.AccountMembership;
import com.belrivia.util.providers.ProviderQueries;

import app.entity.BasicTag;
import app.entity.CrewMember;
import app.entity.Equipment;
import app.entity.MemberGroup;
import app.entity.Responder;
import app.sync.CollectorSyncAdapter;
import app.values.EntityDescriptor;
import provider.contracts.AccountContract;
import provider.contracts.TeamMemberTable;
import provider.contracts.TeamTable;

import java.util.ArrayList;
import java.util.HashSet;

public abstract class TagScanTask<T extends CrewMember> extends BaseScanTask<Void, Void, TagScanTask.TagScanResult<T>>
{
    public static final int NO_ERROR = 0;
    
    public final ContentResolver resolver;
    public final AccountMembership userAccount;
    public final T tag;
    
    /**
     * The account must carry an account, an entity and a responder because the subclasses read
     * these without checking them again; only the activity's content resolver is kept.
     */
    public TagScanTask(Activity activity, AccountMembership userAccount, CrewMember tag)
    {
        super();
        
        if (activity == null)
            throw new NullPointerException("context is null.");
        if (userAccount == null)
            throw new NullPointerException("userAccount is null.");
        if (userAccount.account == null)
            throw new IllegalArgumentException("userAccount does not have an account set.");
        if (userAccount.entity == null)
            throw new IllegalArgumentException("userAccount does not have a collection set.");
        if (userAccount.responder == null)
            throw new IllegalArgumentException("userAccount does not have an identity set.");
        if (tag == null)
            throw new NullPointerException("tag is null.");
        
        this.resolver = activity.getContentResolver();
        this.userAccount = userAccount;
        // The cast to T is unchecked and erased, so it never throws here.
        this.tag = (T) tag;
        
        return;
    }
    
    /**
     * Yields changed false when applying the batch fails, and in that case applyResult is skipped;
     * other exceptions from scan, such as IllegalStateException, propagate after the batch is
     * released.
     */
    public final TagScanResult<T> run()
    {
        final T _tag = this.tag;
        
        EntityDescriptor entity;
        // One batch for the whole run holds the provider client, and every inserter made in scan
        // shares it, so all writes go out in one applyBatch call.
        final OperationBatch batch = new OperationBatch(this.resolver);
       
        try
        {
            final EntityReference ref = this.scan(batch);
            final ContentProviderResult[] results = OperationBatch.applyBatch(batch);
        
            // An existing row gives the descriptor directly, whatever updates were queued for it.
            if ((ref.exists()) /* This boils down to an update or nothing. */)
            {
                entity = ref.requireEntity();
            }
            else /* We're creating a new entity. */
            {
                // opIndex is the slot OperationBatch.add returned for this entity's insert, so it
                // indexes the result array: if the insert was the third queued operation, opIndex
                // is 2 and the new id is parsed from the end of results[2].uri. A negative value
                // means nothing was queued to create it.
                final int result = ref.opIndex;
            
                if (result < 0)
                    throw new IllegalStateException("The entity is not being created.");
            
                entity = new EntityDescriptor(
                    ref.type, ContentUris.parseId(results[result].uri));
            }
        }
        catch(OperationApplicationException | RemoteException ex)
        {
            Log.e("TagScanHandlerTask", "Unable to update database from scan.", ex);
            return new TagScanResult<T>(_tag, false);
        }
        finally
        {
            // This runs on both the success and the failure path; the released flag keeps a second
            // release from touching the client again.
            OperationBatch.release(batch);
        }
       
        // Reached only after a successful apply, because the catch returns, so entity is always
        // assigned here.
        this.applyResult(entity);
        
        return new TagScanResult<T>(_tag, true);
    }
    
    /**
     * Hook for follow-up work after the batch applied, given the descriptor of the scanned entity
     * or team.
     */
    public abstract void applyResult(EntityDescriptor descriptor);
    
    /**
     * Only queues writes on the batch and never applies them; the returned reference must either
     * exist or carry the opIndex of its queued insert.
     */
    public abstract EntityReference scan(OperationBatch batch) throws RemoteException;
    
    /**
     * changed is true only when the batch applied and applyResult returned normally.
     */
    public static final class TagScanResult<T extends CrewMember>
    {
        public final boolean changed;
       
        public TagScanResult(CrewMember tag, boolean changed)
        {
            super();
           
            if (tag == null)
                throw new NullPointerException("tag is null.");
           
            this.changed = changed;
           
            return;
        }
    }
    
    /**
     * Collects provider operations against one client so they run as a single applyBatch. Each
     * operation's position in the list is its index in the result array, which is how queued
     * inserts are later matched to new row ids.
     */
    public static final class OperationBatch
    {
        public final ContentProviderClient client;
        public final ArrayList<ContentProviderOperation> operations;
        public final OrganizationMatcher resultHelper;
       
        public boolean released;
       
        public OperationBatch(ContentResolver resolver)
        {
            super();
           
            this.client = resolver.acquireContentProviderClient("com.belrivia.collector.provider");
            this.operations = new ArrayList<ContentProviderOperation>();
            this.resultHelper = new OrganizationMatcher(this);
           
            return;
        }
       
        public static ContentProviderResult[] applyBatch(OperationBatch batch)
            throws OperationApplicationException, RemoteException
        {
            ContentProviderResult[] results;
            final ArrayList<ContentProviderOperation> operations = batch.operations;
            
            // An empty list skips the provider call and yields an empty result array; after
            // applying, the list is cleared, so indices start again at 0.
            if (!operations.isEmpty())
            {
                results = batch.client.applyBatch(operations);
                operations.clear();
            }
            else
            {
                results = new ContentProviderResult[0];
            }
           
            return results;
        }
        
        /**
         * Can be called repeatedly; only the first call releases the client, and any operations
         * still pending are dropped without being applied.
         */
        public static void release(OperationBatch batch)
        {
            if (!batch.released)
            {
                batch.client.release();
                batch.operations.clear();
                
                batch.released = true;
            }
           
            return;
        }
        
        /**
         * Rejects adds after release; otherwise returns the list size before adding, so the first
         * operation gets 0, the next 1, and so on.
         */
        public final int add(ContentProviderOperation operation)
        {
            if (this.released) throw new IllegalStateException("The provider has been released.");
            
            final ArrayList<ContentProviderOperation> list = this.operations;
            final int size = list.size();
            
            list.add(operation);
           
            return size;
        }
    }
    
    /**
     * Shared flow for a single equipment or responder tag: the subclass supplies the inserter, and
     * scan makes sure the entity has a row and is linked to the account's entity as a team member.
     */
    public static abstract class ScanTask<T extends CrewMember> extends TagScanTask
    {
        public ScanTask(Activity activity, AccountMembership userAccount, CrewMember tag)
        {
            super(activity, userAccount, tag);
            
            return;
        }
       
        @Override public final void applyResult(EntityDescriptor descriptor)
        {
            AccountMembership userAccount = this.userAccount;
            
            // Sync is requested only when userType is 1, and it is given the scanned entity's
            // descriptor.
            if (userAccount.userType == 1)
            {
                CollectorSyncAdapter.requestSync(userAccount.account, descriptor);
            }
            
            return;
        }
        
        /**
         * When both the account's entity and the scanned entity already have rows, it checks for
         * an existing membership link and returns early if one is found. Otherwise, including when
         * either side is still only a pending insert, it queues a link through insertTeamMember.
         */
        @Override public final EntityReference scan(OperationBatch batch) throws RemoteException
        {
            final BaseEntityInserter inserter = this.createHandler(batch);
            
            final EntityReference team = new EntityReference(this.userAccount.entity); 
            final EntityReference entity = inserter.resolveEntity(this.tag);
            
            /* Ensure that the entity is a member of the collection. */
            
            if (entity.exists() && team.exists())
            {
                final EntityDescriptor descriptor = entity.requireEntity();
                final OperationBatch inserterBatch = inserter.taskContext;
                
                // The membership query below goes straight through the batch's client, which has
                // already been released once the batch is released.
                if (inserterBatch.released)
                    throw new IllegalStateException("The provider has been released.");
                
                boolean found;
                
                // Matches on entity id, entity type code and team id. Only the existence of a row
                // matters, so moving to the first row is enough, and try-with-resources closes the
                // cursor.
                try (Cursor cursor = ProviderQueries.queryNonNull(inserterBatch.client,
                    TeamMemberTable.contentUri, new String[] {"team_member_id"},
                    "entity_id = ? and entity_type = ? and team_id = ?",
                    new String[] {Long.toString(descriptor.entityId),
                        Integer.toString(descriptor.type.getCode()),
                        Long.toString(team.requireEntity().entityId)},
                    null))
                {
                    found = cursor.moveToFirst();
                }
                
                if (found)
                    return entity;
            }
            
            inserter.insertTeamMember(team, entity);
            
            return entity;
        }
        
        /**
         * Runs the whole scan on the calling thread and returns run()'s TagScanResult as the task
         * result.
         */
        @Override public final Object doInBackground(Object[] params)
        {
            return this.run();
        }
        
        public abstract BaseEntityInserter<T> createHandler(OperationBatch batch);
    }
    
    /**
     * Scans a responder tag through a ResponderInserter.
     */
    public static final class CompanyScanTask extends ScanTask<Responder>
    {
        public CompanyScanTask(Activity activity, AccountMembership userAccount, CrewMember tag)
        {
            super(activity, userAccount, tag);
            
            return;
        }
        
        @Override public final BaseEntityInserter<Responder> createHandler(
            OperationBatch batch)
        {
            return new ResponderInserter(batch); 
        }
    }
    
    /**
     * Scans an equipment tag through an EquipmentInserter.
     */
    public static final class EntityScanTask extends ScanTask<Equipment>
    {
        public EntityScanTask(Activity activity, AccountMembership userAccount, CrewMember tag)
        {
            super(activity, userAccount, tag);
            
            return;
        }
        
        @Override public final BaseEntityInserter<Equipment> createHandler(OperationBatch batch)
        {
            return new EquipmentInserter(batch);
        }
    }
    
    /**
     * Reconciles a scanned group tag with the stored team: resolves or creates the team, links
     * members not yet stored, deletes links the tag no longer lists, keeps the user's own
     * responder in the team, and points the account row at the team.
     */
    public static final class TeamScanTask extends TagScanTask
    {
        public TeamScanTask(Activity activity, AccountMembership userAccount, CrewMember tag)
        {
            super(activity, userAccount, tag);
            
            return;
        }
        
        @Override public final void applyResult(EntityDescriptor descriptor)
        {
            AccountMembership userAccount = this.userAccount;
            
            if (userAccount.userType == 1)
            {
                // Unlike ScanTask, this passes a null descriptor, again only when userType is 1.
                CollectorSyncAdapter.requestSync(userAccount.account, null);
            }
            
            return;
        }
        
        @Override public final EntityReference scan(OperationBatch batch) throws RemoteException
        {
            final BaseEntityInserter teamHandler =
                new OrganizationScanHandler(EntityType.TEAM, TeamTable.class, batch);
            
            // The tag must be a BasicTag; any other type throws ClassCastException here.
            final MemberGroup group = (BasicTag) this.tag;
            final EntityReference teamReference = teamHandler.resolveEntity(group);
            
            // The set starts as the team's stored members and ends as the members to delete,
            // because each member the scan confirms is removed. With stored A, B and C and a scan
            // listing A and C, only B is left, unless B is the user's responder.
            final HashSet<EntityDescriptor> members = new HashSet<EntityDescriptor>(); 
            
            // A team that doesn't exist yet has no stored members, so the set stays empty and
            // nothing is deleted.
            if (teamReference.exists())
            {
                /* Collect the current members of the team. */
                final EntityDescriptor team = teamReference.requireEntity();
                final int before;
                
                if (batch.released)
                    throw new IllegalStateException("The provider has been released.");
                
                try (Cursor cursor = ProviderQueries.queryNonNull(batch.client,
                    TeamMemberTable.contentUri, new String[] {"entity_type", "entity_id"},
                    "team_id = ?", new String[] {Long.toString(team.entityId)}, null))
                {
                    while (cursor.moveToNext())
                    {
                       EntityDescriptor entity;
                       final EntityType type;
                       
                       // Column indices follow the projection, so 0 is entity_type and 1 is
                       // entity_id.
                       type = EntityType.checkCode(cursor.getInt(0));
                       entity = new EntityDescriptor(type, cursor.getLong(1));
                       
                       members.add(entity);
                    }
                }
                
                before = members.size();
            }
            
            /* Create a row for this entity if it doesn't already exist and construct a
               row for every company resource in the group. */
            
            final EquipmentInserter equipmentHandler = new EquipmentInserter(batch);
            final ResponderInserter responderHandler = new ResponderInserter(batch);
            
            BaseEntityInserter<?> handler1;
            boolean containsHandled = false;
            
            // Each member is resolved by its own kind; unsupported kinds are logged and skipped,
            // so they are neither linked nor kept out of the delete set.
            for (CrewMember member : group.members)
            {
                EntityReference reference;
                
                if (member instanceof Equipment)
                {
                    handler1 = equipmentHandler;
                    reference = equipmentHandler.resolveEntity((Equipment) member);
                }
                else if (member instanceof Responder)
                {
                    handler1 = responderHandler;
                    reference = responderHandler.resolveEntity((Responder) member);
                    
                    AccountMembership userAccount = this.userAccount;
                    
                    // Only a responder with an existing row can match the account's responder
                    // descriptor.
                    if (reference.exists() && userAccount.responder.equals(
                        reference.requireEntity()))
                    {
                        /* The user's own responder is part of the scanned team, so it
                           needs no separate handling later. */
                        containsHandled = true;
                    }
                }
                else
                {
                    Log.w("TagScanHandlerTask", String.format(
                        "Ignoring unsupported company resource type %s.",
                        member.getClass().getSimpleName()));
                    
                    continue;
                }
                
                // The order of the checks matters. A member with no row yet is always linked. An
                // existing member is linked only when remove() finds no stored link, and a
                // successful remove also keeps that member off the delete list.
                if (!reference.exists() || !members.remove(reference.requireEntity()))
                {
                    /* Insert the member unless it already belongs to the team. */
                    
                    handler1.insertTeamMember(teamReference, reference);
                }
            }
            
            /* Special case: ensure that the user's own responder is a member of the team,
               unless the scan already covered it. */
            if (!containsHandled && !members.remove(this.userAccount.responder))
            {
                // Reached when the scan didn't cover the user's responder and remove() found no
                // stored link for it; when a stored link does exist, that remove() in the
                // condition already kept it from deletion.
                final EntityDescriptor responder = this.userAccount.responder;
                
                if (responder == null)
                    throw new NullPointerException("entity is null.");
                
                // The link is built directly here rather than through the inserter, with is_leader
                // false and team_id supplied by the team reference.
                final ContentProviderOperation.Builder builder =
                    ContentProviderOperation.newInsert(TeamMemberTable.contentUri)
                        .withValue("entity_type", responder.type.getCode())
                        .withValue("is_leader", Boolean.FALSE);
                
                teamReference.putEntityId(builder, "team_id");
                builder.withValue("entity_id", responder.entityId);
                
                responderHandler.taskContext.add(builder.build());
            }
            
            /* Delete any entity that is no longer part of the team. The set contains any
               entities that are in the provider but not in the structure we just scanned. */
            if (!members.isEmpty())
            {
                final String selection = "entity_type = ? and entity_id = ? and team_id = ?";
                // Slots 0 and 1 take each member's type code and id in turn. The set can be
                // non-empty only when the team already existed, so a stored team id is available
                // here.
                final String[] selectionArgs = new String[] {null, null,
                    Long.toString(teamReference.requireEntity().entityId)};
                
                ContentProviderOperation result;
                
                for (EntityDescriptor d : members)
                {
                    selectionArgs[0] = Integer.toString(d.type.getCode());
                    selectionArgs[1] = Long.toString(d.entityId);
                    
                    result = ContentProviderOperation.newDelete(TeamMemberTable.contentUri)
                        .withSelection(selection, selectionArgs).build();
                    
                    batch.add(result);
                }
            }
            
            /* Set the team id reference on the current account. */
            
            final AccountMembership userAccount = this.userAccount; 
            final EntityDescriptor collection = userAccount.entity;
            
            // The account row is updated unless the team already existed and equals the account's
            // entity; a newly created team always causes the update.
            if (!teamReference.exists() || !collection.equals(
                teamReference.requireEntity()))
            {
                final ContentProviderOperation.Builder builder =
                    ContentProviderOperation.newUpdate(ContentUris.withAppendedId(
                        AccountContract.contentUri, userAccount.id));
                
                teamReference.putEntityId(builder, "team_id");
                
                batch.add(builder.build());
            }
            
            // Returning the team reference makes run() resolve the team's descriptor, from its row
            // or its queued insert, for applyResult.
            return teamReference;
        }
        
        @Override public final Object doInBackground(Object[] params)
        {
            return this.run();
        }
    }
}
