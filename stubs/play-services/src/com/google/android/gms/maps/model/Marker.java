/*
 * Part of the Google Play services stand-in: a plain stand-in so the app's code runs under
 * Robolectric. The real client talks to the Google Play services app and Google's map renderer,
 * which are not available here.
 */
package com.google.android.gms.maps.model;

import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.Consumer;

/**
 * A marker on the map. It is shown plainly as a small view in the map's marker layer: its icon
 * above its title. Tapping it shows its info window.
 */
public final class Marker {

    private final String title;
    private final Consumer<Marker> infoWindowShower;

    /** Made by GoogleMap.addMarker only; the stand-in's counterpart of the real internal one. */
    public Marker(MarkerOptions options, ViewGroup layer, Consumer<Marker> infoWindowShower) {
        this.title = options.title;
        this.infoWindowShower = infoWindowShower;

        TextView view = new TextView(layer.getContext());
        view.setText(title);
        if (options.icon != null) {
            view.setCompoundDrawablesWithIntrinsicBounds(0, options.icon.resourceId, 0, 0);
        }
        view.setOnClickListener(v -> showInfoWindow());
        layer.addView(view);
    }

    public String getTitle() {
        return title;
    }

    /** Shows this marker's info window, or draws it again if it is shown already. */
    public void showInfoWindow() {
        infoWindowShower.accept(this);
    }
}
