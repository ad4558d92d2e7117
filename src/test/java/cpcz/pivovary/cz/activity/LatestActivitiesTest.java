/*
 * Robolectric tests of the latest-comments and latest-news lists, each started with an explicit
 * intent as the drawer starts it. The tests wait with Host.idleUntil until rows load, then click
 * rows. Comment rows start the brewery detail; news rows fire a view intent for their link and
 * post a read mark. Opening either list stores a read time in seconds in default preferences and
 * sets its AppController counter to -1. Server-side state is read by reflection through the ws
 * helper.
 */
package cpcz.pivovary.cz.activity;

import static cpcz.pivovary.cz.activity.BreweryDetailActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.ListFragment;

import cpcz.pivovary.cz.AppController;
import cpcz.pivovary.cz.AppTestRunner;
import cpcz.pivovary.cz.Host;
import cpcz.pivovary.cz.R;
import cpcz.pivovary.cz.ws.BreweryRestClient;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class LatestActivitiesTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** Started as the drawer starts it. */
    private <T extends Activity> T start(Class<T> type) {
        // setup() brings the activity to resumed and visible, so its list fragment loads.
        return Robolectric.buildActivity(type, new Intent(app, type)).setup().get();
    }

    /** The news ids this device marked read at the stand-in */
    @SuppressWarnings("unchecked")
    private static Set<String> wsReadMarks() {
        Object marks = ws(ws(ws(Host.class, "server"), "data"), "readMarks");
        // getOrDefault yields an empty set until this device has any mark, so the poll below never
        // meets null.
        return ((Map<String, Set<String>>) marks).getOrDefault("NONE", Collections.emptySet());
    }

    private long readTime(String key) {
        // An absent key reads 0, which falls outside the checked time window and fails.
        return PreferenceManager.getDefaultSharedPreferences(app).getLong(key, 0);
    }

    @Test
    public void latestCommentsArePagedOpenTheirBreweryAndStoreTheReadTime() throws Exception {
        // others commented meanwhile: with the 13 of the data file, more than one page
        for (int i = 0; i < 9; i++) {
            // Nine extra comments on top of the 13 already there make 22. That is 20 on the first
            // page and 2 on the next.
            BreweryRestClient.postRatingWithComment("comment", "zlaty-cap", 0, 0, "Host " + i, "host@example.cz",
                    "Komentář číslo " + i + " k hospodě U čápa.", app);
        }
        // Seconds, to match the unit of the stored read time; the window runs from here to the
        // check.
        long before = System.currentTimeMillis() / 1000;
        CommentsLatestActivity activity = start(CommentsLatestActivity.class);
        ListFragment comments = list(activity, "commentsFragment");
        Host.idleUntil(() -> count(comments) == 20);
        assertEquals(20, count(comments));
        // Newest first: the last comment posted, "Host 8", is row 0.
        assertEquals("Host 8", text(row(comments, 0), R.id.text_name));

        // binding one of the last rows asks for the next page
        row(comments, 19);
        Host.idleUntil(() -> count(comments) == 22);
        assertEquals(22, count(comments));
        // Row 21 is the last and oldest of the 22.
        View oldest = row(comments, 21);
        assertEquals("Létající pivovar Vandrák", text(oldest, R.id.text_company));
        assertEquals("Ondřej", text(oldest, R.id.text_name));

        comments.getListView().performItemClick(oldest, 21, 21);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BreweryDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("vandrak", detail.getStringExtra("cpcz.brewery_pin"));
        long read = readTime("cpcz.last_comments_readtime");
        assertTrue(read >= before && read <= System.currentTimeMillis() / 1000);
        assertEquals(-1, AppController.countNewsComment);
    }

    @Test
    public void latestNewsOpenTheirLinkAndPostTheReadMarkOrToast() throws Exception {
        long before = System.currentTimeMillis() / 1000;
        MessagesLatestActivity activity = start(MessagesLatestActivity.class);
        ListFragment news = list(activity, "messageFragment");
        Host.idleUntil(() -> count(news) == 6);
        assertEquals(6, count(news));
        // Row 0 is the newest of the 6 news items.
        assertEquals("Redakce", text(row(news, 0), R.id.text_name));
        assertEquals("Pivní zpravodaj", text(row(news, 0), R.id.text_company));
        assertEquals("Pivovar Hruškovice", text(row(news, 5), R.id.text_company));

        // The link travels as a view tag; the click turns it into an ACTION_VIEW intent.
        assertEquals("https://chmelovastran.example/novinky", row(news, 1).getTag(R.id.tag_detail_www));
        news.getListView().performItemClick(row(news, 1), 1, 1);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://chmelovastran.example/novinky", open.getDataString());
        // The read mark is posted asynchronously. Exactly one mark, the one for the clicked row,
        // must arrive.
        Host.idleUntil(() -> !wsReadMarks().isEmpty());
        assertEquals(Collections.singleton("505"), wsReadMarks());

        // without an app for the link: a toast
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        news.getListView().performItemClick(row(news, 0), 0, 0);
        Host.idle();
        assertEquals(activity.getString(R.string.no_open_message), ShadowToast.getTextOfLatestToast());
        long read = readTime("cpcz.last_newspaper_readtime");
        assertTrue(read >= before && read <= System.currentTimeMillis() / 1000);
        // Opening the list resets the unread news counter to -1.
        assertEquals(-1, AppController.countNewsMessage);
    }
}
