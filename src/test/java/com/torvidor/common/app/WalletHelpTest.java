/*
 * Exercises the wallet's start-up path and player updates against the test server. The first test
 * seeds a stored play time and the pay switch, then waits for the device, activation and auth
 * reports plus the country-code timestamp. It then checks the shared request parameters, the
 * pipe-separated device record and the cached country list, and ends by calling init with empty
 * keys and expecting the key-is-null toast. The second test logs in as guest, sends a player
 * update, and checks both the auth report and the analytics call log.
 */
package com.torvidor.common.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import com.tendcloud.tenddata.TalkingDataGA;
import com.torvidor.common.net.NetParams;
import com.torvidor.common.util.DeviceUtils;
import com.torvidor.common.util.SharePrefUtils;
import com.torvidor.login.HaiYouLoginHelper;
import com.torvidor.login.util.SharePref;

import net.melvanor.google.GameRun;
import net.melvanor.google.MainActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WalletHelpTest {

    /**
     * Keeps overwriting found, so it returns the last matching report; earlier games started in
     * the same test run may have reported to the same path. It returns null when no report
     * matches.
     */
    private static Map<String, String> last(String path, String key, String value) {
        Map<String, String> found = null;
        for (Map<String, String> r : GameRun.server.reports(path)) if (value.equals(r.get(key))) found = r;
        return found;
    }

    @Test
    public void startUpReportsTheDeviceCachesCountriesAndFollowsThePaySwitch() throws Exception {
        GameRun.prepare(null);
        StandInServer server = GameRun.server;
        server.reset();
        // The server is set to answer this app's auth with the flag off, and thirdPay is set true
        // first, so the wait below passes only once start-up has applied that answer.
        server.setAuth("10001", false);
        WalletConfig.thirdPay = true;
        Context app = RuntimeEnvironment.getApplication();
        // The stored play time, in the same units the auth report sends, is expected back as the
        // times field "120000".
        SharePrefUtils.put(app, WalletHelp.WALLET_SHAREPRE_KEY_TIME, 120000L);
        ActivityController<MainActivity> game = GameRun.startGame();
        GameRun.await("the pay switch", () -> !WalletConfig.thirdPay);
        GameRun.await("the start's reports", () -> last("device.Index/index", "appid", "10001") != null
                && last("recordActivateAndVisit", "appid", "10001") != null
                && SharePref.get(app).getLong(SharePref.COUNTRY_CODE_LAST_UPDATE, 0) > 0);
        Map<String, String> shared = NetParams.param();
        assertEquals("10001", shared.get("appid"));
        assertEquals("1", shared.get("sandbox"));
        assertEquals(DeviceUtils.getUniqueIdWithoutMd5(app), shared.get("deviceId"));
        String device = last("device.Index/index", "appid", "10001").get("device");
        // The device field is MIME base64 of pipe-separated text; splitting with limit -1 keeps
        // trailing empty fields, so all 13 are counted. Field 1 is the model and field 3 the SDK
        // level.
        String[] fields = new String(Base64.getMimeDecoder().decode(device), StandardCharsets.UTF_8).split("\\|", -1);
        assertEquals(13, fields.length);
        assertEquals(Build.MODEL, fields[1]);
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), fields[3]);
        File cache = new File(app.getCacheDir(), "country_list.json");
        assertTrue(new JSONArray(new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8)).length() > 0);
        assertFalse(SharePref.get(app).getString(SharePref.COUNTRY_CODE_DEFAULT_COUNTRE, "").isEmpty());
        assertEquals("120000", last("game.Auth/index", "appid", "10001").get("times"));
        assertEquals("referrer is null", last("recordActivateAndVisit", "appid", "10001").get("referrer"));
        // Empty key arguments make init show the key-is-null toast, while APPID keeps the value
        // set by the earlier start.
        WalletHelp.init(game.get(), "", "", WalletHelp.SANDBOX_OPEN);
        GameRun.await("the toast", () -> "KEY IS NULL".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("10001", WalletConfig.APPID);
        game.destroy();
    }

    @Test
    public void playerReportCarriesRankLevelAndPlayTimeAndReachesAnalysis() {
        Context app = RuntimeEnvironment.getApplication();
        SharePrefUtils.put(app, WalletHelp.WALLET_SHAREPRE_KEY_TIME, 300000L);
        ActivityController<MainActivity> game = GameRun.startGame();
        HaiYouLoginHelper.getInstance(game.get()).showLogin(HaiYouLoginHelper.LOGIN_PLATFORM_GUEST);
        GameRun.await("the guest", () -> !NetParams.getUserId(app, "10001").isEmpty());
        WalletHelp.updatePlayer("7", "12");
        GameRun.await("the player report", () -> last("game.Auth/index", "rank", "7") != null);
        Map<String, String> report = last("game.Auth/index", "rank", "7");
        assertEquals("12", report.get("level"));
        // The times field carries the 300000 stored before this start, not the 120000 stored by
        // the other test.
        assertEquals("300000", report.get("times"));
        // The analytics class records its calls as text, and the level from updatePlayer is
        // expected there under the guest's user id.
        assertTrue(TalkingDataGA.calls.contains("setLevel " + NetParams.getUserId(app, "10001") + " 12"));
        game.destroy();
    }
}
