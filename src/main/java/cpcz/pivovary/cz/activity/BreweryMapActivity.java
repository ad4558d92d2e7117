/*
 * Shows breweries as markers on a Google map fragment. setupMap runs from both onMapReady and
 * onViewCreated and does its work only once a map exists. It loads the brewery list from
 * BreweryDataSource, shows the count in an overlay, restores the saved camera, sets the listeners
 * and adds markers. onStop writes the camera position back to the default shared preferences.
 * Three collections tie brewery ids to markers, markers to breweries, and markers to whether their
 * info-window logo load has started. These let markers be added only once and let info windows and
 * taps find their brewery.
 */
package cpcz.pivovary.cz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import cpcz.pivovary.cz.Constants;
import cpcz.pivovary.cz.R;
import cpcz.pivovary.cz.data.Brewery;
import cpcz.pivovary.cz.data.BreweryDataSource;

import java.util.HashMap;
import java.util.List;

public class BreweryMapActivity extends SupportMapFragment implements OnMapReadyCallback {

    private static final String TAG = "BreweryMapActivity";

    private GoogleMap map;
    private Context context;
    /**
     * Keyed by brewery id; a non-null entry means the brewery already has a marker, which is how
     * updateMarkers avoids adding duplicates.
     */
    private SparseArray markersById = new SparseArray<>();
    private HashMap breweriesByMarker = new HashMap<>();
    /**
     * Stays false until the marker's info window has started a logo load with a refresh callback.
     */
    private HashMap visitedByMarker = new HashMap<>();
    private List breweries;
    private TextView countView;

    /**
     * Animates only after onMapReady has set map; calls made earlier do nothing.
     */
    public void moveMap(Double lat, Double lng, Float zoom) {
        if (map != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
        }
    }

    /**
     * Adds markers only for breweries that lack one and leaves existing markers as they are. A
     * changed visited state therefore shows only after refreshMap clears the map. It runs on every
     * camera move and walks the whole list each time.
     */
    private void updateMarkers() {
        if (map == null) {
            return;
        }

        LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;

        for (Brewery brewery: (Iterable<Brewery>) breweries) {
            if (markersById.get(brewery.getId()) == null) {
                Marker marker = map.addMarker(createMarkerOptions(brewery));

                markersById.put(brewery.getId(), marker);
                breweriesByMarker.put(marker, brewery);
                visitedByMarker.put(marker, false);
            }
        }
    }

    /**
     * Picks the icon family from the type code, compared case-insensitively, and the visited
     * variant from isVisited; unknown codes use the marker_m family. The title set here is what
     * the info window displays.
     */
    private static MarkerOptions createMarkerOptions(Brewery brewery) {
        LatLng position = new LatLng(brewery.getLatitude(), brewery.getLongitude());
        MarkerOptions options = new MarkerOptions().position(position).title(brewery.getName()).snippet(brewery.getAddress());

        String breweryType = brewery.getType();
        Integer icon;

        if (breweryType.equalsIgnoreCase("PP") || breweryType.equalsIgnoreCase("PS") ||
            breweryType.equalsIgnoreCase("PM") || breweryType.equalsIgnoreCase("PV")) {
            icon = brewery.isVisited() ? R.drawable.marker_p_visited : R.drawable.marker_p;
        }
        else if (breweryType.equalsIgnoreCase("LP") || breweryType.equalsIgnoreCase("LM") ||
                breweryType.equalsIgnoreCase("LD")) {
            icon = brewery.isVisited() ? R.drawable.marker_l_visited : R.drawable.marker_l;
        }
        else if (breweryType.equalsIgnoreCase("SP") || breweryType.equalsIgnoreCase("SM") ||
                breweryType.equalsIgnoreCase("SE")) {
            icon = brewery.isVisited() ? R.drawable.marker_s_visited : R.drawable.marker_s;
        }
        else if (breweryType.equalsIgnoreCase("N")) {
            icon = brewery.isVisited() ? R.drawable.marker_n_visited : R.drawable.marker_n;
        }
        else if (breweryType.equalsIgnoreCase("Z") || breweryType.equalsIgnoreCase("ZL")) {
            icon = brewery.isVisited() ? R.drawable.marker_z_visited : R.drawable.marker_z;
        }
        else {
            icon = brewery.isVisited() ? R.drawable.marker_m_visited : R.drawable.marker_m;
        }

        options.icon(BitmapDescriptorFactory.fromResource(icon));
        return options;
    }

    /**
     * A marker with no brewery in breweriesByMarker gives null here, and nothing is opened.
     */
    private void openBreweryDetail(Brewery brewery) {
        if (brewery != null) {
            Intent showContent = new Intent(context, BreweryDetailActivity.class);

            showContent.putExtra("cpcz.brewery_pin", brewery.getPin());
            startActivity(showContent);
        }
    }

