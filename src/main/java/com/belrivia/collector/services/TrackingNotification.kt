package com.belrivia.collector.services

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationCompat
import com.belrivia.collector.R
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.Priority

/**
 * Builds what location tracking needs: the ongoing notification naming the tracked person and the
 * incident, and the location request used by the settings check and by the tracking service.
 */
object TrackingNotification {
    /** The notification on the LOCATION channel that the tracking service shows while it runs. */
    @JvmStatic
    fun build(context: Context, info: TrackingInfo): Notification =
        NotificationCompat.Builder(context, "com.belrivia.collector.channels.LOCATION")
            .setSmallIcon(R.drawable.ic_tracking)
            .setContentTitle(info.incidentName)
            .setContentText(context.getString(R.string.msg_tracking_location, info.entityName))
            .setOngoing(true)
            .build()

    /** High-accuracy fixes every 30 s, at most one every 10 s. */
    @JvmStatic
    fun buildLocationRequest(): LocationRequest =
        LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 30_000L)
            .setMinUpdateIntervalMillis(10_000L)
            .build()
}
