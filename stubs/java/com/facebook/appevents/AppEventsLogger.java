// A plain stand-in for Facebook App Events' AppEventsLogger, used because Facebook's SDK can't be had here.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {

    /** Every call received, e.g. "newLogger com.example.app". */
    public static final List<String> calls = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        String call = "newLogger " + context.getPackageName();
        calls.add(call);
        Log.d("AppEventsLogger", call);
        return new AppEventsLogger();
    }
}
