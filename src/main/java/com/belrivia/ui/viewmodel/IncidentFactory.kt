/*
 * Maps one remote incident record onto an Incident by filling a builder and constructing from it,
 * clamping counts so negative values become zero.
 */
package com.belrivia.ui.viewmodel

import com.belrivia.util.providers.Incident
import com.belrivia.util.providers.Incident.IncidentBuilder
import com.belrivia.web.data.IncidentContent
import org.joda.time.Instant

internal class IncidentFactory(
    private val builder: IncidentBuilder
) : (IncidentContent) -> Incident {

    override fun invoke(content: IncidentContent): Incident {
        // apply changes the builder passed in, so every call reuses and overwrites the same
        // builder; fields not set here, such as tertiary set by the caller, carry over.
        val newBuilder = builder.apply {
            text = content.getName()
            secondary = content.getId().toOptionalLong()
            priority = content.getCivilianCount().coerceAtLeast(0)
            minorCount = content.getEquipmentCount().coerceAtLeast(0)
            status = content.getPeopleCount().coerceAtLeast(0)
            // Unlike the other counts, -1 is kept here, so -5 becomes -1 rather than 0.
            totalOverride = content.getPatientCount().coerceAtLeast(-1)
            moderateCount = content.getTeamCount().coerceAtLeast(0)
            uuid = content.getUniqueId()

            val startTime = content.getStartDateAsMillis()
            // A zero or negative millisecond value gives no start time; the end time follows the
            // same rule.
            this.startTime = if (startTime <= 0L) null else Instant.ofEpochMilli(startTime)

            val endTime = content.getEndDateAsMillis()
            this.endTime = if (endTime <= 0L) null else Instant.ofEpochMilli(endTime)
        }

        return Incident(newBuilder)
    }
}
