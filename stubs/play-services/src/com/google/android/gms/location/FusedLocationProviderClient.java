/*
 * Part of the Google Play services stand-in: a plain stand-in so the app's code runs under
 * Robolectric. The real client talks to the Google Play services app and Google's map renderer,
 * which are not available here.
 */
package com.google.android.gms.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands location requests on to Android's LocationManager: one listener per provider (passive
 * excepted), each location passed to the callback as a LocationResult on the given looper.
 */
public class FusedLocationProviderClient {

    private final Context context;
    private final LocationManager manager;
    private final Map<LocationCallback, List<android.location.LocationListener>> listeners =
            new HashMap<>();

    FusedLocationProviderClient(Activity activity) {
        context = activity.getApplicationContext();
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback,
            Looper looper) {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException(
                    "Client must have ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permission");
        }
        removeLocationUpdates(callback);

        List<android.location.LocationListener> registered = new ArrayList<>();
        for (String provider : manager.getAllProviders()) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            // A listener of its own per provider: LocationManager keeps one request per listener.
            android.location.LocationListener listener = new Forwarder(callback);
            manager.requestLocationUpdates(provider, request.fastestInterval, 0f, listener, looper);
            registered.add(listener);
        }
        listeners.put(callback, registered);
        return Tasks.forResult(null);
    }

    /** Passes each location on; all methods written out, as older Android has no defaults. */
    private static final class Forwarder implements android.location.LocationListener {

        private final LocationCallback callback;

        Forwarder(LocationCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onLocationChanged(Location location) {
            callback.onLocationResult(new LocationResult(location));
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        List<android.location.LocationListener> registered = listeners.remove(callback);
        if (registered != null) {
            for (android.location.LocationListener listener : registered) {
                manager.removeUpdates(listener);
            }
        }
        return Tasks.forResult(null);
    }
}
