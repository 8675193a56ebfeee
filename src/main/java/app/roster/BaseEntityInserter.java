/*
 * Resolves a crew member read from a tag into a batch entity reference. Rows that already exist
 * are reused, and content provider inserts are appended for those that don't. resolveEntity first
 * settles the member's organization through the batch's shared OrganizationMatcher cache. It then
 * looks the member up by identity code within that organization, and otherwise hands the row
 * insert to a subclass's insertRecord. Only newly inserted members get qualification and metric
 * inserts, and each of these is tied to its parent by a back reference into the same operation
 * batch.
 */
package app.roster;

import android.content.ContentProviderOperation;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.belrivia.util.EntityType;
import com.belrivia.util.providers.ContentTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import provider.contracts.OrganizationProvider;
import provider.contracts.QualificationMetricProvider;
import provider.contracts.QualificationProvider;
import provider.contracts.TeamMemberTable;

import app.entity.CrewMember;
import app.entity.Organization;
import app.entity.Qualification;
import app.values.DateUtil;
import app.values.EntityDescriptor;
import app.values.EntityIdentity;

/**
 * Creates an operation that inserts a new entity and returns a reference to it.
 * @param <T> the type of entity inserted.
 */
public abstract class BaseEntityInserter<T extends CrewMember> extends EntityQuery<T>
{
	/**
	 * Reused by every getSelectionArgs call, so each call overwrites the values returned by the
	 * previous one and callers must consume the array before asking again.
	 */
	public final String[] selectionArgs = new String[2];

	public BaseEntityInserter(EntityType entityType, Class<? extends ContentTable> containerType,
		TagScanTask.OperationBatch taskContext)
	{
		super(entityType, containerType, taskContext);
	}

	/**
	 * Members are matched by identity code scoped to one organization, so the same code under two
	 * organizations resolves to two different rows.
	 */
	@Override public final String getSelection(){
		return "identity_code = ? and organization_id = ?";
	}

	@Override public final String[] getSelectionArgs(T target, EntityDescriptor organization){
		// The parameter is already declared as EntityDescriptor, so this test fails only when
		// organization is null.
		if(!(organization instanceof EntityDescriptor)){
			throw new AssertionError("Invalid state object.");
		}
		selectionArgs[0] = target.identityCode;
		selectionArgs[1] = Long.toString(organization.entityId);
		return selectionArgs;
	}

	/**
	 * Appends a non-leader membership row. Either side may be an existing row, written as its ID,
	 * or a pending insert, written as a back reference to its operation index, so this can run in
	 * the same batch that creates the team or the member.
	 */
	public final void insertTeamMember(EntityReference team, EntityReference member){
		final ContentProviderOperation.Builder operation = ContentProviderOperation
			.newInsert(TeamMemberTable.contentUri)
			.withValue("entity_type", member.type.getCode())
			.withValue("is_leader", false);

		team.putEntityId(operation, "team_id");
		member.putEntityId(operation, "entity_id");
		taskContext.add(operation.build());
	}

