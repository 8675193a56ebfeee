/*
 * Runs a service that, when started with a responder entity, an incident ID and a join history ID,
 * loads the display names on a background thread through LoadTrackingInfoTask and then starts
 * fused location updates. startTracking runs only as that task's callback. It registers an
 * observer on the incident row, requests updates on the main looper and moves the service to the
 * foreground. Each location result goes to SaveLocationTask, and a change to the incident reloads
 * the names and reposts the notification. The trackingInfo field is shared by all these paths and
 * also blocks a second start.
 */
package com.belrivia.collector.services

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.os.AsyncTask
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat

import app.values.EntityDescriptor
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.belrivia.collector.R
import com.belrivia.util.EntityType
import provider.contracts.IncidentProvider

class LocationTrackingService : Service() {
    /** The client used to obtain location information from [com.google.android.gms.location]. */
    private var locationClient: FusedLocationProviderClient? = null

    /** The current info we're managing tracking for. */
    private var trackingInfo: TrackingInfo? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()

        locationClient = LocationServices.getFusedLocationProviderClient(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        contentResolver.unregisterContentObserver(incidentNameObserver)

        locationClient?.let {
            it.removeLocationUpdates(locationCallback)
        }
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // A non-null trackingInfo means loading or tracking is already under way, so later start
        // intents are ignored and a second observer or location callback is never registered.
        if (trackingInfo != null) {
            return Service.START_NOT_STICKY
        }

        // hasIdentity becomes true only for a responder entity, and either missing ID clears it
        // again; for example, a responder intent without incident_id reads -1 and nothing starts.
        var hasIdentity = false
        val entity = intent.getParcelableExtra<EntityDescriptor>("com.belrivia.entity")
        entity?.run{
            if (type == EntityType.RESPONDER) {
                hasIdentity = true
            } else {
                Log.w("LocationTrackingService", "Intent contained an identity reference that wasn't a responder.")
            }

        } ?: run {
            Log.w("LocationTrackingService", "Intent is missing an identity reference.")
        }

        val incidentId = intent.getLongExtra("incident_id", -1)
        if (incidentId == -1L) {
            Log.w("LocationTrackingService", "intent did not contain a valid incident ID.")
            hasIdentity = false
        }

        // As with incident_id, -1 is the default that marks the extra as absent.
        var historyId = intent.getLongExtra("com.belrivia.collector.join_history_id", -1)
        if (historyId == -1L) {
            Log.w("LocationTrackingService", "Intent is missing a join history ID.")
            hasIdentity = false
        }

        if (hasIdentity) {
            // The names start empty. LoadTrackingInfoTask fills them from the people and incidents
            // tables, or keeps the empty values when a row is not found. Assigning trackingInfo
            // here, before the load finishes, makes the check at the top hold during loading.
            trackingInfo = TrackingInfo(
                    entity = entity!!,
                    entityName = "",
                    incidentId = incidentId,
                    incidentName = "",
                    joinHistoryId = historyId)

            LoadTrackingInfoTask(this, this::startTracking)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, trackingInfo!!)
        }

        return Service.START_NOT_STICKY
    }

    private fun updateNotification(info: TrackingInfo) {
        // TrackingInfo is a data class, so != compares fields. LoadTrackingInfoTask returns the
        // same object when no name changed, so an unchanged reload posts nothing. ID 42 matches
        // startForeground, so the foreground notification is replaced in place.
        if (trackingInfo != info) {
            trackingInfo = info

            val notificationManager =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(42,
                    TrackingNotification.build(this, info))
        }
    }

    /**
     * Starts the process of obtaining location information.
     *
     * Responder ID and incident ID must be valid and relationships between them must exist before
     * this method is called.
     */
    private fun startTracking(info: TrackingInfo) {
        // The local copy lets Kotlin smart-cast the nullable property for the rest of the method.
        val locationClient = locationClient
        if (locationClient == null) {
            Log.w("LocationTrackingService", "startTracking() invoked before service has been created.")
            return
        }

        if (ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Log.w("LocationTrackingService", "Required permissions not granted.")
            // Stopping lets a later start, once the permission is granted, begin tracking.
            stopSelf()
            return
        }

        // With notifyForDescendants false, only changes reported for this incident's own URI reach
        // incidentNameObserver.
        contentResolver.registerContentObserver(
                ContentUris.withAppendedId(IncidentProvider.contentUri, info.incidentId),
                false, incidentNameObserver)

        // Results arrive on the main thread, and LocationUpdatesCallback hands the database writes
        // to the thread pool.
        locationClient.requestLocationUpdates(
                TrackingNotification.buildLocationRequest(),
                locationCallback,
                Looper.getMainLooper())

        // Create the notification channel used by the tracking notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                    "com.belrivia.collector.channels.LOCATION",
                    getString(R.string.channel_location_name),
                    NotificationManager.IMPORTANCE_DEFAULT).apply {
                        description = getString(R.string.channel_location_description)
            }

            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager?.createNotificationChannel(channel)
        }

        startForeground(
                42,
                TrackingNotification.build(this, info))

        // This stores the loaded copy that holds the names, and updateNotification later compares
        // reloaded info against it.
        trackingInfo = info
    }

    /**
     * Callback invoked when location updates are received.
     */
    class LocationUpdatesCallback(
            private val service: LocationTrackingService
    ) : LocationCallback() {
        /**
         * Results that arrive while trackingInfo is null are dropped without being saved.
         */
        override fun onLocationResult(result: LocationResult) {
            service.trackingInfo?.run {
                SaveLocationTask(service, this)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result)
            }
        }
    }

    /**
     * The same instance passed to requestLocationUpdates is the one removed in onDestroy, so it is
     * created once per service.
     */
    private val locationCallback = LocationUpdatesCallback(this)

    private val incidentNameObserver = object : ContentObserver(
            Handler(Looper.getMainLooper())) {
        // Every change starts a reload from the current trackingInfo, and updateNotification
        // applies the result only when a name differs.
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)

            // Refresh our internal info so the notification is up to date.
            LoadTrackingInfoTask(this@LocationTrackingService, this@LocationTrackingService::updateNotification)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, trackingInfo)
        }
    }
}
