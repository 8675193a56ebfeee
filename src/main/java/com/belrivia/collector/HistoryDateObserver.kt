/*
 * Shows each emitted time, which must be a non-null Long, as a relative time delta using the
 * activity's resources.
 */
package com.belrivia.collector

import android.widget.TextView
import androidx.lifecycle.Observer
import app.values.DateUtil

class HistoryDateObserver(private val textView: TextView, private val activity: ActivityIncidentHistory) : Observer<Any?> {
    override fun onChanged(o: Any?) {
        val time = o as Long
        textView.text = DateUtil.formatTimeDelta(activity.resources, time, true)
    }
}
