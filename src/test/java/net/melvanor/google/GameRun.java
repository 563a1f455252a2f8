package net.melvanor.google;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

/**
 * Starts the example game under Robolectric as a device would run it: the stand-in server for the
 * SDK's addresses and the billing stand-in bound where Google Play's service would be.
 */
public final class GameRun {
    public static StandInServer server;
    public static PlayBillingStandIn billing;

    private GameRun() {
    }

    /** Starts the server and binds the billing stand-in; the SDK's log lines go to the console. */
    public static void prepare(PlayBillingStandIn standIn) {
        ShadowLog.stream = System.out;
        server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        billing = standIn != null ? standIn : new PlayBillingStandIn(app);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "PlayBillingStandIn"), billing);
    }

    public static ActivityController<MainActivity> startGame() {
        prepare(null);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs the main looper until the condition holds; network answers come from other threads. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets answers already on their way arrive. */
    public static void settle() {
        long end = System.currentTimeMillis() + 1000;
        await("settle", () -> System.currentTimeMillis() > end);
    }

    /** The texts shown in a view tree, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(texts(group.getChildAt(i)));
        }
        return out;
    }
}
