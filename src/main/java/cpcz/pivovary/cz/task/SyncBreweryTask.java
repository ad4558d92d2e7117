/*
 * Synchronises the local brewery table with the server inside a background service. On its first
 * intent the service reads the last sync time from preferences and exports the visited breweries
 * once if that has not been done. It then downloads the breweries changed since that time, stores
 * them and saves a new sync time. The number of changes from the first pass is broadcast with
 * action "cpcz.sync_action" under the extra "cpcz.sync_changes".
 */
package cpcz.pivovary.cz.task;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cpcz.pivovary.cz.Constants;
import cpcz.pivovary.cz.data.Brewery;
import cpcz.pivovary.cz.data.BreweryDataSource;
import cpcz.pivovary.cz.ws.BreweryRestClient;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class SyncBreweryTask extends IntentService
{
	public static final String TAG = SyncBreweryTask.class.getSimpleName();
	/**
	 * A time in seconds shared by onHandleIntent, syncBreweries and recordSyncResults.
	 * recordSyncResults moves it forward only when the server returned at least one brewery.
	 */
	private long lastSyncTime;
	/**
	 * Once this is set, later intents handled by the same instance do nothing.
	 */
	private boolean started = false;
	private boolean pending = false;

	public SyncBreweryTask()
	{
		super("SyncBreweryTask");
	}

    private int syncBreweries()
    {
        BreweryDataSource dataSource = new BreweryDataSource(getApplicationContext());
        dataSource.open();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // skip the export when no sync has been done yet, otherwise export visited breweries once

        if(lastSyncTime == Constants.DEF_SYNC_NEXT) pref.edit().putLong("cpcz.export_date", System.currentTimeMillis() / 1000 * -1).apply();
        else if(pref.getLong("cpcz.export_date", 0l) == 0l)
        {
            try
            {
                BreweryRestClient.postExportVisited(dataSource.getBreweryVisited(), getApplicationContext());
                pref.edit().putLong("cpcz.export_date", System.currentTimeMillis() / 1000 * -1).apply();
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        List<Brewery> updatedBreweries = null;
        int updatedCount = 0;
        try
        {
            // The request sends the saved import uid, which defaults to "NONE".
            updatedBreweries = BreweryRestClient.getBreweriesUpdatedSince(lastSyncTime, pref.getString("cpcz.import_uid", "NONE"), getApplicationContext());
            // A null or empty list leaves the stored data, the sync time and the import uid
            // unchanged.
            if(updatedBreweries != null && updatedBreweries.size() > 0)
            {
                dataSource.updateBreweriesData(updatedBreweries, lastSyncTime);
                updatedCount = recordSyncResults(updatedBreweries);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            dataSource.close();
        }
        // Exceptions are logged and swallowed. A failed fetch therefore reports 0 changes.
        return updatedBreweries != null ? updatedCount : 0;
    }

    private int recordSyncResults(List<Brewery> updatedBreweries)
    {
        int counter = 0;
        for(Iterator<Brewery> iter = updatedBreweries.iterator(); iter.hasNext();)
        {
            // Only breweries updated after the previous sync are counted. For example, with
            // lastSyncTime 100 the threshold is 100001 ms, so a brewery updated at 100000 ms is
            // not counted.
            if(iter.next().getUpdatedMilisec() > ((lastSyncTime * 1000) + 1)) counter++;
        }

        // Starting from DEF_SYNC_RAW, the time moves to DEF_SYNC_NEXT instead of taking the clock
        // value. In every other case it becomes the current seconds minus one, so a clock reading
        // of 5000 s stores 4999.
        lastSyncTime = lastSyncTime != Constants.DEF_SYNC_RAW ? (System.currentTimeMillis() / 1000) - 1 : Constants.DEF_SYNC_NEXT;

        PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit().putLong("cpcz.sync_last", lastSyncTime).apply();
        // The import uid is reset after each stored update, so the next fetch sends "NONE".
        PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit().putString("cpcz.import_uid", "NONE").apply();

        return counter;
    }

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if(!started)
		{
            long storedSyncTime = lastSyncTime = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getLong("cpcz.sync_last", Constants.DEF_SYNC_NEXT);

            started = true;
			int changedCount = syncBreweries();
            // When the stored time was DEF_SYNC_RAW, a second pass runs with the time the first
            // pass saved; its count is not broadcast.
            if(storedSyncTime == Constants.DEF_SYNC_RAW) syncBreweries(); // on first run process data twice

			Intent resultIntent = new Intent();
			resultIntent.setAction("cpcz.sync_action");
			resultIntent.putExtra("cpcz.sync_changes", changedCount);
			sendBroadcast(resultIntent);

			return;
		}
	}
}
