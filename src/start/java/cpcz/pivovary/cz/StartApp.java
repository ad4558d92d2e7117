/*
 * Runs the app's real launch path under Robolectric and prints what the first screen shows, with
 * no assertions. Host.start brings up the local web service and resets shared state. The launcher
 * activity is then built from the manifest's launch intent and the services it started are run.
 * After the main list has rows, the test prints the toolbar title, latest toast, map count, list
 * size and stored device id.
 */
package cpcz.pivovary.cz;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as its users do (README: Start): the launcher intent from the manifest, the
 * location permission granted, the services it starts run, then prints the main screen.
 */
@RunWith(AppTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the manifest, so renaming the launcher activity needs no change
        // here.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        Host.runStartedServices();

        ListFragment list = (ListFragment) ((AppCompatActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("main_fragment_list");
        // The boolean idleUntil returns is not checked, so a slow load does not fail the run at
        // this point.
        Host.idleUntil(() -> list.getListAdapter() != null && list.getListAdapter().getCount() > 0);
        ListAdapter rows = list.getListAdapter();

        System.out.println("== " + launcher.getName());
        System.out.println("toolbar: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        System.out.println("toast:   " + ShadowToast.getTextOfLatestToast());
        System.out.println("map:     " + ((TextView) activity.findViewById(R.id.map_text_count)).getText());
        System.out.println("list:    " + rows.getCount() + " breweries");
        System.out.println("device:  " + PreferenceManager.getDefaultSharedPreferences(app).getString("cpcz.mobile_uid", "NONE"));
    }
}
