/*
 * Walks the analysis SDK's reports in order: the activation report sent at game start, the
 * register report after a guest login, and pay reports. It checks that their user id and referrer
 * fields follow the stored state. With no install referrer saved, the referrer field carries the
 * text "referrer is null". Each step waits on the server's record before reading it, because
 * reports are sent in the background.
 */
package com.torvidor.common.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torvidor.common.net.NetParams;
import com.torvidor.login.HaiYouLoginHelper;

import net.melvanor.google.GameRun;
import net.melvanor.google.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HaiYouOwnAnalysisSDKTest {

    @Test
    public void activationRegisterAndPayAreReportedWithUserAndReferrer() {
        MainActivity game = GameRun.startGame().get();
        StandInServer server = GameRun.server;
        GameRun.await("the activation report", () -> !server.reports("recordActivateAndVisit").isEmpty());
        assertEquals("10001", server.reports("recordActivateAndVisit").get(0).get("appid"));
        HaiYouLoginHelper.getInstance(game).showLogin(HaiYouLoginHelper.LOGIN_PLATFORM_GUEST);
        GameRun.await("the register report", () -> !server.reports("recordRegister").isEmpty());
        // The user id is stored per app id once the guest login completes, and every later report
        // is expected to carry the same value.
        String user = NetParams.getUserId(game, "10001");
        assertFalse(user.isEmpty());
        Map<String, String> register = server.reports("recordRegister").get(0);
        assertEquals(user, register.get("user_id"));
        assertEquals("referrer is null", register.get("referrer"));
        List<String> results = new ArrayList<>();
        // The zero amount is expected to produce neither a server report nor a callback, so only
        // the SO1 call's answer should reach results.
        HaiYouOwnAnalysisSDK.instance().Report_Pay("SO0", "0", "USD", (ok, body) -> results.add("zero"));
        HaiYouOwnAnalysisSDK.instance().Report_Pay("SO1", "0.99", "USD", (ok, body) -> results.add("paid " + ok));
        GameRun.await("the pay report's answer", () -> !results.isEmpty());
        // Settling after the wait gives any late answer time to arrive, so a stray callback for
        // SO0 would show up in the single-entry check below.
        GameRun.settle();
        assertEquals("[paid true]", results.toString());
        List<Map<String, String>> pays = server.reports("recordPay");
        assertEquals(1, pays.size());
        assertEquals(user, pays.get(0).get("user_id"));
        assertEquals("0.99", pays.get(0).get("amount"));
        assertEquals("SO1", pays.get(0).get("order_id"));
        assertEquals("referrer is null", pays.get(0).get("referrer"));
        assertTrue(HaiYouOwnAnalysis_UrlConstant.URL_HOST.startsWith("https://"));
    }
}
