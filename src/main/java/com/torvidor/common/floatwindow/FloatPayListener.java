/*
 * Callbacks for the floating window's pay action, which receive the host activity and a URL that
 * may be null or empty.
 */
package com.torvidor.common.floatwindow;

import android.app.Activity;

public interface FloatPayListener {
    public void clickPay(Activity activity, String url);
    public void clickActivity(Activity activity);
}
