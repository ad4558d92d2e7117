/*
 * Part of the Google Play services stand-in: a plain stand-in so the app's code runs under
 * Robolectric. The real client talks to the Google Play services app and Google's map renderer,
 * which are not available here.
 */
package com.google.android.gms.common.api;

/** The outcome of a call: its status code. */
public final class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
