// A plain stand-in for Google Sign-In's Auth, used because Google Play services can't be had here.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;

public class Auth {

    public static final String GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static class SignInApi {

        /**
         * The sign-in request: GoogleSignIn.ACTION_SIGN_IN with GoogleSignIn.EXTRA_ID_TOKEN_REQUESTED
         * true when the client's options asked for an id token.
         */
        public Intent getSignInIntent(GoogleApiClient client) {
            GoogleSignInOptions options = client.getOptions(GOOGLE_SIGN_IN_API);
            return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                    .putExtra(GoogleSignIn.EXTRA_ID_TOKEN_REQUESTED, options.getServerClientId() != null);
        }
    }
}
