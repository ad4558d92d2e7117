package cpcz.pivovary.cz.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Random;

public class Utility
{
    public static String getAndroidId(Context context)
    {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Manufacturer and model, encoded: the name goes into the web-service links as is.
     */
    public static String getDeviceName()
    {
        return Uri.encode(Build.MANUFACTURER + " " + Build.MODEL);
    }

    /**
     * 1 is true, like the "visited = 1" filters of the database.
     */
    public static boolean isIntToBool(int value)
    {
        return value == 1;
    }

    public static int isBoolToInt(boolean value)
    {
        return value ? 1 : 0;
    }

    /**
     * The numbers from, from + 1, ..., from + count - 1 in random order, each once.
     */
    public static int[] randomizeArray(int from, int count)
    {
        int[] array = new int[count];
        for(int i = 0; i < count; i++) array[i] = from + i;
        Random random = new Random();
        for(int i = count - 1; i > 0; i--)
        {
            int j = random.nextInt(i + 1);
            int swap = array[i];
            array[i] = array[j];
            array[j] = swap;
        }
        return array;
    }

    /**
     * Deletes the directory with everything in it.
     */
    public static boolean deleteDirectoryTree(File directory)
    {
        File[] files = directory.listFiles();
        if(files != null)
        {
            for(File file : files) deleteDirectoryTree(file);
        }
        return directory.delete();
    }

    /**
     * Gives a list inside a scroll view the height of all its rows, plus extraHeight pixels.
     */
    public static void setListViewHeightBasedOnChildren(Context context, ListView listView, int extraHeight)
    {
        ListAdapter adapter = listView.getAdapter();
        if(adapter == null) return;

        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int height = extraHeight;
        for(int i = 0; i < adapter.getCount(); i++)
        {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
