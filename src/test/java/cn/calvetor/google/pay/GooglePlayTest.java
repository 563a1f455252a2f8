/*
 * Drives Google Play billing twice over: through the example game, and through GoogleBill on its
 * own, under Robolectric with PlayBillingStandIn as the billing service and StandInServer as the
 * pay server. The game tests go through startGame, which sets the server's pay switch before
 * MainActivity is built. They then use startGooglePay and awaitPurchase to reach the checkout,
 * hand its answer to onActivityResult, and check the server's completePayOrder report against the
 * queried order state. The GoogleBill tests build the bill in a plain activity with bill(), run
 * init, and read the ordered events list that every callback appends to.
 */
package cn.calvetor.google.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.android.vending.billing.PlayBillingStandIn;
import com.example.paysdk.R;
import com.example.paysdk.api.HaiYouPayCallBack;
import com.example.paysdk.api.HaiYouPayResult;
import com.example.paysdk.bean.ChannelBean;
import com.example.paysdk.ui.GooglePayHelp;
import com.example.paysdk.ui.HaiYouPayActivity;
import com.example.paysdk.ui.HaiYouPayHelp;
import com.example.paysdk.ui.HaiYouPaySDK;
import com.torvidor.common.app.WalletConfig;

import net.melvanor.google.GameRun;
import net.melvanor.google.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import cn.calvetor.google.pay.util.Purchase;
import cn.calvetor.google.pay.util.SkuDetails;
import stubserver.StandInServer;

