/*
 * Exercises SearchProvider's suggestions end to end. setUp starts Host, launches MainActivity
 * through the package's launcher intent and runs the services it started, all before any query is
 * made. suggest() queries the provider the way SearchManager does and flattens each row into pin,
 * name and address. The test checks matching by name or address, then checks that choosing a row
 * opens BreweryDetailActivity.
 */
package cpcz.pivovary.cz.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import cpcz.pivovary.cz.AppTestRunner;
import cpcz.pivovary.cz.Host;
import cpcz.pivovary.cz.MainActivity;
import cpcz.pivovary.cz.activity.BreweryDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class SearchProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        Host.start();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        Host.runStartedServices();
    }

    /** "pin: name / address" rows, asked for as SearchManager does (searchable selection " ?"). */
    private List<String> suggest(String query) {
        // The query text goes in the last path segment, where Uri.encode escapes spaces and
        // accented letters; it is also passed as the single selection argument below.
        Uri uri = Uri.parse("content://" + SearchProvider.AUTHORITY + "/search_suggest_query/" + Uri.encode(query));
        List<String> rows = new ArrayList<>();
        // Try-with-resources closes the cursor when the loop ends or when a column lookup throws.
        try (Cursor c = app.getContentResolver().query(uri, null, " ?", new String[] {query}, null)) {
            while (c.moveToNext()) {
                // getColumnIndexOrThrow fails the test at once if the provider leaves out the
                // intent-data, text-1 or text-2 column.
                rows.add(c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA)) + ": "
                        + c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)) + " / "
                        + c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_2)));
            }
        }
        return rows;
    }

    @Test
    public void suggestionsMatchNameOrAddressWithOrWithoutAccentsAndOpenDetail() {
        List<String> zlatyCap = List.of("zlaty-cap: Minipivovar U Zlatého čápa / Dlouhá 7, 252 41 Horní Bukovina");
        // Lower-case "capa" without accents and upper-case accented "ČÁPA" both find "čápa", so
        // matching ignores case and diacritics; "bukovina" occurs only in the address.
        assertEquals(zlatyCap, suggest("capa"));
        assertEquals(zlatyCap, suggest("ČÁPA"));
        assertEquals(zlatyCap, suggest("bukovina")); // address

        // picking a row: SearchManager sends the searchable activity ACTION_VIEW with the row's intent data
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("zlaty-cap"), app, MainActivity.class));
        // newIntent hands the ACTION_VIEW to the running activity, and getNextStartedActivity
        // returns the intent the activity started in response.
        Intent detail = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(BreweryDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The pin passes unchanged from the intent data to the "cpcz.brewery_pin" extra.
        assertEquals("zlaty-cap", detail.getStringExtra("cpcz.brewery_pin"));
    }
}
