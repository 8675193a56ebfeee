package com.belrivia.collector.services

import android.content.ContentValues
import android.database.sqlite.SQLiteException
import android.os.AsyncTask
import android.util.Log
import app.sync.CollectorDbHelper
import com.google.android.gms.location.LocationResult
import provider.contracts.EventProvider
import java.math.BigDecimal

/**
 * Task responsible for persisting the information contained in a [LocationResult] to the database.
 *
 * @param context the service the task is running for.
 * @param info tracking information for the current user.
 */
class SaveLocationTask(
        context: LocationTrackingService,
        private val info: TrackingInfo
) : AsyncTask<LocationResult, Void, Unit>() {
    private val database = CollectorDbHelper.getInstance(context).writableDatabase
    private val contentResolver = context.contentResolver

    override fun doInBackground(vararg params: LocationResult) {
        val result = params[0]

        val entity = info.entity

        // Capacity is 6 fixed keys plus 6 per-location keys, giving 12.
        val values = ContentValues(
                // This needs to be kept updated with how many rows are PUT into the data map
                // below. Otherwise, the map will resize itself which defeats the purpose for
                // setting the capacity most likely to be required.
                12).apply {
            // These keys are set once. The per-location keys below are overwritten on every
            // iteration, so one ContentValues serves all rows.
            put("entity_id", entity.entityId)
            put("entity_type", entity.type.code)
            put("event_type", 12)
            put("incidents_id", info.incidentId)
            put("source", 0)
            put("state", 0)
        }

        // All locations in one result are committed together or not at all.
        database.beginTransaction()
        try {
            for (location in result.locations) {
                val time = location.time

                values.apply {
                    // valueOf goes through Double.toString, so 0.1 is stored as "0.1" rather than
                    // its full binary expansion.
                    put("latitude", BigDecimal.valueOf(location.latitude).toString())
                    put("location_accuracy", location.accuracy)
                    put("location_provider", location.provider)
                    put("longitude", BigDecimal.valueOf(location.longitude).toString())
                    put("state_mod_time", time)
                    put("timestamp", time)
                }

                database.insert("events", null, values)
            }

            database.setTransactionSuccessful()

        } catch (e: SQLiteException) {
            Log.e("LocationTrackingService", "There was a problem updating the user's location.", e)
            // The return skips the change notification. The finally block still ends the
            // transaction, which rolls back because it was never marked successful.
            return

        } finally {
            database.endTransaction()
        }

        // Let everyone know that we've got something new.
        contentResolver.notifyChange(EventProvider.contentUri, null, true)
    }
}