/** Google Play pay (job 14) from the example start, and what GoogleBill and IabHelper decide. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayTest {
    /**
     * A synchronized list, because the lambdas polled by GameRun.await read it while the callbacks
     * add to it.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Order states from onQueryResult; reportedAndQueried reads only the first one.
     */
    final List<HaiYouPayResult> queried = new ArrayList<>();
    /**
     * The last purchase handed to onPayResult; onlyInappPurchasesAreConsumed keeps the
     * subscription from it so it can try to consume it later.
     */
    Purchase bought;
    HaiYouPayHelp pay;
    Activity activity;
    /**
     * Set only by startGame, so closeGame tears down only games a test actually built.
     */
    ActivityController<MainActivity> running;

    @After
    public void closeGame() {
        // Stopping and destroying the game runs MainActivity.onDestroy, which releases its helpers
        // and WalletHelp before the next test.
        if (running != null) running.pause().stop().destroy();
    }

    /** The billing stand-in answering paid, each purchase signed with the test's key. */
    public static class Paid extends PlayBillingStandIn {
        /**
         * Signs every checkout answer with this pair. A bill checking against any other public key
         * sees a signature mismatch.
         */
        final KeyPair keys;
        /**
         * Counts checkouts so that each purchase gets its own token: the first is token-1, the
         * next token-2.
         */
        int token;

        public Paid(KeyPair keys) {
            super(RuntimeEnvironment.getApplication());
            this.keys = keys;
        }

        /**
         * Builds purchase JSON carrying the SKU, a new token and the developer payload, signs its
         * UTF-8 bytes with SHA1withRSA, and returns response code 0 with the data and the Base64
         * signature as extras.
         */
        @Override
        protected Intent checkout(String sku, String type, String payload) {
            try {
                String json = new JSONObject().put("productId", sku).put("purchaseToken", "token-" + ++token)
                        .put("developerPayload", payload).toString();
                Signature s = Signature.getInstance("SHA1withRSA");
                s.initSign(keys.getPrivate());
                s.update(json.getBytes(StandardCharsets.UTF_8));
                return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json)
                        .putExtra("INAPP_DATA_SIGNATURE", Base64.getEncoder().encodeToString(s.sign()));
            } catch (Exception e) {
                // A signing error fails the test instead of producing an unsigned answer.
                throw new AssertionError(e);
            }
        }

        /**
         * A fresh RSA pair on each call, at the provider's default size; tests pass it to
         * publicKey to set the key the bill checks against.
         */
        public static KeyPair keys() throws Exception {
            return KeyPairGenerator.getInstance("RSA").generateKeyPair();
        }

        /**
         * The X.509-encoded public key in standard Base64, the form passed to
         * HaiYouPaySDK.setGooglePublicKey and to GoogleBill.
         */
        public static String publicKey(KeyPair keys) {
            return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        }
    }

    /**
     * Resets the server and gives it the pay switch before the game is built, then waits until the
     * game holds the same switch.
     */
    private MainActivity startGame(PlayBillingStandIn billing, boolean paySwitch) {
        StandInServer.start().reset();
        StandInServer.start().setAuth("10001", paySwitch);
        // Set to the opposite of the server's switch, so the await below passes only once the game
        // has read the switch from the server.
        WalletConfig.thirdPay = !paySwitch;
        GameRun.prepare(billing);
        running = Robolectric.buildActivity(MainActivity.class).setup();
        GameRun.await("the pay switch", () -> WalletConfig.thirdPay == paySwitch);
        // A second helper beside the game's own, so that this test's callback sees the results of
        // pays it starts.
        pay = new HaiYouPayHelp(running.get());
        pay.addHaiYouPayCallBack(new HaiYouPayCallBack() {
            public void onPayStart(String orderId) {
            }

            public void onQueryResult(HaiYouPayResult result) {
                queried.add(result);
            }

            public void onGoogleResult(boolean paid, Purchase purchase, String error) {
                // Recorded as "paid sku error": for example "false null User canceled." for a
                // cancelled checkout.
                events.add(paid + " " + (purchase == null ? null : purchase.getSku()) + " " + error);
            }
        });
        return running.get();
    }

    /**
     * Starts Google pay, holding the server's answers (it answers under its own lock) until billing
     * has set up and ended the inventory refresh GooglePayHelp starts along with the order id
     * request, as on a device where the server is slower than the billing service. An order id
     * that comes first gets its purchase refused (another async operation is in progress).
     */
    public static void startGooglePay(HaiYouPayHelp pay, String gameOrder) {
        // Logging is switched on and the shadow log cleared, so billingSettled matches only lines
        // logged after this pay start.
        NixConfig.DEBUG = true;
        ShadowLog.clear();
        synchronized (GameRun.server) {
            pay.startPay(MainActivity.SKU, 0.99, "USD", gameOrder);
            GameRun.await("the inventory refresh", GooglePlayTest::billingSettled);
        }
    }

    /**
     * True once IabHelper has logged the end of its consume operation. The callers take this as
     * the point where no other async operation can block the purchase flow.
     */
    private static boolean billingSettled() {
        return ShadowLog.getLogsForTag("IabHelper").stream().anyMatch(l -> l.msg.equals("Ending async operation: consume"));
    }

    /**
     * Waits until a checkout IntentSender has been launched from the given activity and returns
     * that request; its requestCode is the one the result has to be handed back with.
     */
    private static ShadowActivity.IntentSenderRequest awaitPurchase(Activity activity) {
        GameRun.await("the purchase", () -> shadowOf(activity).getLastIntentSenderRequest() != null);
        return shadowOf(activity).getLastIntentSenderRequest();
    }

    /** The server's record of the reported order, and the order's queried state. */
    private String reportedAndQueried() {
        // Waits for the first order state and checks that the server's first completePayOrder
        // report names the same order. It returns "state status", for example "fail fail" when the
        // order was not paid.
        GameRun.await("the order state", () -> !queried.isEmpty());
        Map<String, String> report = GameRun.server.reports("completePayOrder").get(0);
        assertEquals(report.get("order_id"), queried.get(0).orderId);
        return report.get("state") + " " + queried.get(0).status;
    }

    /**
     * With the switch off, ALL mode goes straight to Google: the checkout is launched with
     * REQUEST_GOOGLEPAY, and the server has received the order id request with the game's product,
     * price, currency and order.
     */
    @Test
    public void googlePayWithThePaySwitchOffReportsTheUnpaidAnswer() throws Exception {
        MainActivity game = startGame(null, false);
        HaiYouPaySDK.setPayMode(HaiYouPaySDK.ALL);
        startGooglePay(pay, "game-order-2");
        ShadowActivity.IntentSenderRequest buy = awaitPurchase(game);
        assertEquals(GooglePayHelp.REQUEST_GOOGLEPAY, buy.requestCode);
        Map<String, String> asked = GameRun.server.reports("returnPayOrderId").get(0);
        assertEquals("gold_100 0.99 USD game-order-2", asked.get("product_id") + " " + asked.get("price") + " "
                + asked.get("monetary_unit") + " " + asked.get("out_order_id"));
        // The billing answers as cancelled, so the order is reported and queried as fail, and the
        // callback gets no purchase.
        Intent answer = GameRun.billing.answer();
        pay.onActivityResult(buy.requestCode, PlayBillingStandIn.resultCode(answer), answer);
        assertEquals("fail fail", reportedAndQueried());
        assertEquals(Arrays.asList("false null User canceled."), events);
    }

    @Test
    public void theGoogleRowInsideThePayActivityReportsTheUnpaidAnswer() throws Exception {
        MainActivity game = startGame(null, true);
        NixConfig.DEBUG = true;
        ShadowLog.clear();
        HaiYouPaySDK.setPayMode(HaiYouPaySDK.ALL);
        pay.startPay(MainActivity.SKU, 0.99, "USD", "game-order-3");
        ShadowActivity.IntentForResult asked = shadowOf(game).getNextStartedActivityForResult();
        HaiYouPayActivity a = Robolectric.buildActivity(HaiYouPayActivity.class, asked.intent).setup().get();
        ListView channels = a.findViewById(R.id.platform_pay_list);
        // An index holder the lambda can write to; it stays -1 until the Google Play row is
        // listed.
        int[] row = {-1};
        GameRun.await("the Google row", () -> {
            for (int i = 0; i < channels.getCount(); i++)
                if (((ChannelBean) channels.getItemAtPosition(i)).getName().equals("Google Play")) row[0] = i;
            // The row has to be listed and billing settled before the click; otherwise the
            // purchase could be refused, as aSecondAsyncOperationIsRefused shows.
            return row[0] >= 0 && billingSettled();
        });
        channels.performItemClick(null, row[0], 0);
        ShadowActivity.IntentSenderRequest buy = awaitPurchase(a);
        Intent answer = GameRun.billing.answer();
        // The checkout result goes to the pay activity first because it launched the purchase.
        // Only the activity's own result, given after closing, reaches pay.onActivityResult with
        // the game's request code.
        shadowOf(a).callOnActivityResult(buy.requestCode, PlayBillingStandIn.resultCode(answer), answer);
        GameRun.await("the pay activity's result", () -> shadowOf(a).getResultIntent() != null);
        a.findViewById(R.id.platform_close).performClick();
        pay.onActivityResult(asked.requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertEquals("fail fail", reportedAndQueried());
        assertEquals(Arrays.asList("false null User canceled."), events);
    }

    @Test
    public void thePaidPathConsumesAndReportsSucc() throws Exception {
        KeyPair keys = Paid.keys();
        Paid billing = new Paid(keys);
        MainActivity game = startGame(billing, false);
        // The key is replaced after the game has started and before pay starts, so the check uses
        // the test's pair rather than GOOGLE_PUBLIC_KEY.
        HaiYouPaySDK.setGooglePublicKey(Paid.publicKey(keys));
        HaiYouPaySDK.setPayMode(HaiYouPaySDK.ONLYGOOGLE);
        startGooglePay(pay, "game-order-4");
        ShadowActivity.IntentSenderRequest buy = awaitPurchase(game);
        Intent answer = billing.answer();
        pay.onActivityResult(buy.requestCode, PlayBillingStandIn.resultCode(answer), answer);
        assertEquals("succ succ", reportedAndQueried());
        assertEquals(Arrays.asList("true gold_100 Success"), events);
        GameRun.await("the purchase consumed", () -> owned(billing, "inapp").isEmpty());
    }

    // GoogleBill and IabHelper on their own, in a plain activity.

    private GoogleBill bill(PlayBillingStandIn billing, String publicKey) {
        // Builds a GoogleBill in a plain Activity. Its callbacks record "init ok", "pay ok sku
        // msg", "consume sku ok msg" and "inventory" into events. The bill is not initialised
        // here.
        GameRun.prepare(billing);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GoogleBill bill = new GoogleBill(activity, publicKey, new GoogleBillingCallback() {
            public void onInitResult(boolean ok, String msg) {
                events.add("init " + ok);
            }

            public void onPayResult(Purchase p, boolean ok, String msg) {
                bought = p;
                events.add("pay " + ok + " " + (p == null ? null : p.getSku()) + " " + msg);
            }

            public void onConsumeResult(Purchase p, boolean ok, String msg) {
                events.add("consume " + p.getSku() + " " + ok + " " + msg);
            }
        });
        bill.setQueryInventoryCallback(new OnQueryInventoryCallback() {
            public void onQueryInventory(Map<String, SkuDetails> skus) {
                events.add("inventory");
            }
        });
        return bill;
    }

    private void init(GoogleBill bill, boolean ok) {
        // Starts set-up, then waits until the expected outcome has been recorded.
        bill.init();
        GameRun.await("the set-up", () -> events.contains("init " + ok));
    }

    private String last() {
        return events.get(events.size() - 1);
    }

    private static List<String> owned(PlayBillingStandIn billing, String type) {
        // Asks billing API version 3 for the owned items of the given type, with an empty package
        // name and no continuation token, and returns their SKUs.
        return billing.getPurchases(3, "", type, null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
    }

    /** Hands the checkout's answer to the bill, as the activity's onActivityResult would. */
    private void answer(GoogleBill bill, PlayBillingStandIn billing) throws Exception {
        Intent answer = billing.answer();
        // Request code 7 matches the one the tests pass to startPay; true means the bill handled
        // the result.
        assertTrue(bill.onActivityResult(7, PlayBillingStandIn.resultCode(answer), answer));
    }

    @Test
    public void noPurchaseBeforeTheSetUpSucceeds() {
        GoogleBill bill = bill(new PlayBillingStandIn(RuntimeEnvironment.getApplication()) {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return 3;
            }
        }, MainActivity.GOOGLE_PUBLIC_KEY);
        assertFalse(bill.startPay("inapp", MainActivity.SKU, "p", 7));
        init(bill, false);
        assertFalse(bill.startPay("inapp", MainActivity.SKU, "p", 7));
        assertFalse(bill.queryInventory());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void aSecondAsyncOperationIsRefused() throws Exception {
        GoogleBill bill = bill(null, MainActivity.GOOGLE_PUBLIC_KEY);
        init(bill, true);
        assertTrue(bill.startPay("inapp", MainActivity.SKU, "p", 7));
        assertFalse(bill.startPay("inapp", "gem_5", "p", 7));
        assertEquals("pay false null Can't start async operation (launchPurchaseFlow) because another async"
                + " operation (launchPurchaseFlow) is in progress.", last());
        assertFalse(bill.queryInventory());
        answer(bill, GameRun.billing);
        assertEquals("pay false null User canceled.", last());
        assertTrue(bill.queryInventory());
    }

    @Test
    public void aPurchaseWithABadSignatureIsRefused() throws Exception {
        Paid billing = new Paid(Paid.keys());
        GoogleBill bill = bill(billing, MainActivity.GOOGLE_PUBLIC_KEY);
        init(bill, true);
        bill.startPay("inapp", MainActivity.SKU, "p", 7);
        answer(bill, billing);
        assertEquals("pay false null Signature verification failed", last());
        assertEquals(Arrays.asList(MainActivity.SKU), owned(billing, "inapp"));
    }

    @Test
    public void onlyInappPurchasesAreConsumed() throws Exception {
        KeyPair keys = Paid.keys();
        Paid billing = new Paid(keys);
        GoogleBill bill = bill(billing, Paid.publicKey(keys));
        init(bill, true);
        bill.startPay("subs", "vip_month", "p", 7);
        answer(bill, billing);
        Purchase subscription = bought;
        bill.startPay("inapp", MainActivity.SKU, "p", 7);
        answer(bill, billing);
        GameRun.await("the item consumed", () -> events.contains("consume gold_100 true null"));
        assertTrue(bill.queryInventory());
        GameRun.await("the inventory", () -> events.contains("inventory"));
        // consume is retried until the bill accepts the call, since it may be refused while the
        // inventory query is still running. events.add always returns true, so "asked" only marks
        // the accepted call.
        GameRun.await("the inventory's consumption", () -> bill.consume(subscription) && events.add("asked"));
        GameRun.await("the subscription's consumption", () -> last().startsWith("consume vip_month"));
        assertEquals(Arrays.asList("init true", "pay true vip_month Success", "pay true gold_100 Success",
                "consume gold_100 true null", "inventory", "asked",
                "consume vip_month false Items of type 'subs' can't be consumed."), events);
        assertEquals(Arrays.asList("vip_month"), owned(billing, "subs"));
        assertTrue(owned(billing, "inapp").isEmpty());
    }
}
