/*
 * Runs the example game once and prints what a user would see: the screen's texts, the login
 * dialog's texts once the default country has arrived, whether the floating window with the move
 * handle was added, and the country list's texts after a tap on the country. The asserts come
 * last, so everything is printed before any check can fail.
 */
package net.melvanor.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvidor.common.app.WalletConfig;
import com.torvidor.login.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The start: MainActivity under Robolectric against the stand-in server. It prints the SDK's log
 * lines and the texts on the screen (README: the start command).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {

    @Test
    public void startsTheExampleGame() {
        MainActivity game = GameRun.startGame().get();
        Dialog login = ShadowDialog.getLatestDialog();
        TextView country = login.findViewById(R.id.wallet_login_text_country);
        GameRun.await("the default country", () -> country.getText().length() > 0);
        GameRun.settle();
        System.out.println("== screen: " + GameRun.texts(game.getWindow().getDecorView()));
        System.out.println("== login dialog: " + GameRun.texts(login.getWindow().getDecorView()));
        View handle = null;
        // Checks every view root added through the game's window manager and keeps the one holding
        // the move handle.
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            if (root.findViewById(com.torvidor.common.R.id.walletpay_img_move) != null) handle = root;
        }
        System.out.println("== float window: " + (handle == null ? "not added" : "added"));
        country.performClick();
        Dialog countries = ShadowDialog.getLatestDialog();
        ListView list = countries.findViewById(R.id.wallet_list);
        // The list fills asynchronously, so the test waits until it has rows.
        GameRun.await("the country list", () -> list.getChildCount() > 0);
        System.out.println("== country list: " + GameRun.texts(countries.getWindow().getDecorView()));
        assertTrue(login.isShowing());
        assertNotNull(handle);
        // The app id the SDK's configuration was built with.
        assertEquals("10001", WalletConfig.APPID);
    }
}
