// A plain stand-in for Google Sign-In's GoogleSignInClient, used because Google Play services can't be had here.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    /**
     * Forgets the signed-in account; needs no connection.
     */
    public Task<Void> signOut() {
        GoogleSignIn.signedInAccount = null;
        return new Task<>(null, null);
    }
}
