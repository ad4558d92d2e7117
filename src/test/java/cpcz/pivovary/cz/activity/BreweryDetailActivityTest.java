/*
 * Drives BreweryDetailActivity and the rating form under Robolectric against the local web
 * service, after a sync in setUp has filled the database. Static helpers open the detail by pin
 * and wait for its background loads. They also read texts, visibilities and list rows, and fetch
 * stored breweries through BreweryDataSource. Being static and package-private, the helpers are
 * usable from other tests in the package. The tests cover a brewery the web service knows and one
 * it does not, the intents the buttons start, the visited flag, rating a beer, the photo gallery
 * and offline notices with their retry.
 */
package cpcz.pivovary.cz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import cpcz.pivovary.cz.AppTestRunner;
import cpcz.pivovary.cz.Constants;
import cpcz.pivovary.cz.Host;
import cpcz.pivovary.cz.MainActivity;
import cpcz.pivovary.cz.R;
import cpcz.pivovary.cz.data.Brewery;
import cpcz.pivovary.cz.data.BreweryDataSource;
import cpcz.pivovary.cz.data.RatingInfo;
import cpcz.pivovary.cz.task.SyncBreweryTask;
import cpcz.pivovary.cz.ws.BreweryRestClient;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class BreweryDetailActivityTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        // Runs SyncBreweryTask directly rather than through a launched MainActivity, so each test
        // starts with synced breweries and no main screen.
        sync();
    }

    static void sync() {
        // handleIntent runs onHandleIntent on the calling thread, so the sync has finished when
        // this returns; the service is not destroyed afterwards.
        Robolectric.buildIntentService(SyncBreweryTask.class, new Intent()).create().handleIntent();
    }

    static BreweryDetailActivity open(String pin) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BreweryDetailActivity.class);
        // The brewery is chosen by the pin extra, the same key MainActivity's list puts in its
        // detail intent.
        return Robolectric.buildActivity(BreweryDetailActivity.class, intent.putExtra("cpcz.brewery_pin", pin)).setup().get();
    }

    /** Opens the detail and waits for SetRatingViewTask, which shows the photo count or hides its box. */
    static BreweryDetailActivity openLoaded(String pin) throws Exception {
        BreweryDetailActivity detail = open(pin);
        // The wait ends when the photo text differs from zero photos or the box is gone, meaning
        // the rating info request returned either way; the ten-second limit is not checked.
        Host.idleUntil(() -> !text(detail, R.id.item_text_photo).equals(photos(0)) || shown(detail, R.id.item_layout_photo) == View.GONE);
        return detail;
    }

    static String photos(int count) {
        // The expected photo text is built from the plurals resource, so it follows the resources
        // rather than a fixed string.
        return RuntimeEnvironment.getApplication().getResources().getQuantityString(R.plurals.photos_in_gallery, count, count);
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static Intent clickStarts(Activity a, int id) {
        click(a, id);
        return shadowOf(a).getNextStartedActivity();
    }

    static ListFragment list(FragmentActivity activity, String tag) {
        return (ListFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static int count(ListFragment list) {
        // Returns -1 while no adapter is set, which never equals an expected count, so polls keep
        // waiting.
        return list.getListAdapter() == null ? -1 : list.getListAdapter().getCount();
    }

    /** A row as the list binds it while scrolling (the adapters give no items) */
    static View row(ListFragment list, int position) {
        ListView lv = list.getListView();
        return lv.getAdapter().getView(position, null, lv);
    }

    static Brewery stored(String pin) {
        // Opens and closes its own data source around the single lookup.
        BreweryDataSource db = new BreweryDataSource(RuntimeEnvironment.getApplication());
        db.open();
        Brewery brewery = db.getBreweryByPin(pin);
        db.close();
        return brewery;
    }

    /** A field of the stand-in's state: it keeps posted reports and read marks, with no request to read them. */
    static Object ws(Object on, String name) {
        try {
            // A Class argument selects a static field, and any other object one of its instance
            // fields; private fields are made accessible first.
            Field field = (on instanceof Class ? (Class<?>) on : on.getClass()).getDeclaredField(name);
            field.setAccessible(true);
            return field.get(on instanceof Class ? null : on);
        } catch (ReflectiveOperationException e) {
            // Turns a missing or inaccessible field into a test failure instead of a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void showsTheBreweryWithItsWsRatingInfoRatingsAndNews() throws Exception {
        // openLoaded waits for the web service's rating info, so the rating, counts and photo
        // count come from it and not only from the stored row.
        BreweryDetailActivity detail = openLoaded("hruskovice");

        assertEquals("Pivovar Hruškovice", text(detail, R.id.text_name));
        assertEquals("Po–Pá 9–17, střední průmyslový pivovar", text(detail, R.id.text_type));
        assertEquals("4.0", text(detail, R.id.text_rating));
        assertEquals(detail.getString(R.string.ratings_count, 3), text(detail, R.id.text_ratings));
        assertTrue(detail.findViewById(R.id.item_layout_vote).isClickable());
        // 41 in the data file, one from the importing device
        assertEquals(detail.getString(R.string.visited, 42), text(detail, R.id.checkbox_visited));
        assertEquals("+420 500 100 101\n+420 500 100 102", text(detail, R.id.text_phone));
        assertEquals(photos(2), text(detail, R.id.item_text_photo));
        // Rows for data the web service holds are shown, unlike those for the unknown brewery in
        // the next test.
        for (int id : new int[] { R.id.row_owner, R.id.row_brewer, R.id.row_web, R.id.row_email, R.id.spinner_panorama }) {
            assertEquals(View.VISIBLE, shown(detail, id));
        }

        // its ratings and news
        ListFragment comments = list(detail, "commentsFragment");
        ListFragment news = list(detail, "messageFragment");
        // Comments and news load separately after the detail opens, so the wait covers both lists.
        Host.idleUntil(() -> count(comments) == 5 && count(news) == 2);
        // The comment list holds DEF_COMMENT_READ_PID rows, the page size for this list.
        assertEquals(Constants.DEF_COMMENT_READ_PID, count(comments));
        assertEquals("Karel", text(row(comments, 0), R.id.text_name));
        assertTrue(text(row(comments, 0), R.id.text_rating).startsWith("Od ledna mají"));
        assertEquals("Věra", text(row(comments, 1), R.id.text_name));
        assertEquals(2, count(news));
        assertTrue(text(row(news, 0), R.id.text_rating).startsWith("Pivovarské slavnosti"));
        assertTrue(text(row(news, 1), R.id.text_rating).startsWith("Nová Hruškovice IPA"));
    }

    @Test
    public void breweryTheWsDoesNotKnowKeepsItsStoredRatingAndHidesEmptyRows() throws Exception {
        Brewery local = stored("rerichov");
        // A synced brewery under a new pid and pin, so the web service has no data for it.
        local.setPid(900);
        local.setPin("jen-lokalne");
        // An unknown type code; the detail is expected to show the generic type text instead.
        local.setType("XY");
        BreweryDataSource db = new BreweryDataSource(app);
        db.open();
        // Stored the way a sync from the beginning stores breweries.
        db.updateBreweriesData(Arrays.asList(local), Constants.DEF_SYNC_NEXT);
        // Gives the local row its own rating, 2.5 from 6 ratings, which the detail must show when
        // the web service knows nothing of the pin.
        db.updateRating("jen-lokalne", 2.5f, 6, 3);
        db.close();

        BreweryDetailActivity detail = openLoaded("jen-lokalne");
        for (int id : new int[] { R.id.item_layout_photo, R.id.row_brewer, R.id.row_phone, R.id.row_web, R.id.spinner_panorama }) {
            assertEquals(View.GONE, shown(detail, id));
        }
        assertEquals("pivovar", text(detail, R.id.text_type));
        assertEquals("2.5", text(detail, R.id.text_rating));
        assertEquals(detail.getString(R.string.ratings_count, 6), text(detail, R.id.text_ratings));
        // Voting is not offered for a brewery the web service does not know.
        assertFalse(detail.findViewById(R.id.item_layout_vote).isClickable());
    }

    @Test
    public void buttonsAndShareStartTheirIntents() throws Exception {
        // Registers a maps activity that handles google.streetview links, so the panorama intent
        // has a target.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "Maps");
        IntentFilter streetView = new IntentFilter(Intent.ACTION_VIEW);
        streetView.addCategory(Intent.CATEGORY_DEFAULT);
        streetView.addDataScheme("google.streetview");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, streetView);
        BreweryDetailActivity detail = openLoaded("hruskovice");

        Intent call = clickStarts(detail, R.id.spinner_phone);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+420 500 100 101", call.getDataString());
        // Navigation formats the coordinates with six decimals, while the panorama link below uses
        // them as stored.
        assertEquals("google.navigation:q=49.221300,16.587400", clickStarts(detail, R.id.spinner_street).getDataString());
        Intent panorama = clickStarts(detail, R.id.spinner_panorama);
        assertEquals("google.streetview:cbll=49.2213,16.5874,0,0,0", panorama.getDataString());
        assertEquals(maps.getPackageName(), panorama.getPackage());
        Intent map = clickStarts(detail, R.id.spinner_map);
        // The map button returns to MainActivity with the brewery's coordinates as extras.
        assertEquals(MainActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(49.2213, map.getDoubleExtra("cpcz.map_latitude", 0), 1e-6);

        // the web row has no id: it follows the beers fragment
        View beers = detail.findViewById(R.id.fragment_beers);
        ViewGroup parent = (ViewGroup) beers.getParent();
        // The web row is found by its position after the beers fragment, so moving either view in
        // the layout breaks this lookup.
        parent.getChildAt(parent.indexOfChild(beers) + 1).performClick();
        String link = String.format(Constants.LINK_BREWERY, "hruskovice");
        assertEquals(link, shadowOf(detail).getNextStartedActivity().getDataString());
        assertTrue(shadowOf(detail).clickMenuItem(R.id.menu_share));
        // The share menu wraps its send intent in a chooser, and the test unwraps it from
        // EXTRA_INTENT.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(link, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void visitedCheckboxPostsTheVisitAndStoresTheFlag() throws Exception {
        BreweryDetailActivity detail = openLoaded("hruskovice");
        // The visit count and the stored flag change at once on click, before the post to the web
        // service finishes.
        click(detail, R.id.checkbox_visited);
        assertEquals(detail.getString(R.string.visited, 43), text(detail, R.id.checkbox_visited));
        assertTrue(stored("hruskovice").isVisited());
        // mVisitedTask is read from the activity so the test can wait for that one task.
        AsyncTask<?, ?, ?> post = detail.mVisitedTask;
        Host.idleUntil(() -> post.getStatus() == AsyncTask.Status.FINISHED);

        // Reads the web service back through the app's own client to show the visit reached it.
        RatingInfo atWs = BreweryRestClient.getRatingInfo("hruskovice", true, app);
        assertEquals(43, atWs.getVisits());
        assertTrue(atWs.isVisited());
    }

    /** Fills a form, submits it and returns the message of the dialog it shows, or null. */
    static String submit(Activity form, String user, String email, String comment) {
        ((TextView) form.findViewById(R.id.edit_user)).setText(user);
        ((TextView) form.findViewById(R.id.edit_email)).setText(email);
        ((TextView) form.findViewById(R.id.edit_comment)).setText(comment);
        // Cleared first so a dialog left from an earlier submit is not taken for this one; null
        // then means the form showed none.
        ShadowAlertDialog.reset();
        click(form, R.id.button_submit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    static AddRatingActivity rating(Intent intent, int stars) {
        AddRatingActivity form = Robolectric.buildActivity(AddRatingActivity.class, intent).setup().get();
        ((RatingBar) form.findViewById(R.id.ratingbar)).setRating(stars);
        return form;
    }

    @Test
    public void beerRatedFromTheListReloadsItsRowFromTheWs() throws Exception {
        BreweryDetailActivity detail = openLoaded("hruskovice");
        ListFragment beers = detail.mBeerListActivity;
        // Waits for this brewery's four beers to load into the beer list.
        Host.idleUntil(() -> count(beers) == 4);
        assertEquals(4, count(beers));
        View ipa = row(beers, 3);
        assertEquals("Hruškovice IPA", text(ipa, R.id.text_beer_name));
        assertEquals("3.0", text(ipa, R.id.text_beer_rating));
        // The row keeps the beer's web-service id in a tag; the rating intent passes it on as a
        // string.
        assertEquals(1004, ipa.getTag(R.id.tag_detail_idd));

        // Tapping the beer starts the rating form for a result, with the type tasted and the beer
        // id.
        beers.getListView().performItemClick(ipa, 3, 3);
        IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals("tasted", started.intent.getStringExtra("cpcz.rating_type"));
        assertEquals("1004", started.intent.getStringExtra("cpcz.beer_idd"));
        AddRatingActivity form = rating(started.intent, 5);
        submit(form, "Jana", "jana.nova@example.cz", "Výborná IPA, hořkost tak akorát.");
        // The form finishes after submitting; the test waits for that before reading the result
        // code.
        Host.idleUntil(form::isFinishing);
        assertEquals(Constants.RESULT_RATING_BEER_OK, shadowOf(form).getResultCode());
        // Robolectric does not hand the form's result to the detail, so it is delivered by hand
        // with the same request intent.
        shadowOf(detail).receiveResult(started.intent, Constants.RESULT_RATING_BEER_OK, null);
        // The detail then reloads that beer from the web service, and its shown rating changes
        // from 3.0 to 4.0.
        Host.idleUntil(() -> text(ipa, R.id.text_beer_rating).equals("4.0"));
        assertEquals("4.0", text(ipa, R.id.text_beer_rating));
        assertEquals(detail.getString(R.string.rating_added), ShadowToast.getTextOfLatestToast());
        // the list recycles the row for the first beer, which nobody has rated
        beers.getListView().getAdapter().getView(0, ipa, beers.getListView());
        // Rebinding the same view for an unrated beer must hide the rating text instead of keeping
        // 4.0 from the previous beer.
        assertEquals(View.GONE, ipa.findViewById(R.id.text_beer_rating).getVisibility());
    }

    @Test
    public void photoGalleryShowsTheWsPhotosOrSaysThereAreNone() throws Exception {
        BreweryDetailActivity detail = openLoaded("hruskovice");
        // A click first shows a loading toast; the gallery fragment appears once the photo list
        // arrives.
        click(detail, R.id.item_layout_photo);
        assertEquals(detail.getString(R.string.run_loading_photos), ShadowToast.getTextOfLatestToast());
        Host.idleUntil(() -> detail.getSupportFragmentManager().findFragmentByTag("slideshow") != null);
        // One more idle lets the fragment's views and pager settle after it was added.
        Host.idle();
        View gallery = detail.getSupportFragmentManager().findFragmentByTag("slideshow").getView();
        ViewPager pager = gallery.findViewById(R.id.photo_viewpager);
        assertEquals("1 / 2", text(gallery, R.id.photo_count));
        String first = text(gallery, R.id.photo_title);
        // The order of the two photos is not fixed, so the date is checked against whichever title
        // comes first.
        assertEquals(first.equals("Varna v Hruškovicích") ? "2024-05-01 12:00:00" : "2024-05-02 15:30:00",
                text(gallery, R.id.photo_date));
        pager.setCurrentItem(1, false);
        Host.idle();
        assertEquals("2 / 2", text(gallery, R.id.photo_count));
        // Compared as a set for the same reason: both titles must appear across the two pages.
        assertEquals(new HashSet<>(Arrays.asList("Varna v Hruškovicích", "Pivnice na náměstí")),
                new HashSet<>(Arrays.asList(first, text(gallery, R.id.photo_title))));
        View loading = pager.getChildAt(0).findViewById(R.id.photo_progress);
        // The first page's progress view hides once its image has loaded.
        Host.idleUntil(() -> loading.getVisibility() == View.GONE);
        assertEquals(View.GONE, loading.getVisibility());

        // A brewery with no photos gets a toast instead of the gallery.
        BreweryDetailActivity none = open("vandrak");
        click(none, R.id.item_layout_photo);
        String noPhotos = none.getString(R.string.no_photos);
        Host.idleUntil(() -> noPhotos.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(noPhotos, ShadowToast.getTextOfLatestToast());
        assertNull(none.getSupportFragmentManager().findFragmentByTag("slideshow"));
    }

    @Test
    public void offlineDetailShowsConnectNoticesAndReloadsListsOnRetry() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the detail still shows the stored rating but disables the
        // visited box and shows connect notices.
        shadowOf(cm).setActiveNetworkInfo(null);
        BreweryDetailActivity detail = open("hruskovice");
        Host.idle();

        assertEquals("4.0", text(detail, R.id.text_rating));
        assertFalse(detail.findViewById(R.id.checkbox_visited).isEnabled());
        assertEquals(View.VISIBLE, shown(detail, R.id.text_connect));
        ListFragment comments = list(detail, "commentsFragment");
        ListFragment news = list(detail, "messageFragment");
        // Each list shows its own connect layout instead of an empty list.
        for (ListFragment lf : Arrays.asList(comments, news)) {
            assertEquals(View.VISIBLE, lf.getView().findViewById(R.id.connect_layout).getVisibility());
        }
        click(detail, R.id.item_layout_vote);
        assertEquals(detail.getString(R.string.internet_no_connect), ShadowToast.getTextOfLatestToast());
        // Voting offline shows the no-connection toast and starts no rating form.
        assertNull(shadowOf(detail).getNextStartedActivityForResult());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Tapping the connect notice once online again reloads both lists.
        click(detail, R.id.text_connect);
        Host.idleUntil(() -> count(comments) == 5 && count(news) == 2);
        assertEquals(5, count(comments));
        assertEquals(2, count(news));
    }
}
