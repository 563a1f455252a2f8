/*
 * Covers the floating handle the game adds to its window on start. Tapping it toggles a menu.
 * Per-type buttons show or hide with listener callbacks, and the activity button opens a web page
 * activity unless the listener's click answer blocks it. Hide removes the window, and dragging
 * moves the window and snaps it to the nearer side. setUp finds the handle's root among the views
 * the shadow window manager holds, each touch is followed by a main-looper idle so posted work has
 * run before assertions, and tearDown destroys the game so each test gets a fresh handle.
 */
package com.torvidor.common.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.torvidor.common.R;
import com.torvidor.common.app.HaiYouShowActivity;
import com.torvidor.common.app.WalletHelp;

import net.melvanor.google.GameRun;
import net.melvanor.google.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {
    private ActivityController<MainActivity> controller;
    private MainActivity game;
    /**
     * The view added to the window manager; its layout params hold the floating window's position.
     */
    private ViewGroup root;
    private View handle;

    @Before
    public void setUp() {
        controller = GameRun.startGame();
        game = controller.get();
        // The handle lives in its own window, not the activity's content, so each view added to
        // the window manager is searched for the move image; if several match, the last one is
        // kept.
        for (View v : windowViews()) if (v.findViewById(R.id.walletpay_img_move) != null) root = (ViewGroup) v;
        assertNotNull("the float handle is added to the window", root);
        handle = root.findViewById(R.id.walletpay_img_move);
        idle();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private List<View> windowViews() {
        return ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, float x, float y) {
        // The drag test shows these coordinates act as screen positions: the window x follows the
        // move point minus the offset of the down event.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    @Test
    public void tapOpensTheMenuButtonsShowPerTypeTheActivityPageOpensAndHideDetaches() {
        View menu = root.findViewById(R.id.walletpay_menu);
        View share = root.findViewById(R.id.walletpay_float_share);
        View pay = root.findViewById(R.id.walletpay_float_payment);
        View activity = root.findViewById(R.id.walletpay_float_activity);
        assertEquals(View.GONE, menu.getVisibility());
        // A down and an up at the same point count as a tap rather than a drag, so the menu opens.
        touch(MotionEvent.ACTION_DOWN, 10, 300);
        touch(MotionEvent.ACTION_UP, 10, 300);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The activity button turns visible later than the menu, so its state is polled.
        GameRun.await("the activity button", () -> activity.getVisibility() == View.VISIBLE);
        // A one-element array lets the anonymous listener read a value the test changes later;
        // FLOATBUTTON_NOTOPEN keeps the activity page from opening, and an empty string lets it
        // open.
        String[] click = {FloatUtils.FLOATBUTTON_NOTOPEN};
        List<String> heard = new ArrayList<>();
        List<String> clicked = new ArrayList<>();
        WalletHelp.addFloatListener(game, new WalletFloatWindowListener() {
            @Override
            public String onThirdPayClick(String type) {
                clicked.add(type);
                return click[0];
            }

            @Override
            public void onThirdPayChange(String type, boolean visible) {
                heard.add(type + " " + visible);
            }

            @Override
            public void onWindowDismiss() {
                heard.add("dismissed");
            }
        });
        // Showing the share type makes only its button visible and reports "haiyou_share true"
        // through onThirdPayChange.
        WalletHelp.showFloatButton(FloatUtils.FLOATBUTTON_SHARE);
        assertEquals(View.VISIBLE, share.getVisibility());
        assertEquals(View.GONE, pay.getVisibility());
        assertTrue(heard.contains("haiyou_share true"));
        activity.performClick();
        // The listener answered FLOATBUTTON_NOTOPEN, so no activity was started.
        assertNull(shadowOf(game).getNextStartedActivity());
        click[0] = "";
        activity.performClick();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(HaiYouShowActivity.class.getName(), started.getComponent().getClassName());
        String url = started.getStringExtra("extra.url");
        assertTrue(url, url.startsWith("https://api.sdkhost.example/page/activity/10001?"));
        HaiYouShowActivity page = Robolectric.buildActivity(HaiYouShowActivity.class, started).setup().get();
        // The page activity puts its WebView as the first child of the placeholder, and the test
        // checks that it loaded exactly the url passed in the intent.
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.wallet_placeholder)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        share.performClick();
        // Every click, including the blocked one, passes through onThirdPayClick with its type, so
        // the activity type appears twice.
        assertEquals("[haiyou_Activity, haiyou_Activity, haiyou_share]", clicked.toString());
        root.findViewById(R.id.walletpay_float_hide).performClick();
        // Hide detaches the root from the window manager and calls the listener's onWindowDismiss.
        assertFalse(windowViews().contains(root));
        assertTrue(heard.contains("dismissed"));
    }

    @Test
    public void aDragMovesTheHandleAndReleaseSnapsToTheNearerEdge() {
        Point screen = new Point();
        game.getWindowManager().getDefaultDisplay().getSize(screen);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
        touch(MotionEvent.ACTION_DOWN, 10, 300);
        touch(MotionEvent.ACTION_MOVE, screen.x * 0.6f, 300);
        // During a move the window x is the pointer's x minus the 10 px it was pressed at; on a
        // 1000 px wide screen that is 600 - 10 = 590.
        assertEquals((int) (screen.x * 0.6f) - 10, params.x);
        touch(MotionEvent.ACTION_UP, screen.x * 0.6f, 300);
        // Release past the middle snaps x to the full screen width, and the handle is reordered to
        // the last child; at the left edge it becomes the first child.
        assertEquals(screen.x, params.x);
        assertSame(handle, root.getChildAt(root.getChildCount() - 1));
        touch(MotionEvent.ACTION_DOWN, 10, 300);
        touch(MotionEvent.ACTION_MOVE, screen.x * 0.4f, 300);
        touch(MotionEvent.ACTION_UP, screen.x * 0.4f, 300);
        // 40% of the width is left of the middle, so the release snaps x to 0.
        assertEquals(0, params.x);
        assertSame(handle, root.getChildAt(0));
        // Drags are not taps, so after three drags the menu has still never opened.
        assertEquals(View.GONE, root.findViewById(R.id.walletpay_menu).getVisibility());
        touch(MotionEvent.ACTION_DOWN, 10, 300);
        touch(MotionEvent.ACTION_MOVE, screen.x * 0.6f, 300);
        touch(MotionEvent.ACTION_UP, screen.x * 0.6f, 300);
        // mWindowAttributes holds the attributes actually applied to the window, which shows the
        // snap reached the window manager and not only the params object.
        assertEquals(screen.x, root.getViewRootImpl().mWindowAttributes.x);
        // A configuration change moves the handle back to the left edge at half the screen height;
        // for an 800 px tall screen, y becomes 400.
        game.onConfigurationChanged(game.getResources().getConfiguration());
        assertEquals(0, root.getViewRootImpl().mWindowAttributes.x);
        assertEquals(screen.y / 2, root.getViewRootImpl().mWindowAttributes.y);
    }
}
