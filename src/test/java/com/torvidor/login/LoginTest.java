/*
 * Drives the login module end to end under Robolectric: each test starts the example game, takes
 * the login dialog it shows, and has the helper deliver every login result into a list. Tests type
 * into the edit fields of the dialog, the account screen or the register/forgot screen, click, and
 * then wait with GameRun.await for server answers that arrive from other threads. The private
 * helpers build on each other: register() opens the register link, asks for a captcha and submits,
 * and result() pops the oldest delivered result, so each test consumes results in arrival order.
 * The server's request reports show which calls reached it and which were refused before any
 * request.
 */
package com.torvidor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvidor.login.bean.AccountUser;
import com.torvidor.login.hai.WalletLoginClient;
import com.torvidor.login.ui.LoginActivity;
import com.torvidor.login.ui.RegisterOrForgotActivity;
import com.torvidor.login.util.SharePref;

import net.melvanor.google.GameRun;
import net.melvanor.google.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Issue 4: the login module's jobs 4-8 and 11 from the example start, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Static, so it keeps counting across the fresh instance JUnit makes for each test; the n-th
     * test advances the clock by n more hours.
     */
    private static int session;
    /**
     * Filled by the login callback in delivery order; result() removes from the front.
     */
    private final List<HaiYouLoginResult> results = new ArrayList<>();
    private MainActivity game;
    private HaiYouLoginHelper helper;
    /**
     * The latest dialog right after startup, which the tests use as the login dialog.
     */
    private Dialog dialog;

    @Before
    public void start() {
        // each test a later session, so the click guard's last click lies in the past
        ShadowSystemClock.advanceBy(Duration.ofHours(++session));
        // startGame() first calls prepare(), which starts a new server and binds billing, and only
        // then builds and sets up MainActivity.
        game = GameRun.startGame().get();
        dialog = ShadowDialog.getLatestDialog();
        helper = HaiYouLoginHelper.getInstance(game);
        // Every HaiYouLoginResult the helper reports lands in results, including cancels and
        // errors.
        helper.setLoginCallback(results::add);
        // Reset after startGame(), because prepare() replaces GameRun.server and a reset made
        // earlier would hit the old one.
        GameRun.server.reset();
    }

    @Test
    public void dialogLoginGivesTheUser() {
        // register() consumes its own result, so the next result() is this login's.
        HaiYouUser user = register("dlg@example.com", "secret1");
        login(dialog.getWindow().getDecorView(), R.id.wallet_login_text_login, "dlg@example.com", "secret1");
        HaiYouLoginResult r = result();
        // Status 1 is the success case in these tests; 2 and 3 show up for cancel and error
        // further down.
        assertEquals(1, r.getStatus());
        assertEquals(user.getId(), r.getUser().getId());
        // The token the helper delivered must be the one WalletLoginClient now keeps as the
        // current user.
        assertEquals(r.getUser().getToken(), WalletLoginClient.getUser(game).getToken());
    }

    @Test
    public void dialogRefusesEmptyOrUnknownAccount() {
        View root = dialog.getWindow().getDecorView();
        // An empty account and then an empty password are each refused locally with their own
        // toast.
        login(root, R.id.wallet_login_text_login, "", "secret1");
        assertEquals(game.getString(R.string.wallet_login_input_account_tip), ShadowToast.getTextOfLatestToast());
        login(root, R.id.wallet_login_text_login, "nobody@example.com", "");
        assertEquals(game.getString(R.string.wallet_login_pwd_err_tip), ShadowToast.getTextOfLatestToast());
        // Neither refusal sent a login request to the server.
        assertTrue(GameRun.server.reports("user.Index/login").isEmpty());
        login(root, R.id.wallet_login_text_login, "nobody@example.com", "secret1");
        // This third try does reach the server, and the toast shows the server's text.
        GameRun.await("the server's refusal", () -> "account not registered".equals(ShadowToast.getTextOfLatestToast()));
        // Gives late answers time to arrive, so a result sent in error would show up in results.
        GameRun.settle();
        assertTrue(results.isEmpty());
    }

    @Test
    public void dialogShowsTheSavedAccountAndTapsWithNothingFocusedAreHarmless() throws Exception {
        // Saved with savePassword set, so the next dialog should fill in the password and tick the
        // box as well.
        AccountUser saved = new AccountUser("saved@example.com", "secret1", "1");
        saved.setSavePassword(true);
        WalletLoginClient.saveUserAccount(game, saved);
        // A second start shows a new dialog, which reads the saved account.
        GameRun.startGame();
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, second);
        assertEquals("saved@example.com", ((EditText) second.findViewById(R.id.wallet_login_edit_account)).getText().toString());
        assertEquals("secret1", ((EditText) second.findViewById(R.id.wallet_login_edit_pwd)).getText().toString());
        assertTrue(((CheckBox) second.findViewById(R.id.wallet_login_checked)).isChecked());
        // a finger, not keys: touch mode takes the focus from the outer layout
        Method touchMode = ViewRootImpl.class.getDeclaredMethod("ensureTouchModeLocally", boolean.class);
        touchMode.setAccessible(true);
        touchMode.invoke(second.getWindow().getDecorView().getViewRootImpl(), true);
        // In touch mode nothing keeps focus, so the taps below reach the dialog with no focused
        // view and must not close it.
        assertNull(second.getCurrentFocus());
        second.findViewById(R.id.layout_out).performClick();
        // Arguments are downTime 0, eventTime 0, ACTION_OUTSIDE, x 0, y 0 and metaState 0: a touch
        // outside the dialog's window.
        second.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertTrue(second.isShowing());
    }

    @Test
    public void guestIsDeliveredSavedAndKeptPerDevice() {
        // The guest link logs in without an account.
        click(dialog.findViewById(R.id.wallet_text_guest));
        HaiYouLoginResult r = result();
        assertEquals(1, r.getStatus());
        assertEquals(HaiYouLoginHelper.LOGIN_PLATFORM_GUEST, r.getPlatform());
        // The guest's id is stored under GUEST_ID in SharePref.
        assertEquals(r.getUser().getId(), SharePref.get(game).getString(SharePref.GUEST_ID, null));
        // A second guest login through the helper returns the same id, read back from what was
        // stored.
        helper.showLogin(HaiYouLoginHelper.LOGIN_PLATFORM_GUEST);
        assertEquals(r.getUser().getId(), result().getUser().getId());
    }

    @Test
    public void accountScreenLogsInAndCloses() {
        HaiYouUser user = register("screen@example.com", "secret1");
        LoginActivity screen = openLoginActivity();
        // The account screen logs in with its submit button, not the dialog's login button.
        login(screen.getWindow().getDecorView(), R.id.wallet_login_text_submit, "screen@example.com", "secret1");
        assertEquals(user.getId(), result().getUser().getId());
        // After a successful login the account screen finishes itself.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void registerDeliversTheNewUserByBroadcast() {
        RegisterOrForgotActivity reg = open(dialog.findViewById(R.id.wallet_login_text_reg));
        // The captcha is fetched first, and the same password is typed twice.
        submit(reg, "new@example.com", captcha(reg, "new@example.com"), "secret1", "secret1");
        HaiYouLoginResult r = result();
        assertEquals(1, r.getStatus());
        assertEquals(r.getUser().getToken(), WalletLoginClient.getUser(game).getToken());
        assertTrue(reg.isFinishing());
    }

    @Test
    public void registerRefusesBadInput() {
        RegisterOrForgotActivity reg = open(dialog.findViewById(R.id.wallet_login_text_reg));
        // "ab" is refused as an account with the account tip before the captcha is checked.
        submit(reg, "ab", "1234", "secret1", "secret1");
        assertEquals(game.getString(R.string.wallet_login_input_account_tip), ShadowToast.getTextOfLatestToast());
        // A real captcha, so that the next refusals come from the password checks alone.
        String code = captcha(reg, "bad@example.com");
        submit(reg, "bad@example.com", code, "secret1", "secret2");
        assertEquals(game.getString(R.string.wallet_login_pwd_different), ShadowToast.getTextOfLatestToast());
        // The five-character "12345" is refused here, while the seven-character "secret1" passes
        // these checks.
        submit(reg, "bad@example.com", code, "12345", "12345");
        assertEquals(game.getString(R.string.wallet_login_pwd_err_tip), ShadowToast.getTextOfLatestToast());
        // None of these three refusals sent a register request.
        assertTrue(GameRun.server.reports("user.Index/register").isEmpty());
        // Appending "9" makes the code differ from the one sent, so only the server can refuse it.
        submit(reg, "bad@example.com", code + "9", "secret1", "secret1");
        GameRun.await("the server's refusal", () -> "wrong captcha".equals(ShadowToast.getTextOfLatestToast()));
        // After the server's refusal the screen stays open and no result is delivered.
        assertFalse(reg.isFinishing());
        assertTrue(results.isEmpty());
    }

    @Test
    public void resetPasswordLetsTheNewOneLogIn() {
        HaiYouUser user = register("reset@example.com", "secret1");
        LoginActivity screen = openLoginActivity();
        click(screen.findViewById(R.id.wallet_login_text_forgot));
        // The forgot link starts a screen for result with REQUEST_FORGOT, so the account screen
        // can react to its answer.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(LoginActivity.REQUEST_FORGOT, asked.requestCode);
        RegisterOrForgotActivity reset = Robolectric.buildActivity(RegisterOrForgotActivity.class, asked.intent).setup().get();
        // register() already asked a captcha, and its countdown carries over to the next screen;
        // these 60 s plus click()'s own 1 s make the 61 s the countdown test waits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        submit(reset, "reset@example.com", captcha(reset, "reset@example.com"), "secret2", "secret2");
        // The reset screen finishes only after the server has accepted the new password.
        GameRun.await("the reset", reset::isFinishing);
        assertEquals(game.getString(R.string.wallet_login_pwd_reset_success), ShadowToast.getTextOfLatestToast());
        // Hands the reset screen's result back to the account screen as onActivityResult would,
        // and the account screen then finishes.
        shadowOf(screen).receiveResult(asked.intent, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        assertTrue(screen.isFinishing());
        GameRun.settle();
        // After settling, anything the reset flow delivered is dropped, so the next result() is
        // the login below.
        results.clear();
        login(dialog.getWindow().getDecorView(), R.id.wallet_login_text_login, "reset@example.com", "secret2");
        assertEquals(user.getId(), result().getUser().getId());
    }

    @Test
    public void captchaCountdownResumesOnReopen() {
        // The first register screen asks a captcha, which starts the send button's countdown.
        captcha(open(dialog.findViewById(R.id.wallet_login_text_reg)), "wait@example.com");
        // A second register screen is opened and its send button is checked.
        TextView send = open(dialog.findViewById(R.id.wallet_login_text_reg)).findViewById(R.id.wallet_login_text_captcha);
        assertFalse(send.isEnabled());
        // While counting down, the button shows digits followed by " S", for example "59 S"; the
        // message is that text.
        assertTrue(send.getText().toString(), send.getText().toString().matches("\\d+ S"));
        // Once 61 s have passed, the countdown is over and the button works again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(send.isEnabled());
    }

    @Test
    public void countryListIsCachedWithTheDefaultCountry() {
        TextView country = dialog.findViewById(R.id.wallet_login_text_country);
        GameRun.await("the default country", () -> country.getText().length() > 0);
        GameRun.settle();
        assertEquals("United States", country.getText().toString());
        // Counts the country-list fetches made so far, so that reuse of the cache can be checked.
        int fetched = GameRun.server.reports("country_code").size();
        click(country);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.wallet_list);
        // Picks position 4 with id 4, the fifth entry, which the next step expects to be Japan.
        list.performItemClick(null, 4, 4);
        TextView chosen = openLoginActivity().findViewById(R.id.wallet_login_text_country);
        GameRun.await("the country list", () -> chosen.getText().length() > 0);
        assertEquals("Japan", chosen.getText().toString());
        // Opening a new screen showed the choice without fetching the list again.
        assertEquals(fetched, GameRun.server.reports("country_code").size());
        // A last-update time of 1 ms after the epoch marks the cache as stale, so the next screen
        // fetches again.
        SharePref.apply(SharePref.editor(game).putLong(SharePref.COUNTRY_CODE_LAST_UPDATE, 1));
        openLoginActivity();
        GameRun.await("a new fetch", () -> GameRun.server.reports("country_code").size() > fetched);
    }

    @Test
    public void resultsCarryStatusForCancelAndError() {
        // Backing out of the dialog gives status 2 with no user.
        dialog.onBackPressed();
        HaiYouLoginResult r = result();
        assertEquals(2, r.getStatus());
        assertNull(r.getUser());
        helper.showLogin(HaiYouLoginHelper.LOGIN_PLATFORM_HAIYOU);
        // The account screen answering RESULT_CANCELED gives status 2.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, result().getStatus());
        helper.showLogin(HaiYouLoginHelper.LOGIN_PLATFORM_HAIYOU);
        // RESULT_FIRST_USER gives status 3 and still names the platform.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_FIRST_USER, null);
        r = result();
        assertEquals(3, r.getStatus());
        assertEquals(HaiYouLoginHelper.LOGIN_PLATFORM_HAIYOU, r.getPlatform());
    }

    @Test
    public void currentUserIsFetchedByTokenAndNullAfterLogout() {
        helper.showLogin(HaiYouLoginHelper.LOGIN_PLATFORM_GUEST);
        HaiYouUser guest = result().getUser();
        List<HaiYouUser> users = new ArrayList<>();
        // The current user comes back asynchronously, so the test waits for the callback.
        helper.hrtUser(users::add);
        GameRun.await("the current user", () -> !users.isEmpty());
        assertEquals(guest.getId(), users.get(0).getId());
        // After logout the same call hands the callback null.
        helper.logout();
        helper.hrtUser(users::add);
        GameRun.await("no user", () -> users.size() > 1);
        assertNull(users.get(1));
    }

    private HaiYouLoginResult result() {
        // Fails after GameRun.await's 20-second limit if nothing is delivered.
        GameRun.await("the login result", () -> !results.isEmpty());
        return results.remove(0);
    }

    private void click(View view) {
        // One second of idling lets the click guard pass between back-to-back clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // performClick calls the listener even on a disabled view, so this catches clicks a user
        // could not make, such as a send button still counting down.
        assertTrue(view.isEnabled());
        view.performClick();
    }

    private static void set(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Works for both the dialog and an activity, because it looks up the same field ids under any
     * root view.
     */
    private void login(View root, int button, String account, String pwd) {
        ((EditText) root.findViewById(R.id.wallet_login_edit_account)).setText(account);
        ((EditText) root.findViewById(R.id.wallet_login_edit_pwd)).setText(pwd);
        click(root.findViewById(button));
    }

    private LoginActivity openLoginActivity() {
        helper.showLogin(HaiYouLoginHelper.LOGIN_PLATFORM_HAIYOU);
        // showLogin starts the account screen for result from the game, and this builds it from
        // that same intent.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        return Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
    }

    /** Clicks a register or forgot link and opens the screen it starts. */
    private RegisterOrForgotActivity open(View link) {
        click(link);
        // The links start their screens with a plain startActivity from the game, so the intent is
        // read with getNextStartedActivity.
        Intent started = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(RegisterOrForgotActivity.class, started).setup().get();
    }

    /** Asks for a captcha to the account and returns it as the server sent it. */
    private String captcha(RegisterOrForgotActivity screen, String account) {
        // Counts the "_sdk" reports so far, so the wait ends only on a new one; the code is then
        // read from the server's record for the account.
        int sent = GameRun.server.reports("_sdk").size();
        set(screen, R.id.wallet_login_edit_account, account);
        click(screen.findViewById(R.id.wallet_login_text_captcha));
        GameRun.await("the captcha", () -> GameRun.server.reports("_sdk").size() > sent);
        return GameRun.server.captcha(account);
    }

    private void submit(RegisterOrForgotActivity screen, String account, String code, String pwd, String again) {
        set(screen, R.id.wallet_login_edit_account, account);
        set(screen, R.id.wallet_login_edit_captcha, code);
        set(screen, R.id.wallet_login_edit_pwd, pwd);
        set(screen, R.id.wallet_login_edit_pwd_again, again);
        // All four fields are set before the click, so each check sees the full form.
        click(screen.findViewById(R.id.wallet_login_text_submit));
    }

    private HaiYouUser register(String account, String pwd) {
        RegisterOrForgotActivity reg = open(dialog.findViewById(R.id.wallet_login_text_reg));
        submit(reg, account, captcha(reg, account), pwd, pwd);
        return result().getUser();
    }
}
