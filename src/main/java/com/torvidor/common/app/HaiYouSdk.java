/*
 * Application subclass whose onCreate only logs a fixed message at error level after the
 * framework's own setup.
 */
package com.torvidor.common.app;

import android.app.Application;
import android.util.Log;

public class HaiYouSdk extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        Log.e("","我是一只唐老鸭");

    }

}
