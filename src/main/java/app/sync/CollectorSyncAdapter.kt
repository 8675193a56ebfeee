/*
 * Runs one account's sync. It first handles the account-initialize request, otherwise loads the
 * account's membership from the local database and refreshes it through AccountSynchronizer. It
 * then picks a sync type, cleans orphans on a full sync, and runs a history operation plus at most
 * one entity or incident operation. All of these share the session, database, provider and
 * SyncResult. Begin and end broadcasts are paired through a sync id recorded in a static
 * per-account map that every adapter instance shares.
 */
package app.sync

import android.accounts.Account
import android.content.AbstractThreadedSyncAdapter
import android.content.ContentProviderClient
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.SyncResult
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.util.SparseIntArray
import androidx.collection.SimpleArrayMap
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.values.EntityDescriptor
import app.values.TaggedLogger
import com.belrivia.util.EntityType
import com.belrivia.util.providers.AccountMembership
import com.belrivia.web.client.ClientSession
import com.belrivia.web.sync.SynchronizerArgs
import provider.contracts.EquipmentProvider
import provider.contracts.OrganizationProvider
import provider.contracts.OrphanedEquipmentProvider
import provider.contracts.OrphanedOrganizationProvider
import provider.contracts.OrphanedPeopleProvider
import provider.contracts.OrphanedTeamsProvider
import provider.contracts.PersonProvider
import provider.contracts.TeamTable
import provider.contracts.UserAccountCursors

/**
 * Android sync adapter for the Collector content provider.
 *
 * Each sync refreshes the user's account membership, deletes orphaned records on a full
 * sync, and then runs the history sync followed by either the entity sync or the incident
 * sync. Local broadcasts are sent when syncs for an account begin and when the last one ends.
 *
 * Sync types: 1 = all entities, 2 = incident history, 4 = entity upload.
 */
class CollectorSyncAdapter(context: Context) : AbstractThreadedSyncAdapter(context, false) {
  /**
   * Writable database from the shared helper instance; it is used for the account lookup and
   * passed to every operation builder.
   */
  val database: SQLiteDatabase = CollectorDbHelper.getInstance(context).writableDatabase
  val clientSession: ClientSession = ClientSession(context, "TAG")
  val broadcastManager: LocalBroadcastManager = LocalBroadcastManager.getInstance(context)

  override fun onPerformSync(account: Account, extras: Bundle, authority: String, provider: ContentProviderClient, result: SyncResult) {
    val logger = TaggedLogger("TAGSync", "[${account.name}] ")

    if ("com.belrivia.collector.provider" != authority) {
      logger.warnFormat("Unsupported authority '%s'.", authority)
      return
    }

    // An initialize request only registers the account and returns without loading or syncing any
    // data.
    if (extras.getBoolean(ContentResolver.SYNC_EXTRAS_INITIALIZE)) {
      // Initialize the account after creation.
      logger.info("Initializing account.")
      ContentResolver.setIsSyncable(account, "com.belrivia.collector.provider", 1)
      ContentResolver.setSyncAutomatically(account, "com.belrivia.collector.provider", true)
      // The poll period is in seconds, so 60 * 30 = 1800 seconds runs a periodic sync every half
      // hour with empty extras.
      ContentResolver.addPeriodicSync(account, "com.belrivia.collector.provider", Bundle(0), 60 * 30L)
      return
    }

    // Look up the user account from the local content provider.
    var membership: AccountMembership =
        UserAccountCursors.queryUserAccount(database, "account_name = ? and account_type = ?",
            arrayOf(account.name, account.type))
            ?: run {
              logger.warn("User account not found in content provider.")
              // Flags the failure on the SyncResult; the sync ends before any broadcast is sent.
              result.databaseError = true
              return
            }

    // The synchronizer shares this call's SyncResult, provider and logger, so its outcome lands in
    // the same result the framework reads.
    val service: AccountSynchronizer = AccountSynchronizer(SynchronizerArgs.Builder()
        .setAccount(membership.account)
        .setClientSession(clientSession)
        .setContext(context)
        .setContentProviderClient(provider)
        .setLogger(logger)
        .build(), result)

    // The refreshed membership replaces the stored one; a null result ends the sync before orphan
    // cleanup or broadcasts.
    membership = service.syncAccount(membership) ?: return

    var syncType: Int
    // An upload request forces type 4 whatever the type extra says, and because cleanup sits in
    // the else branch, uploads never delete orphans.
    if (extras.getBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD)) {
      syncType = 4
    } else {
      // A missing extra reads as 0, and any value other than 1, 2 or 4 (for example 0 or 3) falls
      // back to 1, so syncType is never 0 past this point.
      syncType = extras.getInt("com.belrivia.sync_type")
      if (syncType != 1 &&
          syncType != 2 &&
          syncType != 4) {
        syncType = 1
      }

      // Each call pairs an entity type with its orphan provider and its main provider.
      if (syncType == 1) {
        // Delete orphans.
        val orphans = OrphanCleaner(provider, logger)
        orphans.deleteOrphans(EntityType.TEAM, OrphanedTeamsProvider::class.java, TeamTable::class.java)
        orphans.deleteOrphans(EntityType.EQUIPMENT, OrphanedEquipmentProvider::class.java, EquipmentProvider::class.java)
        orphans.deleteOrphans(EntityType.RESPONDER, OrphanedPeopleProvider::class.java, PersonProvider::class.java)
        orphans.deleteOrphans(EntityType.ORGANIZATION, OrphanedOrganizationProvider::class.java, OrganizationProvider::class.java)
      }
    }

