/*
 * Part of the Google Play services stand-in: a plain stand-in so the app's code runs under
 * Robolectric. The real client talks to the Google Play services app and Google's map renderer,
 * which are not available here.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/** Screen/map geometry; with no renderer there is no real screen to measure. */
public final class Projection {

    Projection() {
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds());
    }
}
