/*
 * Binds incidents to a RecyclerView with stable IDs. It shows one row per incident, or a single
 * message row when the list is empty. Callers replace incidents and call notifyDataSetChanged
 * themselves, as FragmentStateObserver does. Each incident row keeps the incident it was last
 * bound to and passes it to onItemClick when its data area is tapped.
 */
package com.belrivia.collector

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.immutable.ImmutableList
import com.google.android.gms.internal.mlkit_common.CodeTables
import com.belrivia.util.providers.Incident
import ui.holder.BaseViewHolder
import ui.holder.MessageViewHolder

class IncidentAdapter(context: Context, private val onItemClick: (Incident) -> Unit) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Empty by default, so a new adapter shows the message row until a list is set.
     */
    var incidents: ImmutableList<Incident> = ImmutableList.of()

    /**
     * Labels are read once at construction and reused on every bind.
     */
    val startedLabel: String = context.getString(R.string.lbl_incident_started_date)
    val endedLabel: String = context.getString(R.string.lbl_incident_ended_date)

    init {
        setHasStableIds(true)
    }

    override fun getItemCount(): Int {
        // An empty list still counts as one item: the message row at position 0.
        return if (incidents.isNotEmpty()) incidents.size else 1
    }

    /**
     * Stable IDs need each incident to have a present secondary or primary ID, otherwise this
     * throws. The message row gets -1.
     */
    override fun getItemId(position: Int): Long {
        return if (incidents.isNotEmpty()) {
            val incident = incidents[position]
            // Use the secondary ID when present, otherwise fall back to the primary one.
            val id = incident.secondary.takeIf { it.present } ?: incident.primary
            if (!id.present) {
                throw IllegalStateException("Incident does not have a supported ID.")
            }
            id.value
        } else {
            -1
        }
    }

    /**
     * Layout resource IDs serve as view types, so onCreateViewHolder inflates viewType directly.
     */
    override fun getItemViewType(position: Int): Int {
        return if (incidents.isNotEmpty()) {
            R.layout.incident_list_item
        } else {
            R.layout.entity_adapter_item_empty
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as BaseViewHolder).apply {
            if (this is IncidentViewHolder) {
                val incident = incidents[position]
                this.incident = incident
                nameView.text = incident.text
                CodeTables.showTime(startedView, startedLabel, incident.startTime)
                CodeTables.showTime(endedView, endedLabel, incident.endTime)
            } else if (this is MessageViewHolder) {
                messageView.setText(R.string.msg_no_incidents)
            }
        }
    }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): RecyclerView.ViewHolder {
        LayoutInflater.from(parent.context)
                .inflate(viewType, parent, false)
                .let { root ->
                    return when (viewType) {
                        R.layout.incident_list_item -> IncidentViewHolder(root)
                        R.layout.entity_adapter_item_empty -> MessageViewHolder(root)
                        else -> throw IllegalArgumentException("Unsupported view type.")
                    }
                }
    }

    inner class IncidentViewHolder(root: View) : BaseViewHolder(root), View.OnClickListener {
        private val data: ViewGroup = itemView.findViewById(R.id.incident_data)

        val nameView: TextView = data.findViewById(R.id.incident_name)
        val startedView: TextView = data.findViewById(R.id.incident_started)
        val endedView: TextView = data.findViewById(R.id.incident_ended)

        /**
         * Null until the first bind, so a tap before binding does nothing.
         */
        var incident: Incident? = null

        init {
            // Only the data container listens for taps, not the whole row.
            data.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            incident?.let(onItemClick)
        }
    }
}
