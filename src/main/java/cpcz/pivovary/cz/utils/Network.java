/*
 * Checks for a connected active network; the second variant also shows the given string resource
 * as a long toast when there is none.
 */
package cpcz.pivovary.cz.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class Network
{
    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as having no active network, so the result is
        // false instead of a crash.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Offline, the message (a string resource id) is shown as a toast.
     */
    public static boolean isNetworkAvailable(Context context, int messageId)
    {
        boolean available = isNetworkAvailable(context);
        if(!available) Toast.makeText(context, context.getString(messageId), Toast.LENGTH_LONG).show();
        return available;
    }
}
