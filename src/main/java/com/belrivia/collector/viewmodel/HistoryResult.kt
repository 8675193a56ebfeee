package com.belrivia.collector.viewmodel

import app.immutable.ImmutableList
import provider.contracts.EventRecord

/**
 * Encapsulates the results of a history request.
 */
data class HistoryResult(
  val status: Int,
  val events: ImmutableList<EventRecord>
) {
  /**
   * Result for a status alone, carrying an empty event list.
   */
  constructor(status: Int) : this(status, ImmutableList.of())
}
