// A plain stand-in for Google Sign-In's GoogleSignIn, used because Google Play services can't be had here.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * The request is an Intent with ACTION_SIGN_IN and EXTRA_ID_TOKEN_REQUESTED. The answer carries
 * EXTRA_ID, EXTRA_EMAIL, EXTRA_DISPLAY_NAME, EXTRA_PHOTO_URL and, when one was requested,
 * EXTRA_ID_TOKEN; or EXTRA_STATUS_CODE for a failure.
 */
public class GoogleSignIn {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    public static final String EXTRA_ID_TOKEN_REQUESTED = "id_token_requested";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "display_name";
    public static final String EXTRA_PHOTO_URL = "photo_url";
    public static final String EXTRA_ID_TOKEN = "id_token";
    public static final String EXTRA_STATUS_CODE = "status_code";
    public static final int SIGN_IN_CANCELLED = 12501;
    /** The account of the last successful answer; cleared by GoogleSignInClient.signOut. */
    public static GoogleSignInAccount signedInAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /**
     * No answer (a cancelled screen) or one without an account id fails with SIGN_IN_CANCELLED,
     * a non-zero EXTRA_STATUS_CODE with that code.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        int status = data == null ? SIGN_IN_CANCELLED
                : data.getIntExtra(EXTRA_STATUS_CODE, data.hasExtra(EXTRA_ID) ? 0 : SIGN_IN_CANCELLED);
        if (status != 0) {
            return new Task<>(null, new ApiException(status));
        }
        String photo = data.getStringExtra(EXTRA_PHOTO_URL);
        signedInAccount = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_DISPLAY_NAME), photo == null ? null : Uri.parse(photo),
                data.getStringExtra(EXTRA_ID_TOKEN));
        return new Task<>(signedInAccount, null);
    }
}
