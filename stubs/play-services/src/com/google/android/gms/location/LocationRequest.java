/*
 * Part of the Google Play services stand-in: a plain stand-in so the app's code runs under
 * Robolectric. The real client talks to the Google Play services app and Google's map renderer,
 * which are not available here.
 */
package com.google.android.gms.location;

/** How often and how precisely locations are wanted. */
public final class LocationRequest {

    long fastestInterval = 600_000L;

    public LocationRequest() {
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }
}
