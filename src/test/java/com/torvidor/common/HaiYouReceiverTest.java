/*
 * Checks that an install-referrer broadcast sent through the running game is reported to the test
 * server with the device id, stored locally, and then included in a later activation report. The
 * reports come from background requests, so each check polls with GameRun.await instead of
 * asserting at once.
 */
package com.torvidor.common;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.torvidor.common.analysis.HaiYouOwnAnalysisSDK;
import com.torvidor.common.net.NetParams;
import com.torvidor.common.util.DeviceUtils;

import net.melvanor.google.GameRun;
import net.melvanor.google.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HaiYouReceiverTest {

    @Test
    public void installReferrerIsSavedReportedAndCarriedByLaterReports() {
        MainActivity game = GameRun.startGame().get();
        StandInServer server = GameRun.server;
        String referrer = "utm_source=ads&utm_medium=cpc";
        game.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        GameRun.await("the referrer report", () -> !server.reports("saveDeviceReferrer").isEmpty());
        Map<String, String> saved = server.reports("saveDeviceReferrer").get(0);
        assertEquals(referrer, saved.get("referrer"));
        assertEquals(DeviceUtils.getUniqueIdWithoutMd5(game), saved.get("device_id"));
        // NetParams.getReferrer reads back the stored value, which is where later reports take
        // their referrer field from.
        assertEquals(referrer, NetParams.getReferrer(game));
        // the next start's activation report carries it
        HaiYouOwnAnalysisSDK.instance().initHaiYouOwnAnalysis(game);
        // anyMatch is used because the activation report sent when the game started is already in
        // the list ahead of the new one.
        GameRun.await("an activation report with the referrer", () -> server.reports("recordActivateAndVisit").stream()
                .anyMatch(r -> referrer.equals(r.get("referrer"))));
    }
}
