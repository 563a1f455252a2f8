/*
 * Base for an overlay view that is added through the activity's WindowManager. show works in two
 * phases. While floatView is null, it records the activity, prepares non-focusable, wrap-content
 * layout params anchored at the top-left and placed at the left edge at half the screen height,
 * reads the status bar height, and returns false. The subclass then inflates floatView and calls
 * show again, which adds the view, runs onShow and notifies windowListener. The dismiss flag
 * tracks whether the view is attached. handler delivers delayed messages to the subclass's
 * handleMessage on the main looper.
 */
package com.torvidor.common.floatwindow;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.torvidor.common.app.WalletConfig;
import com.torvidor.common.os.WeakHandler;

public abstract class FloatWindow implements View.OnClickListener,View.OnTouchListener, Handler.Callback {

    protected Activity activity;

    protected WindowManager.LayoutParams params;
    protected WindowManager manager;
    protected ViewGroup floatView;
    protected final Point screenPoint = new Point();

    /**
     * Built on the main looper with this as callback; dismiss clears every pending message so no
     * timer fires after removal.
     */
    protected final WeakHandler handler = new WeakHandler(Looper.getMainLooper(),this);

    /**
     * Starts true so onConfigurationChanged skips updateViewLayout before the view has ever been
     * added.
     */
    protected boolean dismiss = true;

    protected WalletFloatWindowListener windowListener;

    /**
     * Stays 0 when the system status_bar_height resource is not found.
     */
    protected float statusHeight;//状态栏高度，触摸的y坐标要减去它

    public void setWindowListener(WalletFloatWindowListener windowListener) {
        this.windowListener = windowListener;
    }

    /**
     * Returns false only when the view still has to be built; true means an attach was attempted,
     * even if addView threw.
     */
    public boolean show( Activity activity ) {
        boolean viewBuilt = true;
        if (floatView!=null){
            try {
                // If addView throws, the exception is swallowed, dismiss stays unchanged and the
                // listener is not notified.
                manager.addView(floatView, params);
                onShow();
                dismiss = false;
                if (windowListener!=null)windowListener.onWindowShow();
            }catch (Exception e){
                if(WalletConfig.DEBUG)e.printStackTrace();
            }

        }else {
            this.activity = activity;
            // Existing params and manager are kept, so a second build reuses them.
            if (params == null)params = new WindowManager.LayoutParams();
            if (manager == null)manager = activity.getWindowManager();

            // Runs before the flags are set and, because dismiss is still true, only sets the
            // position: for example, a 1920 px tall display gives x=0, y=960.
            onConfigurationChanged();

            params.format = PixelFormat.RGBA_8888;
            // NOT_FOCUSABLE leaves key input with the activity, and NOT_TOUCH_MODAL passes touches
            // outside the view to the windows behind.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // START|TOP makes params.x and params.y offsets from the top-left corner, which the
            // subclass's drag code depends on.
            params.gravity = Gravity.START | Gravity.TOP;


            int identifier = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (identifier > 0) {
                statusHeight = activity.getResources().getDimensionPixelSize(identifier);
            }
            viewBuilt = false;
        }
        return viewBuilt;
    }

    /**
     * Does nothing until show has set manager; any exception here is silently ignored.
     */
    public void onConfigurationChanged(){
        try{
            if ( manager != null ){
                if (params == null) params = new WindowManager.LayoutParams();
                manager.getDefaultDisplay().getSize(screenPoint);
                params.x = 0;
                params.y = screenPoint.y/2;
                if (!dismiss) manager.updateViewLayout(floatView, params);
            }
        }catch (Exception e){

        }

    }

    protected void onShow(){

    }

    /**
     * Default does nothing; the subclass toggles its buttons here.
     */
    public void update(boolean hasPay, String type){

    };

    public void onDestroy(){
        dismiss();
    }

    /**
     * Only cancels pending messages; removing the view is left to the subclass.
     */
    public void dismiss(){
        handler.removeCallbacksAndMessages(null);
    }

}
