package com.belrivia.collector.services

import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.Priority

/**
 * Builds what location tracking needs: the location request used by the settings check and by the
 * tracking service.
 */
object TrackingNotification {
    /** High-accuracy fixes every 30 s, at most one every 10 s. */
    @JvmStatic
    fun buildLocationRequest(): LocationRequest =
        LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 30_000L)
            .setMinUpdateIntervalMillis(10_000L)
            .build()
}
