/*
 * A thin HTTP layer over Apache HttpClient, with a new DefaultHttpClient for each request and an
 * optional credentials provider. GETs go through fetchBody, which rejects any status outside
 * 200–299 and reads the body as UTF-8 text. getJsonArray and getJsonObject then parse that text.
 * POSTs send a form and return the body without checking the status. setWsGetLink and setWsSetLink
 * append the fixed query suffix that the service URLs need.
 */
package cpcz.pivovary.cz.ws;

import android.content.Context;
import android.preference.PreferenceManager;

import cpcz.pivovary.cz.BuildConfig;
import cpcz.pivovary.cz.utils.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestClient {

    private static final String TAG = "RestClient";

    private static String readBody(HttpResponse response) throws IOException {
        InputStream is = response.getEntity().getContent();

        // Reads line by line and appends "\n" after each line, so line endings become "\n" and a
        // body without a final newline gains one.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
        StringBuilder body = new StringBuilder();
        String line;

        while ((line = reader.readLine()) != null) {
            body.append(line).append("\n");
        }
        is.close();

        return body.toString();
    }

    private static String fetchBody(String url, CredentialsProvider credentialsProvider) throws IOException {
        DefaultHttpClient httpClient = new DefaultHttpClient();

        if (credentialsProvider != null) {
            httpClient.setCredentialsProvider(credentialsProvider);
        }

        HttpGet get = new HttpGet(url);
        HttpResponse response = httpClient.execute(get);
        int code = response.getStatusLine().getStatusCode();
        // 1xx and 3xx codes are rejected along with errors. A 404 throws HttpResponseException
        // with code 404 and the server's reason phrase.
        if ((code < 200) || (code >= 300)) {
            throw new HttpResponseException(code, response.getStatusLine().getReasonPhrase());
        }

        return readBody(response);
    }

    public static CredentialsProvider getBasicCredentialsProvider(String username, String password) {
        BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();
        // ANY_HOST with port -1 matches any host and port, so these credentials answer any
        // server's auth challenge.
        AuthScope authScope = new AuthScope(AuthScope.ANY_HOST, -1);
        UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(username, password);
        credentialsProvider.setCredentials(authScope, credentials);
        return credentialsProvider;
    }

    public static JSONArray getJsonArray(String url, CredentialsProvider credentialsProvider) throws JSONException,
            IOException {
        // Unlike getJsonObject, a parse failure here reaches the caller as JSONException.
        return new JSONArray(fetchBody(url, credentialsProvider));
    }

    public static JSONObject getJsonObject(String url) throws JSONException, IOException {
        return getJsonObject(url, null);
    }

    public static String postData(String url, List<NameValuePair> postParam, CredentialsProvider credentialsProvider)
            throws IOException {

        // The pairs are URL-encoded as a UTF-8 form body.
        return postData(url, new UrlEncodedFormEntity(postParam, "UTF-8"), credentialsProvider);
    }

    public static String setWsGetLink(String wsUrl) {
        // The suffix starts with '&', so it joins onto a query string already present in wsUrl.
        return (wsUrl + "&state=cz&os=android" + "&ver=29");
    }

    public static String setWsSetLink(String wsUrl, Context context) {
        // When no "cpcz.mobile_uid" is stored, the request carries dev=NONE.
        return (wsUrl + "&state=cz&os=android" + "&type=" + Utility.getDeviceName() + "&ver=29" + "&dev="
                + PreferenceManager.getDefaultSharedPreferences(context).getString("cpcz.mobile_uid", "NONE")
                + "&wk=" + BuildConfig.WS_KEY);
    }

    public static JSONObject getJsonObject(String url, CredentialsProvider credentialsProvider)
            throws JSONException, IOException {

        JSONObject jsonObject;
        // Only a JSON parse failure turns into null. HTTP status errors and I/O failures from
        // fetchBody still throw.
        try {
            jsonObject = new JSONObject(fetchBody(url, credentialsProvider));

        } catch (JSONException ex) {
            jsonObject = null;
        }

        return jsonObject;
    }

    public static String postData(String url, HttpEntity postParam, CredentialsProvider credentialsProvider)
            throws IOException {

        DefaultHttpClient client = new DefaultHttpClient();

        if (credentialsProvider != null) {
            client.setCredentialsProvider(credentialsProvider);
        }

        HttpPost post = new HttpPost(url);
        post.setEntity(postParam);

        HttpResponse response = client.execute(post);

        // Without a status check, an error response's body is returned like a success.
        return EntityUtils.toString(response.getEntity());
    }
}
