/*
 * Holds one snapshot of the incident list with its load status, error, time, page position and
 * whether it came from the local store.
 */
package com.belrivia.ui.viewmodel

import com.belrivia.util.providers.Incident
import app.immutable.ImmutableList
import org.joda.time.Instant

class IncidentsState : Resource<ImmutableList<Incident>> {
    /**
     * Initial state: no error, status 0, empty list, epoch time, page 0 of 0, marked as cached.
     */
    constructor() : this(
            null, 0, ImmutableList.of(), Instant.EPOCH,
            0, 0, true
    )

    /**
     * Success state with status 1 stamped now; negative page values are clamped, so pageCount -2
     * becomes 0.
     */
    constructor(
            incidentList: ImmutableList<Incident>,
            fromCache: Boolean, pageNumber: Int, pageCount: Int) :
            this(null,
                    1, incidentList, Instant.now(),
                    if (pageNumber < 0) 0 else pageNumber,
                    if (pageCount < 0) 0 else pageCount, fromCache)

    val timestamp: Instant
    val pageNumber: Int
    val fromCache: Boolean
    val pageCount: Int

    constructor(
            error: Throwable?,
            status: Int,
            value: ImmutableList<Incident>,
            timestamp: Instant,
            pageNumber: Int,
            pageCount: Int,
            fromCache: Boolean) : super(error, status, value) {
        this.timestamp = timestamp
        this.pageNumber = pageNumber
        this.pageCount = pageCount
        this.fromCache = fromCache
    }
}
