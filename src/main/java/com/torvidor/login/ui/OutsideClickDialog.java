/*
 * Detects touches outside the dialog window and reports them through an overridable hook, keeping
 * the default touch handling.
 */
package com.torvidor.login.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * A Dialog that calls onTouchOutside() when a touch lands outside it.
 */
public class OutsideClickDialog extends Dialog {

    public OutsideClickDialog(Context context, int theme) {
        super(context, theme);
        // Asks the window manager to deliver ACTION_OUTSIDE for touches landing outside this
        // window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_OUTSIDE
                || (action == MotionEvent.ACTION_DOWN && isOutside(event))) {
            onTouchOutside();
        }
        // Calling super afterwards keeps the platform's own outside-touch cancel behaviour.
        return super.onTouchEvent(event);
    }

    private boolean isOutside(MotionEvent event) {
        View decor = getWindow().getDecorView();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Coordinates are relative to the window, so with a 600-pixel-wide decor a touch at x =
        // -12 or x = 640 counts as outside.
        return x < 0 || y < 0 || x > decor.getWidth() || y > decor.getHeight();
    }

    /**
     * Called on a touch outside the dialog; does nothing here.
     */
    protected void onTouchOutside() {
    }
}