    // Needs userType 1 and the lowest flag bit set: flags 5 (binary 101) passes, flags 6 (binary
    // 110) returns here, after any orphan cleanup but before any broadcast.
    if (membership.userType != 1
        || membership.flags and 1 == 0) {
      return
    }

    // Since syncType is 1, 2 or 4 here, only type 1 gets an entity operation, only type 2 gets an
    // incident operation, and type 4 runs just the history operation.
    val entityOp: EntitySyncOperation.Builder? =
        if (syncType != 2 && syncType != 4) EntitySyncOperation.Builder(membership) else null
    val incidentOp: IncidentSyncOperation.Builder? =
        when (syncType) {
          2 ->
            IncidentSyncOperation.Builder(membership)
          else ->
            null
        }

    // The returned id must be handed to broadcastSyncEnd so the matching entry is removed.
    val syncId = broadcastSyncBegin(account, syncType)

    val historyOp = HistorySyncOperation.Builder(membership)
        .setClientSession(clientSession)
        .setContext(context)
        .setDatabase(database)
        .setExtras(extras)
        .setLogger(logger)
        .setProvider(provider)
        .setSyncResult(result)
        .build()
    // History runs first for every sync type that reaches this point.
    historyOp.executeWithExceptionHandling()

    entityOp?.let {
      it.setClientSession(clientSession)
          .setContext(context)
          .setDatabase(database)
          .setExtras(extras)
          .setLogger(logger)
          .setProvider(provider)
          .setSyncResult(result)
          .build()
          .executeWithExceptionHandling()
    }

    incidentOp?.let {
      it.setClientSession(clientSession)
          .setContext(context)
          .setDatabase(database)
          .setExtras(extras)
          .setLogger(logger)
          .setProvider(provider)
          .setSyncResult(result)
          .build()
          .executeWithExceptionHandling()
    }

    broadcastSyncEnd(account, syncId)
  }

  /**
   * The id is allocated and the id-to-type entry is recorded under the shared map's lock, and the
   * broadcast is sent after the lock is released.
   */
  private fun broadcastSyncBegin(account: Account, syncType: Int): Int {
    if (syncType == 0) {
      throw IllegalArgumentException("syncType is invalid.")
    }

    val syncId: Int
    synchronized(syncIdsByAccount) {
      // The counter is static and shared by all instances, so it is only advanced inside the lock;
      // ids start at 1.
      syncId = nextSyncId++

      var mapping = syncIdsByAccount.get(account)
      if (mapping == null) {
        mapping = SparseIntArray()
        syncIdsByAccount.put(account, mapping)
      }

      mapping.put(syncId, syncType)
    }

    broadcastManager.sendBroadcast(createSyncIntent(syncType, account, "com.belrivia.SYNC_BEGIN"))
    return syncId
  }

  /**
   * Removes this sync's id and broadcasts only once no ids remain for the account. For example,
   * with ids 3 (type 1) and 4 (type 2) open, ending 3 sends nothing and ending 4 sends an end
   * broadcast with type 2.
   */
  private fun broadcastSyncEnd(account: Account, syncId: Int) {
    var sendBroadcast = true
    var syncType = 0

    synchronized(syncIdsByAccount) {
      val mapping: SparseIntArray? = syncIdsByAccount.get(account)
      if (mapping != null) {
        syncType = mapping.get(syncId)
        mapping.delete(syncId)
        sendBroadcast = mapping.size() == 0
      }
    }

    if (sendBroadcast) {
      broadcastManager.sendBroadcast(createSyncIntent(syncType, account, "com.belrivia.SYNC_END"))
    }
  }

  companion object {
    @JvmField
    var nextSyncId = 1

    /**
     * Maps each account to its open sync ids and their types; access is guarded by synchronizing
     * on this map.
     */
    @JvmField
    val syncIdsByAccount = SimpleArrayMap<Account, SparseIntArray>()

    /**
     * The intent carries the authority, the account and the type; type 0 is rejected.
     */
    @JvmStatic
    fun createSyncIntent(syncType: Int, account: Account, action: String): Intent {
      if (syncType == 0) {
        throw IllegalArgumentException("syncType is invalid.")
      }

      return Intent(action)
          .putExtra("com.belrivia.authority", "com.belrivia.collector.provider")
          .putExtra("com.belrivia.account", account)
          .putExtra("com.belrivia.sync_type", syncType)
    }

    /**
     * Builds extras that select an incident sync (type 2) for one incident; only -1 is rejected.
     */
    @JvmStatic
    fun createIncidentBundle(incidentId: Long): Bundle {
      if (incidentId == -1L) {
        throw IllegalArgumentException("incidentId is invalid.")
      }

      val extras = Bundle()
      extras.putInt("com.belrivia.sync_type", 2)
      extras.putLong("incident_id", incidentId)
      return extras
    }

    /**
     * No type extra is set, so onPerformSync reads 0 and runs a full sync; when given, the entity
     * type code and id reach the operations through the shared extras.
     */
    @JvmStatic
    fun requestSync(account: Account, entity: EntityDescriptor?) {
      val extras = Bundle()
      extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true)

      if (entity != null) {
        extras.putInt("entity_type", entity.type.code)
        extras.putLong("entity_id", entity.entityId)
      }

      ContentResolver.requestSync(account, "com.belrivia.collector.provider", extras)
    }
  }
}
