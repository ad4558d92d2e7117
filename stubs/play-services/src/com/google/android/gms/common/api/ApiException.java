/*
 * Part of the Google Play services stand-in: a plain stand-in so the app's code runs under
 * Robolectric. The real client talks to the Google Play services app and Google's map renderer,
 * which are not available here.
 */
package com.google.android.gms.common.api;

/** A failed call, carrying its {@link Status}. */
public class ApiException extends Exception {

    private final Status status;

    public ApiException(Status status) {
        this.status = status;
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }
}
