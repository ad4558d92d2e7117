/*
 * Recomputes the stored brewery distances from a given location in the background. While this runs
 * it shows a toast and locks the screen orientation. onPreExecute shows the toast and locks the
 * orientation. doInBackground opens the data source, updates the distances and always closes it.
 * onPostExecute cancels the toast, shows an error toast if an exception came back, and unlocks the
 * orientation.
 */
package cpcz.pivovary.cz.task;

import android.app.Activity;
import android.location.Location;
import android.os.AsyncTask;
import android.widget.Toast;

import cpcz.pivovary.cz.AppController;
import cpcz.pivovary.cz.R;
import cpcz.pivovary.cz.data.BreweryDataSource;

import java.lang.ref.WeakReference;

public class SetLocationTask extends AsyncTask<Void, Void, Exception>
{
    private Location location;
    private Toast toast;
    private WeakReference<Activity> activityRef;

    public SetLocationTask(Location location, Activity activity)
    {
        this.location = location;
        this.activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    protected Exception doInBackground(Void... params)
    {
        BreweryDataSource dataSource = null;
        try
        {
            dataSource = new BreweryDataSource(activityRef.get());
            dataSource.open();
            // Any exception here is returned instead of thrown, so onPostExecute can report it on
            // the UI thread.
            dataSource.updateDistance(location);
        }
        catch(Exception e)
        {
            return e;
        }
        finally
        {
            // The source is closed on both success and failure. The null check covers the case
            // where the constructor itself threw.
            if (dataSource != null) dataSource.close();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Exception result)
    {
        toast.cancel();
        // A non-null result means the distance update failed, and the user sees the
        // err_sort_by_geo message.
        if(result != null) Toast.makeText(activityRef.get(), activityRef.get().getString(R.string.err_sort_by_geo), Toast.LENGTH_LONG).show();
        AppController.unlockForAllOrientations(activityRef.get());
    }

    @Override
    protected void onPreExecute()
    {
        if(activityRef.get() != null)
        {
            toast = Toast.makeText(activityRef.get(), activityRef.get().getString(R.string.run_sort_by_geo), Toast.LENGTH_LONG);
            toast.show();
            // The orientation locked here is released again in onPostExecute.
            AppController.lockCurrentOrientation(activityRef.get());
        }
    }
}
