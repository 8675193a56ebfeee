/*
 * Looks up the four text views of an event row by id once, when the holder is created, so
 * EventAdapter can bind them without searching again.
 */
package com.belrivia.collector

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class EventViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    @JvmField val dateInView: TextView
    @JvmField val elapsedTimeView: TextView
    @JvmField val nameView: TextView
    @JvmField val timeInView: TextView

    init {
        dateInView = itemView.findViewById(R.id.date_in)
        elapsedTimeView = itemView.findViewById(R.id.elapsed_time)
        nameView = itemView.findViewById(R.id.name)
        timeInView = itemView.findViewById(R.id.time_in)
    }
}
