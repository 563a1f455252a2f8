/*
 * Tests request signing and the GET helper against the test server. It covers the sign algorithm,
 * refusal of a wrongly signed request both synchronously and through the asynchronous path's
 * toast, parameter encoding, and cancellation by tag. setUp resets the server's recorded reports
 * and restores the game's network key, so each test starts with a signature the server accepts.
 */
package com.torvidor.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.paysdk.net.WalletNetCallback;
import com.torvidor.common.app.WalletConfig;
import com.torvidor.common.app.WalletHelp;

import net.melvanor.google.GameRun;
import net.melvanor.google.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SimpleNetUtilsTest {
    /**
     * The server records each accepted call under its path, so reports("user.Index/country_code")
     * counts the requests made to this url.
     */
    private static final String COUNTRIES = "http://api.payservice.example/pay/user.Index/country_code";
    private StandInServer server;

    @Before
    public void setUp() {
        GameRun.prepare(null);
        server = GameRun.server;
        server.reset();
        // Puts back the key that a test such as the wrong-key one changes.
        WalletConfig.NETKEY = MainActivity.NET_KEY;
    }

    private static Map<String, String> params(String note) {
        Map<String, String> p = new HashMap<>();
        p.put("appid", "10001");
        p.put("note", note);
        return p;
    }

    @Test
    public void signIsTheMd5OfTheSortedParametersAndTheKey() throws Exception {
        // Keys go in out of order and include a sign entry. GetSign must sort the keys, drop the
        // old sign, join the pairs unencoded with &, and append &key=K before hashing, so {b=2,
        // sign=old, a=x y} gives "a=x y&b=2&key=K".
        Map<String, String> p = new LinkedHashMap<>();
        p.put("b", "2");
        p.put("sign", "old");
        p.put("a", "x y");
        // %032x pads the digest to 32 hex digits, because BigInteger drops leading zeros.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest("a=x y&b=2&key=K".getBytes(StandardCharsets.UTF_8))));
        assertEquals(md5, MapSortSignUtile.GetSign(p, "K"));
    }

    @Test
    public void aRequestSignedWithAWrongKeyIsRefused() {
        WalletConfig.NETKEY = "wrong-key";
        // With the wrong key the server answers 402 with "sign error" in the failure body and
        // records no report.
        HttpResponse refused = SimpleNetUtils.getSync(COUNTRIES, params("x"));
        assertEquals(402, refused.getStatus());
        assertNull(refused.getSuccessBody());
        assertTrue(refused.getFailureBody().contains("sign error"));
        assertTrue(server.reports("user.Index/country_code").isEmpty());
        // applicationContext is set before the asynchronous call, whose refusal shows up as the
        // key-error toast rather than through the callback, which overrides nothing.
        WalletHelp.applicationContext = RuntimeEnvironment.getApplication();
        SimpleNetUtils.get(COUNTRIES, params("y"), null, new WalletNetCallback() {
        });
        GameRun.await("the key-error toast", () -> "秘钥错误 ，请检查秘钥。".equals(ShadowToast.getTextOfLatestToast()));
        WalletConfig.NETKEY = MainActivity.NET_KEY;
        HttpResponse accepted = SimpleNetUtils.getSync(COUNTRIES, params("x"));
        assertEquals(200, accepted.getStatus());
        assertTrue(accepted.getSuccessBody().startsWith("{\"code\":200"));
    }

    @Test
    public void getAppendsEncodedParametersWithOrWithoutAQuestionMark() {
        // The note mixes space, &, =, /, a non-ASCII letter, +, % and ?, so any missing or doubled
        // encoding would change what the server decodes.
        String note = "a b&c=d/é+%?";
        SimpleNetUtils.getSync(COUNTRIES, params(note));
        // This url already ends in "?", and the helper must append the parameters without adding a
        // second separator.
        SimpleNetUtils.getSync("https://api.sdkhost.example/pay/game.Auth/index?", params(note));
        assertEquals(note, server.reports("user.Index/country_code").get(0).get("note"));
        assertEquals(note, server.reports("game.Auth/index").get(0).get("note"));
    }

    @Test
    public void cancelDropsTheAnswersOfItsTagOnlyOrOfAll() throws Exception {
        // cancelMap is private and static, so it is read by reflection to count the requests still
        // waiting for an answer.
        Field field = SimpleNetUtils.class.getDeclaredField("cancelMap");
        field.setAccessible(true);
        Map<?, ?> inFlight = (Map<?, ?>) field.get(null);
        List<Object> answered = new ArrayList<>();
        NetCallback callback = (tag, response) -> answered.add(tag);
        synchronized (server) { // holds the server's answers until both requests are in flight
            SimpleNetUtils.get(COUNTRIES, params("a"), "a", callback);
            SimpleNetUtils.get(COUNTRIES, params("b"), "b", callback);
            // Both requests must be registered before cancelling, or cancel("a") could run before
            // a exists.
            GameRun.await("both requests in flight", () -> inFlight.size() == 2);
            SimpleNetUtils.cancel("a");
        }
        GameRun.await("both requests served", () -> server.reports("user.Index/country_code").size() == 2);
        GameRun.await("b answered", () -> answered.contains("b"));
        GameRun.settle();
        // Both requests reached the server, yet only b's answer was delivered, and the in-flight
        // map was emptied as each finished.
        assertEquals(Collections.singletonList("b"), answered);
        assertTrue(inFlight.isEmpty());
        synchronized (server) {
            SimpleNetUtils.get(COUNTRIES, params("c"), "c", callback);
            GameRun.await("c in flight", () -> inFlight.size() == 1);
            // cancel() with no tag drops every pending answer, so c is served but the callback
            // list stays unchanged.
            SimpleNetUtils.cancel();
        }
        GameRun.await("c served", () -> server.reports("user.Index/country_code").size() == 3);
        GameRun.settle();
        assertEquals(Collections.singletonList("b"), answered);
    }
}
