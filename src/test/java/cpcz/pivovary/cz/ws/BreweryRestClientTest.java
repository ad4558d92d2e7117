/*
 * Checks how BreweryRestClient builds requests and parses answers. A local HttpServer listens on
 * the port of Constants.WS_URL, records the raw query of each request and replies with whatever
 * body the test has set. Host.stop() runs before the server binds that port. Each test sets body,
 * calls one client method and asserts on the parsed result and the recorded query, and tearDown
 * stops the server so the next setUp can bind again.
 */
package cpcz.pivovary.cz.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import cpcz.pivovary.cz.AppTestRunner;
import cpcz.pivovary.cz.Constants;
import cpcz.pivovary.cz.Host;
import cpcz.pivovary.cz.data.Beer;
import cpcz.pivovary.cz.data.Brewery;
import cpcz.pivovary.cz.data.Image;
import cpcz.pivovary.cz.data.UnreadInfo;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The app's parsing of web-service answers that the stand-in never gives: a server with one answer. */
@RunWith(AppTestRunner.class)
public class BreweryRestClientTest {
    private HttpServer server;
    private String body;
    private String query;
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.stop();
        app = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(Constants.WS_URL).getPort()), 0);
        server.createContext("/", exchange -> {
            // Keeps the raw, still-encoded query so tests can assert the exact parameters. body is
            // read only when a request arrives, so setting it between calls changes the next
            // answer.
            query = exchange.getRequestURI().getRawQuery();
            byte[] answer = body.getBytes(StandardCharsets.UTF_8);
            // The length must be the byte count of the UTF-8 body, not its character count, or
            // accented text would be cut short.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Stops with no delay so the port is free before the next test's setUp binds it.
        server.stop(0);
    }

    /**
     * Builds one brewery as JSON with numbers written as strings. lat is inserted unquoted and
     * reused for lng, so "null" gives a JSON null and "\"49.5\"" gives a string.
     */
    private static String brewery(String pin, String rating, String lat, String updated) {
        return "{\"pid\":\"1\",\"pin\":\"" + pin + "\",\"name\":\"N " + pin + "\",\"namefn\":\"n\",\"firm\":\"f\",\"type\":\"MR\","
                + "\"open\":\"\",\"address\":\"a\",\"addressfn\":\"a\",\"region\":\"r\",\"state\":\"cz\",\"lat\":" + lat
                + ",\"lng\":" + lat + ",\"street\":\"\",\"telf\":\"\",\"email\":\"\",\"www\":\"\",\"fb\":\"\",\"owner\":\"\","
                + "\"brewer\":\"\",\"beers\":\"\",\"product\":\"\",\"rating\":\"" + rating + "\",\"ratings\":\"3\","
                + "\"visits\":\"2\",\"visited\":\"1\",\"deleted\":\"0\",\"updated\":\"" + updated + "\"}";
    }

    @Test
    public void breweriesSurviveBadNumbersNullCoordinatesAndBadDates() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Seeds an earlier stored update time, so the test can check that it is replaced only by a
        // later one.
        prefs.edit().putString("cpcz.last_update_db", "2025-06-01 10:00:00").apply();
        body = "[" + brewery("good", "4.5", "null", "2025-07-01 08:00:00") + ","
                + brewery("bad", "x", "\"49.5\"", "2025-05-01 08:00:00") + ","
                + brewery("nodate", "1", "\"50.1\"", "yesterday") + "]";

        // The 42 reaches the server as the since parameter, which comes right after action in the
        // query.
        List<Brewery> breweries = BreweryRestClient.getBreweriesUpdatedSince(42, "NONE", app);

        assertTrue(query.startsWith("action=breweries&since=42&state=cz&os=android&type="));
        assertEquals(3, breweries.size());
        Brewery good = breweries.get(0);
        // A null latitude becomes 0.0.
        assertEquals(0.0, good.getLatitude(), 0.0);
        assertEquals(4.5f, good.getRating(), 0.0);
        assertTrue(good.isVisited());
        Brewery bad = breweries.get(1);
        assertEquals(49.5, bad.getLatitude(), 0.0);
        // For "bad", the unparsable rating stops the numbers read after it: ratings stays 0 and
        // visited false, though the JSON gives 3 and 1. Latitude and the update time are still
        // read.
        assertEquals(0, bad.getRatings());
        assertFalse(bad.isVisited());
        assertTrue(bad.getUpdatedMilisec() > 0);
        // "yesterday" can't be parsed, so that row's update time is 0, and the row is still kept.
        assertEquals(0, breweries.get(2).getUpdatedMilisec());
        // the stored time only moves forward
        assertEquals("2025-07-01 08:00:00", prefs.getString("cpcz.last_update_db", null));
    }

    @Test
    public void countsStopAtTheFirstBadNumber() throws Exception {
        // The ratings value "x" stops the counts: rating 4.5 is kept, but rated stays 0 although
        // it is given as 2.
        body = "{\"rating\":\"4.5\",\"ratings\":\"x\",\"rated\":\"2\"}";
        Beer beer = BreweryRestClient.getBeerInfo("pin", 3, app);
        assertEquals(4.5f, beer.getRating(), 0.0);
        assertEquals(0, beer.getRated());

        body = "{\"comment\":\"3\",\"news\":\"x\"}";
        UnreadInfo unread = BreweryRestClient.getUnreadCountSince(1, 2);
        // The query carries both arguments, as comment and then news, in this order.
        assertEquals("action=unread&comment=1&news=2&state=cz&os=android&ver=29", query);
        // With news "x", the ratings count is 0 even though comment is "3".
        assertEquals(0, unread.getRatingsCount());
        // A body that is not JSON gives a zero count from getUnreadCountSince but null from
        // getBeerInfo and getRatingInfo.
        body = "not json";
        assertEquals(0, BreweryRestClient.getUnreadCountSince(1, 2).getNewsCount());
        assertNull(BreweryRestClient.getBeerInfo("pin", 3, app));
        assertNull(BreweryRestClient.getRatingInfo("pin", false, app));
    }

    @Test
    public void beersAfterABadNumberStillCome() throws Exception {
        String beer = "{\"pin\":\"p\",\"idd\":\"%s\",\"name\":\"n\",\"style1\":\"\",\"style2\":\"\",\"epm\":\"%s\","
                + "\"obj\":\"5\",\"ibu\":\"\",\"ebc\":\"\",\"date\":\"\",\"rating\":\"0\",\"ratings\":\"0\","
                + "\"rated\":\"0\",\"year\":\"0\",\"news\":\"0\"}";
        // The first beer has an empty epm; the second, with epm "12", must still be parsed and
        // returned.
        body = "[" + String.format(beer, "1", "") + "," + String.format(beer, "2", "12") + "]";
        List<Beer> beers = BreweryRestClient.getBreweryBeers("p", 0, 20, app);
        assertEquals(2, beers.size());
        assertEquals(12f, beers.get(1).getEpm(), 0.0);
    }

    @Test
    public void photosComeInRandomOrderEachOnce() throws Exception {
        StringBuilder photos = new StringBuilder("[");
        // Six photos, p0 to p5; counting distinct names checks that each arrives once, whatever
        // the order.
        for (int i = 0; i < 6; i++) {
            photos.append(i == 0 ? "" : ",").append("{\"fname\":\"p").append(i)
                    .append("\",\"ffile\":\"f\",\"fdate\":\"2025-01-01 10:00:00\"}");
        }
        body = photos + "]";
        Set<String> names = new HashSet<>();
        for (Image image : BreweryRestClient.getPhotosBreweries("pin", app)) {
            names.add(image.getName());
        }
        assertEquals(6, names.size());
    }
}
