/*
 * Part of the Google Play services stand-in: a plain stand-in so the app's code runs under
 * Robolectric. The real client talks to the Google Play services app and Google's map renderer,
 * which are not available here.
 */
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Checks the device's location settings against Android's LocationManager. */
public class SettingsClient {

    /** LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE: no dialog can fix it here. */
    private static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private final LocationManager manager;

    SettingsClient(Activity activity) {
        manager = (LocationManager) activity.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        for (String provider : manager.getAllProviders()) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)
                    && manager.isProviderEnabled(provider)) {
                return Tasks.forResult(new LocationSettingsResponse());
            }
        }
        return Tasks.forException(new ApiException(new Status(SETTINGS_CHANGE_UNAVAILABLE)));
    }
}
