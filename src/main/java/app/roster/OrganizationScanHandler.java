/*
 * Queues an insert of a team row built from a scanned tag's designation, identity code, name, type
 * and sub-kind on the shared operation batch, and returns the slot that insert takes in the batch
 * so later operations can find the new row's id.
 */
package app.roster;

import android.content.ContentProviderOperation;

import com.belrivia.util.EntityType;
import com.belrivia.util.providers.ContentTable;

import app.entity.BasicTag;
import app.entity.CrewMember;
import provider.contracts.TeamTable;

public final class OrganizationScanHandler extends BaseEntityInserter<BasicTag>
{
    public OrganizationScanHandler(EntityType type, Class<? extends ContentTable> clazz, TagScanTask.OperationBatch batch)
    {
        super(type, clazz, batch);
       
        return;
    }
    
    /**
     * The value is cast to BasicTag, so any other CrewMember kind throws ClassCastException before
     * anything is queued.
     */
    @Override public final int insertRecord(EntityReference reference, CrewMember value)
    {
        final BasicTag organization = (BasicTag) value; 
        final ContentProviderOperation.Builder builder;
        
        builder = ContentProviderOperation.newInsert(TeamTable.contentUri)
            .withValue("designation", organization.designation)
            .withValue("identity_code", organization.identityCode)
            .withValue("name", organization.name)
            .withValue("nims_type", organization.resourceType)
            .withValue("sub_kind", organization.subKind);
        
        // The reference decides how organization_id is set on the builder, and this must happen
        // before build().
        reference.putEntityId(builder, "organization_id");
        
        final ContentProviderOperation operation = builder.build();
        
        // The result is the batch list's size before adding, e.g. 0 when this is the first queued
        // operation.
        return this.taskContext.add(operation);
    }
}
