/*
 * Checks that the helper starts the Facebook and Google sign-in screens and turns their answers
 * into login results. Each case clears results, calls showLogin for a platform, checks the action
 * of the activity the game started for result, and feeds back a result code and data Intent
 * through Robolectric's receiveResult. A successful answer is reported to the server under
 * "other_login" with platform, id, token and nickname, and the bound user becomes
 * WalletLoginClient's current user. Cancelled, empty, expired or failed answers give status 2 or 3
 * and send nothing to the server.
 */
package com.torvidor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.ApiException;
import com.torvidor.login.hai.WalletLoginClient;
import com.torvidor.login.util.SharePref;

import net.melvanor.google.GameRun;
import net.melvanor.google.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Issue 7 (jobs 9, 10, 12): the game plays the Facebook and Google sign-in screens' answers. */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {
    /**
     * A sign-in answer with user id, access token and display name, reused by several tests.
     */
    private static final Intent FACEBOOK = new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb-42")
            .putExtra(LoginManager.EXTRA_TOKEN, "fb-token").putExtra(LoginManager.EXTRA_NAME, "Ann");
    /**
     * A sign-in answer with account id, email and display name.
     */
    private static final Intent GOOGLE = new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-7")
            .putExtra(GoogleSignIn.EXTRA_EMAIL, "bo@example.com").putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Bo");
    private final List<HaiYouLoginResult> results = new ArrayList<>();
    private MainActivity game;
    private HaiYouLoginHelper helper;

    @Before
    public void start() {
        game = GameRun.startGame().get();
        helper = HaiYouLoginHelper.getInstance(game);
        helper.setLoginCallback(results::add);
        GameRun.server.reset();
    }

    @Test
    public void facebookAnswerIsBound() {
        HaiYouLoginResult r = answer(HaiYouLoginHelper.LOGIN_PLATFORM_FACEBOOK, LoginManager.ACTION_LOGIN, Activity.RESULT_OK, FACEBOOK);
        assertEquals(1, r.getStatus());
        assertEquals(HaiYouLoginHelper.LOGIN_PLATFORM_FACEBOOK, r.getUser().getPlatform());
        // The success payload is the very Profile object the Facebook library holds as current.
        assertSame(Profile.getCurrentProfile(), r.getSuccess());
        // The first "other_login" report is the bind request this answer produced.
        Map<String, String> sent = GameRun.server.reports("other_login").get(0);
        assertEquals("facebook", sent.get("platform"));
        assertEquals("fb-42", sent.get("loginPlatformId"));
        assertEquals("fb-token", sent.get("accessToken"));
        assertEquals("Ann", sent.get("nickname"));
        assertEquals(r.getUser().getToken(), WalletLoginClient.getUser(game).getToken());
    }

    @Test
    public void googleAnswerIsBound() {
        HaiYouLoginResult r = answer(HaiYouLoginHelper.LOGIN_PLATFORM_GOOGLE, GoogleSignIn.ACTION_SIGN_IN, Activity.RESULT_OK, GOOGLE);
        assertEquals(1, r.getStatus());
        assertEquals(HaiYouLoginHelper.LOGIN_PLATFORM_GOOGLE, r.getUser().getPlatform());
        Map<String, String> sent = GameRun.server.reports("other_login").get(0);
        assertEquals("google", sent.get("platform"));
        assertEquals("g-7", sent.get("loginPlatformId"));
        assertEquals("Bo", sent.get("nickname"));
        assertEquals(r.getUser().getToken(), WalletLoginClient.getUser(game).getToken());
    }

    @Test
    public void cancelledOrFailedAnswersGiveStatus2Or3() {
        int fb = HaiYouLoginHelper.LOGIN_PLATFORM_FACEBOOK, google = HaiYouLoginHelper.LOGIN_PLATFORM_GOOGLE;
        assertEquals(2, answer(fb, LoginManager.ACTION_LOGIN, Activity.RESULT_CANCELED, null).getStatus());
        // RESULT_OK with no extras still fails with status 3.
        assertEquals(3, answer(fb, LoginManager.ACTION_LOGIN, Activity.RESULT_OK, new Intent()).getStatus());
        // The Facebook answer with an expiry of 1 ms after the epoch, long past, which also gives
        // status 3.
        Intent expired = new Intent(FACEBOOK).putExtra(LoginManager.EXTRA_EXPIRES, 1L);
        assertEquals(3, answer(fb, LoginManager.ACTION_LOGIN, Activity.RESULT_OK, expired).getStatus());
        // A cancelled Google sign-in gives status 3, not the 2 that Facebook's cancel gives.
        assertEquals(3, answer(google, GoogleSignIn.ACTION_SIGN_IN, Activity.RESULT_CANCELED, null).getStatus());
        // Status code 7 in the answer should come back as an ApiException carrying 7 in getFailed.
        HaiYouLoginResult r = answer(google, GoogleSignIn.ACTION_SIGN_IN, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_STATUS_CODE, 7));
        assertEquals(3, r.getStatus());
        assertEquals(google, r.getPlatform());
        assertEquals(7, ((ApiException) r.getFailed()).getStatusCode());
        // None of the failed answers sent a bind request.
        assertTrue(GameRun.server.reports("other_login").isEmpty());
    }

    @Test
    public void logoutClearsUserGuestAndBothSignIns() {
        // The guest login comes first, so that a guest token exists for logout to clear.
        helper.showLogin(HaiYouLoginHelper.LOGIN_PLATFORM_GUEST);
        GameRun.await("the guest", () -> !results.isEmpty());
        answer(HaiYouLoginHelper.LOGIN_PLATFORM_FACEBOOK, LoginManager.ACTION_LOGIN, Activity.RESULT_OK, FACEBOOK);
        answer(HaiYouLoginHelper.LOGIN_PLATFORM_GOOGLE, GoogleSignIn.ACTION_SIGN_IN, Activity.RESULT_OK, GOOGLE);
        helper.logout();
        assertNull(WalletLoginClient.getUser(game));
        assertNull(SharePref.get(game).getString(SharePref.GUEST_TOKEN, null));
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(GoogleSignIn.signedInAccount);
    }

    /** Starts the sign-in, checks its request and hands back the answer as the sign-in screen would. */
    private HaiYouLoginResult answer(int platform, String action, int resultCode, Intent answer) {
        // Cleared first, so results.get(0) is this call's own result.
        results.clear();
        helper.showLogin(platform);
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(action, request.intent.getAction());
        // Plays the sign-in screen's answer back to the game as onActivityResult would.
        shadowOf(game).receiveResult(request.intent, resultCode, answer);
        GameRun.await("the login result", () -> !results.isEmpty());
        // Read with get rather than remove; the next call's clear empties the list.
        return results.get(0);
    }
}