	/**
	 * Returns a reference to the existing row when the member is found, or a pending reference
	 * holding the index of its insert operation; a RemoteException from a lookup propagates to the
	 * caller.
	 */
	public final EntityReference resolveEntity(T target) throws RemoteException{
		final Organization organization = target.organization;
		final TagScanTask.OperationBatch batch = taskContext;

		if(batch.released){
			throw new IllegalStateException("The provider has been released.");
		}

		final OrganizationMatcher organizationMatcher = batch.resultHelper;
		final EntityIdentity organizationIdentity = organization.key;
		final HashMap<EntityIdentity, EntityReference> referenceCache = organizationMatcher
			.referenceCache;
		EntityReference organizationRef = referenceCache.get(organizationIdentity);
		final EntityDescriptor targetId;
		final EntityReference targetRef;

		//Each organization is looked up or inserted only once per batch.
		if(organizationRef == null){
			// On a cache miss the provider is queried once; if no row matches, an insert is queued
			// and its batch index is cached. For example, if the organization insert lands at
			// index 5, every later member of that organization in this batch gets organization_id
			// from operation 5.
			final EntityDescriptor organizationId = organizationMatcher.findEntity(organization, null);

			if(organizationId != null){
				organizationRef = new EntityReference(organizationId);
			}else{
				organizationRef = new EntityReference(EntityType.ORGANIZATION, organizationMatcher
					.taskContext.add(ContentProviderOperation
					.newInsert(OrganizationProvider.contentUri)
					.withValue("country", organization.countryCode)
					.withValue("identity_code", organization.identityCode)
					.withValue("name", organization.name)
					.withValue("resource_category", organization.resourceCategory)
					.withValue("territory", organization.territoryCode)
					.build()));
			}
			referenceCache.put(organizationIdentity, organizationRef);
		}

		// A member can already exist only under an organization that exists, so when the
		// organization is itself pending insertion the lookup is skipped and the member is
		// inserted directly.
		if(organizationRef.exists()){
			targetId = findEntity(target, organizationRef.requireEntity());
			if(targetId != null){
				targetRef = new EntityReference(targetId);
			}else{
				targetRef = new EntityReference(entityType, insertRecord(organizationRef,
					target));
			}
		}else{
			targetRef = new EntityReference(entityType, insertRecord(organizationRef, target));
		}
		//Add qualifications if the entity was added.
		if(!targetRef.exists()){
			final ArrayList<ContentProviderOperation> metricOperations = new ArrayList<>();

			for(Qualification qualification : target.qualifications){
				final ContentProviderOperation.Builder operation = ContentProviderOperation
					.newInsert(QualificationProvider.contentUri)
					.withValue("code", qualification.code);
				final int entityOpIndex = targetRef.opIndex;

				if(entityOpIndex < 0){
					throw new IllegalStateException("The entity is not being created.");
				}
				// The qualification row points at the member's insert operation. Only pending
				// references reach this block, and those always carry a non-negative index.
				operation.withValueBackReference("entity_id", entityOpIndex);
				operation.withValue("entity_type", targetRef.type.getCode());
				//Process attributes.
				metricOperations.clear();
				if(taskContext.released){
					throw new IllegalStateException("The provider has been released.");
				}

				//Index of the qualification operation once it is added to the batch.
				final int qualificationIndex = taskContext.operations.size();

				// Metric IDs 0, 1 and 2 become columns of the qualification row itself; any other
				// ID becomes a separate metric row. Each metric row back-references
				// qualificationIndex, so those operations are held in metricOperations and added
				// only after the qualification operation takes that index.
				for(Qualification.Metric metric : qualification.metrics){
					final int id = metric.id;

					switch(id){
						case 0:
							operation.withValue("issue_date", metric.getDate()
								.getTime());
							break;
						case 1:
							operation.withValue("expiration_date", metric
								.getDate().getTime());
							break;
						case 2:
							operation.withValue("certification_number", metric
								.getString());
							break;
						default:{
							int type;
							final String metricValueObj;

							try{
								String metricValue;

								// The metric's own type code is mapped to the stored value_type
								// code and its value is turned into text. For example, a type 3
								// metric holding 42 is stored as value "42" with value_type 2, and
								// binary values are stored as Base64 text with value_type 9.
								type = metric.type;
								switch(type){
									case 0:{
										final byte[] binary = (byte[]) metric.value;
										metricValue = Base64.encodeToString(Arrays.copyOf(binary,
											binary.length), Base64.DEFAULT);
										type = 9;
										break;
									}
									case 1:
										metricValue = Boolean.toString((Boolean) metric.value);
										type = 6;
										break;
									case 2:
										metricValue = DateUtil.formatIso8601(metric.getDate());
										type = 7;
										break;
									case 3:
										metricValue = Integer.toString((Integer) metric.value);
										type = 2;
										break;
									case 4:
										metricValue = metric.getString();
										type = 0;
										break;
									default:
										throw new AssertionError("Unsupported qualification "
											+ "metric type.");
								}
								metricValueObj = metricValue;
							}catch(IllegalStateException e){
								// When reading the value throws IllegalStateException, the metric
								// is logged and continue moves on to the next one. No row is added
								// for it, while the qualification itself is still inserted.
								Log.w("TagScanHandlerTask", String.format("Skipping " +
									"qualification metric %d with invalid value type.", id));
								continue;
							}
							metricOperations.add(ContentProviderOperation
								.newInsert(QualificationMetricProvider.contentUri)
								.withValue("key", id)
								.withValueBackReference("qualification_id", qualificationIndex)
								.withValue("value", metricValueObj)
								.withValue("value_type", type)
								.build());
							break;
						}
					}
				}
				// The qualification is added before its metrics so that it sits at
				// qualificationIndex, which the metric back references expect.
				taskContext.add(operation.build());
				for(ContentProviderOperation metricOperation : metricOperations){
					taskContext.add(metricOperation);
				}
			}
		}
		return targetRef;
	}

	/**
	 * Subclasses queue the member's row insert, set organization_id through
	 * organization.putEntityId, and return that operation's batch index. resolveEntity wraps this
	 * index as a pending reference that qualifications back-reference.
	 */
	public abstract int insertRecord(EntityReference organization, CrewMember record);
}
