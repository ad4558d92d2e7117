/*
 * Part of the Google Play services stand-in: a plain stand-in so the app's code runs under
 * Robolectric. The real client talks to the Google Play services app and Google's map renderer,
 * which are not available here.
 */
package com.google.android.gms.maps.model;

/** A latitude/longitude rectangle; with no renderer here, it holds no corners. */
public final class LatLngBounds {

    public LatLngBounds() {
    }
}
