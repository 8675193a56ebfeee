/*
 * Runs one synchronization pass for equipment and responder records. The Builder reads an optional
 * target entity from the sync extras. execute then loads sync data (identity code, organization,
 * source key and version), either for that one entity or for every responder and equipment item of
 * the membership's team plus the account's responder identity. It passes the equipment map to
 * EquipmentSynchronizer and the person map to PersonalDataSynchronizer. Organization content is
 * cached in a LongSparseArray for the whole pass, so each organization row is queried at most
 * once. Any load failure sets databaseError and ends the pass before anything is synchronized.
 */
package app.sync;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import app.immutable.ImmutableMap;
import app.values.EntityDescriptor;

import androidx.collection.LongSparseArray;

import com.belrivia.util.EntityType;
import com.belrivia.util.providers.DatabaseException;
import com.belrivia.util.providers.ProviderQueries;
import com.belrivia.util.providers.AccountMembership;
import com.belrivia.web.data.OrganizationContent;
import com.belrivia.web.data.ResourceRequestContent;
import com.belrivia.web.sync.EntitySyncData;
import com.belrivia.web.sync.SyncOperation;
import com.belrivia.web.sync.SynchronizerArgs;

import java.util.HashMap;
import java.util.Map;

import provider.contracts.EquipmentProvider;
import provider.contracts.OrganizationProvider;
import provider.contracts.PersonProvider;
import provider.contracts.TeamEquipmentView;
import provider.contracts.TeamResponderView;

/**
 * A {@link SyncOperation} for synchronizing equipment and responders.
 */
public final class EntitySyncOperation extends BaseSyncOperation
{
  /**
   * Builder of {@link SyncOperation operations}.
   */
  public static final class Builder extends BaseSyncOperation.OperationBuilder
  {
    /**
     * A null value makes execute synchronize the membership's team and identity instead of a
     * single entity.
     */
    public EntityDescriptor entity;

    public Builder(AccountMembership membership)
    {
      super(membership);
    }

    @Override
    public SyncOperation build()
    {
      return new EntitySyncOperation(this);
    }

    @Override
    public void onSetExtras(Bundle extras)
    {
      EntityType type;
      try {
        // A type code that checkCode rejects clears entity rather than failing the builder.
        type = EntityType.checkCode(extras.getInt("entity_type"));
      }
      catch (IllegalArgumentException e) {
        entity = null;
        return;
      }

      // A missing entity_id defaults to -1 and also leaves entity null.
      long entityId = extras.getLong("entity_id", -1);
      entity =
          entityId == -1 ? null : new EntityDescriptor(type, entityId);
    }
  }

  /**
   * Copied from the builder at construction; null selects the team-wide path in execute.
   */
  public final EntityDescriptor entity;

  /**
   * Creates a new instance.
   */
  public EntitySyncOperation(Builder builder)
  {
    super(builder);

    entity = builder.entity;
  }

  /**
   * Reads the current cursor row, which must hold identity_code, organization_id, source_key and
   * version in columns 0 to 3. A non-null source_key builds a request by resource ID alone.
   * Otherwise the request pairs the identity code with the organization's content, which comes
   * from orgContentLookup or, on a cache miss, from the organization table. For example, a row
   * with source_key NULL and organization_id 7 queries organization 7 once and caches the result
   * for later rows.
   */
  public EntitySyncData readEntitySyncData(EntityDescriptor entity, Cursor cursor,
      LongSparseArray<OrganizationContent> orgContentLookup) throws RemoteException
  {
    final String identityCode = cursor.getString(0);
    final long organizationId = cursor.getLong(1);

    // A NULL source key maps to -1, meaning the entity has no resource ID yet.
    final long resourceId = cursor.isNull(2) ? -1 : cursor.getLong(2);
    final long version = cursor.getLong(3);

    final ResourceRequestContent requestContent;

    if (resourceId != -1)
      requestContent = new ResourceRequestContent(resourceId);
    else {
      OrganizationContent orgContent = orgContentLookup.get(organizationId);

      if (orgContent == null) {
        // Column order here matches the getString and getInt indexes 0 to 4 read below.
        final Cursor orgCursor = ProviderQueries.queryNonNull(provider, ContentUris.withAppendedId(
            OrganizationProvider.contentUri, organizationId), new String[] {
          "country",
          "identity_code",
          "resource_category",
          "source_key",
          "territory"
        }, null, null, null);

        try {
          // A missing organization throws, whereas a missing entity in loadEntitySyncData only
          // returns null.
          if (!orgCursor.moveToFirst())
            throw new DatabaseException("Undefined organization with ID "
                + organizationId + '.');

          final String countryCode = orgCursor.getString(0);
          final String orgIdentityCode = orgCursor.getString(1);
          final int category = orgCursor.getInt(2);
          final long sourceKey = orgCursor.isNull(3) ? -1 : orgCursor.getLong(3);
          final String territoryCode = orgCursor.getString(4);

          // An organization that has a source key is identified by that key alone; otherwise it is
          // described by category, country, identity code and territory.
          if (sourceKey != -1)
            orgContent = new OrganizationContent(sourceKey);
          else
            orgContent = new OrganizationContent.Builder()
                .setCategory(category)
                .setCountryCode(countryCode)
                .setIdentityCode(orgIdentityCode)
                .setTerritoryCode(territoryCode)
                .build();

          // Caching here lets later entities of the same organization skip the query within this
          // pass.
          orgContentLookup.put(organizationId, orgContent);
        }
        finally {
          orgCursor.close();
        }
      }

      requestContent = new ResourceRequestContent(identityCode, orgContent);
    }

    return new EntitySyncData(entity, version, requestContent);
  }

