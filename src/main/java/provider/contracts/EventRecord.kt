package provider.contracts

import org.joda.time.Instant

/**
 * One row of the events table as the event lists show it: its id, when it happened and the name
 * shown for it.
 */
class EventRecord(val id: Long, val time: Instant, val name: String?)
