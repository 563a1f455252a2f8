/*
 * Exercises third-party pay from the example game against StandInServer. start resets the server,
 * builds the game through GameRun, waits for the pay switch to come on, and adds a helper whose
 * callbacks record started orders and queried states. openPay starts pay in ALL mode and builds
 * the HaiYouPayActivity the game asked for, while rows, pick and pickCountry read and click its
 * lists and the country dialog. The tests cover choosing a country, a channel and a platform,
 * channel requests per country, late answers, the Google row, and which pay modes open the
 * activity.
 */
package com.example.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.paysdk.api.GoolgeHelpCallBack;
import com.example.paysdk.api.HaiYouPayCallBack;
import com.example.paysdk.api.HaiYouPayResult;
import com.example.paysdk.bean.ChannelBean;
import com.example.paysdk.bean.CountryBean;
import com.example.paysdk.bean.PayMe;
import com.example.paysdk.ui.HaiYouPayActivity;
import com.example.paysdk.ui.HaiYouPayHelp;
import com.example.paysdk.ui.HaiYouPaySDK;
import com.example.paysdk.ui.PP_WebFragment;
import com.torvidor.common.app.WalletConfig;
import com.torvidor.common.util.SharePrefUtils;

import net.melvanor.google.GameRun;
import net.melvanor.google.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import cn.calvetor.google.pay.util.Purchase;
import stubserver.StandInServer;

