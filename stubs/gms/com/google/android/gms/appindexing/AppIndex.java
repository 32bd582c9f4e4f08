/*
 * Stand-in for Google Play services' App Indexing API, which no registry here serves. It sends
 * nothing anywhere: each reported action is written to the log under the tag "AppIndex".
 */
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndex {

    public static final String API = "AppIndex.API";

    public static class AppIndexApi {

        public static void start(GoogleApiClient client, Action action) {
            Log.d("AppIndex", "start " + action);
        }

        public static void end(GoogleApiClient client, Action action) {
            Log.d("AppIndex", "end " + action);
        }
    }
}
