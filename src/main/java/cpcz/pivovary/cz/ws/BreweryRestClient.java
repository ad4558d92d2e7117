/*
 * Static calls to the brewery web service: most read methods fill a Constants URL template, add
 * the query suffix from RestClient.setWsSetLink or setWsGetLink, fetch JSON through RestClient and
 * copy its fields into data objects. The post methods build form fields, post them and return the
 * raw response body. getTestCredentials adds basic-auth credentials to every request only when
 * Constants.TEST is set. A NumberFormatException stops filling the current object, or in some
 * methods the whole list. getBreweriesUpdatedSince also records the newest brewery "updated" stamp
 * in shared preferences under "cpcz.last_update_db".
 */
package cpcz.pivovary.cz.ws;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cpcz.pivovary.cz.Constants;
import cpcz.pivovary.cz.data.Beer;
import cpcz.pivovary.cz.data.Brewery;
import cpcz.pivovary.cz.data.Comment;
import cpcz.pivovary.cz.data.Image;
import cpcz.pivovary.cz.data.Message;
import cpcz.pivovary.cz.data.RatingInfo;
import cpcz.pivovary.cz.data.ToastInfo;
import cpcz.pivovary.cz.data.UnreadInfo;
import cpcz.pivovary.cz.utils.DateTime;
import cpcz.pivovary.cz.utils.Utility;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BreweryRestClient extends RestClient {

    public static final String TAG = "BreweryRestClient";

    /**
     * Outside test builds this gives null, and RestClient then leaves the HTTP client without a
     * credentials provider.
     */
    private static CredentialsProvider getTestCredentials() {

        if (Constants.TEST) {

            return RestClient.getBasicCredentialsProvider(Constants.TEST_USER,
                    Constants.TEST_PASS);
        } else {

            return null;
        }
    }

    public static Beer getBeerInfo(String pin, int idd, Context context) throws JSONException, IOException {

        // Locale.US fixes how numbers are written into the template whatever the device locale is.
        // setWsSetLink adds the device, the stored uid and the key to the query.
        String urlSync = setWsSetLink(String.format(Locale.US, Constants.WS_URL_BEER, pin, idd), context);

        JSONObject json;
        json = getJsonObject(urlSync, getTestCredentials());
        // A body that is not a JSON object gives no beer, as getNewInfo gives no toast.
        if (json == null) {
            return null;
        }

        Beer beer = new Beer(pin, idd);

        // The fields are filled in order, so a non-numeric "ratings" leaves ratings and rated
        // unset while rating is already set. The beer is still returned. A missing key throws
        // JSONException to the caller.
        try {
            beer.setRating(Float.parseFloat(json.getString("rating")));
            beer.setRatings(Integer.parseInt(json.getString("ratings")));
            beer.setRated(Integer.parseInt(json.getString("rated")));
        } catch (NumberFormatException e) {
        }

        return beer;
    }

    public static List<Brewery> getBreweriesUpdatedSince(long updatedSince, String serverImport, Context context)
            throws JSONException, IOException {

        List<Brewery> breweries = new ArrayList<Brewery>();

        // With a null serverImport or "NONE", no import parameter is sent. Any other value v is
        // added as "&import=v".
        String importParam = "";

        if (serverImport != null) {
            if (!serverImport.equals("NONE")) {
                importParam = String.format("&import=%s", serverImport);
            }
        }

        // importParam is joined onto the template before the common suffix, so it stays part of
        // the template's own query.
        String urlSync = setWsSetLink(String.format(Locale.US, Constants.WS_URL_BREWERIES, updatedSince) + importParam,
                context);
        JSONArray jArray;

        // When updatedSince equals Constants.DEF_SYNC_RAW, no request is made and an empty list is
        // returned, although the URL is still built.
        if (updatedSince == Constants.DEF_SYNC_RAW) {
            jArray = null;
        } else {
            jArray = getJsonArray(urlSync, getTestCredentials());
        }

        if (jArray != null) {

            for (int i = 0; i < jArray.length(); i++) {
                Brewery brewery = new Brewery();

                JSONObject json = jArray.getJSONObject(i);

                // A NumberFormatException stops filling this brewery at the failing field: a bad
                // "pid" leaves every later field unset. The brewery is still added to the list.
                try {
                    brewery.setPid(Integer.parseInt(json.getString("pid")));
                    brewery.setPin(json.getString("pin"));
                    brewery.setName(json.getString("name"));
                    brewery.setNameFn(json.getString("namefn"));
                    brewery.setCompany(json.getString("firm"));
                    brewery.setType(json.getString("type"));
                    brewery.setOpen(json.getString("open"));
                    brewery.setAddress(json.getString("address"));
                    brewery.setAddressFn(json.getString("addressfn"));
                    brewery.setRegion(json.getString("region"));
                    brewery.setState(json.getString("state"));
                    // A null "lat" or "lng" is stored as 0 instead of being parsed.
                    brewery.setLatitude(json.isNull("lat") ? 0 : Double.parseDouble(json.getString("lat")));
                    brewery.setLongitude(json.isNull("lng") ? 0 : Double.parseDouble(json.getString("lng")));
                    brewery.setStreet(json.getString("street"));
                    brewery.setPhone(json.getString("telf"));
                    brewery.setEmail(json.getString("email"));
                    brewery.setWww(json.getString("www"));
                    brewery.setFb(json.getString("fb"));
                    brewery.setOwner(json.getString("owner"));
                    brewery.setBrewer(json.getString("brewer"));
                    brewery.setBeers(json.getString("beers"));
                    brewery.setProduct(json.getString("product"));
                    brewery.setRating(Float.parseFloat(String.valueOf(json.getString("rating"))));
                    brewery.setRatings(Integer.parseInt(json.getString("ratings")));
                    brewery.setVisits(Integer.parseInt(json.getString("visits")));
                    brewery.setVisited(Utility.isIntToBool(Integer.parseInt(json.getString("visited"))));
                    brewery.setDeleted(Utility.isIntToBool(Integer.parseInt(json.getString("deleted"))));

                } catch (NumberFormatException e) {
                }
                // The timestamp is handled in its own try, so it is still recorded when a number
                // above failed to parse.
                try {
                    String breweryUpdated = json.getString("updated");

                    long breweryMsec = DateTime.dateFormatter.parse(breweryUpdated).getTime();

                    brewery.setUpdatedMilisec(breweryMsec);

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

                    // get last sync date
                    String storedUpdated = prefs.getString("cpcz.last_update_db", breweryUpdated);
                    long storedMsec = DateTime.dateFormatter.parse(storedUpdated).getTime();

                    // compare dates
                    if (breweryMsec >= storedMsec) {
                        prefs.edit().putString("cpcz.last_update_db", breweryUpdated).apply();
                    }

                } catch (ParseException e) {
                }

                breweries.add(brewery);
            }
        }

        return breweries;
    }

    /**
     * As in the brewery sync, a bad number leaves that beer's later fields unset, and the beer and
     * the entries after it are still returned.
     */
    public static List<Beer> getBreweryBeers(String pin, int offset, int limit, Context context)
            throws JSONException, IOException {

        List<Beer> beers = new ArrayList<Beer>();

        String urlSync = setWsSetLink(String.format(Locale.US, Constants.WS_URL_BEERS, pin, offset, limit), context);

        // getJsonArray throws JSONException when the body is not a JSON array. It does not return
        // null as getJsonObject does, so the loop needs no null check.
        JSONArray jArray = getJsonArray(urlSync, getTestCredentials());

        for (int i = 0; i < jArray.length(); i++) {
            JSONObject json = jArray.getJSONObject(i);
            Beer beer = new Beer();

            try {
                beer.setPin(json.getString("pin"));
                beer.setIdd(Integer.parseInt(json.getString("idd")));
                beer.setName(json.getString("name"));
                beer.setStyle1(json.getString("style1"));
                beer.setStyle2(json.getString("style2"));
                beer.setEpm(Float.parseFloat(json.getString("epm")));
                beer.setObj(Float.parseFloat(json.getString("obj")));
                beer.setIbu(json.getString("ibu"));
                beer.setEbc(json.getString("ebc"));
                beer.setDate(json.getString("date"));
                beer.setRating(Float.parseFloat(json.getString("rating")));
                beer.setRatings(Integer.parseInt(json.getString("ratings")));
                beer.setRated(Integer.parseInt(json.getString("rated")));
                beer.setYear(Utility.isIntToBool(Integer.parseInt(json.getString("year"))));
                beer.setNews(Utility.isIntToBool(Integer.parseInt(json.getString("news"))));
            } catch (NumberFormatException e) {
            }

            beers.add(beer);
        }
        return beers;
    }

    /**
     * Uses the bare WS_URL_TOAST with no query suffix. getLong and getString throw JSONException
     * if "pid" or "comment" is missing. A body that is not a JSON object gives null.
     */
    public static ToastInfo getNewInfo() throws JSONException, IOException {
        JSONObject json;
        ToastInfo toast;
        toast = null;

        json = getJsonObject(Constants.WS_URL_TOAST, getTestCredentials());

        if (json != null) {
            toast = new ToastInfo();

            toast.setId(json.getLong("pid"));

            toast.setNews(json.getString("comment"));
        }

        return toast;

    }

    public static ArrayList<Image> getPhotosBreweries(String pin, Context context) throws JSONException, IOException {

        ArrayList<Image> imageList = new ArrayList<Image>();

        // Only the shorter GET suffix is added here, so context is not needed to build the URL.
        JSONArray jArray = getJsonArray(setWsGetLink(String.format(Constants.WS_URL_PHOTOS, pin)),
                getTestCredentials());

        // Entries are read at randomIndex[i] - 1, so the photo order follows the array from
        // Utility.randomizeArray(1, length), whose values serve as 1-based positions.
        int[] randomIndex = Utility.randomizeArray(1, jArray.length());

        try {
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json = jArray.getJSONObject(randomIndex[i] - 1);
                Image image = new Image();

                image.setName(json.getString("fname"));
                image.setLarge(json.getString("ffile"));
                image.setTimestamp(json.getString("fdate"));

                imageList.add(image);
            }
        } catch (NumberFormatException e) {
        }

        return imageList;
    }

    public static RatingInfo getRatingInfo(String pin, boolean isTap, Context context) throws JSONException,
            IOException {
        RatingInfo rating;

        // isTap is sent as the integer that Utility.isBoolToInt gives for it.
        String urlSync = setWsSetLink(
                String.format(Locale.US, Constants.WS_URL_RATING, pin, Utility.isBoolToInt(isTap)), context);

        JSONObject json;
        json = getJsonObject(urlSync, getTestCredentials());
        // No JSON object, no rating info: the caller falls back to the stored values.
        if (json == null) {
            return null;
        }

        rating = new RatingInfo(pin);
        // As in getBeerInfo, a bad number leaves that field and the ones after it unset, and the
        // partly filled object is returned.
        try {
            rating.setRating(Float.parseFloat(json.getString("rating")));
            rating.setRatings(Integer.parseInt(json.getString("ratings")));
            rating.setRated(Integer.parseInt(json.getString("rated")));
            rating.setVisits(Integer.parseInt(json.getString("visits")));
            rating.setVisited(Utility.isIntToBool(Integer.parseInt(json.getString("visited"))));
            rating.setPhotos(Integer.parseInt(json.getString("photos")));
        } catch (NumberFormatException e) {
        }

        return rating;
    }

    public static List<Comment> getRatingsWithComments(String pin, int offset, int limit) throws JSONException,
            IOException {
        List<Comment> ratingsList = new ArrayList<Comment>();

        JSONArray jArray = getJsonArray(
                setWsGetLink(String.format(Locale.US, Constants.WS_URL_COMMENTS, pin, offset, limit)),
                getTestCredentials());
        // The catch is outside the loop, so a non-numeric "rating" ends the whole read. If it
        // comes in the third entry, only the first two are returned.
        try {
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json = jArray.getJSONObject(i);
                Comment comment = new Comment();

                comment.setPin(json.getString("pin"));
                comment.setName(json.getString("name"));
                comment.setUserName(json.getString("user"));
                comment.setComment(json.getString("comment"));
                comment.setRating(Integer.parseInt(json.getString("rating")));
                // Timestamp.valueOf takes the JDBC "yyyy-mm-dd hh:mm:ss" form and throws
                // IllegalArgumentException otherwise. That is not caught here.
                comment.setTimestamp(Timestamp.valueOf(json.getString("updated")));

                ratingsList.add(comment);
            }
        } catch (NumberFormatException e) {
        }

        return ratingsList;
    }

    public static List<Message> getRatingsWithMessages(String pin, int offset, int limit) throws JSONException,
            IOException {
        List<Message> ratingsList = new ArrayList<Message>();

        JSONArray jArray = getJsonArray(
                setWsGetLink(String.format(Locale.US, Constants.WS_URL_MESSAGES, pin, offset, limit)),
                getTestCredentials());

        // As with comments, the try wraps the whole loop, so an exception it catches drops that
        // entry and all later ones.
        try {
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json = jArray.getJSONObject(i);
                Message message = new Message();

                message.setIdd(json.getString("idd"));
                message.setPin(json.getString("pin"));
                message.setName(json.getString("name"));
                message.setUserName(json.getString("user"));
                message.setComment(json.getString("comment"));
                message.setWww(json.getString("www"));
                message.setTimestamp(Timestamp.valueOf(json.getString("updated")));

                ratingsList.add(message);
            }
        } catch (NumberFormatException e) {
        }
        return ratingsList;
    }

    public static UnreadInfo getUnreadCountSince(long commentLast, long messageLast) throws JSONException, IOException {

        JSONObject json = getJsonObject(
                setWsGetLink(String.format(Locale.US, Constants.WS_URL_UNREAD, commentLast, messageLast)),
                getTestCredentials());

        // A body that is not a JSON object or a bad number gives zero for both counts. A missing
        // key still throws JSONException.
        UnreadInfo unread = new UnreadInfo();
        try {
            unread.setRatingsCount(json == null ? 0 : Integer.parseInt(json.getString("comment")));
            unread.setNewsCount(json == null ? 0 : Integer.parseInt(json.getString("news")));

        } catch (NumberFormatException e) {
            unread.setRatingsCount(0);
            unread.setNewsCount(0);
        }

        return unread;
    }

    public static String postExportVisited(String jsonBrewVisited, Context context) throws Exception {

        List<NameValuePair> postParam = new ArrayList<NameValuePair>();

        // The whole visited export string goes out as the single form field "pid".
        postParam.add(new BasicNameValuePair("pid", String.valueOf(jsonBrewVisited)));

        return postData(setWsSetLink(Constants.WS_URL_EXPORT_VISITED, context), postParam,
                getTestCredentials());
    }

    /**
     * type goes into the URL, while pid and the rest are form fields. String.valueOf turns a null
     * argument into the text "null".
     */
    public static String postRatingWithComment(String type, String pid, int idd, float rating, String user,
            String email, String comment, Context context) throws Exception {

        List<NameValuePair> postParam = new ArrayList<NameValuePair>();

        postParam.add(new BasicNameValuePair("pid", String.valueOf(pid)));
        postParam.add(new BasicNameValuePair("idd", String.valueOf(idd)));
        postParam.add(new BasicNameValuePair("user", String.valueOf(user)));
        postParam.add(new BasicNameValuePair("email", String.valueOf(email)));
        postParam.add(new BasicNameValuePair("comment", String.valueOf(comment)));
        // The (int) cast drops the fraction, so a rating of 4.7 is sent as "4".
        postParam.add(new BasicNameValuePair("rating", String.valueOf((int) rating)));

        return postData(setWsSetLink(String.format(Constants.WS_URL_RATED, type), context), postParam,
                getTestCredentials());
    }

    public static String postReadMessage(String idd, Context context) throws Exception {

        List<NameValuePair> postParam = new ArrayList<NameValuePair>();

        postParam.add(new BasicNameValuePair("idd", String.valueOf(idd)));

        return postData(setWsSetLink(Constants.WS_URL_READMSG, context), postParam, getTestCredentials());
    }

    public static String postReportWithComment(String pin, String user, String email, String comment, Context context)
            throws Exception {

        List<NameValuePair> postParam = new ArrayList<NameValuePair>();

        postParam.add(new BasicNameValuePair("pid", String.valueOf(pin)));
        postParam.add(new BasicNameValuePair("user", String.valueOf(user)));
        postParam.add(new BasicNameValuePair("email", String.valueOf(email)));
        postParam.add(new BasicNameValuePair("comment", String.valueOf(comment)));

        return postData(setWsSetLink(Constants.WS_URL_REPORT, context), postParam, getTestCredentials());
    }

    public static String postVisited(String pid, boolean visit, Context context) throws Exception {

        List<NameValuePair> postParam = new ArrayList<NameValuePair>();

        postParam.add(new BasicNameValuePair("pid", String.valueOf(pid)));
        // visit sends 1 and no visit sends -1, not 0.
        postParam.add(new BasicNameValuePair("visited", String.valueOf((visit) ? 1 : -1)));
        return postData(setWsSetLink(Constants.WS_URL_VISITED, context), postParam, getTestCredentials());
    }

}
