/*
 * Part of the Google Play services stand-in: a plain stand-in so the app's code runs under
 * Robolectric. The real client talks to the Google Play services app and Google's map renderer,
 * which are not available here.
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A plainly drawn map: it keeps the camera, markers and listeners. Markers are small views
 * stacked in a layer of the map's FrameLayout; the info window is a view laid over it.
 */
public final class GoogleMap {

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final Context context;
    private final LinearLayout markerLayer;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private FrameLayout frame;
    private View infoWindow;
    private CameraPosition camera =
            new CameraPosition.Builder().target(new LatLng(0.0, 0.0)).zoom(2.0f).build();
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraMoveListener cameraMoveListener;
    private OnInfoWindowClickListener infoWindowClickListener;

    GoogleMap(FrameLayout frame) {
        context = frame.getContext();
        markerLayer = new LinearLayout(context);
        markerLayer.setOrientation(LinearLayout.VERTICAL);
        attachTo(frame);
    }

    /** Moves the marker layer and any info window into a new view of the fragment. */
    void attachTo(FrameLayout newFrame) {
        detach(markerLayer);
        newFrame.addView(markerLayer, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (infoWindow != null) {
            detach(infoWindow);
            newFrame.addView(infoWindow);
        }
        frame = newFrame;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markerLayer, this::showInfoWindow);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        hideInfoWindow();
        markers.clear();
        markerLayer.removeAllViews();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        if (cameraMoveListener != null) {
            cameraMoveListener.onCameraMove();
        }
    }

    /** No animation here: the camera jumps, as with moveCamera. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled
                && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException(
                    "my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** Builds the window from the adapter's contents and lays it over the map. */
    private void showInfoWindow(Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        hideInfoWindow();
        View shown = infoWindowAdapter.getInfoContents(marker);
        detach(shown);

        FrameLayout holder = new FrameLayout(context);
        // The default frame around the adapter's contents.
        holder.setBackgroundColor(Color.WHITE);
        holder.setPadding(12, 12, 12, 12);
        holder.addView(shown);
        View.OnClickListener click = v -> {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.onInfoWindowClick(marker);
            }
        };
        // The whole window is one tap target, as on the real map, where it is a drawn image.
        holder.setOnClickListener(click);
        setClickListenerOnAll(shown, click);

        infoWindow = holder;
        frame.addView(holder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private void hideInfoWindow() {
        if (infoWindow != null) {
            detach(infoWindow);
            infoWindow = null;
        }
    }

    private static void setClickListenerOnAll(View view, View.OnClickListener click) {
        view.setOnClickListener(click);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setClickListenerOnAll(group.getChildAt(i), click);
            }
        }
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
