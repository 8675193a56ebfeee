/*
 * Stand-in for com.google.android.gms.location.FusedLocationProviderClient of play-services-location (needs
 * Google Play services on the device, which no machine here has). Hands each request on to
 * android.location.LocationManager: the request's provider (GPS for high accuracy), its interval and fastest
 * interval; every fix the provider delivers reaches the callback as a LocationResult on the given looper.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Needs ACCESS_FINE_LOCATION: LocationManager throws SecurityException without it. */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = new CallbackListener(callback);
        listeners.put(callback, listener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Handler handler = new Handler(looper);
            locationManager.requestLocationUpdates(request.provider(),
                    new android.location.LocationRequest.Builder(request.getIntervalMillis())
                            .setMinUpdateIntervalMillis(request.getMinUpdateIntervalMillis())
                            .build(),
                    handler::post, listener);
        } else {
            locationManager.requestLocationUpdates(request.provider(), request.getIntervalMillis(), 0f,
                    listener, looper);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    private static final class CallbackListener implements LocationListener {
        private final LocationCallback callback;

        CallbackListener(LocationCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onLocationChanged(Location location) {
            callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        }

        // Abstract before API 30.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
