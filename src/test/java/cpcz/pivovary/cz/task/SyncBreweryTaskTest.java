/*
 * Runs SyncBreweryTask as an IntentService after Host.start() and checks what one or more runs
 * leave behind. That covers the breweries stored through BreweryDataSource, the change count
 * broadcast with "cpcz.sync_action", and the markers in default SharedPreferences
 * ("cpcz.sync_last", "cpcz.last_update_db", "cpcz.export_date", "cpcz.import_uid"). sync() drives
 * one service run and returns its count, and stored() reads every row back keyed by pin. Tests
 * edit preference values between runs to steer the next sync.
 */
package cpcz.pivovary.cz.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cpcz.pivovary.cz.AppTestRunner;
import cpcz.pivovary.cz.Constants;
import cpcz.pivovary.cz.Host;
import cpcz.pivovary.cz.data.Brewery;
import cpcz.pivovary.cz.data.BreweryDataSource;
import cpcz.pivovary.cz.data.FilterData;
import cpcz.pivovary.cz.ws.BreweryRestClient;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class SyncBreweryTaskTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // FilterData is a shared singleton, so it is set to All before each test and no filter
        // left by another test stays in force.
        FilterData.getInstance().setFilter(FilterData.FilterType.All);
    }

    /** Runs the service as Android does and returns the count it broadcast. */
    private int sync() {
        // Counts the broadcasts already sent, so the check below demands exactly one new broadcast
        // per run and reads the last one.
        int before = shadowOf(app).getBroadcastIntents().size();
        // create, handleIntent and destroy run the service's lifecycle on the test thread, so the
        // sync has finished when the chain returns.
        Robolectric.buildIntentService(SyncBreweryTask.class, new Intent(app, SyncBreweryTask.class))
                .create().handleIntent().destroy();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(before + 1, sent.size());
        Intent intent = sent.get(sent.size() - 1);
        assertEquals("cpcz.sync_action", intent.getAction());
        // Falls back to -1 when the extra is missing, which fails any count assertion.
        return intent.getIntExtra("cpcz.sync_changes", -1);
    }

    private Map<String, Brewery> stored() {
        BreweryDataSource dataSource = new BreweryDataSource(app);
        dataSource.open();
        Map<String, Brewery> byPin = new HashMap<>();
        // Rows are keyed by pin, so two rows sharing a pin would leave only the last one in the
        // map.
        for (Brewery brewery : dataSource.getBreweries(true, false)) {
            byPin.put(brewery.getPin(), brewery);
        }
        dataSource.close();
        return byPin;
    }

    @Test
    public void firstSyncStoresEveryBreweryAndMovesTheMarkers() {
        // Taken in seconds to match "cpcz.sync_last"; the check below allows one second before the
        // run and five after it.
        long start = System.currentTimeMillis() / 1000;
        assertEquals(7, sync());

        Map<String, Brewery> breweries = stored();
        assertEquals(7, breweries.size());
        assertEquals("Minipivovar U Zlatého čápa", breweries.get("zlaty-cap").getName());
        assertEquals(0.0, breweries.get("vandrak").getLatitude(), 0.0);
        long syncLast = prefs.getLong("cpcz.sync_last", 0);
        assertTrue(syncLast >= start - 1 && syncLast <= start + 5);
        // The newest update time in the server's answer is stored as text in
        // "cpcz.last_update_db".
        assertEquals("2025-03-12 16:20:00", prefs.getString("cpcz.last_update_db", null));
        // the first run has nothing to export
        assertTrue(prefs.getLong("cpcz.export_date", 0) < 0);
    }

    @Test
    public void laterSyncExportsVisitedOnceAndCountsOnlyChanges() throws Exception {
        // The first sync fills the database, so the second run below is an incremental one.
        sync();
        BreweryDataSource dataSource = new BreweryDataSource(app);
        dataSource.open();
        // Marks rerichov visited locally only, leaving the service to export it.
        dataSource.updateVisited("rerichov", true);
        dataSource.close();
        // An export_date of 0 makes the next sync export; afterwards the value is negative again,
        // as asserted below.
        prefs.edit().putLong("cpcz.export_date", 0).apply();
        // a change on the server after the first sync
        BreweryRestClient.postVisited("vandrak", true, app);

        // the visit posted and the exported one changed on the server since the last sync
        assertEquals(2, sync());
        long exportDate = prefs.getLong("cpcz.export_date", 0);
        // After exporting, the date is negative, the same state the first sync leaves behind.
        assertTrue(exportDate < 0);
        Map<String, Brewery> breweries = stored();
        assertTrue(breweries.get("vandrak").isVisited());
        // the server now holds the exported pin for this device
        for (Brewery brewery : BreweryRestClient.getBreweriesUpdatedSince(Constants.DEF_SYNC_NEXT, "NONE", app)) {
            // Each pin the server returns is visited exactly when it is rerichov or vandrak; the
            // pin itself serves as the assertion message.
            assertEquals(brewery.getPin(), Arrays.asList("rerichov", "vandrak").contains(brewery.getPin()), brewery.isVisited());
        }

        // A sync leaves a negative export_date unchanged, so -5 stays -5 and no second export
        // happens.
        prefs.edit().putLong("cpcz.export_date", -5).apply();
        sync();
        assertEquals(-5, prefs.getLong("cpcz.export_date", 0));
    }

    @Test
    public void importTakesTheVisitsOfAnotherDeviceOnce() {
        sync();
        // An import uid other than "NONE", together with the marker reset to DEF_SYNC_NEXT, makes
        // the next run count all seven breweries again and take the visits held for that uid.
        prefs.edit().putString("cpcz.import_uid", "demo-import-1")
                .putLong("cpcz.sync_last", Constants.DEF_SYNC_NEXT).apply();
        assertEquals(7, sync());
        Map<String, Brewery> breweries = stored();
        for (String pin : Arrays.asList("hruskovice", "zlaty-cap", "dolni-zdarek")) {
            assertTrue(pin, breweries.get(pin).isVisited());
        }
        // Only the imported pins gain a visit; vandrak stays unvisited.
        assertFalse(breweries.get("vandrak").isVisited());
        // After the import the uid goes back to "NONE", so a later sync does not import again.
        assertEquals("NONE", prefs.getString("cpcz.import_uid", null));
    }

    @Test
    public void upgradeMarkerMatchesOldRowsByPin() {
        Brewery old = new Brewery();
        old.setPin("hruskovice");
        old.setName("old name");
        BreweryDataSource dataSource = new BreweryDataSource(app);
        dataSource.open();
        dataSource.updateBreweriesData(Arrays.asList(old), Constants.DEF_SYNC_NEXT);
        dataSource.close();
        // With DEF_SYNC_UPDATE in "cpcz.sync_last", the run matches the old row by pin, so
        // hruskovice takes pid 101 and the table ends with seven rows, not eight.
        prefs.edit().putLong("cpcz.sync_last", Constants.DEF_SYNC_UPDATE).apply();

        assertEquals(7, sync());
        Map<String, Brewery> breweries = stored();
        assertEquals(7, breweries.size());
        assertEquals(101, breweries.get("hruskovice").getPid());
    }

    @Test
    public void rawMarkerAndAFailingServerStoreNothing() {
        // With DEF_SYNC_RAW as the marker, the run broadcasts 0, stores nothing and keeps the
        // marker as it was.
        prefs.edit().putLong("cpcz.sync_last", Constants.DEF_SYNC_RAW).apply();
        assertEquals(0, sync());
        assertEquals(Constants.DEF_SYNC_RAW, prefs.getLong("cpcz.sync_last", 0));
        assertTrue(stored().isEmpty());

        // After Host.stop(), a run from DEF_SYNC_NEXT also broadcasts 0, leaves the marker in
        // place, sets no "cpcz.last_update_db" and stores nothing.
        Host.stop();
        prefs.edit().putLong("cpcz.sync_last", Constants.DEF_SYNC_NEXT).apply();
        assertEquals(0, sync());
        // The default of -9 differs from DEF_SYNC_NEXT, so a missing key fails the check.
        assertEquals(Constants.DEF_SYNC_NEXT, prefs.getLong("cpcz.sync_last", -9));
        assertNull(prefs.getString("cpcz.last_update_db", null));
        assertTrue(stored().isEmpty());
    }
}
