package cpcz.pivovary.cz;

/**
 * Values shared by the whole app: web-service links, sync markers, result codes and page sizes.
 */
public class Constants
{
    /** Credentials are sent only in test builds (see BreweryRestClient.getTestCredentials). */
    public static final boolean TEST = false;
    public static final String TEST_USER = "test";
    public static final String TEST_PASS = "test";

    /**
     * Base address of the brewery web service. The setting "cpcz.ws_url" moves it; by default it
     * is this machine.
     */
    public static final String WS_URL = System.getProperty("cpcz.ws_url", "http://127.0.0.1:8089/ws");

    // Each link that RestClient.setWsGetLink / setWsSetLink extends already holds a query string.
    public static final String WS_URL_BREWERIES = WS_URL + "?action=breweries&since=%d";
    public static final String WS_URL_BEERS = WS_URL + "?action=beers&pin=%s&offset=%d&limit=%d";
    public static final String WS_URL_BEER = WS_URL + "?action=beer&pin=%s&idd=%d";
    public static final String WS_URL_RATING = WS_URL + "?action=rating&pin=%s&tap=%d";
    public static final String WS_URL_COMMENTS = WS_URL + "?action=comments&pin=%s&offset=%d&limit=%d";
    public static final String WS_URL_MESSAGES = WS_URL + "?action=messages&pin=%s&offset=%d&limit=%d";
    public static final String WS_URL_PHOTOS = WS_URL + "?action=photos&pin=%s";
    public static final String WS_URL_UNREAD = WS_URL + "?action=unread&comment=%d&news=%d";
    public static final String WS_URL_TOAST = WS_URL + "?action=toast";
    public static final String WS_URL_RATED = WS_URL + "?action=rated&rating=%s";
    public static final String WS_URL_VISITED = WS_URL + "?action=visited";
    public static final String WS_URL_EXPORT_VISITED = WS_URL + "?action=export";
    public static final String WS_URL_READMSG = WS_URL + "?action=readmsg";
    public static final String WS_URL_REPORT = WS_URL + "?action=report";

    public static final String LINK_WEB = "https://www.brewery-app.example/";
    public static final String LINK_BREWERY = "https://www.brewery-app.example/pivovar/%s";
    public static final String LINK_STAT = "https://www.brewery-app.example/stat.php?os=%s&dev=%s";

    /** "cpcz.sync_last" before any sync: MainActivity shows the first-sync notice. */
    public static final long DEF_SYNC_FIRST = -1L;
    /** Sync from the beginning: every brewery is downloaded (first run, after an import). */
    public static final long DEF_SYNC_NEXT = 0L;
    /** Raw start: no request is made. */
    public static final long DEF_SYNC_RAW = -2L;
    /** After an upgrade from an old schema: every brewery again, rows matched by pin. */
    public static final long DEF_SYNC_UPDATE = 1L;

    public static final int TRY_AGAIN_SYNC = 2;
    public static final int DEF_CLEAR_CACHE = 20;
    public static final int DEF_EXIT_COUNT = 5;

    public static final int VISITED_CHANGED_CODE = 10;
    public static final int RESULT_RATING_BREWERY_OK = 11;
    public static final int RESULT_RATING_BEER_OK = 12;
    public static final int RESULT_RATING_CANCELED = 13;
    public static final int RESULT_REPORT_OK = 14;
    public static final int RESULT_REPORT_CANCELED = 15;

    public static final int DEF_BEER_READ_PID = 50;
    public static final int DEF_BEER_READ_FIRST = 20;
    public static final int DEF_BEER_READ_NEXT = 20;
    public static final int DEF_COMMENT_READ_PID = 5;
    public static final int DEF_COMMENT_READ_FIRST = 20;
    public static final int DEF_COMMENT_READ_NEXT = 20;
    public static final int DEF_MESSAGE_READ_PID = 5;
    public static final int DEF_MESSAGE_READ_FIRST = 20;
    public static final int DEF_MESSAGE_READ_NEXT = 20;

    public static final int DEF_BEER_TYPE_PID = 1;
    public static final int DEF_COMMENT_TYPE_PID = 1;
    public static final int DEF_COMMENT_TYPE_LAST = 2;
    public static final int DEF_MESSAGE_TYPE_PID = 1;
    public static final int DEF_MESSAGE_TYPE_LAST = 2;

    public static final float DEF_MAP_LATITUDE = 49.8f;
    public static final float DEF_MAP_LONGITUDE = 15.5f;
    public static final float DEF_MAP_ZOOM = 7.0f;
}