  /**
   * Picks the team view for the entity type and reads every row for the team. The view's first
   * four columns line up with readEntitySyncData, and column 4 supplies the entity ID. Rows that
   * repeat an entity ID overwrite the earlier entry in the result.
   */
  public HashMap<EntityDescriptor, EntitySyncData> loadEntitiesByTeam(long teamId,
      EntityType entityType, LongSparseArray<OrganizationContent> orgContentLookup)
      throws RemoteException
  {
    final Uri entityView;

    switch (entityType) {
      case EQUIPMENT:
        entityView = TeamEquipmentView.contentUri;
        break;
      case RESPONDER:
        entityView = TeamResponderView.contentUri;
        break;
      default:
        // Only equipment and responders have team views.
        throw new IllegalArgumentException(String.format("Unsupported entity type %s.", entityType));
    }

    final HashMap<EntityDescriptor, EntitySyncData> lookup =
        new HashMap<EntityDescriptor, EntitySyncData>();
    final Cursor cursor = ProviderQueries.queryNonNull(provider, entityView, new String[] {
      "identity_code",
      "organization_id",
      "source_key",
      "version",
      "entity_id"
    }, "team_id = ?", new String[] {
      Long.toString(teamId)
    }, null);

    try {
      while (cursor.moveToNext()) {
        final EntityDescriptor e =
            new EntityDescriptor(entityType, cursor.getLong(4));
        lookup.put(e, readEntitySyncData(e, cursor, orgContentLookup));
      }
    }
    finally {
      cursor.close();
    }

    return lookup;
  }

  /**
   * Loads the synchronization attributes of an entity.
   */
  public EntitySyncData loadEntitySyncData(EntityDescriptor entity,
      LongSparseArray<OrganizationContent> orgContentLookup) throws RemoteException
  {
    // Returns null when the entity's row does not exist, and throws for any type other than
    // equipment or responder.
    final Uri entityTable;
    final Uri entityUri;

    switch (entity.type) {
      case EQUIPMENT:
        entityTable = EquipmentProvider.contentUri;
        break;
      case RESPONDER:
        entityTable = PersonProvider.contentUri;
        break;
      default:
        throw new IllegalArgumentException(String.format("Unsupported entity type %s.", entity.type));
    }

    entityUri = ContentUris.withAppendedId(entityTable, entity.entityId);
    final Cursor cursor = ProviderQueries.queryNonNull(provider, entityUri, new String[] {
      "identity_code",
      "organization_id",
      "source_key",
      "version"
    }, null, null, null);

    try {
      // A missing row is reported as null so that callers can log it instead of failing.
      if (!cursor.moveToFirst())
        return null;

      return readEntitySyncData(entity, cursor, orgContentLookup);
    }
    finally {
      cursor.close();
    }
  }

