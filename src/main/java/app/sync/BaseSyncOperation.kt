package app.sync

import com.belrivia.util.providers.AccountMembership
import com.belrivia.web.sync.SyncOperation

/**
 * Base class for SyncOperations on Collector. This type of operation always
 * applies to a given AccountMembership.
 */
abstract class BaseSyncOperation(builder: OperationBuilder<*>) : SyncOperation(builder) {
  /**
   * Gets the AccountMembership for the entity being synced.
   */
  @JvmField
  val syncEntity: AccountMembership = builder.entity

  /**
   * Abstract base class for builders of operations that return a BaseSyncOperation.
   *
   * @param entity The AccountMembership that the sync operation will operate on.
   */
  abstract class OperationBuilder<T : BaseSyncOperation>(entity: AccountMembership)
    : SyncOperation.Builder<T>(entity.account) {
    /**
     * Keeps the whole membership, while the superclass builder receives only its account.
     */
    val entity: AccountMembership = entity
  }
}