/** Third-party pay (job 13) from the example start, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    MainActivity game;
    HaiYouPayHelp pay;
    final List<String> started = new ArrayList<>();
    final List<HaiYouPayResult> queried = new ArrayList<>();

    @Before
    public void start() {
        StandInServer.start().reset();
        // Set false first, so the await below passes only once the game has turned the switch on.
        WalletConfig.thirdPay = false;
        game = GameRun.startGame().get();
        GameRun.await("the pay switch", () -> WalletConfig.thirdPay);
        pay = new HaiYouPayHelp(game);
        pay.addHaiYouPayCallBack(new HaiYouPayCallBack() {
            public void onPayStart(String orderId) {
                started.add(orderId);
            }

            public void onQueryResult(HaiYouPayResult result) {
                queried.add(result);
            }

            public void onGoogleResult(boolean paid, Purchase purchase, String error) {
            }
        });
    }

    /** Starts pay with the switch on and opens the pay activity it asked for. */
    private HaiYouPayActivity openPay() {
        HaiYouPaySDK.setPayMode(HaiYouPaySDK.ALL);
        pay.startPay(MainActivity.SKU, 0.99, "USD", "game-order-1");
        ShadowActivity.IntentForResult asked = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(HaiYouPayHelp.REQUEST_CODE_PAYPLATFORM, asked.requestCode);
        HaiYouPayActivity a = Robolectric.buildActivity(HaiYouPayActivity.class, asked.intent).setup().get();
        // Returns only once E-Wallet is listed, meaning the first country's channels have arrived.
        GameRun.await("the channels", () -> rows(a.findViewById(R.id.platform_pay_list)).contains("E-Wallet"));
        return a;
    }

    /**
     * Names each row by what the adapter holds: a channel's name, a platform's name, or otherwise
     * a country's name.
     */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            out.add(o instanceof ChannelBean ? ((ChannelBean) o).getName()
                    : o instanceof PayMe ? ((PayMe) o).getPlatformName() : ((CountryBean) o).getName());
        }
        return out;
    }

    private static void pick(ListView list, String row) {
        // Clicks the position of the named row; a name that is not listed gives position -1.
        list.performItemClick(null, rows(list).indexOf(row), 0);
    }

    private void pickCountry(HaiYouPayActivity a, String country) {
        a.findViewById(R.id.platform_text_country).performClick();
        pick(ShadowDialog.getLatestDialog().findViewById(R.id.wallet_list), country);
    }

    /** The pay page shown in PP_WebFragment, its title and the order broadcast to onPayStart. */
    private void assertPage(HaiYouPayActivity a, String platform, String orderId) {
        // Waits until the web fragment has its view and the order id has reached onPayStart. It
        // then checks that the loaded URL carries that order id and that the title shows the
        // platform.
        GameRun.await("the pay page", () -> a.current() instanceof PP_WebFragment && a.current().getView() != null
                && started.contains(orderId));
        WebView web = (WebView) ((ViewGroup) a.current().getView().findViewById(R.id.wallet_placeholder)).getChildAt(0);
        assertEquals("https://api.paygateway.example/page/pay?order_id=" + orderId, shadowOf(web).getLastLoadedUrl());
        assertEquals(platform, ((TextView) a.findViewById(R.id.platform_text_title)).getText().toString());
    }

    @Test
    public void thirdPartyPayListsCountriesChannelsPlatformsAndQueriesTheOrder() {
        // An order id stored earlier is cleared when pay opens.
        SharePrefUtils.put(game, HaiYouPayHelp.ORDER_ID, "an earlier order");
        HaiYouPayActivity a = openPay();
        assertEquals("", SharePrefUtils.get(game, HaiYouPayHelp.ORDER_ID, ""));
        ListView channels = a.findViewById(R.id.platform_pay_list);
        assertEquals("United States", ((TextView) a.findViewById(R.id.platform_text_country)).getText().toString());
        // Only Germany's channels include Bank Transfer, so its presence tells which country's
        // list is shown.
        assertFalse(rows(channels).contains("Bank Transfer"));
        a.findViewById(R.id.platform_text_country).performClick();
        ListView countries = ShadowDialog.getLatestDialog().findViewById(R.id.wallet_list);
        assertTrue(rows(countries).containsAll(Arrays.asList("United States", "Germany", "Japan")));
        pick(countries, "Germany");
        GameRun.await("the channels of Germany", () -> rows(channels).contains("Bank Transfer"));

        pick(channels, "Credit / Debit Card");
        // The platform picker is recognised by its pay button being found in the latest dialog.
        GameRun.await("the platform picker", () -> ShadowDialog.getLatestDialog().findViewById(R.id.platform_btn_topay) != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView platforms = picker.findViewById(R.id.wallet_platform_dialog_list);
        assertEquals(Arrays.asList("Visa", "MasterCard", "JCB"), rows(platforms));
        // A platform is selected through its row view's platform_layout click, and that row's
        // order id is the one the page must load.
        platforms.getAdapter().getView(1, null, platforms).findViewById(R.id.platform_layout).performClick();
        String masterCard = ((PayMe) platforms.getAdapter().getItem(1)).getOrderId();
        picker.findViewById(R.id.platform_btn_topay).performClick();
        assertPage(a, "MasterCard", masterCard);

        // Back returns from the page to the channel list. E-Wallet opens its page directly with a
        // second order, titled with the country and the channel.
        a.onBackPressed();
        pick(channels, "E-Wallet");
        GameRun.await("the wallet order", () -> started.size() == 2);
        assertPage(a, "Germany E-Wallet", started.get(1));

        a.findViewById(R.id.platform_close).performClick();
        // Closing sets the activity's result, which is handed to the helper as the game's
        // onActivityResult would do. The query then reports the latest order as pending, with the
        // game order as extra and result code 200.
        pay.onActivityResult(HaiYouPayHelp.REQUEST_CODE_PAYPLATFORM, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        GameRun.await("the order state", () -> !queried.isEmpty());
        HaiYouPayResult r = queried.get(0);
        assertEquals(Arrays.asList(started.get(1), "pending", "game-order-1", 200), Arrays.asList(r.orderId, r.status, r.extraString, r.resultCode));
    }

    @Test
    public void channelsAreAskedOncePerCountry() {
        // Opening asks the server for US, and picking Germany, United States, Germany asks only
        // for DE; the later picks reuse the channels already fetched.
        HaiYouPayActivity a = openPay();
        ListView channels = a.findViewById(R.id.platform_pay_list);
        for (String country : new String[] {"Germany", "United States", "Germany"}) {
            pickCountry(a, country);
            GameRun.await(country, () -> rows(channels).contains("Bank Transfer") == country.equals("Germany"));
        }
        List<String> asked = new ArrayList<>();
        for (Map<String, String> r : GameRun.server.reports("common.Mode/index")) asked.add(r.get("country_id"));
        assertEquals(Arrays.asList("US", "DE"), asked);
    }

    @Test
    public void aLateAnswerForAnEarlierCountryIsNotListed() {
        HaiYouPayActivity a = openPay();
        ListView channels = a.findViewById(R.id.platform_pay_list);
        List<String> us = rows(channels);
        // Holding the server's monitor delays Germany's answer until after United States is picked
        // again. That late answer must leave the US rows in place.
        synchronized (GameRun.server) { // Germany's channels answer after the pick has gone back
            pickCountry(a, "Germany");
            pickCountry(a, "United States");
        }
        GameRun.await("Germany's channels", () -> GameRun.server.reports("common.Mode/index").size() == 2);
        GameRun.settle();
        assertEquals(us, rows(channels));
    }

    @Test
    public void billingReadyDuringOrAfterTheChannelsListsGoogleOnceAndKeepsIt() throws Exception {
        // Billing cannot bind, so Google Play is absent until the test calls showGooglePay itself
        // through the fragment's private goolgeHelpCallBack field.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        HaiYouPayActivity a = openPay();
        ListView channels = a.findViewById(R.id.platform_pay_list);
        assertEquals(Arrays.asList("Credit / Debit Card", "E-Wallet"), rows(channels));
        Field ready = a.current().getClass().getDeclaredField("goolgeHelpCallBack");
        ready.setAccessible(true);
        synchronized (GameRun.server) { // billing gets ready while Germany's channels are on their way
            // The ready signal arrives while Germany's answer is held back. Google Play must then
            // be listed exactly once, and still first after going back to United States.
            pickCountry(a, "Germany");
            ((GoolgeHelpCallBack) ready.get(a.current())).showGooglePay(true, null);
        }
        GameRun.await("the channels of Germany", () -> rows(channels).contains("Bank Transfer"));
        assertEquals(1, Collections.frequency(rows(channels), "Google Play"));
        pickCountry(a, "United States");
        assertEquals(Arrays.asList("Google Play", "Credit / Debit Card", "E-Wallet"), rows(channels));
    }

    /**
     * Drains every started activity and reports whether any of them was HaiYouPayActivity, so each
     * case sees only its own starts.
     */
    private boolean payActivityStarted() {
        boolean found = false;
        for (Intent i; (i = shadowOf(game).getNextStartedActivity()) != null; )
            found |= HaiYouPayActivity.class.getName().equals(i.getComponent().getClassName());
        return found;
    }

    @Test
    public void payModeRoutesAndAMissingCurrencyIsRefused() {
        // Each case is mode, pay switch, and whether the pay activity opens: ALL opens it only
        // with the switch on, ONLYHAIYOUPAY opens it even with the switch off, and ONLYGOOGLE does
        // not open it with the switch on.
        int[][] cases = {{HaiYouPaySDK.ALL, 1, 1}, {HaiYouPaySDK.ALL, 0, 0}, {HaiYouPaySDK.ONLYHAIYOUPAY, 0, 1}, {HaiYouPaySDK.ONLYGOOGLE, 1, 0}};
        for (int[] c : cases) {
            HaiYouPaySDK.setPayMode(c[0]);
            WalletConfig.thirdPay = c[1] == 1;
            int asked = GameRun.server.reports("returnPayOrderId").size();
            pay.startPay(MainActivity.SKU, 0.99, "USD", "r");
            if (c[2] == 0)
                GameRun.await("the Google order id", () -> GameRun.server.reports("returnPayOrderId").size() > asked);
            assertEquals(Arrays.toString(c), c[2] == 1, payActivityStarted());
        }
        HaiYouPaySDK.setPayMode(HaiYouPaySDK.ONLYHAIYOUPAY);
        // A null currency is refused with a toast, and no pay activity starts.
        pay.startPay(MainActivity.SKU, 0.99, null, "r");
        assertFalse(payActivityStarted());
        assertEquals("No currency given", ShadowToast.getTextOfLatestToast());
    }
}
