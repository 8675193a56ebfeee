package com.belrivia.collector.services

import android.os.AsyncTask
import android.util.Log
import app.sync.CollectorDbHelper
import app.values.StringUtils

/**
 * Loads information from the database needed to track location information.
 *
 * The task takes a [TrackingInfo] object and uses the entity and incident information to populate the
 * complete object.
 *
 * @param service the service the task is running for.
 * @param callback the callback to invoke when the operation completes.
 */
class LoadTrackingInfoTask(
        service: LocationTrackingService,
        private val callback: (TrackingInfo) -> Unit
) : AsyncTask<TrackingInfo, Void, TrackingInfo>() {
    /**
     * The database is obtained when the task is constructed, on the thread that creates it, not in
     * doInBackground.
     */
    private val database = CollectorDbHelper.getInstance(service).readableDatabase

    /**
     * Only the first TrackingInfo argument is used.
     */
    override fun doInBackground(vararg params: TrackingInfo): TrackingInfo {
        val info = params[0]

        val entityName = database.query(
                "people",
                arrayOf("first_name", "last_name"),
                "person_id = ?",
                arrayOf(info.entity.entityId.toString()),
                null,
                null,
                null).use {
            // Only the first matching row is read. On the first load, a missing person leaves the
            // name as "".
            if (it.moveToFirst()) {
                StringUtils.join(it.getString(0), it.getString(1))
            } else {
                Log.w("LocationTrackingService", "Unable to locate person with ID ${info.entity.entityId}.")
                // Fall back to the pre-existing value for the entity name.
                info.entityName
            }
        }

        val incidentName = database.query(
                "incidents",
                arrayOf("name"),
                "_id = ?",
                arrayOf(info.incidentId.toString()),
                null,
                null,
                null).use {
            // A missing incident keeps the previous incident name, which is "" on the first load.
            if (it.moveToFirst()) {
                it.getString(0)
            } else {
                Log.w("LocationTrackingService", "Unable to location incident with ID ${info.incidentId}.")
                // Fall back to the pre-existing value for the incident name.
                info.incidentName
            }
        }

        // Returning the same instance when nothing changed lets updateNotification skip the notify
        // call.
        return if (entityName != info.entityName || incidentName != info.incidentName) {
            // Something changed, so we need to update.
            info.copy(entityName = entityName, incidentName = incidentName)

        } else {
            // Nothing has changed since the last update. Use the same object so they won't
            // be "updated".
            info
        }
    }

    /**
     * AsyncTask runs this on the main thread, so the callback may touch service state directly.
     */
    override fun onPostExecute(result: TrackingInfo) {
        super.onPostExecute(result)

        callback(result)
    }
}
