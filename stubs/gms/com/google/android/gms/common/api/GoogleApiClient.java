/*
 * Stand-in for Google Play services' GoogleApiClient, which no registry here serves. It holds the
 * APIs it was built with and logs its connects; it talks to no service.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    private final List<String> apis;

    private GoogleApiClient(List<String> apis) {
        this.apis = apis;
    }

    public void connect() {
        Log.d("GoogleApiClient", "connect " + apis);
    }

    public void disconnect() {
        Log.d("GoogleApiClient", "disconnect " + apis);
    }

    public static class Builder {

        private final List<String> apis = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addApi(String api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(new ArrayList<>(apis));
        }
    }
}
