/*
 * Drives MainActivity under Robolectric against the local web service that Host.start resets
 * before each test. The tests cover first launch, the brewery list with its filter and sort
 * cycles, location distances, unread badges, drawer links, the about screen, and the exit and
 * offline dialogs. Helpers launch the activity from the manifest's launcher intent and run the
 * services it starts, so the first sync completes. They tap views and then idle the main looper,
 * and they read list rows by binding them through the adapter. List checks poll with
 * Host.idleUntil because rows arrive asynchronously.
 */
package cpcz.pivovary.cz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.ListFragment;
import androidx.recyclerview.widget.RecyclerView;

import cpcz.pivovary.cz.activity.BreweryDetailActivity;
import cpcz.pivovary.cz.task.SyncBreweryTask;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1000dp") // room for every drawer row
public class MainActivityTest {
    /**
     * Pins shown by the starting filter (opened breweries) in the starting sort (last update);
     * several tests compare against this, so it must change together with the web service data.
     */
    private static final String[] OPENED = {"chmelova-stran", "zlaty-cap", "hruskovice", "skolni-kvasnice"};
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Kept so a test can pause, stop, destroy or recreate the same activity; each launch replaces
     * both controller and activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Resets the web service and the shared static state so that no test sees another test's
        // sync, filter or badge counts.
        Host.start();
        // A fixed device id replaces the random one Host.start sets, so tests can expect it in
        // prefs, the about screen, the stats link and the exit notice.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "uid-1");
    }

    private void launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume, so whatever it starts on
        // launch (the sync service, the first toast) is queued when this returns.
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
    }

    private void launchAndSync() throws Exception {
        launch();
        // Robolectric only records started services; running them here fills the database before
        // the list or map is read.
        Host.runStartedServices();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // Drains the main looper so the work the click posted is delivered before the test reads
        // the screen.
        Host.idle();
    }

    private String title() {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private ListFragment list() {
        return (ListFragment) activity.getSupportFragmentManager().findFragmentByTag("main_fragment_list");
    }

    private View row(int position) {
        // Binds a fresh view for the position through the adapter, with no recycled view, so it
        // reflects the adapter's current data.
        return list().getListAdapter().getView(position, null, list().getListView());
    }

    private List<String> pins() {
        List<String> pins = new ArrayList<>();
        // With no adapter yet, the result is an empty list, which makes idleUntil keep waiting; an
        // empty expectation, as in the visited filter step, also matches that case.
        for (int i = 0; list().getListAdapter() != null && i < list().getListAdapter().getCount(); i++) {
            pins.add((String) row(i).getTag(R.id.tag_detail_pin));
        }
        return pins;
    }

    /** Once the loader has delivered them, the list shows these breweries in this order. */
    private void assertRows(String... pins) throws InterruptedException {
        // The wait's result is ignored; the assertEquals that follows fails with both lists if the
        // rows never match within ten seconds.
        Host.idleUntil(() -> Arrays.asList(pins).equals(pins()));
        assertEquals(Arrays.asList(pins), pins());
    }

    /** Each tap shows the step's toast, then its list. */
    private void cycle(int button, String[][] steps) throws InterruptedException {
        for (String[] step : steps) {
            // Each step is a toast text followed by the expected pins; a step with only a toast
            // expects an empty list.
            tap(button);
            assertEquals(step[0], toast());
            assertRows(Arrays.copyOfRange(step, 1, step.length));
        }
    }

    /** Taps the drawer row showing the name, as a user does. */
    private void drawer(int name) {
        drawerRow(activity.getWindow().getDecorView(), activity.getString(name)).performClick();
        Host.idle();
    }

    private static View drawerRow(View view, String name) {
        View found = null;
        // Depth-first search that ends at the first match; the loop condition stops as soon as
        // found is set.
        for (int i = 0; view instanceof ViewGroup && found == null && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            ArrayList<View> hits = new ArrayList<>();
            child.findViewsWithText(hits, name, View.FIND_VIEWS_WITH_TEXT);
            // Inside a RecyclerView, the whole child row is returned once any view in it carries
            // the text, so the click lands on the row item; anywhere else, the search goes on down
            // into the child.
            found = view instanceof RecyclerView && !hits.isEmpty() ? child : drawerRow(child, name);
        }
        return found;
    }

    private void locateAtHruskovice() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(49.2213);
        here.setLongitude(16.5874);
        // Placed at the hruskovice brewery's coordinates, so its row is expected to show a
        // distance of 0 m.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        Host.idle();
    }

    @Test
    public void launchCreatesDatabaseStoresStatsShowsMainScreenAndStartsSync() throws Exception {
        launch();
        assertTrue(app.getDatabasePath("cpcz").exists());
        // A first launch counts one start and copies ANDROID_ID into the stored mobile uid.
        assertEquals(1, prefs.getInt("cpcz.launch_count", 0));
        assertEquals("uid-1", prefs.getString("cpcz.mobile_uid", null));
        // The install date is stored in seconds, so the current millis are divided by 1000, and a
        // minute of slack allows for a slow run.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - prefs.getLong("cpcz.install_date", 0)) < 60);
        assertEquals("Mapa", title());
        assertNotNull(drawerRow(activity.getWindow().getDecorView(), "O aplikaci"));
        // With no sync done yet, launch shows the first-sync toast and only queues
        // SyncBreweryTask; peekNextStartedService leaves it queued for runStartedServices.
        assertEquals("První stahování pivovarů, chvíli strpení", toast());
        assertEquals(SyncBreweryTask.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        Host.runStartedServices();
        // The web service data yields seven breweries, the same count the all-breweries list and
        // the map show later.
        assertEquals("Aktualizováno 7 pivovarů", toast());
    }

    @Test
    public void listShowsBreweriesOpensDetailAndIsRemembered() throws Exception {
        launchAndSync();
        tap(R.id.spinner_view_list);
        assertEquals("Seznam", title());
        assertRows(OPENED);
        View row = row(2);
        assertEquals("Pivovar Hruškovice", text(row, R.id.text_name));
        assertEquals("Náměstí 12, 664 01 Hruškovice", text(row, R.id.text_address));
        assertEquals("4", text(row, R.id.text_beers));
        assertEquals("4.0", text(row, R.id.text_rating));
        // Compared by constant state because each getDrawable call returns a new Drawable object.
        assertEquals(app.getDrawable(R.drawable.marker_p).getConstantState(),
                ((ImageView) row.findViewById(R.id.image_rating)).getDrawable().getConstantState());
        assertEquals(View.GONE, row(3).findViewById(R.id.text_rating).getVisibility());
        // performItemClick with the bound row, position and id runs the list's item listener as a
        // tap would; the detail intent carries the brewery by pin.
        list().getListView().performItemClick(row, 2, list().getListAdapter().getItemId(2));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BreweryDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("hruskovice", detail.getStringExtra("cpcz.brewery_pin"));

        // A fresh activity after destroy still opens on the list, so the chosen view must be kept
        // beyond the activity instance.
        controller.pause().stop().destroy();
        launch();
        assertEquals("Seznam", title());
        drawer(R.string.title_map);
        assertEquals("Mapa", title());
        // Going back to the map hides the list fragment rather than removing it, so it is still
        // found by its tag.
        assertTrue(list().isHidden());
    }

    @Test
    public void filterCyclesWithToastAndListAndMapShowMatchingRows() throws Exception {
        launchAndSync();
        tap(R.id.spinner_view_list);
        // Four taps step from the opened filter through flying, planned, closed and visited; the
        // next cycle's single tap wraps to all.
        cycle(R.id.text_by_filter, new String[][] {{"Létající pivovary", "vandrak"},
                {"Připravované pivovary", "rerichov"}, {"Zavřené pivovary", "dolni-zdarek"}, {"Navštívené pivovary"}});
        // With no rows, the empty-state title is visible; it returns to gone once the all filter
        // fills the list.
        assertEquals(View.VISIBLE, list().getView().findViewById(R.id.empty_text_title).getVisibility());
        cycle(R.id.text_by_filter, new String[][] {{"Všechny pivovary", "chmelova-stran", "rerichov", "zlaty-cap",
                "hruskovice", "skolni-kvasnice", "vandrak", "dolni-zdarek"}});
        assertEquals(View.GONE, list().getView().findViewById(R.id.empty_text_title).getVisibility());
        tap(R.id.spinner_view_map); // the map catches up with the filter changed in the list
        assertEquals("Pivovarů: 7", text(activity.findViewById(R.id.fragment), R.id.map_text_count));
    }

    @Test
    public void sortCyclesRatingVisitedUpdatedAndSkipsGeoWithoutLocation() throws Exception {
        launchAndSync();
        tap(R.id.spinner_view_list);
        String[] byRating = {"Řazeno podle hodnocení", "zlaty-cap", "chmelova-stran", "hruskovice", "skolni-kvasnice"};
        // The sort starts at last update; without a location the cycle goes rating, visits, update
        // and back to rating, never reaching distance.
        cycle(R.id.text_by_sort, new String[][] {byRating,
                {"Řazeno podle návštěv", "hruskovice", "zlaty-cap", "chmelova-stran", "skolni-kvasnice"},
                {"Řazeno podle aktualizace", "chmelova-stran", "zlaty-cap", "hruskovice", "skolni-kvasnice"}, byRating});
    }

    @Test
    public void locationShowsDistancesAndGeoSortOrdersEveryFilter() throws Exception {
        // Granted before launch, so the simulated location can reach the activity without the
        // permission prompt of the next test.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        launchAndSync();
        tap(R.id.spinner_view_list);
        assertRows(OPENED);
        locateAtHruskovice();
        assertEquals("0 m", text(row(2), R.id.text_distance));
        tap(R.id.text_by_sort); // Updated -> Geo, now that there is a location
        assertEquals("Řazeno podle vzdálenosti", toast());
        // Distance order from the simulated point, so the brewery located there comes first.
        assertRows("hruskovice", "skolni-kvasnice", "zlaty-cap", "chmelova-stran");
        // Five taps go from the opened filter to all, and the distance sort stays in force for the
        // new rows.
        for (int i = 0; i < 5; i++) {
            tap(R.id.text_by_filter); // Opened -> ... -> All
        }
        // All seven rows, still by distance, so the sort holds for every filter and not only the
        // one shown when it was chosen.
        assertRows("hruskovice", "skolni-kvasnice", "dolni-zdarek", "zlaty-cap", "rerichov", "chmelova-stran", "vandrak");
    }

    @Test
    public void locationPermissionIsAskedAndUpdatesArriveOnceGranted() throws Exception {
        launchAndSync();
        // Without the permission, the activity asks for fine location at launch.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller.pause(); // while the permission dialog covers the screen
        Host.idle();
        // The test expects location updates to begin once the activity resumes after the grant,
        // since the row shows a distance afterwards.
        controller.resume();
        tap(R.id.spinner_view_list);
        assertRows(OPENED);
        locateAtHruskovice();
        assertEquals("distance shown", View.VISIBLE, row(2).findViewById(R.id.text_distance).getVisibility());
    }

    @Test
    public void badgesShowUnreadCountsSinceLastRead() throws Exception {
        // Read times are stored in epoch seconds; the web service's unread action counts items
        // newer than these, so the expected numbers follow from its data.
        prefs.edit().putLong("cpcz.last_comments_readtime", Timestamp.valueOf("2025-01-15 00:00:00").getTime() / 1000)
                .putLong("cpcz.last_newspaper_readtime", Timestamp.valueOf("2025-01-01 00:00:00").getTime() / 1000)
                .commit();
        launch();
        View bar = activity.findViewById(R.id.toolbar); // the menu's action views
        // The badge text is filled only when the unread request returns, so the test polls for it
        // before asserting both numbers.
        Host.idleUntil(() -> "4".equals(text(bar, R.id.spinner_unread_number)));
        assertEquals("4", text(bar, R.id.spinner_unread_number));
        assertEquals("5", text(bar, R.id.spinner_unnews_number));
    }

    /** A later start (process state gone, data kept), until its AsyncTasks are done. */
    private void relaunchAndSync() throws Exception {
        // Destroys the old activity and resets shared static state and the web service while the
        // database and preferences stay; Host.start also gives the device a new random ANDROID_ID.
        controller.pause().stop().destroy();
        Host.start();
        launchAndSync();
        FutureTask<Void> last = new FutureTask<>(() -> null); // AsyncTasks run one after another
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        // Queued behind every AsyncTask already on the serial executor, this task completes only
        // after they do, with a ten-second limit.
        last.get(10, TimeUnit.SECONDS);
        // Then delivers the results those tasks posted to the main looper.
        Host.idle();
    }

    @Test
    public void newInfoToastFollowsASyncWithoutChangesOnce() throws Exception {
        launchAndSync();
        relaunchAndSync();
        // The second start syncs with nothing new, so it shows the new-feature toast and stores 12
        // in cpcz.last_new.
        assertEquals("Nově můžete hodnotit i jednotlivá piva.", toast());
        assertEquals(12, prefs.getLong("cpcz.last_new", 0));
        relaunchAndSync();
        // A third start, with last_new already 12, shows the plain updating toast, so the notice
        // appears once.
        assertEquals("Aktualizuji pivovary", toast());
    }

    @Test
    public void aboutShowsUpdateDateUidStatsLinkAndVersion() throws Exception {
        launchAndSync();
        drawer(R.string.title_about);
        View about = activity.getSupportFragmentManager().findFragmentByTag("About").getView();
        assertEquals("Databáze aktualizována: 2025-03-12 16:20:00", text(about, R.id.about_text_updated));
        assertEquals("uid-1", text(about, R.id.about_text_reid2));
        about.findViewById(R.id.about_text_stat).performClick();
        // The stats link fills LINK_STAT with the os name and the stored device uid.
        assertEquals("https://www.brewery-app.example/stat.php?os=android&dev=uid-1",
                shadowOf(activity).getNextStartedActivity().getDataString());
        String version = text(about, R.id.about_text_version);
        // Only the format is checked, so the test does not depend on the build's version number.
        assertTrue(version, version.matches("Verze \\d+(\\.\\d+)*"));
    }

    @Test
    public void drawerHelpLinkAndBrewerySuggestionMail() throws Exception {
        launch();
        drawer(R.string.title_help);
        // These drawer entries start outside activities instead of switching fragments, so the
        // test reads the started intent.
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://www.facebook.com/brewery.app.help.example/", help.getDataString());
        drawer(R.string.title_mail);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("contact@brewery-app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Nový pivovar", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Posílám údaje o pivovaru: \n \nNázev / Ulice / Obec / GPS / Telefon / E-mail / Web / "
                + "Majitel / Sládek \n\nDěkuji\nUživatel aplikace", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void exitAfterExportShowsUidThenCountdownDialogThatCloses() throws Exception {
        launchAndSync(); // the first sync marks the visited breweries as exported
        activity.onBackPressed();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        // After an export, back first shows the import id notice; only its positive button leads
        // on to the exit dialog.
        assertEquals("Vaše ID pro import: uid-1", shadowOf(notice).getMessage().toString());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("Exit"));
        assertFalse(activity.isFinishing());
        // Advancing the looper clock by eleven seconds lets the exit dialog's countdown run out,
        // after which the activity is finishing.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitDialogDismissedThenRotatedKeepsTheAppRunning() throws Exception {
        launch();
        // Without a sync there is no export notice, so back goes straight to the exit dialog.
        activity.onBackPressed();
        Host.idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Exit")).dismiss();
        Host.idle();
        controller.recreate(); // an onDestroy that ends the process ends this test run too
        // Dismissing the dialog must leave the app running, so the recreated activity still shows
        // the map title.
        assertEquals("Mapa", String.valueOf(controller.get().getSupportActionBar().getTitle()));
    }

    @Test
    public void offlineStartOffersTryAgainAndSyncsOnceOnline() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // A null active network is what Network.isNetworkAvailable treats as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch();
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Nejste připojeni k internetu", shadowOf(offline).getMessage().toString());
        // The network is back before the try-again tap, so the retry queues the sync service that
        // runStartedServices then runs.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        offline.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // "Zkusit znovu"
        Host.idle();
        Host.runStartedServices();
        // The retried sync reports the same seven breweries as a normal first launch.
        assertEquals("Aktualizováno 7 pivovarů", toast());
    }
}
