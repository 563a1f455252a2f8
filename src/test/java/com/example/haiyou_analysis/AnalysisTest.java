/*
 * Checks that starting MainActivity initialises AppsFlyerLib, TalkingDataGA and AppEventsLogger
 * with the keys MainActivity passes, by reading the calls lists those classes record. The test
 * then logs in as a guest, updates the player's level and buys through Google Play with
 * GooglePlayTest's signing billing. After each stage it checks the account, level, charge and
 * purchase calls recorded. Call lists are cleared before a stage so that later assertions see only
 * that stage's calls.
 */
package com.example.haiyou_analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.vending.billing.PlayBillingStandIn;
import com.appsflyer.AppsFlyerLib;
import com.example.paysdk.api.HaiYouPayCallBack;
import com.example.paysdk.api.HaiYouPayResult;
import com.example.paysdk.ui.HaiYouPayHelp;
import com.example.paysdk.ui.HaiYouPaySDK;
import com.facebook.appevents.AppEventsLogger;
import com.tendcloud.tenddata.TalkingDataGA;
import com.torvidor.common.app.WalletHelp;
import com.torvidor.login.HaiYouLoginHelper;
import com.torvidor.login.HaiYouUser;

import net.melvanor.google.GameRun;
import net.melvanor.google.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.calvetor.google.pay.GooglePlayTest;
import cn.calvetor.google.pay.util.Purchase;

/** Analysis (job 15): the stand-ins started with the game's keys hear the login, the level and a paid order. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {

    @Test
    public void theStandInsAreStartedWithTheKeysAndHearLoginLevelAndAPaidOrder() throws Exception {
        KeyPair keys = GooglePlayTest.Paid.keys();
        GooglePlayTest.Paid billing = new GooglePlayTest.Paid(keys);
        GameRun.prepare(billing);
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only the presence of both AppsFlyer calls with the dev key is checked, not their order
        // or anything else recorded.
        assertTrue(AppsFlyerLib.calls.containsAll(Arrays.asList("startTracking appsflyer-dev-key", "init appsflyer-dev-key")));
        assertTrue(TalkingDataGA.calls.contains("init talkingdata-key play.google.com"));
        // newLogger is called exactly once, with the app's package name.
        assertEquals(Arrays.asList("newLogger net.melvanor.google"), AppEventsLogger.calls);

        HaiYouLoginHelper login = HaiYouLoginHelper.getInstance(game);
        List<HaiYouUser> users = new ArrayList<>();
        // Both the guest login and hrtUser append to users, so the second entry is the current
        // user after the guest login.
        login.setLoginCallback(r -> users.add(r.getUser()));
        login.showLogin(HaiYouLoginHelper.LOGIN_PLATFORM_GUEST);
        GameRun.await("the guest", () -> !users.isEmpty());
        // Cleared after the guest login, so the assertion below sees only the calls made from
        // hrtUser onwards.
        TalkingDataGA.calls.clear();
        login.hrtUser(users::add);
        GameRun.await("the current user", () -> users.size() == 2);
        String id = users.get(1).getId();
        // With "3" and "12" the level is recorded as 12 against the user's id, and the guest's
        // account type is recorded as ANONYMOUS.
        WalletHelp.updatePlayer("3", "12");
        assertEquals(Arrays.asList("setAccount " + id, "setAccountType " + id + " ANONYMOUS", "setLevel " + id + " 12"),
                TalkingDataGA.calls);

        // The same key and Google-only setup as GooglePlayTest's paid path, so the checkout answer
        // passes verification.
        HaiYouPaySDK.setGooglePublicKey(GooglePlayTest.Paid.publicKey(keys));
        HaiYouPaySDK.setPayMode(HaiYouPaySDK.ONLYGOOGLE);
        HaiYouPayHelp pay = new HaiYouPayHelp(game);
        List<HaiYouPayResult> queried = new ArrayList<>();
        pay.addHaiYouPayCallBack(new HaiYouPayCallBack() {
            public void onPayStart(String orderId) {
            }

            public void onQueryResult(HaiYouPayResult result) {
                queried.add(result);
            }

            public void onGoogleResult(boolean paid, Purchase purchase, String error) {
            }
        });
        // Cleared so that the purchase event is looked for only among the calls made by this
        // payment.
        AppsFlyerLib.calls.clear();
        GooglePlayTest.startGooglePay(pay, "game-order-5");
        GameRun.await("the purchase", () -> shadowOf(game).getLastIntentSenderRequest() != null);
        ShadowActivity.IntentSenderRequest buy = shadowOf(game).getLastIntentSenderRequest();
        Intent answer = billing.answer();
        pay.onActivityResult(buy.requestCode, PlayBillingStandIn.resultCode(answer), answer);
        GameRun.await("the paid order", () -> !queried.isEmpty());
        String order = queried.get(0).orderId;
        assertEquals("succ", queried.get(0).status);
        // The charge is recorded under the server's order id with the SKU, price, currency, 0.0
        // and google, and AppsFlyer receives af_purchase with the same order and 0.99 revenue.
        assertTrue(TalkingDataGA.calls.contains("onChargeRequest " + order + " gold_100 0.99 USD 0.0 google"));
        assertTrue(AppsFlyerLib.calls.stream().anyMatch(c -> c.startsWith("trackEvent af_purchase")
                && c.contains("af_order_id=" + order) && c.contains("af_revenue=0.99")));
    }
}
