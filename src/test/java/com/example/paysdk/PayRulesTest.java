/*
 * Tests the pay beans' JSON parsing directly, and the order query's retry against a local HTTPS
 * server. The parsing tests feed lists that mix objects with other values and check what each bean
 * keeps. The retry test has the server always answer with an HTML page, then advances the main
 * looper's clock to see HaiYouPayHelp ask again and stop after ondestory, without ever delivering
 * a result.
 */
package com.example.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.example.paysdk.api.HaiYouPayCallBack;
import com.example.paysdk.api.HaiYouPayResult;
import com.example.paysdk.bean.ChannelBean;
import com.example.paysdk.bean.CountryBean;
import com.example.paysdk.bean.PayMe;
import com.example.paysdk.ui.HaiYouPayHelp;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import net.melvanor.google.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import cn.calvetor.google.pay.util.Purchase;

/**
 * Pay rules that need no example start: the answers' parsing and the order query's retry. No
 * stand-in server here: the retry test's own server takes the pay host's port.
 */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {

    @Test
    public void countryBeanTakesTheFlaggedDefaultElseTheFirst() throws Exception {
        CountryBean c = new CountryBean();
        c.parse("{\"country_list\":[{\"name\":\"Japan\",\"country_id\":\"JP\"},\"x\","
                + "{\"name\":\"Germany\",\"country_id\":\"DE\",\"is_default\":true}]}");
        // Germany DE 2: the string entry was skipped, leaving two countries, and Germany carries
        // the flag.
        assertEquals("Germany DE 2", c.getName() + " " + c.getCountryId() + " " + c.getList().size());
        // The second parse picks Korea, the first country, and its list replaces the previous one
        // rather than adding to it.
        c.parse("{\"country_list\":[{\"name\":\"Korea\",\"country_id\":\"KR\"},{\"name\":\"France\",\"country_id\":\"FR\"}]}");
        assertEquals("Korea KR 2", c.getName() + " " + c.getCountryId() + " " + c.getList().size());
    }

    @Test
    public void channelBeanListsTheModesAndReplacesThemOnEachParse() throws Exception {
        ChannelBean c = new ChannelBean();
        c.parse("{\"mode_list\":[{\"name\":\"Card\",\"mode_id\":\"US-card\",\"icon_image\":\"http://i\",\"currency\":\"USD\","
                + "\"is_discount\":1,\"discount_num\":0.95,\"discount_price\":0.94,\"discount_price_change\":\"5%\"},7,{\"name\":\"Bank\"}]}");
        assertEquals(2, c.getList().size());
        ChannelBean card = c.getList().get(0), bank = c.getList().get(1);
        assertEquals("Card US-card http://i USD 1 0.95 0.94 5%", card.getName() + " " + card.getChannelId() + " "
                + card.getIconUrl() + " " + card.getCurrency() + " " + card.getIs_discount() + " "
                + card.getDiscount_num() + " " + card.getDiscount_price() + " " + card.getDiscount_price_change());
        // Missing fields read as an empty channel id, 0 for is_discount and NaN for
        // discount_price.
        assertEquals("Bank  0 NaN", bank.getName() + " " + bank.getChannelId() + " " + bank.getIs_discount() + " " + bank.getDiscount_price());
        c.parse("{\"mode_list\":[{\"name\":\"Wallet\"}]}");
        // After the third parse the list holds only Wallet, and the outer bean's own name stays
        // null.
        assertEquals("Wallet 1 null", c.getList().get(0).getName() + " " + c.getList().size() + " " + c.getName());
    }

    @Test
    public void payMeReadsThePlatformsAndNeverGivesNull() {
        List<PayMe> l = PayMe.parse("{\"items_list\":[{\"items_id\":\"DE-card-1\",\"platform_name\":\"Visa\",\"pay_url\":\"https://p\","
                + "\"order_id\":\"SO1\",\"monetary_unit\":\"EUR\",\"is_discount\":2,\"discount_price\":1.01},null]}");
        assertEquals(1, l.size());
        PayMe p = l.get(0);
        assertEquals("DE-card-1 Visa https://p SO1 EUR 2 1.01", p.getItemsId() + " " + p.getPlatformName() + " "
                + p.getPayUrl() + " " + p.getOrderId() + " " + p.getCurrency() + " " + p.getIs_discount() + " " + p.getDiscount_price());
        assertTrue(PayMe.parse("<html>").isEmpty());
        assertTrue(PayMe.parse("{}").isEmpty());
    }

    @Test
    public void anUnreadableAnswerIsQueriedAgainSilentlyUntilTeardown() throws Exception {
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new FileInputStream("target/stub-server.p12"), pw);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        AtomicInteger asked = new AtomicInteger();
        // Counts each request to the order check path and answers every one with a 200 HTML page
        // that cannot be read as an order result.
        server.createContext("/pay/common.CheckOrder/index", ex -> {
            asked.incrementAndGet();
            byte[] page = "<html>busy</html>".getBytes();
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        server.start();

        HaiYouPayHelp pay = new HaiYouPayHelp(Robolectric.buildActivity(Activity.class).setup().get());
        List<HaiYouPayResult> results = new ArrayList<>();
        pay.addHaiYouPayCallBack(new HaiYouPayCallBack() {
            public void onPayStart(String orderId) {
            }

            public void onQueryResult(HaiYouPayResult result) {
                results.add(result);
            }

            public void onGoogleResult(boolean paid, Purchase purchase, String error) {
            }
        });
        // The first query goes out at once, and settle lets its unreadable answer be handled
        // before the clock moves.
        pay.queryOrderID("SO1");
        GameRun.await("the first query", () -> asked.get() == 1);
        GameRun.settle();
        // Advancing the main looper by 3 seconds brings the second query.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        GameRun.await("the second query", () -> asked.get() == 2);
        GameRun.settle();
        // After ondestory, 6 more seconds pass without a third query, and the unreadable answers
        // never produced a result.
        pay.ondestory();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        GameRun.settle();
        assertEquals(2, asked.get());
        assertTrue(results.isEmpty());
        server.stop(0);
    }
}
