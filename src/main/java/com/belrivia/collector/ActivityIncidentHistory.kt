/*
 * Shows one incident's event history, with the incident passed as a parcelable extra and its text
 * used as the title. onCreate hides the parent name views, relabels the elapsed time, and wires a
 * SwipeRefreshLayout and a RecyclerView with an EventAdapter. It then connects the view model's
 * user, history state and elapsed time LiveData to their observers and asks the view model to load
 * the incident. Up simply finishes the activity.
 */
package com.belrivia.collector

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.belrivia.collector.viewmodel.IncidentHistoryViewModel
import com.belrivia.util.providers.Incident
import app.ui.SnackbarHelper

/**
 * Displays the history of an incident.
 *
 * This activity expects an incident reference to be specified by the
 * "com.belrivia.collector.incident" parcelable extra.
 */
class ActivityIncidentHistory : AppCompatActivity() {
    val timeFormatter = SnackbarHelper()
    lateinit var viewModel: IncidentHistoryViewModel

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        setContentView(R.layout.activity_incident_history)
        setSupportActionBar(findViewById(R.id.toolbar_actionbar))
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        // A missing extra throws, so the activity cannot be opened without an incident.
        val incident = getIntent().getParcelableExtra("com.belrivia.collector.incident") as Incident?
            ?: throw IllegalArgumentException("An incident reference is required.")
        setTitle(incident.text)

        // Unmanaged fields.
        val container = findViewById<View>(R.id.container_view)

        val nameField = findViewById<TextView>(R.id.parent_name)
        nameField.visibility = View.GONE
        val nameLabelField = findViewById<TextView>(R.id.parent_name_label)
        nameLabelField.visibility = View.GONE

        // Customize some labels.
        val elapsedLabelField = findViewById<TextView>(R.id.elapsed_time_label)
        elapsedLabelField.setText(R.string.lbl_elapsed_total)

        // Event list.
        val layoutField = findViewById<SwipeRefreshLayout>(R.id.events_layout)
        // The refresh indicator is turned on before any data is loaded. The HistoryStateObserver
        // receives this layout, together with the adapter and the container.
        layoutField.setRefreshing(true)
        layoutField.setOnRefreshListener(IncidentHistoryRefreshListener(this, incident))
        val eventAdapter = EventAdapter(this)
        val eventListField = findViewById<RecyclerView>(R.id.events)
        eventListField.setLayoutManager(LinearLayoutManager(this))
        eventListField.setAdapter(eventAdapter)

        // Setup fields.
        val iconField = findViewById<ImageView>(R.id.resource_image)
        // This is the layout's own drawable, read before any observer is attached and handed to
        // ImageObserver together with the view.
        val defaultResourceFbreground = iconField.getDrawable()
        val elapsedField = findViewById<TextView>(R.id.elapsed_time)

        // View model.
        viewModel = ViewModelProvider(this).get(IncidentHistoryViewModel::class.java)
        // All three observers are bound to this activity's lifecycle and are attached before
        // loadFrom is called.
        viewModel.currentUser.observe(this, ImageObserver(iconField, defaultResourceFbreground))
        viewModel.historyState.observe(this, HistoryStateObserver(layoutField, eventAdapter, this, container))
        viewModel.elapsedTime.observe(this, HistoryDateObserver(elapsedField, this))
        // This runs on every onCreate, so a recreated activity asks the view model to load the
        // same incident again.
        viewModel.loadFrom(incident)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            // Up finishes the activity without a leave confirmation.
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