  @Override
  public void execute()
  {
    final AccountMembership root = syncEntity;

    final EntityDescriptor entity = this.entity;
    final EntityDescriptor rootEntity = root.entity;
    final EntityDescriptor responderEntity = root.responder;

    // These arguments are shared by both synchronizers created at the end of execute.
    final SynchronizerArgs args = new SynchronizerArgs.Builder()
        .setAccount(account)
        .setClientSession(clientSession)
        .setContext(context)
        .setContentProviderClient(provider)
        .setLogger(logger)
        .build();
    // Both maps start as mutable HashMaps because the identity data may be put into personLookup
    // later in the team-wide path.
    Map<EntityDescriptor, EntitySyncData> eqLookup = new HashMap<EntityDescriptor, EntitySyncData>();
    Map<EntityDescriptor, EntitySyncData> personLookup = new HashMap<EntityDescriptor, EntitySyncData>();
    // A single organization cache shared by every load in this pass.
    final LongSparseArray<OrganizationContent> orgContent = new LongSparseArray<OrganizationContent>();

    /*
     * Load synchronization data.
     */
    if (entity != null) {
      final EntitySyncData entityData;

      try {
        entityData = loadEntitySyncData(entity, orgContent);
      }
      catch (RemoteException e) {
        // A load failure marks the sync result and stops before any synchronizer runs.
        syncResult.databaseError = true;
        logger.warnException(e, "Unable to load entity %s.", entity);
        return;
      }

      if (entityData == null) {
        // A missing entity only logs and returns, without flagging a database error.
        logger.warnFormat("Entity %s does not exist.", entity);
        return;
      }

      // Only load the entity being synced.
      switch (entity.type) {
        case EQUIPMENT:
          // A single-entity run gets an immutable one-entry map for its own type and an empty map
          // for the other. Any other type leaves both initial empty maps in place, so nothing is
          // synchronized.
          eqLookup = ImmutableMap.of(entity, entityData);
          personLookup = ImmutableMap.EMPTY;
          break;
        case RESPONDER:
          eqLookup = ImmutableMap.EMPTY;
          personLookup = ImmutableMap.of(entity, entityData);
          break;
        default:
          break;
      }
    }
    else {
      // Without a root entity both maps stay empty here, and only the identity below can be
      // loaded.
      if (rootEntity != null) {
        // Load all entities within the team.
        try {
          // Responders are loaded before equipment; a failure in either aborts the whole pass,
          // discarding anything already loaded.
          personLookup = loadEntitiesByTeam(rootEntity.entityId, EntityType.RESPONDER, orgContent);
        }
        catch (RemoteException e) {
          syncResult.databaseError = true;
          logger.warnException(e, "Unable to load responders for collection %s.", rootEntity);
          return;
        }

        try {
          eqLookup = loadEntitiesByTeam(rootEntity.entityId, EntityType.EQUIPMENT, orgContent);
        }
        catch (RemoteException e) {
          syncResult.databaseError = true;
          logger.warnException(e, "Unable to load equipment for collection %s.", rootEntity);
          return;
        }
      }

      // The identity is added to personLookup, which here is still a mutable HashMap, either the
      // initial one or the one returned by loadEntitiesByTeam. If the identity is also a team
      // member, its entry is replaced with freshly loaded data.
      if (responderEntity != null) {
        // Account identity needs syncing.
        final EntitySyncData representativeData;

        try {
          representativeData = loadEntitySyncData(responderEntity, orgContent);
        }
        catch (RemoteException e) {
          syncResult.databaseError = true;
          logger.warnException(e, "Unable to load identity %s for syncing.", responderEntity);
          return;
        }

        if (representativeData != null)
          personLookup.put(responderEntity, representativeData);
        else
          logger.warnFormat("Identity %s does not exist.", responderEntity);
      }
    }

    /*
     * Synchronize.
     */
    if (!eqLookup.isEmpty()) {
      // Equipment is synchronized before persons, and each synchronizer is created only when it
      // has entities to process.
      final EquipmentSynchronizer synchronizer = new EquipmentSynchronizer(args);
      synchronizer.syncAll(eqLookup.values());
    }

    if (!personLookup.isEmpty()) {
      // responderEntity lets the synchronizer recognise the account identity and use identity
      // requests for it; it may be null.
      final PersonalDataSynchronizer synchronizer =
          new PersonalDataSynchronizer(responderEntity, args);
      synchronizer.syncAll(personLookup.values());
    }
  }
}
