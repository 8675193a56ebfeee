/*
 * Binds event records to rows showing the time, a numeric date with year, and the gap to the row
 * above. The first row is measured against referenceTime, or the current time when that is null.
 * Callers replace events directly and must notify the adapter themselves. Each event's id serves
 * as its stable id.
 */
package com.belrivia.collector

import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.values.DateUtil
import provider.contracts.EventRecord
import app.immutable.ImmutableList
import org.joda.time.Instant

class EventAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    @JvmField var events: ImmutableList<EventRecord> = ImmutableList.of()
    @JvmField var referenceTime: Instant? = null

    init {
        // Stable ids come from getItemId, so event ids must be unique within the list.
        super.setHasStableIds(true)
    }

    override fun getItemCount(): Int {
        return events.size
    }

    override fun getItemId(position: Int): Long {
        val event = events[position]
        return event.id
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val eventHolder = holder as EventViewHolder

        val previousIndex = position - 1
        // For example, a previous row at 10:05 and this row at 10:00 give a delta of 300000 ms; a
        // list sorted newest first yields positive gaps.
        val previousTime = if (previousIndex < 0) referenceTime ?: Instant.now() else events[previousIndex].time
        val event = events[position]

        val context = holder.itemView.context
        val eventTime = event.time
        val timeString = DateUtils.formatDateTime(context, eventTime.millis, DateUtils.FORMAT_SHOW_TIME)
        val dateString = DateUtils.formatDateTime(context, eventTime.millis, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_NUMERIC_DATE)
        val timeDelta = previousTime.millis - eventTime.millis
        val resources = context.resources
        val timeDeltaString = DateUtil.formatTimeDelta(resources, timeDelta, true)

        eventHolder.nameView.text = event.name
        eventHolder.dateInView.text = dateString
        eventHolder.timeInView.text = timeString
        eventHolder.elapsedTimeView.text = timeDeltaString
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.event_item, parent, false)
        return EventViewHolder(view)
    }
}
