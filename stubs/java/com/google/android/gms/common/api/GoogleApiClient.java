// A plain stand-in for Google Play services' GoogleApiClient, used because Google Play services can't be had here.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {

    private final Map<String, GoogleSignInOptions> apis;

    private GoogleApiClient(Map<String, GoogleSignInOptions> apis) {
        this.apis = apis;
    }

    /**
     * The options the api was added with, or null.
     */
    public GoogleSignInOptions getOptions(String api) {
        return apis.get(api);
    }

    public static class Builder {
        private final Map<String, GoogleSignInOptions> apis = new HashMap<>();

        public Builder(Context context) {
        }

        public Builder addApi(String api, GoogleSignInOptions options) {
            apis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(new HashMap<>(apis));
        }
    }
}
