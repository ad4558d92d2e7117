/*
 * Part of the Google Play services stand-in: a plain stand-in so the app's code runs under
 * Robolectric. The real client talks to the Google Play services app and Google's map renderer,
 * which are not available here.
 */
package com.google.android.gms.location;

import android.location.Location;

/** One delivery of location updates; here always a single location. */
public final class LocationResult {

    private final Location location;

    LocationResult(Location location) {
        this.location = location;
    }

    public Location getLastLocation() {
        return location;
    }
}
