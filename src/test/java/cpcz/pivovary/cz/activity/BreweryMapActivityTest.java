/*
 * Robolectric tests that launch MainActivity as the launcher would, take its map fragment by tag
 * and run the services the launch started before checking anything. One test checks the markers,
 * the tooltip, the detail launch and how the filter redraws the map. The other checks that the
 * camera position is read from and written to default shared preferences. Markers are found by
 * walking the fragment's view tree. Each test does its own setup (device id or saved camera)
 * before calling launchAndSync, so the launch sees it.
 */
package cpcz.pivovary.cz.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import cpcz.pivovary.cz.AppTestRunner;
import cpcz.pivovary.cz.Host;
import cpcz.pivovary.cz.MainActivity;
import cpcz.pivovary.cz.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class BreweryMapActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Default preferences of the test application: the camera test writes a saved position here
     * before launch and reads the saved camera back after stop.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Both stay null until launchAndSync runs, so text and assertMarkers may only be called after
     * it.
     */
    private ActivityController<MainActivity> controller;
    private BreweryMapActivity map;

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    private void launchAndSync() throws Exception {
        // The package's launch intent, so MainActivity starts through the same entry the home
        // screen uses.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() drives the activity through create, start and resume until it is visible, so the
        // map fragment is attached and has a view.
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // This cast throws if the fragment under this tag is of another type, and map is null if
        // the tag is absent.
        map = (BreweryMapActivity) controller.get().getSupportFragmentManager().findFragmentByTag("main_fragment_map");
        // Runs the services started during launch, so their data is in place before the assertions
        // read the map.
        Host.runStartedServices();
    }

    private String text(int id) {
        // Looks up ids only inside the map fragment's view, so views owned by the activity (such
        // as the filter) must be found through controller instead.
        return ((TextView) map.getView().findViewById(id)).getText().toString();
    }

    /** The stand-in map draws a marker as its title under its icon. */
    private static void markers(View view, Map<String, TextView> found) {
        // getCompoundDrawables returns left, top, right, bottom, so index 1 is the icon above the
        // text. Titles are keys, so two markers with the same title count once and the later view
        // wins.
        if (view instanceof TextView && ((TextView) view).getCompoundDrawables()[1] != null) {
            found.put(((TextView) view).getText().toString(), (TextView) view);
        }
        // The instanceof test sits in the loop condition, so a leaf view never enters the loop.
        // The walk is depth-first.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            markers(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /** The map shows just these markers (title, icon, title, icon...) and counts them. */
    private Map<String, TextView> assertMarkers(Object... titlesAndIcons) {
        Map<String, TextView> found = new HashMap<>();
        markers(map.getView(), found);
        // Arguments come in title/icon pairs, so the marker count is half their number. For
        // example, 8 arguments expect "Pivovarů: 4".
        assertEquals("Pivovarů: " + titlesAndIcons.length / 2, text(R.id.map_text_count));
        // The equal count, together with each expected title being found below, rules out extra
        // markers.
        assertEquals(titlesAndIcons.length / 2, found.size());
        for (int i = 0; i < titlesAndIcons.length; i += 2) {
            // Compares ConstantState because every getDrawable call returns a new Drawable, while
            // drawables from one resource share that state. A missing title fails here with a
            // NullPointerException.
            assertEquals((String) titlesAndIcons[i], app.getDrawable((Integer) titlesAndIcons[i + 1]).getConstantState(),
                    found.get(titlesAndIcons[i]).getCompoundDrawables()[1].getConstantState());
        }
        // Returned so the caller can click a marker it just checked.
        return found;
    }

    @Test
    public void markerPerBreweryIconByTypeAndVisitTooltipOpensDetailFilterRedraws() throws Exception {
        // Set before launch so the app reads this device id. With it, the two visited breweries
        // and the closed one expect the *_visited icons.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "demo-import-1"); // visits known
        launchAndSync();
        assertMarkers("Pivovar Hruškovice", R.drawable.marker_p_visited, "Minipivovar U Zlatého čápa",
                R.drawable.marker_m_visited, "Školní minipivovar SPŠ Kvasnice", R.drawable.marker_s,
                "Řemeslný pivovar Chmelová stráň", R.drawable.marker_m).get("Pivovar Hruškovice").performClick();
        assertEquals("Pivovar Hruškovice", text(R.id.tooltip_text_title));
        assertEquals("Náměstí 12, 664 01 Hruškovice", text(R.id.tooltip_text_subtitle));
        // Clicking the tooltip title, not the marker, starts the detail with the brewery's pin as
        // an extra.
        map.getView().findViewById(R.id.tooltip_text_title).performClick();
        Intent detail = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(BreweryDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("hruskovice", detail.getStringExtra("cpcz.brewery_pin"));

        // The filter lives in the activity layout, outside the map fragment. Each click moves to
        // the next filter, and each state must leave exactly one marker.
        View filter = controller.get().findViewById(R.id.text_by_filter);
        filter.performClick(); // Flying
        assertMarkers("Létající pivovar Vandrák", R.drawable.marker_l);
        filter.performClick(); // Prepared
        assertMarkers("Pivovar Řeřichov", R.drawable.marker_n);
        filter.performClick(); // Closed
        assertMarkers("Zaniklý pivovar Dolní Žďárek", R.drawable.marker_z_visited);
    }

    @Test
    public void cameraStartsWhereSavedAndIsSavedOnStop() throws Exception {
        // Only latitude and zoom are saved; longitude is left to whatever default the app reads.
        prefs.edit().putFloat("cpcz.map_latitude", 50.1f).putFloat("cpcz.map_zoom", 10f).commit();
        launchAndSync();
        // A one-element array lets the lambda hand the map out.
        GoogleMap[] shown = new GoogleMap[1];
        map.getMapAsync(googleMap -> shown[0] = googleMap);
        // The map callback arrives asynchronously; without idling, shown[0] would still be null.
        Host.idle();
        // The float 50.1f widened to double differs from 50.1 by about 1e-6, which the 1e-4
        // tolerance absorbs.
        assertEquals(50.1, shown[0].getCameraPosition().target.latitude, 1e-4);
        assertEquals(10f, shown[0].getCameraPosition().zoom, 1e-4);
        // A move request with new coordinates after launch. The camera saved on stop must then be
        // this one (49.2, zoom 14), not the one read at start.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("cpcz.map_move_id", 1)
                .putExtra("cpcz.map_latitude", 49.2).putExtra("cpcz.map_longitude", 16.5));
        controller.pause().stop();
        assertEquals(49.2f, prefs.getFloat("cpcz.map_latitude", 0), 1e-4);
        assertEquals(14f, prefs.getFloat("cpcz.map_zoom", 0), 1e-4);
    }
}