    private void setupMap(Boolean moveCamera) {
        if (map == null) {
            return;
        }

        // The data source is opened, read and closed on every setup, so each setupMap call reloads
        // the whole list.
        BreweryDataSource datasource = new BreweryDataSource(context);
        datasource.open();
        breweries = datasource.getBreweries(false, false);
        datasource.close();
        // The string resource takes the brewery count as its format argument, and the result is
        // rendered as HTML.
        countView.setText(Html.fromHtml(getString(R.string.map_count_label, breweries.size())));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The defaults from Constants apply until onStop has saved a camera position.
        float lat = prefs.getFloat("cpcz.map_latitude", Constants.DEF_MAP_LATITUDE);
        float lng = prefs.getFloat("cpcz.map_longitude", Constants.DEF_MAP_LONGITUDE);
        float zoom = prefs.getFloat("cpcz.map_zoom", Constants.DEF_MAP_ZOOM);

        LatLng latLng = new LatLng(lat, lng);
        // With moveCamera false the map keeps its current view and only the data and markers are
        // rebuilt.
        if (moveCamera) {
            CameraPosition position = new CameraPosition.Builder().target(latLng).zoom(zoom).build();
            this.map.moveCamera(CameraUpdateFactory.newCameraPosition(position));
        }

        // setMyLocationEnabled throws SecurityException when location permission is missing.
        // Catching it leaves the map working without the my-location layer and button.
        try {
            this.map.getUiSettings().setMyLocationButtonEnabled(true);
            this.map.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            // ignore
        }
        map.setInfoWindowAdapter(new TooltipInfoWindowAdapter());
        map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                updateMarkers();
            }
        });
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // The tapped marker is looked up in breweriesByMarker to find the brewery whose
                // detail screen opens.
                openBreweryDetail((Brewery)breweriesByMarker.get(marker));
            }
        });
        updateMarkers();
    }

    /**
     * Replaces the list that updateMarkers walks. Breweries whose ids already have markers keep
     * them, and only new ids get markers.
     */
    public void addItemsToMap(List<Brewery> breweries) {
        this.breweries = breweries;
        updateMarkers();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context is kept because the fragment is retained across configuration
        // changes, which outlast the activity.
        this.context = activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps the map reference and the marker collections across
        // configuration changes.
        setRetainInstance(true);

        getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        // Setup runs here as well because setupMap returns early while map is null, which is the
        // case when onViewCreated runs before the map is ready.
        setupMap(true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // The camera is saved only when a map exists; setupMap reads these keys back on the next
        // setup.
        if (map != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putFloat("cpcz.map_latitude", (float) map.getCameraPosition().target.latitude)
                .putFloat("cpcz.map_longitude", (float) map.getCameraPosition().target.longitude)
                .putFloat("cpcz.map_zoom", (float) map.getCameraPosition().zoom)
                .apply();
        }

        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The count overlay is added on top of the map view, which this cast treats as a
        // FrameLayout. countView must be set before setupMap writes the count into it.
        RelativeLayout layout = (RelativeLayout)View.inflate(getActivity(), R.layout.map_count_info, null);
        ((FrameLayout)view).addView(layout);

        countView = layout.findViewById(R.id.map_text_count);

        setupMap(true);
    }

    /**
     * Removes every marker from the map and clears the id index, so setupMap and updateMarkers
     * recreate all markers and pick up changed visited states.
     */
    public void refreshMap(Boolean moveCamera) {
        if (map != null) {
            map.clear();
        }
        markersById = new SparseArray<>();
        setupMap(moveCamera);
        updateMarkers();
    }

    /**
     * Builds the info-window contents; getInfoWindow returns null, so the map keeps its default
     * frame around this view.
     */
    public class TooltipInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        @Override
        public View getInfoContents(Marker marker) {
            View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.map_tooltip_info, null);
            TextView titleView = view.findViewById(R.id.tooltip_text_title);
            TextView addressView = view.findViewById(R.id.tooltip_text_subtitle);
            ImageView logoView = view.findViewById(R.id.tooltip_image_logo);

            Brewery brewery = (Brewery) breweriesByMarker.get(marker);
            titleView.setText(marker.getTitle());

            if(brewery != null) {
                // The title is light grey for type Z or N, compared case-insensitively, and black
                // for every other type.
                titleView.setTextColor(brewery.getType().equalsIgnoreCase("Z") || brewery.getType().equalsIgnoreCase("N") ? Color.LTGRAY : Color.BLACK);
                addressView.setText(brewery.getAddress());

                try {
                    Boolean isVisited = (Boolean) visitedByMarker.get(marker);
                    final String url = String.format("https://breweries.example/data/pivovary/%s-mob.png", brewery.getPin());

                    // The map draws the info window as a static image, so a logo that arrives
                    // later would not appear. The first opening therefore loads with
                    // InfoWindowRefresher, which calls showInfoWindow on success, and the map
                    // calls this method again. That second call finds the flag true and takes the
                    // else branch, so the refresh does not repeat.
                    if (isVisited == null || !isVisited) {
                        visitedByMarker.put(marker, true);
                        Picasso.with(context).load(url).into(logoView, new InfoWindowRefresher(marker));
                    } else {
                        Picasso.with(context).load(url).into(logoView);
                    }
                }
                catch (Exception e) {
                    // Any exception while building the URL or starting the load hides the logo,
                    // and the window keeps its text.
                    logoView.setVisibility(View.GONE);
                }
            }
            return view;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }
    }

    /**
     * Picasso callback that reopens the marker's info window once the logo has loaded; on error
     * the window stays as it is.
     */
    public class InfoWindowRefresher implements com.squareup.picasso.Callback {

        private Marker marker;

        public InfoWindowRefresher(Marker markerToRefresh) {
            marker = markerToRefresh;
        }

        @Override
        public void onSuccess() {
            marker.showInfoWindow();
        }

        @Override
        public void onError() {
            // NOOP
        }
    }
}
