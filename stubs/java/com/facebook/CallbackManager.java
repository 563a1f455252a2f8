// A plain stand-in for Facebook Login's CallbackManager, used because Facebook's SDK can't be had here.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class CallbackManager {

    private FacebookCallback<LoginResult> callback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /**
     * Set by LoginManager.registerCallback; null unregisters.
     */
    public void setCallback(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Handles only LoginManager.REQUEST_CODE. The answer's extras become the current AccessToken
     * and Profile (no Profile without a user id) before the callback hears of it.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE) return false;
        FacebookCallback<LoginResult> cb = callback;
        if (resultCode == Activity.RESULT_CANCELED) {
            if (cb != null) cb.onCancel();
            return true;
        }
        String token = data == null ? null : data.getStringExtra(LoginManager.EXTRA_TOKEN);
        if (token == null) {
            if (cb != null) cb.onError(new FacebookException("no access token in the answer"));
            return true;
        }
        String userId = data.getStringExtra(LoginManager.EXTRA_USER_ID);
        AccessToken accessToken = new AccessToken(token, userId,
                data.getLongExtra(LoginManager.EXTRA_EXPIRES, Long.MAX_VALUE));
        AccessToken.setCurrentAccessToken(accessToken);
        Profile.setCurrentProfile(userId == null ? null
                : new Profile(userId, data.getStringExtra(LoginManager.EXTRA_NAME)));
        if (cb != null) cb.onSuccess(new LoginResult());
        return true;
    }
}
