package cpcz.pivovary.cz;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * State shared by the screens of one app process.
 */
public class AppController
{
    public static Context mContext;

    /** Unread comments and news for the menu badges; -1 once the latest screen was read. */
    public static int countNewsComment = 0;
    public static int countNewsMessage = 0;
    public static boolean isUnreadCountDownloaded = false;

    public static boolean isAlreadySynced = false;
    public static boolean isDatabaseRecreated = false;
    public static boolean isFilterChanged = false;
    public static int tryAgainSync = 0;

    /**
     * Keeps the activity in the orientation it has now, e.g. while a task runs.
     */
    public static void lockCurrentOrientation(Activity activity)
    {
        int orientation = activity.getResources().getConfiguration().orientation;
        activity.setRequestedOrientation(orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    public static void unlockForAllOrientations(Activity activity)
    {
        if(activity != null) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
